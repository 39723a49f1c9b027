/*
 * Builds a Retrofit instance for a given server, with scalar and Gson converters and fixed OkHttp
 * timeouts.
 */
package com.draverel.xraccount.service.network;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    private static final String TAG = "[XrAccount][ApiClient]";
    private static final String BASE_URL_SUFFIX = "/";

    /**
     * The server string must already carry its scheme. A trailing slash is appended because
     * Retrofit requires base URLs to end in one, so relative endpoint paths resolve beneath it.
     */
    public Retrofit getRetrofit(String server) {
        Log.i(TAG, "Url = " + server);
        // Scalars is registered first so String request and response bodies pass as plain text,
        // leaving other types to Gson. Each call times out after 20 seconds overall, with 15
        // allowed for connecting.
        return new Retrofit.Builder()
                .baseUrl(server.concat(BASE_URL_SUFFIX))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient().newBuilder().connectTimeout(15, TimeUnit.SECONDS).callTimeout(20, TimeUnit.SECONDS).build())
                .build();
    }

    private Interceptor tokenInterceptor(String token) {
        return chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            if (token != null) {
                Log.v(TAG, "token!=null");
                request = builder.addHeader("Authorization", "Bearer ".concat(token)).build();
            } else {
                Log.v(TAG, "no token");
                request = builder.build();
            }
            return chain.proceed(request);
        };
    }
}
