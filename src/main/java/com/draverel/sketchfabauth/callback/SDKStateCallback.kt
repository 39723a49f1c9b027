/*
 * Callback receiving a state as a plain Int, plus a message.
 */
package com.draverel.sketchfabauth.callback

interface SDKStateCallback {
    fun onStateChanged(state: Int, message: String)
}
