/*
 * Receives account results as AIDL callbacks on binder threads and reposts each one to a Handler.
 * The wrapped IXrAccountRequest therefore runs on the thread that built the proxy, or on the main
 * thread when that thread had no Looper.
 */
package com.draverel.xraccount.callback;

import android.os.Handler;
import android.os.Looper;

import com.draverel.xraccount.IXrAccountListener;

/**
 * The AIDL stub for transferring AIDL-defined result receiver to {@link IXrAccountRequest}
 */
public class XrAccountRequestProxy extends IXrAccountListener.Stub {
    private final IXrAccountRequest mListener;
    private final Handler mHandler;
    public XrAccountRequestProxy(IXrAccountRequest request) {
        this.mListener = request;
        // Handler() needs a Looper on the current thread, so a thread without one falls back to
        // the main looper.
        this.mHandler = (Looper.myLooper() != null)? new Handler() : new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSuccess(int requestCode, String msg) {
        // Only success messages are normalized here, with null becoming an empty string; failure
        // and next-step messages pass through unchanged and may be null.
        String result = (msg == null) ? "" : msg;
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onSuccess(requestCode, result);
            }
        });
    }

    @Override
    public void onFailure(int requestCode, int code, String msg) {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onFailure(requestCode, code, msg);
            }
        });
    }

    @Override
    public void onNextStep(int requestCode, int appAction, String msg) {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onNextStep(requestCode, appAction, msg);
            }
        });
    }

}
