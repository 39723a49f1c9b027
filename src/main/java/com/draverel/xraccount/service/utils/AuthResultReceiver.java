/*
 * Delivers results sent through a ResultReceiver to a pluggable GetResultInterface callback,
 * handing it the IXrAccountListener held by the receiver. When a Handler is given, the platform
 * runs onReceiveResult on that handler's thread. The callback must be registered with setReceiver
 * before a result arrives; otherwise the result is logged and discarded.
 */
package com.draverel.xraccount.service.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.draverel.xraccount.IXrAccountListener;

/**
 * Forwards received results to the registered {@link GetResultInterface}.
 */
public class AuthResultReceiver extends ResultReceiver {

    IXrAccountListener listener;
    GetResultInterface receiver;

    public AuthResultReceiver(Handler handler) {
        super(handler);
    }

    public AuthResultReceiver(Handler handler, IXrAccountListener listener) {
        this(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (this.receiver == null) {
            Log.w("[XrAccount] Receiver", "No receiver to sent result.");
            return;
        }
        // The listener may still be null here if it was never set; it is passed through as is.
        this.receiver.getResult(resultCode, resultData, listener);
    }

    /**
     * Set listener which want to brocast with result
     */

    public AuthResultReceiver setListener(IXrAccountListener listener) {
        // Returns this so that setListener and setReceiver can be chained after construction.
        this.listener = listener;
        return this;
    }

    /**
     * Set result getting by receiver
     */

    public AuthResultReceiver setReceiver(GetResultInterface receiver) {
        this.receiver = receiver;
        return this;
    }


    /**
     * Process the result.
     */
    public interface GetResultInterface {
        /**
         * Callback
         *
         * @param resultCode Result code
         * @param resultData Result data
         * @param listener   IxrAccountListener
         */
        void getResult(int resultCode, Bundle resultData, IXrAccountListener listener);
    }

}
