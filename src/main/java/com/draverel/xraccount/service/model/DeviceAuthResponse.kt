/*
 * The device-code status reply: status 0 unauthorized, 1 scanned, 2 confirmed, -1 expired; once
 * confirmed, token is the user's token to exchange for credentials.
 */
package com.draverel.xraccount.service.model

class DeviceAuthResponse {
    var status = 0
    var token: String? = null
}
