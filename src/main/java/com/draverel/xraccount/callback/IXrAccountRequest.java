/*
 * Callback for an account request's outcome: success, failure with a code, or a further app
 * action.
 */
package com.draverel.xraccount.callback;

/**
 * The interface with account request callback
 */
public interface IXrAccountRequest {
    void onSuccess(int requestCode, String msg);

    void onFailure(int requestCode, int code, String msg);

    void onNextStep(int requestCode, int appAction, String msg);
}
