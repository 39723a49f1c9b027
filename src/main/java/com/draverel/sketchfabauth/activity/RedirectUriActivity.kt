/*
 * Receives the browser's redirect and hands its data URI to AppAuth's management activity, which
 * finishes the request and fires the PendingIntent.
 */
package com.draverel.sketchfabauth.activity

import android.app.Activity
import android.os.Bundle

import net.openid.appauth.AuthorizationManagementActivity

class RedirectUriActivity : Activity() {
    public override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        // hand the redirect to AppAuth and close this activity
        startActivity(AuthorizationManagementActivity.createResponseHandlingIntent(this, intent.data))
        finish()
    }
}
