/*
 * Generic server envelope whose data payload has type T, sent with a numeric code, an error code
 * and a message.
 */
package com.draverel.sketchfabauth.model

import com.google.gson.annotations.SerializedName

data class GameServerResponse<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: T,
    @SerializedName("err_code")
    val errorCode: Int,
    @SerializedName("msg")
    val message: String
)
