/*
 * Retrofit declarations of the Authing HTTP endpoints. Each method returns an unexecuted
 * Call<String> whose body is raw text that the caller parses. Form-encoded methods send their
 * @Field parameters as the request body, and the caller supplies every value, including the grant
 * type.
 */
package com.draverel.xraccount.service.authing;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IAuthingRestApi {

    // Renew credentials with a refresh token
    @FormUrlEncoded
    @POST("/oidc/token")
    Call<String> renewAuth(@Field("client_id") String clientId,
                           @Field("grant_type") String grantType,
                           @Field("refresh_token") String refreshToken,
                           @Field("redirect_uri") String redirectUri);

    /**
     * Posts to /oauth/oidc/token rather than /oidc/token. It exchanges a token obtained elsewhere,
     * such as after a device-code confirmation, for credentials.
     */
    @FormUrlEncoded
    @POST("/oauth/oidc/token")
    Call<String> signInByAuthingToken(
            @Field("client_id") String clientId,
            @Field("grant_type") String grantType,
            @Field("token") String token,
            @Field("redirect_uri") String redirectUri,
            @Field("scope") String scope
    );

    /**
     * Uses the same endpoint as signInByPhonePwd. The two differ only in sending an email field
     * instead of a phone field.
     */
    @FormUrlEncoded
    @POST("/oidc/token")
    Call<String> signInByEmailPwd(
            @Field("client_id") String clientId,
            @Field("grant_type") String grantType,
            @Field("email") String email,
            @Field("password") String password,
            @Field("scope") String scope
    );


    @FormUrlEncoded
    @POST("/oidc/token")
    Call<String> signInByPhonePwd(
            @Field("client_id") String clientId,
            @Field("grant_type") String grantType,
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("scope") String scope
    );

    @GET("/login/profile/logout")
    Call<String> signOut();

    @FormUrlEncoded
    @GET("/reset-password")
    Call<String> changePassword(@Field("redirect_uri") String redirectUri);

    /**
     * Request to acquire user information.
     *
     * @param json requesting body data in json format
     * @return return information in Call
     */
    @Headers(value = "Content-Type: application/json")
    @POST("/api/v2/qrcode/userinfo")
    Call<String> getUserInfo(@Body String json);

}
