/*
 * Wraps a Retrofit callback that reports outcomes to an optional AccountDispatcher and retries
 * network failures by re-enqueuing a clone of the call with itself as the callback. The same
 * instance handles every attempt, so the retry counter persists across them. HTTP error responses
 * are never retried and go straight to failure dispatch.
 */
package com.draverel.xraccount.service.network;

import android.util.Log;

import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.service.utils.AccountDispatcher;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiProxyCallback<T> implements Callback<T> {
    private static final String TAG = "[XrAccount][ApiCallback]";

    private static final int RETRY_LIMIT = 3;
    /**
     * Shared by all attempts of one call: failures 1 to 3 each trigger a retry and the fourth is
     * final, so a call runs at most four times.
     */
    private final AtomicInteger retryTimes = new AtomicInteger(0);

    protected final AccountDispatcher dispatcher;
    /**
     * Set on each network failure; subclasses read it to tell whether a failure will be retried or
     * is final.
     */
    protected boolean isRetrying = false;

    public ApiProxyCallback(AccountDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public AccountDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Does nothing without a dispatcher; a null body yields the success event with no argument,
     * and any other body yields its toString.
     */
    public void onSuccess(T data) {
        if (dispatcher == null) {
            return;
        }

        if (data == null) {
            dispatcher.dispatchSuccessEvent();
            return;
        }

        dispatcher.dispatchSuccessEvent(data.toString());
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
            return;
        }

        Log.w(TAG, "response with unsuccessful" + ", [request] " + response.raw().request().url() +
                " [err_code] " + response.code());
        dumpErrorBody(response.errorBody());
        onFailure(AccountError.REQUEST_FAIL);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.w(TAG, "request onFailure" + ", msg: " + t.getMessage());
        if (shouldRetry()) {
            // A Retrofit Call can run only once, so the clone is enqueued instead of the failed
            // call.
            retryCall(call.clone());
        } else {
            Log.w(TAG, "Still failed after retry");

            Log.e(TAG, "onFailure url: " + call.request().url());
            t.printStackTrace();
            onFailure(AccountError.NETWORK);
        }
    }

    public void onFailure(AccountError accountError) {
        if (dispatcher != null) {
            dispatcher.dispatchFailureEvent(accountError);
        }
    }

    private void dumpErrorBody(ResponseBody errorBody) {
        if (errorBody == null) {
            return;
        }
        // Reading the error body consumes it, so it is read only here, for logging.
        try {
            // dump errBody
            Log.w(TAG, "[errorBody] " + errorBody.string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void retryCall(Call<T> call) {
        Log.w(TAG, "[retry] enqueue call retrying" + "... ("
                + retryTimes.get() + "/" + RETRY_LIMIT + ")");
        call.enqueue(this);
    }

    private boolean shouldRetry() {
        isRetrying = retryTimes.incrementAndGet() <= RETRY_LIMIT;
        return isRetrying;
    }
}
