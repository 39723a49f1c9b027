/*
 * The Sketchfab sign-in calls that SketchfabAuth offers its host: the saved access token, a check
 * of it, browser sign-in with an authorization code, logout and renewal with the refresh token.
 */
package com.draverel.sketchfabauth

import com.draverel.sketchfabauth.callback.SDKResultCallback

interface ISketchfabAuth {
    fun getAccessToken(): String?
    fun tryGetValidToken(callback: SDKResultCallback<String>)
    fun loginByAuthorizationCode(callback: SDKResultCallback<String>)
    fun logout(callback: SDKResultCallback<Boolean>)
    fun renewToken(callback: SDKResultCallback<String>)
}
