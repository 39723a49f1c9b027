/*
 * Wraps Authing for the account service. Password, token and refresh-token grants go through a
 * Retrofit REST interface, while sign-up and SMS codes go through the Authing SDK's
 * AuthenticationClient. The constructor builds both clients once, on the same https base URL.
 * Asynchronous methods hand results straight to the caller's Retrofit Callback or to an
 * AccountDispatcher, and one shared callback factory turns SDK sign-up results into AccountError
 * values. The synchronous renewAuth blocks the calling thread and retries on I/O failure, and the
 * only mutable state is the request body kept by getUserInfo.
 */
package com.draverel.xraccount.service.authing;

import android.util.Log;

import cn.authing.core.auth.AuthenticationClient;
import cn.authing.core.graphql.GraphQLResponse;
import cn.authing.core.types.CommonMessage;
import cn.authing.core.types.RegisterByEmailInput;
import cn.authing.core.types.RegisterByPhoneCodeInput;
import cn.authing.core.types.RegisterByUsernameInput;
import cn.authing.core.types.RegisterProfileInput;
import cn.authing.core.types.User;

import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.SignUpInfo;
import com.draverel.xraccount.service.AuthEnv;
import com.draverel.xraccount.service.network.ApiClient;
import com.draverel.xraccount.service.network.ApiProxyCallback;
import com.draverel.xraccount.service.utils.AccountDispatcher;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthingClient {
    private final String TAG = "[XrAccount][Authing]";
    private final String mClientId;
    private final String redirectUri;
    private final IAuthingRestApi mAuthingApi;
    private final AuthenticationClient mAuthing;
    private final Pattern numericPattern = Pattern.compile("-?[0-9]+(\\\\.[0-9]+)?");
    private String requestBody;

    public AuthingClient(String authingDomain, String authingId) {
        mClientId = authingId;
        // The redirect URI is built on AuthEnv.AUD_DOMAIN, not on the Authing domain, and is sent
        // with the Authing-token grant and the refresh calls.
        redirectUri = String.format(Locale.getDefault(), "https://%s%s", AuthEnv.AUD_DOMAIN, AuthingEnv.REDIRECT_URI_PATH);
        String url = "https://" + authingDomain;

        Log.d(TAG, "Please ignore the following java.lang.NoSuchFieldException from core-oj.jar");
        mAuthing = new AuthenticationClient(mClientId, url);
        Log.d(TAG, "Authing domain = " + authingDomain);
        mAuthingApi = new ApiClient().getRetrofit(url).create(IAuthingRestApi.class);
    }

    /**
     * Log in to Authing by account and password
     * @param account       register account(email, phone)
     * @param password      account passwd
     * @param callback      auth response onResponse/onFailure for proxy
     */
    public void signInByPassword(String account, String password, Callback<String> callback) {
        // Null or empty credentials stop here with no network call: an ApiProxyCallback reports
        // INVALID_REQUEST_PARAMETER through its dispatcher, while any other callback gets
        // onFailure with a null call and a bare exception.
        if (account == null || account.length() <= 0 || password == null || password.length() <= 0) {
            Log.e(TAG, "ID or PWD is not valid to log in.");
            if(callback instanceof ApiProxyCallback) {
                ((ApiProxyCallback) callback).getDispatcher().dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
            } else {
                callback.onFailure(null, new Exception());
            }
            return;
        }

        /* sign in wth phone */
        if(numericPattern.matcher(account).matches()) {
            Log.i(TAG, "Sign in Authing by phone");
            // Both routes use the "password" grant with the same client id and scope; only the
            // endpoint differs.
            mAuthingApi.signInByPhonePwd(mClientId, "password", account, password, AuthingEnv.SCOPE).enqueue(callback);
        }
        /* sign in with email */
        else {
            Log.i(TAG, "Sign in Authing by email");
            mAuthingApi.signInByEmailPwd(mClientId, "password", account, password, AuthingEnv.SCOPE).enqueue(callback);
        }
    }

    /**
     * Log in by token from Authing
     * @param authingToken  token from Authing
     * @param callback      auth response onResponse/onFailure for proxy
     */
    public void signInByAuthingToken(String authingToken, Callback<String> callback) {
        // Exchanges the Authing token for tokens using the custom grant type from AuthingEnv, with
        // the redirect URI built in the constructor.
        mAuthingApi.signInByAuthingToken(mClientId, AuthingEnv.AUTHING_TOKEN_GRANT_TYPE, authingToken, redirectUri, AuthingEnv.SCOPE).enqueue(callback);
    }

    /**
     * Refresh to access token by refresh token
     * @param refreshToken    refresh token for get access token
     * @param callback      auth response onResponse/onFailure for proxy
     */
    public void renewAuth(String refreshToken, Callback<String> callback) {
        mAuthingApi.renewAuth(mClientId,"refresh_token", refreshToken, redirectUri).enqueue(callback);
    }


    /**
     * Refresh to Authing access token by refresh token,
     * call the network synchronously
     * with retry mechanism
     *
     * @param refreshToken    refresh token to refresh access token
     * @return                access token response
     */
    public Response<String> renewAuth(String refreshToken) {
        // The call goes to callWithRetry with a count of 3, so up to four attempts are made. A
        // null result means every attempt failed with an I/O error, while an HTTP error response
        // is returned as it is.
        Response<String> response =  callWithRetry(3, mAuthingApi.renewAuth(mClientId,"refresh_token", refreshToken, redirectUri).clone());
        Log.d(TAG, "renewAuth response: " + response);
        return response;
    }

    /**
     * Get user information by Authing ticket
     * @param uid       ticket from Authing
     * @param callback  user info response onResponse/onFailure for proxy
     */
    @Deprecated
    public void getUserInfo(String uid, Callback<String> callback) {
        try {
            // The ticket is wrapped in a JSON object, kept in the shared requestBody field and
            // then sent as the request body.
            requestBody = (new JSONObject()).put("ticket", uid).toString();
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
        }
        mAuthingApi.getUserInfo(requestBody).enqueue(callback);
    }


    /**
     * Change password on Authing
     * @param redirectUri       Redirect uri with return to Authing
     * @param callback          change password response onResponse/onFailure for proxy
     */
    public void changePassword(String redirectUri, Callback<String> callback) {
        // The parameter shadows the redirectUri field, so the caller's URI is sent, not the one
        // built in the constructor.
        mAuthingApi.changePassword(redirectUri).enqueue(callback);
    }

    /**
     * Builds the SDK callback shared by all three sign-up methods: success reports the nickname,
     * as in "Ann sign up success", and failure maps the SDK error code to an AccountError.
     */
    private cn.authing.core.http.Callback<User> prepareSignUpCallback(AccountDispatcher dispatcher) {
        return new cn.authing.core.http.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                dispatcher.dispatchSuccessEvent(user.getNickname() + " sign up success");
            }

            @Override
            public void onFailure(GraphQLResponse.ErrorInfo error) {
                AccountError errCode = AccountError.SIGN_UP_FAIL;

                // A null error, or any code not listed below, leaves the result as SIGN_UP_FAIL.
                if(error != null) {
                    switch (error.getCode()) {
                        case 2026:      //USER_EXIST
                            errCode = AccountError.USER_EXIST;
                            break;
                        case 2200:      //EMAIL_EXIST
                            errCode = AccountError.EMAIL_EXIST;
                            break;
                        case 2001:      //SMS_CODE_ERROR
                            errCode = AccountError.SMS_CODE_ERROR;
                            break;
                        case 2035:      //PHONE_EXIST
                            errCode = AccountError.PHONE_EXIST;
                            break;
                        default:
                            errCode = AccountError.SIGN_UP_FAIL;
                            break;
                    }
                }
                Log.w(TAG, "back ground sign up fail: errCode("+errCode.getCode()+")"+errCode.getMsg());
                dispatcher.dispatchFailureEvent(errCode);
            }
        };
    }

    public void signUpByEmail(SignUpInfo signUpInfo, AccountDispatcher dispatcher) {

        RegisterProfileInput profileInput = new RegisterProfileInput();
        profileInput.setUsername(signUpInfo.getUsername());
        profileInput.setNickname(signUpInfo.getNickname());

        // Email and password are the primary fields here, and the username and nickname travel in
        // the profile.
        RegisterByEmailInput input = new RegisterByEmailInput(signUpInfo.getEmail(), signUpInfo.getPassword())
                .withProfile(profileInput);
        input.setForceLogin(true);
        mAuthing.registerByEmail(input)
                .enqueue(prepareSignUpCallback(dispatcher));
    }
    public void signUpByUsername(SignUpInfo signUpInfo, AccountDispatcher dispatcher) {

        RegisterProfileInput profileInput = new RegisterProfileInput();
        profileInput.setNickname(signUpInfo.getNickname());
        // The username is the account identifier for this route, so the profile carries only the
        // nickname.
        RegisterByUsernameInput input = new RegisterByUsernameInput(signUpInfo.getUsername(), signUpInfo.getPassword())
                .withProfile(profileInput);
        input.setForceLogin(true);
        mAuthing.registerByUsername(input)
                .enqueue(prepareSignUpCallback(dispatcher));
    }
    public void signUpByPhone(SignUpInfo signUpInfo, AccountDispatcher dispatcher) {

        RegisterProfileInput profileInput = new RegisterProfileInput();
        profileInput.setUsername(signUpInfo.getUsername());
        profileInput.setNickname(signUpInfo.getNickname());
        // Registration pairs the phone with the SMS code sent earlier by signUpSendSmsCode, and
        // the password and profile are attached to that input.
        RegisterByPhoneCodeInput input = new RegisterByPhoneCodeInput(signUpInfo.getPhone(), signUpInfo.getSmsCode())
                .withPassword(signUpInfo.getPassword())
                .withProfile(profileInput);
        input.setForceLogin(true);
        mAuthing.registerByPhoneCode(input)
                .enqueue(prepareSignUpCallback(dispatcher));
    }

    public void signUpSendSmsCode(SignUpInfo signUpInfo, AccountDispatcher dispatcher) {

        // Any failure here is reported as SIGN_UP_FAIL, without the error-code mapping used for
        // sign-up.
        mAuthing.sendSmsCode(signUpInfo.getPhone())
                .enqueue(new cn.authing.core.http.Callback<CommonMessage>() {
            @Override
            public void onSuccess(CommonMessage data) {
                Log.d(TAG, "Sms code been sent to phone: " + signUpInfo.getPhone() + ", " + data.getMessage());
                dispatcher.dispatchSuccessEvent(data.getMessage());
            }

            @Override
            public void onFailure(GraphQLResponse.ErrorInfo error) {
                Log.w(TAG, "Send sms code fail");
                dispatcher.dispatchFailureEvent(AccountError.SIGN_UP_FAIL);
            }
        });
    }


    /**
     * Executes synchronously on the calling thread and recurses on IOException with retryTimes
     * minus one. With 3, the attempts run at 3, 2, 1 and 0, and a failure at 0 returns null.
     */
    private Response<String> callWithRetry(int retryTimes, Call<String> call) {
        try {
            return call .execute();
        } catch (IOException e) {
            Log.w(TAG, "callWithRetry exception: " + e.getMessage());
            if(retryTimes <= 0) {
                Log.w(TAG, "Still failed after retry");
                return null;
            }
            Log.w(TAG, "remaining " + retryTimes + " times, Retrying...");
            // A Retrofit Call can be executed only once, so each retry runs a fresh clone.
            return callWithRetry(retryTimes-1, call.clone());
        }
    }
}
