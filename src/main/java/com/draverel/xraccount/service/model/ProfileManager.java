/*
 * Caches the user's profile and refreshes it from the server through whichever backend the
 * constructor received: an AuthClient REST call, or an IAuthCore request whose result comes back
 * on mHandler. sync queues each caller's dispatcher and lets only one fetch run at a time. A fetch
 * first obtains credentials, then requests the profile with the access token, and when it finishes
 * it notifies and drains every queued dispatcher. A successful fetch also stores the profile email
 * in shared preferences, AES-encrypted with a freshly generated key and IV saved beside it, and
 * getXRUserName reverses that.
 */
package com.draverel.xraccount.service.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.service.network.ApiProxyCallback;
import com.draverel.xraccount.service.network.AuthClient;
import com.draverel.xraccount.service.storage.CredentialsCallback;
import com.draverel.xraccount.service.storage.SecureCredentialsManager;
import com.draverel.xraccount.service.storage.XrCredentials;
import com.draverel.xraccount.service.utils.AccountDispatcher;
import com.draverel.xraccount.service.utils.AuthCoreResultReceiver;
import com.draverel.xraccount.service.utils.EncryptUtil;
import com.draverel.xraccount.service.utils.SharedPreferenceModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Manage the management of self-user profile
 */
public class ProfileManager {
    private static final String TAG = "[XrAccount][Profile]";
    private static final String SHARED_USERNAME = "userName";
    private static final String SHARED_USER_ID = "userId";
    private static final String SHARED_AES_KEY = "key";

    /**
     * Set while a profile fetch is in flight and cleared only by the two dispatchAll methods, so
     * calls to sync in between only enqueue their dispatcher.
     */
    private final AtomicBoolean mAtomicSync = new AtomicBoolean(false);
    private final WeakReference<Context> mAppContext;
    /**
     * Dispatchers waiting for the running fetch; each is removed from the queue as it is notified.
     */
    private final ConcurrentLinkedQueue<AccountDispatcher> mQueue = new ConcurrentLinkedQueue<>();
    private final SecureCredentialsManager mCredentialsManager;
    private final Handler mHandler;
    private final SharedPreferenceModel sharedPreferenceModel;

    /**
     * Null before the first sync and after clear.
     */
    private Profile mProfile;
    private IAuthCore mAuthCore;
    private AuthClient mAuthClient;

    public ProfileManager(WeakReference<Context> appContext, IAuthCore authcore, SecureCredentialsManager credentialsManager) {
        this.mAppContext = appContext;
        this.sharedPreferenceModel = new SharedPreferenceModel(mAppContext);
        this.mAuthCore = authcore;
        this.mCredentialsManager = credentialsManager;
        // Results from IAuthCore are posted to this handler, so they run on the constructing
        // thread's looper, or on the main looper when that thread has none.
        this.mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    /**
     * Each constructor sets only one of mAuthCore and mAuthClient, and sync picks whichever one is
     * non-null.
     */
    public ProfileManager(WeakReference<Context> appContext, AuthClient authClient, SecureCredentialsManager credentialsManager) {
        this.mAppContext = appContext;
        this.sharedPreferenceModel = new SharedPreferenceModel(mAppContext);
        this.mAuthClient = authClient;
        this.mCredentialsManager = credentialsManager;
        this.mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    /**
     * Determines whether the profile exists.
     *
     */
    public boolean exist() {
        return mProfile != null;
    }

    /**
     * Synchronize profile from the server.
     *
     */
    public void sync(AccountDispatcher dispatcher) {
        Log.i(TAG, "trigger sync profile");
        // The dispatcher is enqueued before the compare-and-set, so a caller arriving during a
        // running fetch is still notified when that fetch finishes.
        mQueue.offer(dispatcher);

        if (!mAtomicSync.compareAndSet(false, true)) {
            Log.i(TAG, "sync task is ongoing");
            return;
        }

        // Credentials are fetched again for every sync, and a credential failure fails every
        // queued dispatcher and clears the flag.
        mCredentialsManager.getCredentials(new CredentialsCallback(null) {
            @Override
            public void onSuccess(XrCredentials credentials) {
                if (mAuthClient != null){
                    // 找出使用者資料
                    getProfileFromAuthClient(credentials.getAccessToken());
                }
                else if (mAuthCore != null){
                    getProfileFromAuthCore(credentials.getAccessToken());
                }
            }

            @Override
            public void onFailure(AccountError e) {
                dispatchAllFailureEvent(e);
            }
        });
    }

    /**
     * Get profile if it exists.
     *
     * @return the profile or null if synchronization has not been performed previously
     */
    public Profile get() {
        return mProfile;
    }

    /**
     * Clears the current profile.
     *
     */
    public void clear() {
        // Only the in-memory profile is cleared; the encrypted user name stays in shared
        // preferences, so getXRUserName still returns it.
        mProfile = null;
    }

    /**
     * Decrypts the stored user name with the key and IV cut out of the combined preference written
     * by saveXRUserName, and returns null when either preference is missing.
     */
    public String getXRUserName(){
        String userName = sharedPreferenceModel.getSharedPreferencesByString(SHARED_USERNAME, null);
        String key = sharedPreferenceModel.getSharedPreferencesByString(SHARED_AES_KEY, null);

        if (userName != null && key != null){
            // The stored value is two padding characters, the 32-character key, one padding
            // character, the 16-character IV and two more characters. The key therefore spans
            // indices 2 to 33 and the IV 35 to 50, which matches substring(2, 34) and
            // substring(35, 51).
            String iv  = key.substring(35, 51);
            String secretKey = key.substring(2, 34);

            EncryptUtil encryptUtil = new EncryptUtil();
            return encryptUtil.aesDecrypt(userName, iv, secretKey);
        }
        return null;
    }

    public void getProfileFromAuthClient(String accessToken){
        // A null dispatcher makes the base class's own success and failure dispatches do nothing,
        // so this subclass alone reports to the queued dispatchers.
        ApiProxyCallback<Profile> callback = new ApiProxyCallback<Profile>(null) {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // The super call still logs an unsuccessful response and dumps its error body.
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "Get profile success.");
                    mProfile = response.body();
                    saveXRUserName(mProfile.getEmail());
                    dispatchAllSuccessEvent();
                } else {
                    dispatchAllFailureEvent(AccountError.REQUEST_FAIL);
                }
            }


            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                // While attempts remain, the super call re-enqueues a clone and sets isRetrying.
                // Only the failure after the last retry reaches the dispatchers, and it is
                // reported as REQUEST_TIMEOUT.
                super.onFailure(call, t);
                if (!isRetrying) {
                    dispatchAllFailureEvent(AccountError.REQUEST_TIMEOUT);
                }
            }
        };
        mAuthClient.getProfile(accessToken)
                .enqueue(callback);
    }

    private void getProfileFromAuthCore(String accessToken){


        mAuthCore.getProfile(new AuthCoreResultReceiver(mHandler, (receiver, resultData) -> {
            // Only a successful result replaces the cached profile.
            Profile profile = receiver.getResult(Profile.class);
            if (receiver.isSuccessful() && profile != null){
                mProfile = profile;

                saveXRUserName(mProfile.getEmail());
                dispatchAllSuccessEvent();
            } else {
                dispatchAllFailureEvent(AccountError.NETWORK);
            }
            return Unit.INSTANCE;
        }), accessToken);
    }

    private void saveXRUserName(String userName){

        if( userName == null) {
            return ;
        }
        // Re-encrypts only when the email differs from the currently decrypted name, so repeated
        // syncs for the same user keep the existing key and ciphertext.
        if (!userName.equals(getXRUserName())){
            Log.i(TAG, "saveXRUserName");
            // create iv -> 固定長度隨機產生文字
            // create key -> random 32-char text
            // encrypt AES(userName, iv, key)
            // save key and iv wrapped in fixed padding, plus the encrypted user name, to prefs
            EncryptUtil encryptUtil = new EncryptUtil();
            String iv  = encryptUtil.randomText(16);
            String key = encryptUtil.randomText(32);

            // This layout is parsed back by getXRUserName, so changing the padding or the lengths
            // requires changing its substring indices.
            String mappingKey = "20" + key + "5" + iv + "26";

            sharedPreferenceModel.setSharedPreferencesByString(SHARED_AES_KEY, mappingKey);

            String encryptUserName = encryptUtil.aesEncrypt(userName, iv, key);
            sharedPreferenceModel.setSharedPreferencesByString(SHARED_USERNAME, encryptUserName);
        }
    }

    private void dispatchAllSuccessEvent() {
        Log.i(TAG, "dispatchAllSuccessEvent");
        // The flag is cleared before notifying, so any sync call from here on starts another fetch
        // instead of only queueing; only the dispatchers queued before that are notified here, and
        // one a callback queues waits for its own fetch.
        mAtomicSync.set(false);
        Iterator<AccountDispatcher> iter = new ArrayList<>(mQueue).iterator();
        while (iter.hasNext()) {
            AccountDispatcher dispatcher = iter.next();
            dispatcher.dispatchSuccessEvent();
            mQueue.remove(dispatcher);
        }
    }

    private void dispatchAllFailureEvent(AccountError accountError) {
        Log.i(TAG, "dispatchAllFailureEvent");
        mAtomicSync.set(false);
        Iterator<AccountDispatcher> iter = new ArrayList<>(mQueue).iterator();
        while (iter.hasNext()) {
            AccountDispatcher dispatcher = iter.next();
            dispatcher.dispatchFailureEvent(accountError.getCode(), accountError.getMsg());
            // Removing each notified dispatcher drains the queue, so none is notified twice, and
            // one that a callback queues waits for its own fetch.
            mQueue.remove(dispatcher);
        }
    }
}
