/*
 * Adds CHT sign-in to the base AuthingHelper. signInUser opens CHTLoginActivity with the CHT
 * domain and client ID read at construction. chtCodeToAuthingAccount takes an authorization code
 * and asks the account server to create an account from it. It then saves the returned user
 * through mCHTUserManager and signs in with the returned email and password. signOut also clears
 * that saved user.
 */
package com.draverel.xraccount.service.cht

import android.content.Context
import android.util.Log

import com.draverel.xraccount.AccountError
import com.draverel.xraccount.IXrAccountListener
import com.draverel.xraccount.service.AuthEnv
import com.draverel.xraccount.service.authing.AuthingHelper
import com.draverel.xraccount.service.network.ApiProxyCallback
import com.draverel.xraccount.service.utils.AccountDispatcher
import com.draverel.xraccount.service.utils.Environment

class CHTAuthingHelper(
    context: Context,
    region: Environment.Region,
    buildEnv: Environment.BuildEnv,
) : AuthingHelper(context, region, buildEnv) {
    companion object {
        private const val TAG = "[XrAccount][CHTAuthing]"
    }

    private lateinit var chtDomain: String
    private lateinit var chtClientID: String
    private lateinit var chtRedirectUri: String

    /**
     * Each value falls back to an empty string when it is not configured; an empty client ID later
     * makes chtCodeToAuthingAccount fail with INVALID_REQUEST_PARAMETER.
     */
    init {
        Log.d(TAG, "CHTAuthingHelper init")
        chtDomain = Environment.getConfig(context, region, buildEnv, Environment.Config.CHT_DOMAIN, "")
        chtClientID = Environment.getConfig(context, region, buildEnv, Environment.Config.CHT_CLIENT_ID, "")
        chtRedirectUri = Environment.getConfig(context, region, buildEnv, Environment.Config.CHT_REDIRECT_URI, "")
    }

    override fun signInUser(requestCode: Int, listener: IXrAccountListener) {
        Log.d(TAG, "Start to sign in CHT user")
        enforcePermission()

        // The listener is attached to the shared result receiver before the login page opens,
        // because that receiver is put into the launch intent and carries the outcome back.
        mResultReceiver.setListener(listener)

        Log.d(TAG, "Open CHT login page")
        mAppContext.startActivity(
            CHTLoginActivity.prepareIntent(
                mAppContext,
                requestCode,
                RC_SIGN_IN_CHT,
                chtDomain,
                chtClientID,
                AuthEnv.CLIENT_ID,
                AuthEnv.AUD_DOMAIN,
                mResultReceiver
            )
        )
    }

    override fun signOut() {
        super.signOut()

        // Clearing the saved CHT user after the base sign-out makes isCHTUserExist report false
        // afterwards.
        mCHTUserManager.removeCHTUser()
    }

    override fun chtCodeToAuthingAccount(
        requestCode: Int,
        authCode: String,
        listener: IXrAccountListener
    ) {
        Log.d(TAG, "chtCodeToAuthingAccount")
        // Both the code and the configured client ID are required, and either one being empty
        // fails at once without a network call.
        if (authCode.isEmpty() || chtClientID.isEmpty()) {
            listener.onFailure(
                requestCode,
                AccountError.INVALID_REQUEST_PARAMETER.code,
                AccountError.INVALID_REQUEST_PARAMETER.msg
            )
            return
        }
        val call = mAuthClient.createAuthingAccount(
            mGson.toJson(
                CreateAuthingAccountRequest(
                    authCode,
                    chtClientID
                )
            )
        )

        call.enqueue(object : ApiProxyCallback<CHTUser>(
            AccountDispatcher(requestCode, listener)) {
            override fun onSuccess(payload: CHTUser) {
                // Both credentials must be present because they are used right away for the normal
                // email and password sign-in; an empty one is reported as CHT_LOGIN_FAIL.
                if (payload.email.isEmpty() || payload.password.isEmpty()) {
                    Log.e(TAG, "Account server fail to create account for CHT user.")
                    dispatcher?.dispatchFailureEvent(AccountError.CHT_LOGIN_FAIL)
                    return
                }

                // Only the user ID and email are persisted, while the password goes straight to
                // signInUserAsync.
                mCHTUserManager.saveCHTUser(payload)
                signInUserAsync(payload.email, payload.password, requestCode, listener)
            }

            // Any transport or server error is reported as CHT_LOGIN_FAIL instead of the original
            // error.
            override fun onFailure(error: AccountError) {
                Log.e(TAG, "Failed to create account for CHT user.")
                dispatcher?.dispatchFailureEvent(AccountError.CHT_LOGIN_FAIL)
            }
        })
    }

}
