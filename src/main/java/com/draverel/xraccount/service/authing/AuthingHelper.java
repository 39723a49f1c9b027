/*
 * Handles sign-in, sign-up, credential renewal, device-code sign-in and sign-out against an
 * Authing backend, building on the AuthHelper base. Password and token requests go through
 * mAuthingClient, and device-code requests go through the base's mAuthClient. Browser flows start
 * AppAuthActivity with mResultReceiver, and their results come back into getResult, keyed by flow
 * type (RC_SIGN_IN, RC_CHANGE_PASSWORD, RC_SIGN_OUT, RC_SIGN_IN_CHT). Every outcome reaches the
 * caller through an AccountDispatcher built from that call's request code and listener.
 * mAuthingClient is assigned only in init, so init must run before any method that uses it.
 * Device-code polling shares mDeviceCode, mDeviceAuthTimeoutStamp and mPollingDeviceAuthThread
 * across callbacks posted on mHandler.
 */
package com.draverel.xraccount.service.authing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.DeviceCode;
import com.draverel.xraccount.IXrAccountListener;
import com.draverel.xraccount.SignUpInfo;
import com.draverel.xraccount.service.AuthEnv;
import com.draverel.xraccount.service.AuthHelper;
import com.draverel.xraccount.service.model.DeviceAuthResponse;
import com.draverel.xraccount.service.network.ApiProxyCallback;
import com.draverel.xraccount.service.storage.SecureCredentialsManager;
import com.draverel.xraccount.service.storage.XrCredentials;
import com.draverel.xraccount.service.utils.AccountDispatcher;
import com.draverel.xraccount.service.utils.AuthResultReceiver;
import com.draverel.xraccount.service.utils.Environment;
import com.draverel.xraccount.service.utils.SharedPreferenceModel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Map;

import net.openid.appauth.AuthorizationException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the GetResultInterface of its own mResultReceiver, so browser-flow results arrive in
 * getResult.
 */
public class AuthingHelper extends AuthHelper implements AuthResultReceiver.GetResultInterface {
    private static final String TAG = "[XrAccount][Authing]";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper, and
     * both the polling runnables and mResultReceiver use it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Absolute wall-clock time in milliseconds after which polling gives up. It is recomputed from
     * expiresIn each time apiDeviceCodeSignIn gets a code.
     */
    private long mDeviceAuthTimeoutStamp;
    /**
     * Each run of this runnable issues one status query, and the response callback re-posts it
     * while the code is still pending.
     */
    private Runnable mPollingDeviceAuthThread;

    private AuthingClient mAuthingClient;

    /**
     * Values of DeviceAuthResponse.getStatus: 0 and 1 keep polling (a one-shot query answers
     * AUTHORIZATION_PENDING), 2 triggers the token exchange, and any other value, including -1,
     * fails with ACCESS_TOKEN_INVALID.
     */
    private final static int DEVICE_AUTH_STATUS_UNAUTH = 0;
    private final static int DEVICE_AUTH_STATUS_SCANNED = 1;
    private final static int DEVICE_AUTH_STATUS_CONFIRM = 2;
    private final static int DEVICE_AUTH_STATUS_EXPIRED = -1;

    /**
     * Built on mHandler. The constructor registers this helper as its receiver.
     */
    protected final AuthResultReceiver mResultReceiver = new AuthResultReceiver(mHandler);

    public AuthingHelper(Context context, Environment.Region region, Environment.BuildEnv buildEnv) {
        super(context, region, buildEnv);
        // Without this registration, browser-flow results would never reach getResult.
        this.mResultReceiver.setReceiver(this);
    }

    @Override
    protected void init(String domain, String clientId, String audDomain) {
        // Only the third argument goes to the base. The domain and client id come from AuthEnv
        // instead of the parameters.
        super.init(audDomain);
        Log.d(TAG, "init authing");
        mAuthingClient = new AuthingClient(AuthEnv.DOMAIN, AuthEnv.CLIENT_ID);
    }

    @Override
    protected SecureCredentialsManager createCredentialsManager(Context context) {
        // The renewer runs renewAuth synchronously and reports exactly one outcome per call:
        // NETWORK, success, CREDENTIALS_INVALID or REFRESH_TOKEN_INVALID.
        return new SecureCredentialsManager(context, (refreshToken, callback) -> {
            Log.i(TAG, "Auth renewing");
            enforcePermission();
            Response<String> res = mAuthingClient.renewAuth(refreshToken);
            // A null response means no HTTP answer was received at all, so it is reported as
            // NETWORK rather than as a token problem.
            if (res == null) {
                Log.w(TAG, "refresh authing credentials failed, network exception after retry");
                callback.onFailure(AccountError.NETWORK);
                return;
            }
            if (res.isSuccessful() && res.body() != null) {
                Log.d(TAG, "refresh authing credentials success");
                XrCredentials credentials = mGson.fromJson(res.body(), XrCredentials.class);
                // A 2xx body that parses but fails isValid is treated as a failure, not stored.
                if (XrCredentials.Companion.isValid(credentials)) {
                    callback.onSuccess(credentials);
                } else {
                    Log.w(TAG, "refresh credentials success, but credentials is invalid");
                    Log.d(TAG, "invalid credentials response data: " + res.body());
                    callback.onFailure(AccountError.CREDENTIALS_INVALID);
                }
            } else {
                // The error text is only logged. Any non-2xx code, or a 2xx with an empty body,
                // yields REFRESH_TOKEN_INVALID.
                String errorMessage = res.errorBody() != null ? res.errorBody().toString() : AccountError.REFRESH_TOKEN_INVALID.getMsg();
                Log.w(TAG, "refresh authing credentials failed, error code: " + res.code() + " , error body: " + errorMessage);
                callback.onFailure(AccountError.REFRESH_TOKEN_INVALID);
            }
        }, new SharedPreferenceModel(new WeakReference<Context>(context)));
    }

    @Override
    public void signInUserAsync(String username, String password, int requestCode,
                                IXrAccountListener listener) throws RemoteException {
        Log.i(TAG, "signInUserAsync");
        enforcePermission();
        // Overriding onResponse means only a 2xx with a body reaches onSuccess, and every other
        // response ends as CREDENTIALS_INVALID.
        ApiProxyCallback<String> callback = new ApiProxyCallback<String>(new AccountDispatcher(requestCode, listener)) {
            @Override
            public void onSuccess(String data) {
                XrCredentials credentials = mGson.fromJson(data, XrCredentials.class);
                // A body that Gson maps to null fails here. Otherwise the credentials and the
                // dispatcher go to saveCredentials, which completes the call.
                if (credentials != null) {
                    saveCredentials(credentials, dispatcher);
                } else {
                    onFailure(AccountError.CREDENTIALS_INVALID);
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    onSuccess(response.body());
                } else {
                    String errorMsg = AccountError.CREDENTIALS_INVALID.getMsg();
                    try {
                        if (response.errorBody() != null) {
                            // Reading the error body can throw. In that case the default message
                            // is kept, and it is used only for logging.
                            errorMsg = response.errorBody().string();
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "get response errorBody failed");
                    }
                    Log.w(TAG, String.format("response with unsuccessful, request: %s , code: %d , msg: %s", response.raw().request().url(), response.code(), errorMsg));
                    // Any status, for example 400 or 401, maps to the same error. The server's
                    // message appears only in the log.
                    onFailure(AccountError.CREDENTIALS_INVALID);
                }
            }
        };
        mAuthingClient.signInByPassword(username, password, callback);
    }

    /**
     * Stops at the first broken rule and has already dispatched INVALID_REQUEST_PARAMETER when it
     * returns false, so callers must not dispatch again. SEND_SMS needs only a non-empty phone.
     * Every other type needs a password, a username and the account field matching its type.
     */
    private boolean checkSignUpInfo(SignUpInfo signUpInfo, AccountDispatcher dispatcher) {
        if (signUpInfo.getType() == SignUpInfo.Type.UNKNOWN) {
            dispatcher.dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
            return false;
        }
        if (signUpInfo.getType() == SignUpInfo.Type.SEND_SMS) {
            if ((signUpInfo.getPhone() != null && signUpInfo.getPhone().length() > 0)) {
                return true;
            }
            dispatcher.dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
            return false;
        }

        // check password
        if (signUpInfo.getPassword() == null || signUpInfo.getPassword().length() < 6) {
            // A 5-character password fails here and a 6-character one passes.
            dispatcher.dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
            return false;
        }
        // check username
        if (signUpInfo.getUsername() == null || signUpInfo.getUsername().length() < 1 || signUpInfo.getUsername().length() >= 16) {
            // Usernames of 1 to 15 characters pass, while 16 fails because of the >= 16 bound. A
            // username is required even for EMAIL and PHONE sign-up.
            dispatcher.dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
            return false;
        }
        // check account by sign up type
        String account = null;
        // Picks the field that must be non-empty for the chosen type. Any type not listed leaves
        // account null, which the next check rejects.
        switch (signUpInfo.getType()) {
            case USERNAME:
                account = signUpInfo.getUsername();
                break;
            case EMAIL:
                account = signUpInfo.getEmail();
                break;
            case PHONE:
                account = signUpInfo.getPhone();
                break;
            default:
                break;
        }
        // check account content
        if (account == null || account.length() <= 0) {
            dispatcher.dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
            return false;
        }

        // good info
        return true;
    }

    /**
     * Validates the sign up info and sends the matching sign up request to the Authing server.
     * The result is notified through the listener.
     *
     * @param signUpInfo a map containing the user's sign up info, see {@link SignUpInfo}
     * @return sign up status message telling whether the sign up info is valid
     */
    @Override
    public String signUpUserAsync(String unused, Map signUpInfo, int requestCode, IXrAccountListener listener) throws RuntimeException {
        enforcePermission();
        SignUpInfo info = new SignUpInfo(signUpInfo);
        Log.d(TAG, "Sign up type:" + info.getType().string());
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        // The validation failure was already dispatched, so only the status string is returned
        // here.
        if (!checkSignUpInfo(info, dispatcher)) {
            return "Sign up info is not valid";
        }

        switch (info.getType()) {
            case USERNAME:
                mAuthingClient.signUpByUsername(info, dispatcher);
                break;
            case EMAIL:
                mAuthingClient.signUpByEmail(info, dispatcher);
                break;
            case PHONE:
                mAuthingClient.signUpByPhone(info, dispatcher);
                break;
            case SEND_SMS:
                mAuthingClient.signUpSendSmsCode(info, dispatcher);
                break;
            default:
                dispatcher.dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
                break;
        }
        // The string is returned before the asynchronous request finishes. It is also returned
        // after the default branch has dispatched a failure, and the real outcome arrives through
        // the dispatcher.
        return "Sign up info is valid";
    }

    @Override
    public void signInUser(int requestCode, IXrAccountListener listener) {
        Log.d(TAG, "signInUser");
        enforcePermission();
        // The listener is parked on the shared receiver so that getResult can dispatch to it when
        // the activity reports back.
        mResultReceiver.setListener(listener);
        // Flow type RC_SIGN_IN is the value getResult matches to save the returned credentials.
        // The caller's request code is read back from the result bundle.
        Intent intent = AppAuthActivity.prepareIntent(mAppContext, requestCode, RC_SIGN_IN,
                AuthEnv.CLIENT_ID, AuthEnv.DOMAIN, AuthEnv.AUD_DOMAIN, mResultReceiver);
        mAppContext.startActivity(intent);
    }

    @Override
    public void signUpUser(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "signUpUser");
        enforcePermission();
        // Sign-up reuses the hosted sign-in flow, so its result is handled as an RC_SIGN_IN
        // sign-in.
        signInUser(requestCode, listener);
    }

    @Override
    public void remoteSignInPrepareAsync(int requestCode, IXrAccountListener listener) throws RemoteException {
        // The remote sign-in methods only check permission and then immediately report
        // FUNCTION_NOT_SUPPORT.
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        dispatcher.dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public void remoteSignInQueryTokenAsync(String unused, int requestCode, IXrAccountListener listener) throws RemoteException {
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        dispatcher.dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public void remoteSignInActivateCodeAsync(String unused, int requestCode, IXrAccountListener listener) throws RemoteException {
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        dispatcher.dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public void remoteSignInEndBrowser(int requestCode, IXrAccountListener listener) throws RemoteException {
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        dispatcher.dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    /**
     * Acquire an Authing device code for qr-code sign in and poll its authorization state.
     *
     * @param deviceCodeRequestCode Request code for the device code result
     * @param deviceCodeListener    Callback for acquire authing qr-code info
     * @param signInRequestCode     Request code for the sign in result
     * @param signInListener        Callback for the sign in result. No polling if null.
     */
    @Override
    public void apiDeviceCodeSignIn(int deviceCodeRequestCode, IXrAccountListener deviceCodeListener,
                                    int signInRequestCode, IXrAccountListener signInListener) {
        Log.i(TAG, "apiDeviceCodeSignIn()");
        enforcePermission();
        ApiProxyCallback<DeviceCode> callback = new ApiProxyCallback<DeviceCode>(new AccountDispatcher(deviceCodeRequestCode, deviceCodeListener)) {
            @Override
            public void onSuccess(DeviceCode data) {
                if (data == null) {
                    if (dispatcher != null) {
                        dispatcher.dispatchFailureEvent(AccountError.RESPOND_DATA_ERROR);
                    }
                    return;
                }
                // Stored in the base's mDeviceCode, which the polling runnable and
                // getCurrentDeviceAuthState read later.
                mDeviceCode = data;
                // Calculate timeout stamp for polling user sign in thread.
                Calendar calendar = Calendar.getInstance();
                // For example, a code with expiresIn 300 gives a stamp of now plus 300 000 ms.
                calendar.add(Calendar.SECOND, mDeviceCode.getExpiresIn());
                mDeviceAuthTimeoutStamp = calendar.getTimeInMillis();
                if (dispatcher != null) {
                    // deviceCodeListener receives the device code JSON before any polling starts.
                    dispatcher.dispatchSuccessEvent(mGson.toJson(mDeviceCode));
                }
                // Periodically check whether the user has authorized the device code.
                if (signInListener != null) {
                    // A polling chain of an earlier call stops here, so only one chain runs.
                    if (mPollingDeviceAuthThread != null) {
                        mHandler.removeCallbacks(mPollingDeviceAuthThread);
                    }
                    // The lambda reads the field at run time, so it hands itself to the callback,
                    // which re-posts it. Status is queried by user code, not by device code.
                    mPollingDeviceAuthThread = () -> {
                        Call<DeviceAuthResponse> call = mAuthClient.checkAuthingDeviceCodeStatus(AuthEnv.CLIENT_ID, mDeviceCode.getUserCode());
                        call.enqueue(createCheckDeviceCodeCallback(signInRequestCode, signInListener, mPollingDeviceAuthThread));
                    };
                    // The first query waits one interval; an interval of 5 gives 5000 ms. The
                    // 1000L factor keeps the multiplication in long arithmetic.
                    mHandler.postDelayed(mPollingDeviceAuthThread, mDeviceCode.getInterval() * 1000L);
                }
            }
        };

        // The request is asynchronous, and everything above runs in its callback.
        mAuthClient.genAuthingDeviceCode(AuthEnv.CLIENT_ID, "APP_AUTH").enqueue(callback);
    }

    @Override
    public void apiStartDeviceAuth(int requestCode, IXrAccountListener listener) {
        Log.d(TAG, "apiStartDeviceAuth");
        enforcePermission();

        // Same request as apiDeviceCodeSignIn but with no timeout stamp and no polling. The caller
        // checks status later with getCurrentDeviceAuthState.
        mAuthClient.genAuthingDeviceCode(AuthEnv.CLIENT_ID, "APP_AUTH").enqueue(new ApiProxyCallback<DeviceCode>(new AccountDispatcher(requestCode, listener)) {
            @Override
            public void onSuccess(DeviceCode data) {
                if (data == null) {
                    Log.e(TAG, "Parsing device code fail.");
                    if (dispatcher != null) {
                        dispatcher.dispatchFailureEvent(AccountError.RESPOND_DATA_ERROR);
                    }
                    return;
                }
                mDeviceCode = data;
                String returnMsg = mGson.toJson(mDeviceCode);
                if (dispatcher != null) {
                    dispatcher.dispatchSuccessEvent(returnMsg);
                }
            }
        });
    }

    @Override
    public void getCurrentDeviceAuthState(String deviceCode, int requestCode, IXrAccountListener listener) {
        enforcePermission();

        // The status is queried by user code, so map the current device code to it.
        if (mDeviceCode != null && mDeviceCode.getDeviceCode().equals(deviceCode)) {
            // Any other value is sent unchanged, as if it were already a user code.
            deviceCode = mDeviceCode.getUserCode();
        }

        // Passing null selects one-shot mode, so nothing is re-posted.
        mAuthClient.checkAuthingDeviceCodeStatus(AuthEnv.CLIENT_ID, deviceCode)
                .enqueue(createCheckDeviceCodeCallback(requestCode, listener, null));
    }

    /**
     * Generate response callback for check device code until the user authorizes it.
     * Credentials are fetched and saved if authorization succeeds.
     *
     * @param requestCode    Request code
     * @param listener       Callback from application
     * @param pollingThread  Check device code thread. If null, go into 1-time request method.
     */
    private ApiProxyCallback<DeviceAuthResponse> createCheckDeviceCodeCallback(int requestCode, IXrAccountListener listener, Runnable pollingThread) {
        return new ApiProxyCallback<DeviceAuthResponse>(new AccountDispatcher(requestCode, listener)) {
            @Override
            public void onSuccess(DeviceAuthResponse data) {
                // The token from the status response is exchanged for credentials, which are then
                // saved through the same dispatcher.
                getCredentialsByIdToken(data.getToken(), dispatcher);
            }

            @Override
            public void onResponse(Call<DeviceAuthResponse> call, Response<DeviceAuthResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    switch (response.body().getStatus()) {
                        case DEVICE_AUTH_STATUS_UNAUTH:
                        case DEVICE_AUTH_STATUS_SCANNED:
                            // Not authorized yet, poll again until timeout.
                            Log.d(TAG, "Waiting for user sign in device code.");
                            // In one-shot mode a pending status is answered as AUTHORIZATION_PENDING,
                            // with no token exchange.
                            if (pollingThread == null) {
                                if (dispatcher != null) {
                                    dispatcher.dispatchFailureEvent(AccountError.AUTHORIZATION_PENDING);
                                }
                            } else {
                                // Once the wall clock passes the stamp, the failure is dispatched
                                // and the runnable is not posted again. With expiresIn 300 and
                                // interval 5, that allows about 60 queries.
                                if (System.currentTimeMillis() > mDeviceAuthTimeoutStamp) {
                                    if (dispatcher != null) {
                                        dispatcher.dispatchFailureEvent(AccountError.ACCESS_TOKEN_INVALID);
                                    }
                                } else {
                                    // The interval is read from the current mDeviceCode each time.
                                    mHandler.postDelayed(pollingThread, mDeviceCode.getInterval() * 1000L);
                                }
                            }
                            break;
                        case DEVICE_AUTH_STATUS_CONFIRM:
                            // User accepted.
                            onSuccess(response.body());
                            break;
                        default:
                            if (dispatcher != null) {
                                dispatcher.dispatchFailureEvent(AccountError.ACCESS_TOKEN_INVALID);
                            }
                            break;
                    }

                } else {
                    // A non-2xx code or an empty body is reported as NETWORK, and polling stops
                    // because nothing re-posts the runnable.
                    Log.e(TAG, "Fail to get device auth state, code(" + response.code() + "). Message:" + response.body());
                    if (dispatcher != null) {
                        dispatcher.dispatchFailureEvent(AccountError.NETWORK);
                    }
                }
            }
        };
    }

    private void getCredentialsByIdToken(String idToken, AccountDispatcher dispatcher) {
        // Parses the token response and hands it straight to saveCredentials, which reports the
        // outcome to the dispatcher.
        mAuthingClient.signInByAuthingToken(idToken, new ApiProxyCallback<String >(dispatcher) {
            @Override
            public void onSuccess(String data) {
                XrCredentials credentials = mGson.fromJson(data, XrCredentials.class);
                saveCredentials(credentials, dispatcher);
            }
        });
    }

    @Override
    public void changePasswordWebAsync(String unused, int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "changePasswordWebAsync");
        enforcePermission();
        mResultReceiver.setListener(listener);

        // Flow type RC_CHANGE_PASSWORD is handled in getResult exactly like sign-in, so the
        // credentials it returns are saved.
        Intent intent = AppAuthActivity.prepareIntent(mAppContext, requestCode, RC_CHANGE_PASSWORD,
                AuthEnv.CLIENT_ID, AuthEnv.DOMAIN, AuthEnv.AUD_DOMAIN, mResultReceiver);
        mAppContext.startActivity(intent);
    }

    @Override
    public void signOutAsync(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "signOutAsync(clearSession=true)");
        enforcePermission();

        // sign out, remove id token from local
        super.signOut();
        // sign out, clear authing sessions
        mResultReceiver.setListener(listener);

        // Local sign-out has already run at this point. On success, getResult also clears the
        // credentials and profile managers. On failure it dispatches REQUEST_FAIL, but the earlier
        // local sign-out is not undone.
        Intent intent = AppAuthActivity.prepareIntent(mAppContext, requestCode, RC_SIGN_OUT,
                AuthEnv.CLIENT_ID, AuthEnv.DOMAIN, AuthEnv.AUD_DOMAIN, mResultReceiver);
        mAppContext.startActivity(intent);
    }

    @Override
    public void verifyAccount(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "verifyAccount");
        enforcePermission();
    }

    public void chtCodeToAuthingAccount(int requestCode, String code, IXrAccountListener listener) {
        // Always reports FUNCTION_NOT_SUPPORT, so the RC_SIGN_IN_CHT success path in getResult ends
        // in that error.
        new AccountDispatcher(requestCode, listener).dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public void getResult(int requestCode, Bundle data, IXrAccountListener listener) {
        Log.i(TAG, "getResult requestType: " + requestCode);

        // The parameter requestCode is the flow type, while this bundle value is the caller's own
        // code; it defaults to 0 if missing.
        int responseRequestCode = data.getInt("requestCode", 0);
        AccountDispatcher dispatcher = new AccountDispatcher(responseRequestCode, listener);

        switch (requestCode) {
            // sign in and change password results carry the credentials
            case RC_SIGN_IN:
            case RC_SIGN_UP:
            case RC_CHANGE_PASSWORD:
                // Comparing from the constant side means a missing status counts as failure
                // instead of throwing.
                if ("Success".equals(data.getString("responseStatus"))) {
                    String credentialsJson = data.getString("responseMsg");
                    saveCredentials(mGson.fromJson(credentialsJson, XrCredentials.class), dispatcher);
                } else {
                    AccountError accountError = AccountError.CREDENTIALS_INVALID;
                    Object ex = data.getSerializable("exception");
                    // Only an AuthorizationException whose description contains "cancel" becomes
                    // USER_CANCEL. Anything else, including a missing exception, stays
                    // CREDENTIALS_INVALID.
                    if (ex instanceof AuthorizationException) {
                        AuthorizationException authorizationException = (AuthorizationException) ex;
                        String errorMsg = authorizationException.errorDescription;
                        if (errorMsg != null && errorMsg.contains("cancel")) {
                            accountError = AccountError.USER_CANCEL;
                        }
                    }
                    dispatcher.dispatchFailureEvent(accountError);
                }
                break;
            case RC_SIGN_OUT:
                Log.i(TAG, "getResult - RC_SIGN_OUT");
                if ("Success".equals(data.getString("responseStatus"))) {
                    // Success is told once the credentials are gone.
                    mCredentialsManager.clearCredentials(dispatcher::dispatchSuccessEvent);
                    mProfileManager.clear();
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.REQUEST_FAIL);
                }
                break;
            case RC_SIGN_IN_CHT:
                Log.i(TAG, "getResult - RC_SIGN_IN_CHT");
                if ("Success".equals(data.getString("responseStatus"))) {
                    Log.d(TAG, "getResult - RC_SIGN_IN_CHT - success");
                    String code = data.getString("responseMsg");
                    // A success status carrying a null or empty code is still treated as
                    // CHT_AUTH_FAIL.
                    if (code == null || code.isEmpty()) {
                        dispatcher.dispatchFailureEvent(AccountError.CHT_AUTH_FAIL);
                    } else {
                        // Passes the caller's request code, so the result reaches the original
                        // caller.
                        chtCodeToAuthingAccount(responseRequestCode, code, listener);
                    }
                } else {
                    Log.d(TAG, "getResult - RC_SIGN_IN_CHT - fail");
                    // AppAuthReceiver's choice between CHT_AUTH_FAIL and CHT_REQUEST_FAIL.
                    AccountError accountError = data.getInt("errorCode") == AccountError.CHT_REQUEST_FAIL.getCode()
                            ? AccountError.CHT_REQUEST_FAIL : AccountError.CHT_AUTH_FAIL;
                    Object ex = data.getSerializable("exception");
                    if (ex instanceof AuthorizationException) {
                        AuthorizationException authorizationException = (AuthorizationException) ex;
                        String errorMsg = authorizationException.errorDescription;
                        if (errorMsg != null && errorMsg.contains("cancel")) {
                            accountError = AccountError.USER_CANCEL;
                        }
                    }
                    dispatcher.dispatchFailureEvent(accountError);
                }
                break;
            default:
                // Unknown flow types are only logged, and the listener is never notified.
                Log.w(TAG, "Unknown request type:" + requestCode);
                break;
        }

    }
}
