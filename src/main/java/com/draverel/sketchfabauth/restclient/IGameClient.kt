/*
 * Declares the game-server token exchange as a Retrofit POST whose body is JSON text the caller
 * has already serialized, with the reply parsed into a wrapped CodeToTokenResponse.
 */
package com.draverel.sketchfabauth.restclient

import com.draverel.sketchfabauth.model.CodeToTokenResponse
import com.draverel.sketchfabauth.model.GameServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

@Suppress("SpellCheckingInspection")
interface IGameClient {
    @Headers("Content-Type: application/json")
    @POST(CODE_TO_TOKEN)
    fun codeToToken(@Body body: String) : Call<GameServerResponse<CodeToTokenResponse>>

    companion object {
        // Has no leading slash, so it resolves under the base URL's path.
        private const val CODE_TO_TOKEN: String = "api/v3/sketchfab/oauth/token"
    }
}
