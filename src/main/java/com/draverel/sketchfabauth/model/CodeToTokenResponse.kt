/*
 * Token reply parsed by Gson. Its access token, refresh token and expires_in seconds use the same
 * keys that Credentials reads.
 */
package com.draverel.sketchfabauth.model

import com.google.gson.annotations.SerializedName

data class CodeToTokenResponse(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("expires_in")
    val expiresIn: Long
)
