/*
 * Holds the error codes and messages reported to callers, grouped by range: 200x client and
 * service, 201x tokens, 202x sign-in and exchange, 203x URL and network, and 2099 unknown.
 */
package com.draverel.sketchfabauth.callback

enum class AuthError(val code: Int, val message: String) {
    None(0, "None"),
    InvalidClientID(2001, "Invalid client id"),
    NotSupport(2002, "Function Not support"),
    NotImplemented(2003, "Function Not implement"),
    ServiceNotConnected(2004, "Service not connected"),
    AccessTokenExpired(2011, "Access token expired"),
    InvalidCredentials(2012, "Invalid credentials"),
    InvalidAccessToken(2013, "Invalid access token"),
    InvalidRefreshToken(2014, "Invalid refresh token"),

    UserCancel(2021, "User cancel to sign in to Sketchfab"),
    /**
     * AuthCodeReceiver sends this when the response holds a blank code.
     */
    AuthCodeFailed(2022, "User sign in to Sketchfab failed"),
    AuthTokenFailed(2023, "Fail to exchange access_token with authorization code"),
    RenewTokenFailed(2024, "Failed to renew access_token with refresh_token"),

    InvalidURL(2031, "Invalid URL"),
    Network(2032, "Network error"),
    RequestTimeout(2033, "Request timeout"),
    /**
     * AuthCodeReceiver sends this when the broadcast has no exception and no code.
     */
    RequestFailed(2034, "Request failed"),

    UnknownError(2099, "Unknown error"),
}
