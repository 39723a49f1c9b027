/*
 * Turns the AppAuth result broadcast into an AuthCodeEvent on the default EventBus. onReceive
 * checks for an AuthorizationException first and then for an authorization code in the response.
 * Each path builds a Bundle with a status and a message. Failures also carry an error code and an
 * optional exception. sendResult posts the bundle and disposes the service created at the start of
 * onReceive.
 */
package com.draverel.sketchfabauth.callback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.draverel.sketchfabauth.activity.BaseActivity

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService

import org.greenrobot.eventbus.EventBus

class AuthCodeReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "[DRAVEREL] AuthCodeReceiver"
    }
    private var authService: AuthorizationService? = null
    private var authCodeResponse: AuthorizationResponse? = null
    private var authCodeException: AuthorizationException? = null

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "onReceive: received AppAuth result")

        authService = AuthorizationService(context.applicationContext)
        // A broadcast carrying an exception is reported as a failure with that exception's own
        // code and description, before any response is read.
        authCodeException = AuthorizationException.fromIntent(intent)
        if (authCodeException != null) {
            Log.e(TAG, "Failed to redirect code error: ${authCodeException?.error ?: ""}, msg: ${authCodeException?.errorDescription ?: ""}")
            postFailResult(authCodeException!!.code, authCodeException!!.errorDescription ?: "", authCodeException)
            return
        }

        authCodeResponse = AuthorizationResponse.fromIntent(intent)
        if (authCodeResponse != null) {
            val code = authCodeResponse?.authorizationCode
            if (null != code) {
                Log.i(TAG, "get code success")
                // The code is already non-null here, so only blank values such as "" or "  " reach
                // this branch and give AuthCodeFailed 2022.
                if (code.isNullOrBlank()) {
                    Log.e(TAG, "code is null or empty")
                    postFailResult(AuthError.AuthCodeFailed, null)
                    return
                }
                postSuccessResult(code)
                return
            }
        }
        // Reached when there is neither a response nor a code in it, giving RequestFailed 2034.
        postFailResult(AuthError.RequestFailed, null)
    }

    private fun postSuccessResult(data: String) {
        Log.i(TAG, "postSuccessResult")
        val bundle = Bundle()
        bundle.putString(BaseActivity.TAG_RESULT_STATUS, BaseActivity.RESULT_SUCCESS)
        // On success the message is the raw authorization code.
        bundle.putString(BaseActivity.TAG_RESULT_MESSAGE, data)
        sendResult(bundle)
    }

    private fun postFailResult(error: AuthError, e: Exception?) {
        postFailResult(error.code, error.message, e)
    }

    private fun postFailResult(errorCode: Int, reason: String, e: Exception?) {
        Log.w(TAG, "postFailResult: $reason")
        val bundle = Bundle()
        bundle.putString(BaseActivity.TAG_RESULT_STATUS, BaseActivity.RESULT_FAIL)
        bundle.putInt(BaseActivity.TAG_ERROR_CODE, errorCode)
        bundle.putString(BaseActivity.TAG_RESULT_MESSAGE, reason)
        if (null != e) bundle.putSerializable(BaseActivity.TAG_RESULT_EXCEPTION, e)
        sendResult(bundle)
    }


    private fun sendResult(bundle: Bundle) {
        Log.i(TAG, "sendResult")
        Log.i(TAG, "post to event bus")
        // The result code is always REQUEST_TYPE_LOGIN, 0, and only subscribers registered at this
        // moment receive the event.
        EventBus.getDefault().post(AuthCodeEvent(BaseActivity.REQUEST_TYPE_LOGIN, bundle))
        authService?.dispose()
        authService = null
    }
}
