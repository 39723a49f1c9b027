/*
 * Binds one client listener to the request code of one account operation and forwards success,
 * next-step and failure results to it over the listener's remote interface, always tagging each
 * callback with that request code. Every dispatch does nothing when the listener is null, and a
 * RemoteException from the client is printed and swallowed rather than passed back to the caller.
 */
package com.draverel.xraccount.service.utils;

import android.os.RemoteException;
import android.util.Log;

import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.IXrAccountListener;

public class AccountDispatcher {

    private static final String TAG = "[XrAccount][Dispatcher]";
    /**
     * IXrAccountListener of client.
     */
    public final IXrAccountListener listener;

    /**
     * Request code to identify the request.
     */
    public final int requestCode;

    /**
     * Constructor.
     *
     * @param requestCode Request code of account operation;
     * @param listener    IXrAccountListener from client.
     */
    public AccountDispatcher(int requestCode, IXrAccountListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /**
     * Dispatch on {@link IXrAccountListener#onSuccess(int, String)} event with an empty string.
     */
    public void dispatchSuccessEvent() {
        this.dispatchSuccessEvent("");
    }

    /**
     * Dispatch on {@link IXrAccountListener#onSuccess(int, String)} event, with object pass to client.
     *
     * @param result Object prepare to deliver to client.
     */
    public void dispatchSuccessEvent(String result) {
        // A null listener means no one is waiting for the result, so the event is dropped.
        if (this.listener == null) {
            return;
        }
        try {
            // A null payload is sent as an empty string, so the client never receives null on
            // success.
            this.listener.onSuccess(this.requestCode, result==null?"":result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch on {@link IXrAccountListener#onNextStep(int, int, String)} event, pass to client with required data.
     *
     * @param nextStep      Next step
     * @param requestString Request params needed on next step.
     */
    public void dispatchNextStepEvent(int nextStep, String requestString) {
        if (this.listener == null) {
            return;
        }
        try {
            // Unlike the success path, requestString is forwarded unchanged, null included.
            this.listener.onNextStep(this.requestCode, nextStep, requestString);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch on {@link IXrAccountListener#onFailure(int, int, String)} event, pass to client with required data.
     *
     * @param failureCode Error code.
     * @param failureMsg  Error message.
     */
    public void dispatchFailureEvent(int failureCode, String failureMsg) {

        // Logged before the listener check, so failures are recorded even when no client is
        // attached.
        Log.w(TAG, String.format("dispatchFailureEvent failure code: %d, failure msg: %s", failureCode, failureMsg));

        if (this.listener == null) {
            return;
        }
        try {
            this.listener.onFailure(this.requestCode, failureCode, failureMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload method
     * {@link AccountDispatcher#dispatchFailureEvent(int, String)}
     *
     * @param error Preset account error
     */
    public void dispatchFailureEvent(AccountError error) {
        // Unpacks the preset error into its code and message and reuses the two-argument path,
        // including its logging.
        dispatchFailureEvent(error.getCode(), error.getMsg());
    }
}
