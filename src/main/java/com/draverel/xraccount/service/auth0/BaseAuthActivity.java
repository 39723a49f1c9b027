/*
 * Defines the intent extra keys shared by AppAuthActivity's launch intent and AppAuthReceiver's
 * broadcast. Sender and reader thus use the same strings for the result receiver, request code and
 * type, client ID and endpoint URIs.
 */
package com.draverel.xraccount.service.auth0;

import android.app.Activity;

public class BaseAuthActivity extends Activity {
    public static final String TAG_INTENT_RESULT_RECEIVER = "resultReceiver";
    public static final String TAG_INTENT_REQUEST_CODE = "requestCode";
    public static final String TAG_INTENT_REQUEST_TYPE = "requestType";
    public static final String TAG_INTENT_CLIENT_ID = "clientId";
    public static final String TAG_INTENT_REDIRECT_URI = "redirectUri";
    public static final String TAG_INTENT_AUTH_URI = "authUri";
    public static final String TAG_INTENT_TOKEN_URI = "tokenUri";
    public static final String TAG_INTENT_SIGN_OUT_URI = "signOutUri";
    public static final String TAG_INTENT_CHANGE_PASSWORD_URI = "changePwdUri";
}
