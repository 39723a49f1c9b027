/*
 * Callback contract delivering either a typed success payload or an AccountError.
 */
package com.draverel.xraccount.service.storage

import com.draverel.xraccount.AccountError

interface IXrBaseCallback<T> {
    fun onSuccess(payload: T)
    fun onFailure(error: AccountError)
}
