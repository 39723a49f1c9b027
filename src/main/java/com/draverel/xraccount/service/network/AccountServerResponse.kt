/*
 * A generic envelope with a status string, an optional typed message and an optional error.
 */
package com.draverel.xraccount.service.network

data class AccountServerResponse<T>(
    val status: String = "",
    val message: T? = null,
    val error: AccountServerError? = null
)
