/*
 * Holds the error details: code, codes and message, all three required strings.
 */
package com.draverel.xraccount.service.network

data class AccountServerError(val code: String, val codes: String, val message: String)
