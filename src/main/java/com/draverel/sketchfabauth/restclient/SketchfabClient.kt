/*
 * Creates an ISketchfabClient proxy for https plus the domain and exposes only renewal, supplying
 * the fixed refresh_token grant type so callers pass just the client ID and refresh token; the
 * returned Call is not yet run.
 */
package com.draverel.sketchfabauth.restclient

import android.util.Log
import com.draverel.sketchfabauth.credentials.Credentials
import retrofit2.Call

@Suppress("SpellCheckingInspection")
class SketchfabClient(domain: String) : RetrofitClient("https://$domain") {
    private val client: ISketchfabClient = retrofit.create(ISketchfabClient::class.java)

    fun renewToken(clientID: String, refreshToken: String): Call<Credentials> {
        Log.i(TAG, "renewToken() called")
        return client.renewToken(RENEW_TOKEN_GRANT_TYPE, clientID, refreshToken)
    }

    companion object {
        private const val RENEW_TOKEN_GRANT_TYPE = "refresh_token"
        private const val TAG = "[DRAVEREL] SketchfabClient"
    }


}
