/*
 * Receives the OAuth redirect and hands its URI to AppAuth's AuthorizationManagementActivity as a
 * response-handling intent, then finishes without showing anything.
 */
package com.draverel.xraccount.service.authing

import android.app.Activity
import android.os.Bundle

import net.openid.appauth.AuthorizationManagementActivity

class RedirectUriActivity : Activity() {
    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        startActivity(AuthorizationManagementActivity.createResponseHandlingIntent(this,intent.data))
        finish()
    }
}
