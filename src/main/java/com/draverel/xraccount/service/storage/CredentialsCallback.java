/*
 * Bridges credential results to an AccountDispatcher: a successful result is checked with
 * XrCredentials.Companion.isValid, and then only its access token is dispatched. Invalid
 * credentials become a CREDENTIALS_INVALID failure, and every failure is forwarded as a failure
 * event.
 */
package com.draverel.xraccount.service.storage;

import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.service.network.ApiProxyCallback;
import com.draverel.xraccount.service.utils.AccountDispatcher;

public class CredentialsCallback extends ApiProxyCallback<XrCredentials> {

    public CredentialsCallback(AccountDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void onSuccess(XrCredentials credentials) {
        // Invalid credentials are routed through onFailure, so they reach the dispatcher the same
        // way as any other failure.
        if (!XrCredentials.Companion.isValid(credentials)) {
            onFailure(AccountError.CREDENTIALS_INVALID);
            return;
        }

        if (dispatcher != null) {
            dispatcher.dispatchSuccessEvent(credentials.getAccessToken());
        }
    }

    @Override
    public void onFailure(AccountError e) {
        if (dispatcher != null) {
            dispatcher.dispatchFailureEvent(e);
        }
    }
}
