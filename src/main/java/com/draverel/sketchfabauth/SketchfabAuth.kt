/*
 * Runs a Sketchfab sign-in for the host app. It picks server domains from resources and opens a
 * login activity to get an authorization code. It then trades that code for tokens through the
 * game server and stores them. A login call parks its callback in a map keyed by request type. The
 * activity's result comes back as an AuthCodeEvent on the EventBus, which takes the callback out
 * and continues to the token exchange. Token reads, validity checks and refresh all use stored
 * credentials through CredentialsAgent, and both network paths store results through save; the
 * instance registers with the EventBus when built and must be closed to unregister.
 */
package com.draverel.sketchfabauth

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.gson.GsonBuilder
import com.draverel.sketchfabauth.activity.BaseActivity
import com.draverel.sketchfabauth.activity.LoginSketchfabActivity
import com.draverel.sketchfabauth.callback.AuthCodeEvent
import com.draverel.sketchfabauth.callback.AuthError
import com.draverel.sketchfabauth.callback.SDKResultCallback
import com.draverel.sketchfabauth.callback.SDKState
import com.draverel.sketchfabauth.callback.SDKStateCallback
import com.draverel.sketchfabauth.credentials.Credentials
import com.draverel.sketchfabauth.credentials.CredentialsAgent
import com.draverel.sketchfabauth.model.CodeToTokenRequest
import com.draverel.sketchfabauth.model.CodeToTokenResponse
import com.draverel.sketchfabauth.model.GameServerResponse
import com.draverel.sketchfabauth.restclient.GameClient
import com.draverel.sketchfabauth.restclient.SketchfabClient
import com.draverel.sketchfabauth.util.Env

import java.io.Closeable
import java.util.Date

import net.openid.appauth.AuthorizationException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Building an instance reports CONNECTING and then CONNECTED to stateCallback and registers with
 * the default EventBus, so each instance needs a matching close.
 */
class SketchfabAuth(
    private val context: Context,
    env: Env,
    private val stateCallback: SDKStateCallback,
) : ISketchfabAuth, Closeable {

    companion object {
        private const val TAG = "[DRAVEREL] SketchfabAuth"
    }

    private val mGson = GsonBuilder().serializeNulls().create()
    /**
     * Holds at most one pending callback per request type, so a second login before the first
     * result arrives replaces the earlier callback and only the latest caller is answered.
     */
    private val mLoginCallbackMap = mutableMapOf<Int, SDKResultCallback<String>>()
    private val mAppContext: Context
    private val mGameDomain: String
    private val mClientId: String
    private val mRedirectUri: String
    private val mCredentialsAgent: CredentialsAgent
    private val mSketchfabClient: SketchfabClient
    private val mGameClient: GameClient


    init {
        Log.i(TAG, "init SketchfabAuth: ${env.value}")
        mAppContext = context.applicationContext
        stateCallback.onStateChanged(SDKState.CONNECTING.value, "init SketchfabAuth")
        // DEV and UNKNOWN share the dev domain. The chosen domain feeds both GameClient and the
        // redirect URI built in codeToToken.
        mGameDomain = when (env) {
            Env.PROD -> context.getString(R.string.prod_game_domain)
            Env.QA -> context.getString(R.string.qa_game_domain)
            Env.DEV, Env.UNKNOWN -> context.getString(R.string.dev_game_domain)
        }
        val sketchfabDomain = context.getString(R.string.sketchfab_domain)
        mClientId = context.getString(R.string.sketchfab_client_id)
        mRedirectUri = context.getString(R.string.redirect_uri)
        mCredentialsAgent = CredentialsAgent(context)
        mSketchfabClient = SketchfabClient(sketchfabDomain)
        mGameClient = GameClient(mGameDomain)
        stateCallback.onStateChanged(SDKState.CONNECTED.value, "init SketchfabAuth finish")
        // init event bus
        EventBus.getDefault().register(this)
        Log.i(TAG, "init SketchfabAuth finish")
    }

    /**
     * Once closed, the instance no longer receives AuthCodeEvent, so a login still in progress
     * never calls back.
     */
    override fun close() {
        // unregister event bus
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns the stored token as is, with no expiry check; tryGetValidToken does the checks.
     */
    override fun getAccessToken(): String? {
        Log.i(TAG, "getAccessToken() called")
        val credentials = mCredentialsAgent.loadCredentials()
        return credentials?.accessToken
    }

    /**
     * Checks run in order: missing credentials, then blank access token, then expiry. The first
     * failure is reported, and nothing is refreshed here.
     */
    override fun tryGetValidToken(callback: SDKResultCallback<String>) {
        Log.i(TAG, "tryGetValidToken() called")
        val credentials = mCredentialsAgent.loadCredentials()
        if (credentials == null) {
            callback.onError(
                AuthError.InvalidCredentials.code, AuthError.InvalidCredentials.message
            )
            return
        }
        if (credentials.accessToken.isNullOrBlank()) {
            callback.onError(
                AuthError.InvalidAccessToken.code, AuthError.InvalidAccessToken.message
            )
            return
        }
        // Both sides are epoch milliseconds and the test is strict, so with expiresAt 1000 a check
        // at 1000 still succeeds and one at 1001 reports expiry.
        if (Date().time > credentials.expiresAt) {
            Log.i(TAG, "access token has expired")
            callback.onError(
                AuthError.AccessTokenExpired.code, AuthError.AccessTokenExpired.message
            )
            return
        }
        callback.onSuccess(credentials.accessToken)
    }

    override fun loginByAuthorizationCode(callback: SDKResultCallback<String>) {
        Log.i(TAG, "loginByAuthorizationCode() called")
        // The callback is answered later from onMessageEvent, not from this call.
        mLoginCallbackMap[BaseActivity.REQUEST_TYPE_LOGIN] = callback
        val intent = LoginSketchfabActivity.prepareIntent(
            mAppContext, mClientId, mGameDomain, mRedirectUri
        )
        mAppContext.startActivity(intent)
    }

    override fun logout(callback: SDKResultCallback<Boolean>) {
        Log.i(TAG, "logout() called")
        // Passes whatever clearCredentials returns as the success value; this path never calls
        // onError.
        callback.onSuccess(mCredentialsAgent.clearCredentials())
    }

    override fun renewToken(callback: SDKResultCallback<String>) {
        Log.i(TAG, "renewToken() called")
        val credentials = mCredentialsAgent.loadCredentials()
        if (credentials == null) {
            callback.onError(
                AuthError.InvalidCredentials.code, AuthError.InvalidCredentials.message
            )
            return
        }
        if (credentials.refreshToken.isNullOrBlank()) {
            callback.onError(
                AuthError.InvalidRefreshToken.code, AuthError.InvalidRefreshToken.message
            )
            return
        }

        // The refresh runs asynchronously, and the callback is answered from onResponse or
        // onFailure.
        val call = mSketchfabClient.renewToken(mClientId, credentials.refreshToken)
        call.enqueue(object : Callback<Credentials> {
            override fun onResponse(
                call: Call<Credentials>, response: Response<Credentials>
            ) {
                // Only the part of the URL before "/?" is logged, which keeps query parameters out
                // of the log.
                Log.i(TAG, "url: ${call.request().url.toString().substringBefore("/?")}")
                if (response.isSuccessful) {
                    val resultCredentials = response.body()
                    if (resultCredentials == null) {
                        callback.onError(
                            AuthError.InvalidCredentials.code,
                            AuthError.InvalidCredentials.message
                        )
                    } else if (resultCredentials.accessToken == null) {
                        callback.onError(
                            AuthError.InvalidAccessToken.code,
                            AuthError.InvalidAccessToken.message
                        )
                    } else {
                        // save stamps expiresAt before storing, so later tryGetValidToken calls
                        // see the new expiry.
                        save(resultCredentials)
                        callback.onSuccess(resultCredentials.accessToken)
                    }
                } else {
                    // The raw error body text goes to the caller as the message.
                    // RenewTokenFailed's message is used only when there is no body.
                    val errorMsg = response.errorBody()?.string() ?: AuthError.RenewTokenFailed.message
                    Log.e(TAG, "renewToken() onResponse unsuccessful: $errorMsg")
                    callback.onError(
                        AuthError.RenewTokenFailed.code,
                        errorMsg
                    )
                }
            }

            override fun onFailure(call: Call<Credentials>, t: Throwable) {
                Log.i(TAG, "url: ${call.request().url.toString().substringBefore("/?")}")
                val errorMsg = t.message ?: AuthError.Network.message
                Log.e(TAG, "renewToken() onFailure, msg: $errorMsg , cause: ${t.cause ?: ""}")
                callback.onError(AuthError.Network.code, errorMsg)
            }

        })
    }

    /**
     * setExpiresAt must run before saving, because tryGetValidToken reads expiresAt from the
     * stored credentials.
     */
    fun save(credentials: Credentials) {
        Log.i(TAG, "save() called")
        credentials.setExpiresAt()
        Log.i(TAG, "token expire at: ${Date(credentials.expiresAt)}")
        mCredentialsAgent.saveCredentials(credentials)
    }

    private fun codeToToken(authCode: String, callback: SDKResultCallback<String>) {
        Log.i(TAG, "codeToToken() called")
        // Joins the domain and redirect path directly after the https scheme, so mRedirectUri is
        // expected to begin with a path separator.
        val codeRedirectUri = "https://$mGameDomain$mRedirectUri"
        val codeToTokenRequest = CodeToTokenRequest(authCode, mClientId, codeRedirectUri)
        // The serializer keeps null fields, so absent request values are sent as explicit JSON
        // nulls.
        val reqData = mGson.toJson(codeToTokenRequest)
        val call = mGameClient.codeToToken(reqData)
        call.enqueue(object : Callback<GameServerResponse<CodeToTokenResponse>> {
            override fun onResponse(
                call: Call<GameServerResponse<CodeToTokenResponse>>,
                response: Response<GameServerResponse<CodeToTokenResponse>>
            ) {
                Log.i(TAG, "url: ${call.request().url.toUri()}")
                if (response.isSuccessful) {
                    val responseData = response.body()?.data
                    Log.i(TAG, "responseData null? ${responseData == null}")
                    // The safe-call chain covers a missing body, missing data and a blank token
                    // with one test.
                    if (responseData?.accessToken.isNullOrBlank()) {
                        callback.onError(
                            AuthError.InvalidCredentials.code,
                            "credentials is still null after success login"
                        )
                        return
                    }
                    Log.i(TAG, "get token success")
                    // Round-trips the response through JSON to copy CodeToTokenResponse fields
                    // onto Credentials by matching JSON names. Fields with no matching name stay
                    // unfilled.
                    val credentialsJson = mGson.toJson(responseData)
                    val credentials = mGson.fromJson(credentialsJson, Credentials::class.java)
                    // Catches the case where the round trip drops the token because the two
                    // classes name it differently.
                    if (credentials.accessToken == null) {
                        callback.onError(
                            AuthError.InvalidAccessToken.code,
                            AuthError.InvalidAccessToken.message
                        )
                    } else {
                        save(credentials)
                        callback.onSuccess(credentials.accessToken)
                    }
                } else {
                    // The error body is read as a GameServerResponse to take its message.
                    // AuthTokenFailed's message is used when the body or that message is absent.
                    val errorMsg = response.errorBody()?.string()?.let {
                        mGson.fromJson(it, GameServerResponse::class.java)?.message
                    } ?: AuthError.AuthTokenFailed.message
                    Log.e(TAG, "codeToToken() onResponse unsuccessful: $errorMsg")
                    callback.onError(
                        AuthError.AuthTokenFailed.code, errorMsg
                    )
                }
            }

            override fun onFailure(call: Call<GameServerResponse<CodeToTokenResponse>>, t: Throwable) {
                Log.i(TAG, "url: ${call.request().url.toUri()}")
                val errorMsg = t.message ?: AuthError.Network.message
                Log.e(TAG, "codeToToken() onFailure, msg: $errorMsg , cause: ${t.cause ?: ""}")
                callback.onError(AuthError.Network.code, errorMsg)
            }
        })
    }

    /**
     * ASYNC delivery runs this on an EventBus background thread, so callbacks answered directly
     * from handleResult arrive off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onMessageEvent(event: AuthCodeEvent) {
        // The event's resultCode serves as the request-type key matching the one stored by
        // loginByAuthorizationCode.
        val requestType = event.resultCode
        // get callback and remove from map
        val callback = mLoginCallbackMap.remove(requestType)
        callback?.let {
            handleResult(requestType, event.resultData, callback)
        }
    }

    private fun handleResult(
        requestType: Int, resultData: Bundle, callback: SDKResultCallback<String>
    ) {
        Log.i(TAG, "handleResult")
        // Only the login type is handled. For any other type the callback has already left the map
        // and is never called.
        if (requestType == BaseActivity.REQUEST_TYPE_LOGIN) {
            val isLoginSuccess =
                BaseActivity.RESULT_SUCCESS == resultData.getString(BaseActivity.TAG_RESULT_STATUS)
            if (isLoginSuccess) {
                val authCode = resultData.getString(BaseActivity.TAG_RESULT_MESSAGE)
                if (authCode.isNullOrBlank()) {
                    callback.onError(
                        AuthError.AuthCodeFailed.code,
                        AuthError.AuthCodeFailed.message
                    )
                } else {
                    // if login success, code to access token
                    codeToToken(authCode, callback)
                }
            } else {
                var error = AuthError.AuthCodeFailed
                // Expects a failure bundle to carry an Exception under TAG_RESULT_EXCEPTION.
                val exception = resultData.getSerializable(BaseActivity.TAG_RESULT_EXCEPTION) as Exception
                if (exception is AuthorizationException) {
                    val errorMessage = exception.errorDescription
                    // Cancellation is detected only by "cancel" appearing in the error
                    // description. Any other failure stays AuthCodeFailed.
                    if (!errorMessage.isNullOrEmpty() && errorMessage.contains("cancel")) {
                        error = AuthError.UserCancel
                    }
                }
                Log.w(TAG, "failed result code: ${error.code} , msg: ${error.message}")
                callback.onError(error.code, error.message)
            }
        }
    }

}
