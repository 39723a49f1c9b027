/*
 * Request body sent with an authorization code, client id and redirect URI, using the annotated
 * JSON keys.
 */
package com.draverel.sketchfabauth.model

import com.google.gson.annotations.SerializedName

data class CodeToTokenRequest(
    @SerializedName("code")
    val code: String,
    @SerializedName("sketchfab_client_id")
    val sketchfabClientId: String,
    @SerializedName("code_redirect_uri")
    val codeRedirectUri: String
)
