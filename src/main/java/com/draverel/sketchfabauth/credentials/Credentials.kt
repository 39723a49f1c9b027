/*
 * Holds an access token, a refresh token and their lifetime, with snake_case JSON keys so Gson can
 * parse a server reply or a stored blob into it.
 */
package com.draverel.sketchfabauth.credentials

import com.google.gson.annotations.SerializedName
import java.util.Date

class Credentials {
    @SerializedName("access_token")
    @JvmField val accessToken: String? = null

    @SerializedName("refresh_token")
    @JvmField val refreshToken: String? = null

    @SerializedName("expires_in")
    private var expiresIn: Long = 0

    @SerializedName("expires_at")
    @JvmField var expiresAt: Long = 0

    fun getAccessToken(): String? = accessToken

    fun getRefreshToken(): String? = refreshToken

    fun getExpiresIn(): Long = expiresIn

    fun getExpiresAt(): Long = expiresAt

    fun setExpiresAt(expiresAt: Long) {
        this.expiresAt = expiresAt
    }

    // Absolute expiry in milliseconds, derived from the lifetime in seconds.
    fun setExpiresAt() {
        // For example, expiresIn 3600 at current time T gives T + 3600000. Call this after
        // expiresIn is set, or the result is just the current time.
        expiresAt = Date().time + expiresIn * 1000
    }
}
