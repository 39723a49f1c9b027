/*
 * Posted on EventBus with the request type and the result bundle.
 */
package com.draverel.sketchfabauth.callback

import android.os.Bundle

data class AuthCodeEvent(val resultCode: Int, val resultData: Bundle)
