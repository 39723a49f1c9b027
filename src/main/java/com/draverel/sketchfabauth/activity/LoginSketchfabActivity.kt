/*
 * Starts a Sketchfab OAuth2 authorization-code sign-in through AppAuth and then closes itself.
 * prepareIntent builds the launch intent with client id, redirect URI and state as extras.
 * onCreate creates the AuthorizationService, and onStart builds the request from those extras. The
 * request goes to AppAuth with a broadcast PendingIntent aimed at AuthCodeReceiver, so the outcome
 * never comes back to this activity.
 */
package com.draverel.sketchfabauth.activity

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.draverel.sketchfabauth.R
import com.draverel.sketchfabauth.callback.AuthCodeReceiver
import com.draverel.sketchfabauth.util.RandomString

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.browser.AnyBrowserMatcher

class LoginSketchfabActivity : BaseActivity() {
    private var authorizationService: AuthorizationService? = null

    private val redirectUrl: String?
        get() = intent.getStringExtra(TAG_REDIRECT_URI)
    private val clientID: String?
        get() = intent.getStringExtra(TAG_CLIENT_ID)
    private val state: String?
        get() = intent.getStringExtra(TAG_STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AnyBrowserMatcher lets AppAuth open the sign-in page in whatever browser is installed.
        val appAuthConfiguration =
            AppAuthConfiguration.Builder().setBrowserMatcher(AnyBrowserMatcher.INSTANCE).build()
        authorizationService = AuthorizationService(this, appAuthConfiguration)
    }

    override fun onStart() {
        super.onStart()

        // Without a launch intent there are no extras to build a request from, so the activity
        // just closes.
        if (intent == null) {
            finish()
            return
        }
        prepareAuthorizationRequest()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        authorizationService?.dispose()
        authorizationService = null
    }

    private fun prepareAuthorizationRequest() {
        val serviceConfiguration = AuthorizationServiceConfiguration(
            Uri.parse(SKETCHFAB_AUTH_CODE_URL), Uri.parse(SKETCHFAB_TOKEN_URL)
        )
        // Client id and redirect URI extras must be present, or the !! throws here; state may be
        // null.
        val authRequest = AuthorizationRequest.Builder(
            serviceConfiguration, clientID!!, ResponseTypeValues.CODE, Uri.parse(redirectUrl!!)
        ).setState(state).build()

        appAuthSignIn(authRequest)
    }

    private fun appAuthSignIn(authRequest: AuthorizationRequest) {
        val intent = Intent(resources.getString(R.string.action_app_auth_result))
        // The explicit component means the broadcast reaches only AuthCodeReceiver in this
        // package, whatever the resource action string is.
        intent.component = ComponentName(packageName, AuthCodeReceiver::class.java.name)
        intent.putExtra(TAG_CLIENT_ID, clientID)
        intent.putExtra(TAG_REDIRECT_URI, redirectUrl)
        intent.putExtra(TAG_STATE, state)
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        // Mutable so AppAuth can add response or exception extras. The same PendingIntent serves
        // completion and cancel, so the receiver must tell them apart from the extras alone.
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            intent.hashCode(),
            intent,
            PendingIntent.FLAG_MUTABLE
        )

        authorizationService?.performAuthorizationRequest(
            authRequest, pendingIntent, pendingIntent
        )

        // Closing at once is possible because AppAuth runs the browser flow in its own management
        // activity.
        finish()
    }

    companion object {
        private const val SKETCHFAB_AUTH_CODE_URL = "https://sketchfab.com/oauth2/authorize/"
        private const val SKETCHFAB_TOKEN_URL = "https://sketchfab.com/oauth2/token/"

        fun prepareIntent(context: Context, clientID: String, gameServer: String, redirectPath: String): Intent {
            val intent = Intent(context, LoginSketchfabActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // No slash is inserted between server and path, so redirectPath must start with its
            // own "/".
            val redirectUri = "https://${gameServer}${redirectPath}"
            // The state is the package name, a literal "$" and six random characters, for example
            // com.app$aB3xYz.
            val state = "${context.packageName}$${RandomString.get(6)}"
            intent.putExtra(TAG_CLIENT_ID, clientID)
            intent.putExtra(TAG_REDIRECT_URI, redirectUri)
            intent.putExtra(TAG_STATE, state)
            intent.putExtra(TAG_SDK_CALL, "SDK call")
            return intent
        }
    }
}
