/*
 * Wraps a Retrofit proxy of IGameClient aimed at https plus the given domain; codeToToken logs the
 * call and returns a Call that the caller still has to execute or enqueue.
 */
package com.draverel.sketchfabauth.restclient

import android.util.Log
import com.draverel.sketchfabauth.model.CodeToTokenResponse
import com.draverel.sketchfabauth.model.GameServerResponse
import retrofit2.Call

class GameClient(domain: String) : RetrofitClient("https://$domain") {
    /**
     * Built once at construction, because each read of retrofit builds a new instance.
     */
    @Suppress("SpellCheckingInspection")
    private val client: IGameClient = retrofit.create(IGameClient::class.java)

    fun codeToToken(body: String): Call<GameServerResponse<CodeToTokenResponse>> {
        Log.i(TAG, "codeToToken() called")
        return client.codeToToken(body)
    }

    companion object {
        private const val TAG = "[DRAVEREL] GameClient"
    }
}
