/*
 * Runs the CHT OAuth authorization step through AppAuth. prepareIntent builds the launch intent
 * from the domains, client IDs and a ResultReceiver. Each time the activity starts, onStart reads
 * these extras back, builds the endpoint configuration and, for RC_SIGN_IN_CHT, starts an
 * authorization-code request. The result is delivered as a broadcast to AppAuthReceiver, so this
 * activity finishes as soon as the request is launched. Any other request type gets a failure
 * bundle on the ResultReceiver instead.
 */
package com.draverel.xraccount.service.cht

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log

import com.draverel.xraccount.service.AuthHelper
import com.draverel.xraccount.service.R
import com.draverel.xraccount.service.auth0.BaseAuthActivity
import com.draverel.xraccount.service.authing.AppAuthReceiver

import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration

class CHTLoginActivity : BaseAuthActivity()  {
    companion object {
        private const val TAG = "[XrAccount][CHTLogin]"
        // Auth path for CHT login
        private const val CHT_AUTH_PATH = "/CHTAccount/Auth"
        private const val SERVER_LOGIN_INFO_PATH = "/chtauth/login"
        private const val CHT_LOGIN_REDIRECT_URI = "/chtauth/redirect/login"

        private const val chtScope = "basic_profile"

        // Data for Intent
        private const val TAG_INTENT_CHT_DOMAIN = "chtDomain"
        private const val TAG_INTENT_CHT_Client_ID = "chtClientID"
        private const val TAG_INTENT_CHT_LOGIN_REDIRECT_URI = "chtLoginRedirectUri"
        private const val TAG_INTENT_SERVER_LOGIN_INFO_PATH = "serverLoginInfoPath"

        fun prepareIntent(
            context: Context,
            requestCode: Int,
            requestType: Int,
            chtDomain: String,
            chtClientID: String,
            clientId: String,
            audDomain: String,
            resultReceiver: ResultReceiver,
        ): Intent {
            val intent = Intent(context, CHTLoginActivity::class.java)
            // NEW_TASK is needed because CHTAuthingHelper starts this activity from an application
            // context, not from an activity.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            val authUri = "https://$chtDomain" + CHT_AUTH_PATH + "?"
            val serverLoginInfoUri = "https://$audDomain" + SERVER_LOGIN_INFO_PATH
            val chtLoginRedirectUri = "https://$audDomain" + CHT_LOGIN_REDIRECT_URI
            intent.putExtra("requestCode", requestCode)
            intent.putExtra("requestType", requestType)
            intent.putExtra("resultReceiver", resultReceiver)
            // for CHT OAuth
            intent.putExtra(TAG_INTENT_CHT_LOGIN_REDIRECT_URI, chtLoginRedirectUri)
            intent.putExtra(TAG_INTENT_CHT_DOMAIN, chtDomain)
            intent.putExtra(TAG_INTENT_CHT_Client_ID, chtClientID)
            intent.putExtra("clientId", clientId)
            intent.putExtra("authUri", authUri)
            intent.putExtra(TAG_INTENT_SERVER_LOGIN_INFO_PATH, serverLoginInfoUri)
            return intent
        }
    }

    lateinit var chtDomain: String
    lateinit var chtClientID: String
    lateinit var chtLoginRedirectUri: String

    // for authing
    lateinit var authUri:String
    lateinit var serverLoginInfoUri:String

    /**
     * Created in onCreate and disposed in onDestroy.
     */
    private var mAuthService: AuthorizationService? = null
    var mResultReceiver: ResultReceiver? = null
    var mRequestCode: Int = -1
    var mRequestType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "CHTLogin onCreate")

        mAuthService = AuthorizationService(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onStart reads every value from getIntent, so storing the new intent stops a reused
        // instance from acting on the previous request's extras.
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "CHTLogin onStart")

        if (intent == null) {
            Log.d(TAG, "CHTLogin intent is null. Finish login to CHT.")
            finish()
            return
        }

        // -1 is the default when the extra is missing, so it marks a launch that did not come
        // through prepareIntent.
        mRequestCode = intent.getIntExtra("requestCode", -1)
        if (mRequestCode == -1 ) {
            Log.d(TAG, "CHTLogin request code is unknown. Finish login to CHT.")
            finish()
        }

        mRequestType = intent.getIntExtra("requestType", -1)
        chtDomain = intent.getStringExtra(TAG_INTENT_CHT_DOMAIN) ?: ""
        chtClientID = intent.getStringExtra(TAG_INTENT_CHT_Client_ID) ?: ""
        chtLoginRedirectUri = intent.getStringExtra(TAG_INTENT_CHT_LOGIN_REDIRECT_URI) ?: ""

        authUri = intent.getStringExtra("authUri") ?: ""
        serverLoginInfoUri = intent.getStringExtra(TAG_INTENT_SERVER_LOGIN_INFO_PATH) ?: ""
        // serverLoginInfoUri fills AppAuth's token endpoint slot, and the CHT auth URI is the
        // authorization endpoint.
        val config = AuthorizationServiceConfiguration(
            Uri.parse(authUri),
            Uri.parse(serverLoginInfoUri)
        )

        // The class-typed getParcelableExtra exists from API 33, where the untyped form is
        // deprecated, so older devices use the untyped call.
        mResultReceiver =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    "resultReceiver",
                    ResultReceiver::class.java
                )
            } else {
                intent.getParcelableExtra("resultReceiver")
            }

        // RC_SIGN_IN_CHT is the value that CHTAuthingHelper passes as requestType. Any other
        // value is answered through the receiver with responseStatus "Fail".
        when (mRequestType) {
            AuthHelper.RC_SIGN_IN_CHT -> {
                Log.d(TAG, "CHTLogin RC_SIGN_IN_CHT")
                appAuthSignIn(config, chtClientID, Uri.parse(chtLoginRedirectUri), mResultReceiver!!)
            }
            else -> {
                Log.d(TAG, "Unknown request type: $mRequestType. Finish login to CHT.")
                val responseBundle = Bundle()
                responseBundle.putString("responseStatus", "Fail")
                responseBundle.putString("responseMsg", "Only support RC_SIGN_IN_CHT. Unknown request type: $mRequestType.")
                mResultReceiver?.send(mRequestCode, responseBundle)
                finish()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "CHTLogin onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "CHTLogin onDestroy")

        // Close appAuth
        mAuthService?.dispose()
        mAuthService = null
    }

    private fun appAuthSignIn(
        config: AuthorizationServiceConfiguration?,
        clientId: String,
        redirectUri: Uri,
        resultReceiver: ResultReceiver
    ) {
        // A missing configuration is reported through the receiver, using the same responseStatus
        // and responseMsg keys as an unknown request type.
        if (config == null) {
            Log.w(TAG, "Configuration fail.")
            val responseBundle = Bundle()
            responseBundle.putString("responseStatus", "Fail")
            responseBundle.putString(
                "responseMsg",
                "Configuration of authing are not correct."
            )
            resultReceiver.send(mRequestCode, responseBundle)
            return
        }

        // Requests the authorization-code response type, with the CHT client ID and the redirect
        // URI built in prepareIntent.
        val builder = AuthorizationRequest.Builder(
            config,
            clientId,
            "code",
            redirectUri
        )

        builder.setScopes(chtScope)
        val authRequest = builder.build()

        val intentReceiver =
            Intent(resources.getString(R.string.action_app_auth_result))
        // The explicit component sends the broadcast to AppAuthReceiver. The extras carry the
        // request code, request type, client ID and ResultReceiver along with the result.
        intentReceiver.setComponent(ComponentName(packageName, AppAuthReceiver::class.java.name))
        intentReceiver.putExtra("requestCode", mRequestCode)
        intentReceiver.putExtra("requestType", mRequestType)
        intentReceiver.putExtra(TAG_INTENT_CHT_Client_ID, chtClientID)
        intentReceiver.putExtra("resultReceiver", resultReceiver)
        intentReceiver.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // FLAG_MUTABLE lets AppAuth fill the authorization response into this intent when it sends
        // it. The intent's hash code is used as the PendingIntent request code.
        val completed = PendingIntent.getBroadcast(
            applicationContext, intentReceiver.hashCode(), intentReceiver,
            PendingIntent.FLAG_MUTABLE
        )

        // The same pending intent serves for both completion and cancellation, so both outcomes
        // arrive as the same broadcast.
        mAuthService?.performAuthorizationRequest(authRequest, completed, completed)

        // Finishing here is possible because the result goes to the broadcast receiver rather than
        // back to this activity.
        finish()
    }
}
