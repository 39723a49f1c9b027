/*
 * A ResultReceiver that forwards each result to an IReceiver together with a stored
 * SDKResultCallback. setListener and setReceiver return this, so calls can be chained.
 */
package com.draverel.sketchfabauth.callback

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log

@Deprecated("This class is deprecated. Use EventBus instead.")
class AuthResultReceiver(handler: Handler) : ResultReceiver(handler) {
    companion object {
        private const val TAG = "[DRAVEREL] AuthResultReceiver"
    }

    private var mReceiver: IReceiver? = null
    private var listener: SDKResultCallback<String>? = null

    interface IReceiver {
        fun handleResult(requestType: Int, resultData: Bundle, callback: SDKResultCallback<String>)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        Log.i(TAG, "onReceiveResult")
        // The result code is passed on as requestType. A listener must be set before any result
        // arrives or the !! throws; without a receiver the result is dropped.
        mReceiver?.handleResult(resultCode, resultData, listener!!)
    }

    fun setListener(listener: SDKResultCallback<String>): AuthResultReceiver {
        Log.i(TAG, "setListener")
        this.listener = listener
        return this
    }

    fun setReceiver(receiver: IReceiver): AuthResultReceiver {
        Log.i(TAG, "setReceiver")
        mReceiver = receiver
        return this
    }
}
