/*
 * Implements the account REST interface by delegating to a Retrofit proxy built for https plus the
 * given server domain. Methods that take a bearer token prefix it with "Bearer " before calling
 * the proxy, so callers pass the raw token. The device code, guest and account creation calls pass
 * their arguments through unchanged.
 */
package com.draverel.xraccount.service.network;

import android.util.Log;

import com.draverel.xraccount.DeviceCode;
import com.draverel.xraccount.service.cht.CHTUser;
import com.draverel.xraccount.service.model.DeviceAuthResponse;
import com.draverel.xraccount.service.model.IDValidateResponse;
import com.draverel.xraccount.service.model.Profile;

import retrofit2.Call;

public class AuthClient implements IXrAuthRestApi {
    private final String TAG = "[Xraccount][AuthClient]";
    private final IXrAuthRestApi auth;


    /**
     * The server must be a bare domain without a scheme; ApiClient then appends the trailing
     * slash.
     */
    public AuthClient(String server) {
        String url = "https://" + server;
        Log.v(TAG , "Account server domain = " + server);
        auth = new ApiClient().getRetrofit(url).create(IXrAuthRestApi.class);
    }

    @Override
    public Call<String> resendVerifyEmail(String bearerToken, String json) {
        // String.concat throws NullPointerException on a null token, so a missing token fails here
        // before any request is built.
        return auth.resendVerifyEmail("Bearer ".concat(bearerToken), json);
    }

    @Override
    public Call<String> updateMetadata(String bearerToken, String json) {
        return auth.updateMetadata("Bearer ".concat(bearerToken), json);
    }

    @Override
    public Call<Profile> getProfile(String bearerToken) {
        return auth.getProfile("Bearer ".concat(bearerToken));
    }

    @Override
    public Call<DeviceCode> genAuthingDeviceCode(String authingClientID, String scene) {
        return auth.genAuthingDeviceCode(authingClientID, scene);
    }

    @Override
    public Call<DeviceAuthResponse> checkAuthingDeviceCodeStatus(String authingClientID, String userCode) {
        return auth.checkAuthingDeviceCodeStatus(authingClientID, userCode);
    }

    @Override
    public Call<IDValidateResponse> isIDValidated(String bearerToken) {
        return auth.isIDValidated("Bearer ".concat(bearerToken));
    }

    @Override
    public Call<IDValidateResponse> validateID(String bearerToken, String json) {
        return auth.validateID("Bearer ".concat(bearerToken), json);
    }

    @Override
    public Call<AccountServerResponse<CreateGuestMessage>> createGuest(String json) {
        return auth.createGuest(json);
    }

    @Override
    public Call<CHTUser> createAuthingAccount(String json) {
        return auth.createAuthingAccount(json);
    }
}
