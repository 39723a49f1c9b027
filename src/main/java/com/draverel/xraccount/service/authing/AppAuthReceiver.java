/*
 * Receives the broadcast AppAuth sends when a sign-in started by AppAuthActivity ends, and answers
 * the original caller through the ResultReceiver carried in the intent. onReceive stores the
 * request identity and the AppAuth response or exception in fields. Type RC_SIGN_IN_CHT goes to
 * getCodeFromCHT, which returns the bare authorization code; every other type goes to
 * getCodeFromAuthing, which exchanges the code for tokens. postResult tags each reply with the
 * request code, sends it with the request type as result code, and disposes the
 * AuthorizationService.
 */
package com.draverel.xraccount.service.authing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.service.AuthHelper;
import com.draverel.xraccount.service.storage.XrCredentials;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenRequest;

public class AppAuthReceiver extends BroadcastReceiver {

    private static final String TAG = "[XrAccount][Receiver]";

    private AuthorizationService mAuthService = null;
    private int mRequestCode;
    private int mRequestType;
    private ResultReceiver mResultReceiver = null;

    private AuthorizationResponse mCodeResponse;
    private AuthorizationException mCodeException;
    private final Gson gson = new GsonBuilder().create();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received an AppAuth result");

        // A new AuthorizationService per broadcast, needed only for the token exchange and
        // released in postResult.
        mAuthService = new AuthorizationService(context.getApplicationContext());
        mRequestCode = intent.getIntExtra(AppAuthActivity.TAG_INTENT_REQUEST_CODE, -1);
        mRequestType = intent.getIntExtra(AppAuthActivity.TAG_INTENT_REQUEST_TYPE, -1);
        mResultReceiver = intent.getParcelableExtra(AppAuthActivity.TAG_INTENT_RESULT_RECEIVER);

        mCodeResponse = AuthorizationResponse.fromIntent(intent);
        mCodeException = AuthorizationException.fromIntent(intent);
        Log.d(TAG, "onReceive : mRequestCode = " + mRequestCode + ", mRequestType = " + mRequestType);
        if (mRequestType == AuthHelper.RC_SIGN_IN_CHT) {
            Log.d(TAG, "onReceive : mRequestType = RC_SIGN_IN_CHT");
            getCodeFromCHT();
        } else {
            getCodeFromAuthing();
        }
    }

    private void getCodeFromCHT() {
        Log.d(TAG, "getCodeFromCHT");
        // Only a non-empty code counts as success, and it is posted as responseMsg without any
        // token exchange.
        if (mCodeResponse != null && mCodeResponse.authorizationCode != null && !mCodeResponse.authorizationCode.isEmpty()) {
            // authorization completed
            postSuccessResult(mCodeResponse.authorizationCode);
        } else {
            // CHT_AUTH_FAIL needs both no response and an exception whose error string is 2008;
            // any other failure, even with a null exception, becomes CHT_REQUEST_FAIL.
            if (mCodeResponse == null && mCodeException != null && "2008".equals(mCodeException.error)) {
                postFailResult(AccountError.CHT_AUTH_FAIL, AccountError.CHT_AUTH_FAIL.getMsg(), mCodeException);
            } else {
                postFailResult(AccountError.CHT_REQUEST_FAIL, AccountError.CHT_REQUEST_FAIL.getMsg(), mCodeException);
            }
        }
    }

    private void getCodeFromAuthing() {
        Log.d(TAG, "getCodeFromAuthing");
        if (mCodeResponse != null) {
            // The code must be longer than one character. A response with a shorter code and no
            // exception, or no response and no exception, posts nothing.
            if (mCodeResponse.authorizationCode != null && mCodeResponse.authorizationCode.length() > 1) {
                codeToToken(mAuthService, mCodeResponse);
            } else if(mCodeException != null) {
                // The exception's errorDescription becomes the message and may be null; the error
                // code is RESPOND_DATA_ERROR's.
                postFailResult(mCodeException.errorDescription, mCodeException);
            }
        } else if(mCodeException != null) {
            postFailResult(mCodeException.errorDescription, mCodeException);
        }
    }

    private void codeToToken(AuthorizationService authService, AuthorizationResponse codeResponse) {
        TokenRequest tokenRequest = codeResponse.createTokenExchangeRequest();
        // Runs asynchronously; the lambda fires later with either a token response or an
        // exception.
        authService.performTokenRequest(tokenRequest, (tokenResponse, ex) -> {
            AuthState authState = new AuthState();
            // AuthState.update records the response or the exception, and isAuthorized then tells
            // whether usable tokens resulted.
            authState.update(tokenResponse, ex);

            boolean isAuthorized = authState.isAuthorized();
            Log.d(TAG, "Authing Authorized? " + isAuthorized);

            if (tokenResponse != null && isAuthorized) {
                // The token response is round-tripped through its JSON form, so XrCredentials
                // receives whatever fields Gson can map from that JSON.
                String jsonCredentialStr = tokenResponse.jsonSerializeString();
                XrCredentials xrCredentials = gson.fromJson(jsonCredentialStr, XrCredentials.class);
                if (!XrCredentials.Companion.isValid(xrCredentials)) {
                    postFailResult(AccountError.CREDENTIALS_INVALID.getMsg(), null);
                } else {
                    // The success message is the re-serialized XrCredentials JSON, not the raw
                    // token response.
                    postSuccessResult(gson.toJson(xrCredentials));
                }
            } else {
                // code only feeds the log line; the posted failure always carries
                // RESPOND_DATA_ERROR's code, with ex's description as the message when present.
                int code = (ex != null)? ex.code : AccountError.RESPOND_DATA_ERROR.getCode();
                String msg = AccountError.RESPOND_DATA_ERROR.getMsg();
                if (ex != null && ex.errorDescription != null) msg = ex.errorDescription;
                Log.w(TAG, String.format("get Authing credentials fail, code: %d , msg: %s", code, msg));
                postFailResult(msg, ex);
            }
        });
    }


    /**
     * Shared failure shape: responseStatus Fail, errorCode, responseMsg, plus the exception as a
     * Serializable when one exists.
     */
    private void postFailResult(int code, String msg, Exception ex) {
        Log.w(TAG, "postFailResult:" + msg);

        Bundle bundle = new Bundle();
        bundle.putString("responseStatus", "Fail");
        bundle.putInt("errorCode", code);
        bundle.putString("responseMsg", msg);
        if (ex != null) bundle.putSerializable("exception", ex);
        postResult(bundle);
    }

    private void postFailResult(String msg, Exception ex) {
        postFailResult(AccountError.RESPOND_DATA_ERROR.getCode(), msg, ex);
    }

    private void postFailResult(AccountError error, String msg, Exception ex) {
        postFailResult(error.getCode(), msg, ex);
    }

    /**
     * token is either the CHT authorization code or the credentials JSON, depending on the path.
     */
    private void postSuccessResult(String token) {
        Log.i(TAG, "postSuccessResult");
        Bundle bundle = new Bundle();
        bundle.putString("responseStatus", "Success");
        bundle.putString("responseMsg", token);
        postResult(bundle);
    }

    private void postResult(Bundle bundle) {
        // Without a receiver the missing receiver is logged and nothing is sent.
        if (mResultReceiver == null) {
            Log.w(TAG, "There's no ResultReceiver to post.");
            return;
        }

        bundle.putInt("requestCode", mRequestCode);

        Log.d(TAG, "respond to reqCode:" + mRequestCode
                + " with type:" + mRequestType);
        mResultReceiver.send(mRequestType, bundle);

        if (mAuthService != null) {
            mAuthService.dispose();
            mAuthService = null;
        }
    }
}
