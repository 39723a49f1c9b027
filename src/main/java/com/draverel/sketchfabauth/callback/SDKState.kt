/*
 * Connection states with fixed integer values, from NONE 0 to DISCONNECTED 3.
 */
package com.draverel.sketchfabauth.callback

enum class SDKState(val value: Int) {
    NONE(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTED(3)
}
