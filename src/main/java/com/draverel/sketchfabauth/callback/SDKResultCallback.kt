/*
 * Callback reporting either a typed success result or an error code with a message.
 */
package com.draverel.sketchfabauth.callback

interface SDKResultCallback<T> {
    fun onSuccess(result: T)
    fun onError(errorCode: Int, message: String)
}
