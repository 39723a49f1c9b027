/*
 * Declares two Retrofit POSTs to one OAuth2 token path, a password-grant login and a refresh-token
 * renewal, each sending all its parameters in the query string and parsing the reply into
 * Credentials.
 */
package com.draverel.sketchfabauth.restclient

import com.draverel.sketchfabauth.credentials.Credentials
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

@Suppress("SpellCheckingInspection")
interface ISketchfabClient {
    @POST(TOKEN_PATH)
    fun login(@Query("client_id") clientID : String,
              @Query("grant_type") grantType : String,
              @Query("username") username : String,
              @Query("password") password : String) : Call<Credentials>

    /**
     * Shares login's path, and the grant_type value the caller passes selects the flow.
     */
    @POST(TOKEN_PATH)
    fun renewToken(@Query("grant_type") grantType : String,
                   @Query("client_id") clientID : String,
                   @Query("refresh_token") refreshToken : String) : Call<Credentials>

    companion object {
        // Relative, with a trailing slash, and resolved against the base URL.
        private const val TOKEN_PATH : String = "oauth2/token/"
    }
}
