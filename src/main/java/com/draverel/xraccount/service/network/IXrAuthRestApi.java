/*
 * Declares the account server's HTTP endpoints for Retrofit, with paths relative to the base URL
 * built by ApiClient. Authenticated endpoints receive the complete Authorization header value as a
 * parameter rather than through an interceptor.
 */
package com.draverel.xraccount.service.network;

import com.draverel.xraccount.DeviceCode;
import com.draverel.xraccount.service.cht.CHTUser;
import com.draverel.xraccount.service.model.DeviceAuthResponse;
import com.draverel.xraccount.service.model.IDValidateResponse;
import com.draverel.xraccount.service.model.Profile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IXrAuthRestApi {
    String RESEND_EMAIL = "api/v1/email/verification";
    String UPDATE_METADATA = "api/v1/users/profile";
    String VALIDATE_ID = "api/v1/users/id/validate";
    String CREATE_AUTHING_GUEST = "authing/guest";
    /**
     * The leading slash makes Retrofit resolve this path from the host root, unlike the other
     * relative paths, so any path segment in the base URL is discarded.
     */
    String CREATE_CHT_USER_AUTHING_ACCOUNT = "/chtauth/login";
    /**
     * Same path as UPDATE_METADATA; the GET and PATCH annotations tell the two calls apart.
     */
    String GET_PROFILE = "api/v1/users/profile";
    String START_DEVICE_CODE = "authing/device/code";
    String CHECK_DEVICE_CODE = "authing/device/code/status";
    String SCENE = "APP_AUTH";

    /**
     * The body is a prebuilt JSON String, and this header declares it as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST(RESEND_EMAIL)
    Call<String> resendVerifyEmail(@Header("Authorization") String bearerToken, @Body String json);

    @Headers("Content-Type: application/json")
    @PATCH(UPDATE_METADATA)
    Call<String> updateMetadata(@Header("Authorization") String bearerToken, @Body String json);

    @GET(GET_PROFILE)
    Call<Profile> getProfile(@Header("Authorization") String bearerToken);

    /**
     * The fields are sent as an x-www-form-urlencoded body, not as JSON.
     */
    @FormUrlEncoded
    @POST(START_DEVICE_CODE)
    Call<DeviceCode> genAuthingDeviceCode(@Field("client_id") String authingClientID, @Field("scene") String scene);

    /**
     * The parameters go in the query string, and the polled code is sent as user_code.
     */
    @GET(CHECK_DEVICE_CODE)
    Call<DeviceAuthResponse> checkAuthingDeviceCodeStatus(@Query("client_id") String authingClientID, @Query("user_code") String userCode);

    @GET(VALIDATE_ID)
    Call<IDValidateResponse> isIDValidated(@Header("Authorization") String bearerToken);

    /**
     * Same path as isIDValidated: GET reads the validation state and POST submits data for it.
     */
    @POST(VALIDATE_ID)
    Call<IDValidateResponse> validateID(@Header("Authorization") String bearerToken, @Body String json);

    @POST(CREATE_AUTHING_GUEST)
    Call<AccountServerResponse<CreateGuestMessage>> createGuest(@Body String json);

    @POST(CREATE_CHT_USER_AUTHING_ACCOUNT)
    Call<CHTUser> createAuthingAccount(@Body String json);
}
