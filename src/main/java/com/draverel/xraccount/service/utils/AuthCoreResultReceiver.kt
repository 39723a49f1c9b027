/*
 * Carries authentication results through an Android ResultReceiver as Bundles. onSuccess and
 * onFailure pack a status string, an optional message and an optional exception, then send them.
 * Delivery reaches onReceiveResult, which records the status and raw message and then hands the
 * receiver and the Bundle to the onResult callback. Callers then read isSuccessful and parse
 * rawResult as JSON with getResult.
 */
package com.draverel.xraccount.service.utils

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import com.google.gson.GsonBuilder
import com.draverel.xraccount.AccountError
import com.draverel.xraccount.IXrAccountListener

class AuthCoreResultReceiver(
    handler: Handler,
    private val onResult: (receiver: AuthCoreResultReceiver, resultData: Bundle) -> Unit
) :
    ResultReceiver(handler) {

    var isSuccessful = false
        private set
    var rawResult: String? = null
        private set
    var listener: IXrAccountListener? = null
    var authError: AccountError? = null
        private set

    /**
     * Feeds a result straight into onReceiveResult on the calling thread, bypassing send and the
     * handler.
     */
    fun setReceiveResult(resultCode: Int, resultData: Bundle) {
        onReceiveResult(resultCode, resultData)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        val resultStatus = resultData.getString(KEY_RESULT_STATUS)

        rawResult = resultData.getString(KEY_RESULT_MESSAGE)
        authError = AccountError.CREDENTIALS_INVALID

        if (RESULT_STATUS_SUCCESS == resultStatus) {
            isSuccessful = true
        }

        // Invoked after the fields are updated, so the callback can read them through the receiver
        // argument.
        onResult.invoke(this, resultData)
    }

    /**
     * Returns null when rawResult is null or its JSON does not fit classOfT; parse errors are
     * caught and logged.
     */
    fun <T> getResult(classOfT: Class<T>): T? {
        return try {
            mGson.fromJson(rawResult, classOfT)
        } catch (e: Exception) {
            Log.d(TAG, "rawResult: $rawResult")
            e.printStackTrace()
            null
        }
    }

    fun onSuccess(resultMessage: String?) {
        val resultData = Bundle()

        resultData.putString(KEY_RESULT_STATUS, RESULT_STATUS_SUCCESS)
        // A null message leaves the key out, so the receiving side sees rawResult as null.
        resultMessage?.let {
            resultData.putString(KEY_RESULT_MESSAGE, resultMessage)
        }
        send(DEFAULT_RESULT_CODE, resultData)
    }

    fun onFailure(exception: Throwable?) {
        val resultData = Bundle()
        resultData.putString(KEY_RESULT_STATUS, RESULT_STATUS_FAIL)
        exception?.let {
            resultData.putString(KEY_RESULT_MESSAGE, exception.message)
            // Throwable is Serializable, so the exception object itself travels in the Bundle.
            resultData.putSerializable(KEY_RESULT_EXCEPTION, exception)
        }
        send(DEFAULT_RESULT_CODE, resultData)
    }

    companion object {
        const val TAG = "[XrAccount] receiver"
        private val mGson = GsonBuilder().serializeNulls().create()
        const val DEFAULT_RESULT_CODE = 0
        const val KEY_RESULT_STATUS = "responseStatus"
        const val RESULT_STATUS_SUCCESS = "success"
        const val RESULT_STATUS_FAIL = "fail"
        val RESULT_STATUS_FAIL_DIALOG = "failDialog"
        const val KEY_RESULT_USER_CODE = "userCode"
        const val KEY_RESULT_MESSAGE = "responseMsg"
        const val KEY_RESULT_REQUEST_CODE = "requestCode"
        const val KEY_RESULT_EXCEPTION = "exception"
    }
}
