/*
 * Holds tokens deserialized by Gson from snake_case JSON keys and judges how fresh they are.
 * Access-token expiry is read from the JWT's own exp claim, while credential expiry uses the
 * stored expiresAt with a one-day margin. isValid combines the access-token check with requiring
 * non-blank refresh and ID tokens.
 */
package com.draverel.xraccount.service.storage

import android.util.Log
import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT
import com.google.gson.annotations.SerializedName

class XrCredentials {
    @SerializedName("id_token")
    var idToken: String? = null
        private set
    @SerializedName("refresh_token")
    var refreshToken: String? = null
        private set
    @SerializedName("access_token")
    private var accessToken: String? = null
    @SerializedName("token_type")
    private var type: String? = null
    /**
     * Epoch milliseconds, since it is compared directly with System.currentTimeMillis.
     */
    @SerializedName("expires_at")
    var expiresAt: Long? = null
    @SerializedName("scope")
    private var scope: String? = null

    fun getAccessToken(): String? {
        return this.accessToken
    }

    /**
     * Decodes the token passed in rather than the stored one, and yields null when that token
     * cannot be decoded as a JWT.
     */
    fun getRole(accessToken: String): String? {
        return try {
            val jwt = JWT(accessToken)
            jwt.getClaim("role").asString()
        } catch (exception: DecodeException) {
            Log.w(TAG, "[getRole] decode jwt token fail: ${exception.message}")
            null
        }
    }

    val isAccessTokenExpired: Boolean
        get() {
            val expiresTime = getTokenExpiresTime(accessToken)
            // A token without a readable expiry counts as expired.
            return expiresTime == null || expiresTime < System.currentTimeMillis()
        }

    /**
     * Check whether refresh token is expired or will be expired in 1 day.
     *
     * @return
     * refresh token status
     */
    val isCredentialsExpired: Boolean
        get() {
            // 86400000 ms is 24 hours, so an expiresAt of now plus 12 hours already reports true.
            return expiresAt == null || expiresAt!! < System.currentTimeMillis() + 86400000
        }

    companion object {
        private const val TAG = "[XrAccount][XrCredentials]"
        /**
         * Checks run in order and stop at the first failure; expiresAt is not consulted here.
         */
        fun isValid(credentials: XrCredentials): Boolean {
            if (credentials.isAccessTokenExpired) {
                Log.w(TAG, "[isValid] access token is expired")
                return false
            }
            if(credentials.refreshToken.isNullOrBlank()) {
                Log.w(TAG, "[isValid] refresh token is blank or refresh token exp is null")
                return false
            }
            if (credentials.idToken.isNullOrBlank()) {
                return false
            }

            return true
        }

        /**
         * Get the value of the exp field of the JWT.
         *
         * @param token the token
         * @return the value of the exp field of the JWT.
         */
        fun getTokenExpiresTime(token: String?): Long? {
            if (token == null) {
                return null
            }
            // If decoding throws, 0 is returned, which lies before any current time, so
            // isAccessTokenExpired reports true; a JWT lacking exp yields null instead, with the
            // same outcome.
            var expires: Long? = 0L
            try {
                expires = JWT(token).expiresAt?.time
            } catch (exception: DecodeException) {
                Log.w(TAG, "decode jwt token fail: ${exception.message}")
            }
            return expires
        }
    }
}
