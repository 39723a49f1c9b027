/*
 * Base class for the REST clients that builds a Retrofit instance for one base URL, with 30-second
 * connect and call timeouts, a scalars converter and a Gson converter; subclasses read it once to
 * create their service proxies.
 */
package com.draverel.sketchfabauth.restclient

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

open class RetrofitClient (private val url : String) {
    /**
     * A computed getter, so every read builds a new OkHttpClient and Retrofit.
     */
    val retrofit: Retrofit get() {
        val adjustedUrl = if (url.endsWith("/")) url else "$url/"
        Log.i(TAG, "getRetrofit() called with: url = $adjustedUrl")
        val okHttpClient = OkHttpClient()
            .newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .build()
        // Converters are tried in the order added, so String bodies go to scalars before Gson.
        return Retrofit.Builder()
            .baseUrl(adjustedUrl)
            .addConverterFactory(ScalarsConverterFactory.create())  // ScalarsConverterFactory converter must be added to support plain string converter
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
    }

    companion object {
        private const val TAG : String = "[DRAVEREL] RetrofitClient"
    }
}
