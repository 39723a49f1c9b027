/*
 * Keeps one credentials object in storage as Base64 text of encrypted Gson JSON, reads it back
 * through a decrypt cache, and renews it through IApiClient with the refresh token when no valid
 * copy is stored. Saving and clearing run on a private HandlerThread, and most results are posted
 * back through callerHandler to the thread that built the manager. getCredentials launches the
 * device lock screen while authentication is required; otherwise it answers at once when stored
 * credentials are valid, or renews on the worker and then saves. The worker, the caller callbacks
 * and readers all share the cached strings, cacheCredentials and firstLaunchToGetCredentials.
 */
package com.draverel.xraccount.service.storage;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.service.network.ApiProxyCallback;

public class SecureCredentialsManager {
    /**
     * Passed to CryptoUtil by the Context constructor.
     */
    public static final String KEY_ALIAS = "com.draverel.key";
    /**
     * Storage key of the encrypted credentials; every store, read and remove passes it through
     * getKey.
     */
    public static final String KEY_CREDENTIALS = "com.draverel.credentials";
    private static final String TAG = "[XrAccount][CredentialsMgr]";

    private final Gson gson;

    private final IApiClient apiClient;

    private final IXrStorage storage;

    private final CryptoUtil crypto;

    private final Handler workerHandler;
    /**
     * Bound to the constructing thread's looper, or to the main looper when that thread has none;
     * both dispatch helpers post to it.
     */
    private final Handler callerHandler;

    private XrCredentials cacheCredentials;

    /**
     * Stays false until requireAuthentication succeeds; while true, getCredentials launches
     * authIntent instead of reading or renewing, until checkAuthenticationResult hears that the
     * user authenticated.
     */
    private boolean authenticateBeforeDecrypt;

    private Activity activity;

    /**
     * Holds the last Base64 text that decrypted successfully, paired with its plaintext in
     * cachedDecryptedString, so an unchanged stored value is not decrypted again.
     */
    private String cachedEncryptedString = "";

    private String cachedDecryptedString = "";


    private Intent authIntent;
    private int authenticationRequestCode = -1;

    //在第一次取credentials时，保证不做自动刷新token
    private boolean firstLaunchToGetCredentials = true;

    /**
     * Exchanges a refresh token for new credentials and reports the result through the callback.
     */
    public interface IApiClient {
        void renew(final String refreshToken, final IXrBaseCallback<XrCredentials> callback);
    }

    /**
     * Builds a CryptoUtil over the same storage, keyed by KEY_ALIAS.
     */
    public SecureCredentialsManager(Context context, IApiClient client, IXrStorage storage) {
        this(
                client,
                storage,
                new CryptoUtil(storage, KEY_ALIAS)
        );
    }

    /**
     * Creates a new instance of the SecureCredentialsManager class that will save the credentials
     * encrypted with the given {@link CryptoUtil}.
     * Further access operations will not require device authentication, unless
     * {@link #requireAuthentication(Activity, int, String, String)} is called.
     *
     * @param apiClient      to refresh the tokens
     * @param storage        to store the encrypted credentials
     * @param crypto         to encrypt/decrypt the sensitive information
     */
    @SuppressWarnings("WeakerAccess")
    public SecureCredentialsManager(IApiClient apiClient,
                                    IXrStorage storage,
                                    CryptoUtil crypto) {
        this.apiClient = apiClient;
        this.storage = storage;
        this.crypto = crypto;
        this.gson = new GsonBuilder().create();
        this.authenticateBeforeDecrypt = false;

        // The worker thread is started here, so posts made right after construction have a looper
        // to run on.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.workerHandler = new Handler(handlerThread.getLooper());
        this.callerHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    /**
     * Enables this manager to use device credentials to handle authentication before reading the
     * Credentials. The device must be configured with a pin/pattern to unlock it, otherwise
     * authentication stays disabled and false is returned.
     * The activity must pass its result to {@link #checkAuthenticationResult(int, int)} to detect
     * if the user authenticated or not successfully.
     * <p>
     * See {@link KeyguardManager#createConfirmDeviceCredentialIntent(CharSequence, CharSequence)}
     * <p>
     * See {@link SecureCredentialsManager#getCredentials(ApiProxyCallback)}
     *
     * @param activity to be used to launch the Credentials Confirmation intent
     * @param requestCode code to call the confirmation intent
     * @param title    string to show on the user authentication screen
     * @param description string to show on the user authentication screen
     * @return whether authentication will be required
     */
    @SuppressWarnings("unused")
    public boolean requireAuthentication(Activity activity, int requestCode, String title, String description) {
        // Checked before anything else: a code of 0 or 256 throws, and no activity or intent is
        // touched.
        if (requestCode < 1 || requestCode > 255) {
            throw new IllegalArgumentException("Request code must be a value between 1 and 255.");
        }
        KeyguardManager kManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        authIntent = kManager.createConfirmDeviceCredentialIntent(title, description);
        // Enabled only when the device has a secure lock and the keyguard supplied an intent. The
        // activity and request code are recorded only in that case, but authIntent is overwritten
        // either way.
        authenticateBeforeDecrypt = (kManager.isDeviceSecure() || kManager.isKeyguardSecure()) && authIntent != null;
        if (authenticateBeforeDecrypt) {
            this.activity = activity;
            this.authenticationRequestCode = requestCode;
        }
        return authenticateBeforeDecrypt;
    }

    /**
     * Takes the result of the lock screen that getCredentials launched. Once the user has
     * authenticated, getCredentials reads the Credentials again without the lock screen.
     *
     * @return whether the result is the lock screen's and the user authenticated
     */
    public boolean checkAuthenticationResult(int requestCode, int resultCode) {
        if (requestCode != authenticationRequestCode || resultCode != Activity.RESULT_OK) {
            return false;
        }
        authenticateBeforeDecrypt = false;
        return true;
    }

    /**
     * Runs on the caller's thread before the save is posted and reads storage synchronously. A
     * stored expiry that is present, non-zero and unexpired is carried over; otherwise the expiry
     * is derived from the new id token.
     */
    private void addCredentialsExpireTime(XrCredentials credentials) {
        XrCredentials oldCredentials = getStoredCredentials();
        if (oldCredentials != null && oldCredentials.getExpiresAt() != null && oldCredentials.getExpiresAt() != 0 && !oldCredentials.isCredentialsExpired()) {
            credentials.setExpiresAt(oldCredentials.getExpiresAt());
            return;
        }
        Long expiresTime = XrCredentials.Companion.getTokenExpiresTime(credentials.getIdToken());
        credentials.setExpiresAt(expiresTime);
    }
    /**
     * Saves the Credentials in the Storage after encrypting them.
     *
     * @param credentials to save
     */
    public void saveCredentials(final XrCredentials credentials, final ApiProxyCallback<XrCredentials> callback) {
        addCredentialsExpireTime(credentials);
        // Queued behind worker tasks already posted, so a clearCredentials posted earlier (also by
        // addCredentialsExpireTime) runs before this write.
        workerHandler.post(() -> {
            final boolean isValid = XrCredentials.Companion.isValid(credentials);
            if (!isValid) {
                dispatchFailureEvent(callback, AccountError.CREDENTIALS_INVALID);
                return;
            }
            final String encoded = gson.toJson(credentials);
            Log.d(TAG, "Trying to encrypt credentials");
            try {
                // Encoded with the platform default charset, which matches the new
                // String(decrypted) used when reading.
                final byte[] encrypted = crypto.encrypt(encoded.getBytes());
                String encryptedEncoded = Base64.encodeToString(encrypted, Base64.DEFAULT);

                storage.store(getKey(KEY_CREDENTIALS), encryptedEncoded);
                cacheCredentials = credentials;
                dispatchSuccessEvent(callback, credentials);
            } catch (IncompatibleDeviceException e) {
                dispatchFailureEvent(callback, AccountError.SAVE_ACCESS_TOKEN_FAIL);
            } catch (CryptoException e) {
                Log.e(TAG, "Encrypt credentials fail: ", e);
                clearCredentials();
                dispatchFailureEvent(callback, AccountError.CREDENTIALS_INVALID);
            }
        });
    }

    /**
     * Tries to get the decrypted Credentials from the Storage.
     * If the stored access_token has expired but there's a refresh_token available,
     * then the credentials will be renewed and saved before calling the callback.
     *
     * @param callback to receive the result in
     */
    public void getCredentials(final ApiProxyCallback<XrCredentials> callback) {
        // While authentication is required nothing is decrypted here. Otherwise this check decrypts
        // on the calling thread, and on success the callback runs directly on that thread rather
        // than through callerHandler.
        if (!authenticateBeforeDecrypt && hasValidCredentials()) {
            Log.i(TAG, "Credentials in keychain is valid");
            callback.onSuccess(getStoredCredentials());
            return;
        }

        // This path never calls the callback; the caller must pass the result of the started
        // activity to checkAuthenticationResult and call again.
        if (authenticateBeforeDecrypt) {
            Log.d(TAG, "Authentication is required to read the Credentials. Showing the LockScreen.");
            activity.startActivityForResult(authIntent, authenticationRequestCode);
            return;
        }
        // Reached when nothing valid is stored. Because getStoredCredentials may have just queued
        // a clear, this task reads storage again on the worker.
        workerHandler.post(() -> {
            final XrCredentials credentials = getStoredCredentials();
            // This failure is delivered on the worker thread and leaves cacheCredentials
            // unchanged, unlike failures sent through dispatchFailureEvent.
            if (credentials == null || credentials.getRefreshToken() == null) {
                Log.w(TAG, "There's no credentials in keychain.");
                callback.onFailure(AccountError.CREDENTIALS_INVALID);
                return;
            }
            Log.i(TAG, "Credentials has expired. Renewing now...");
            apiClient.renew(credentials.getRefreshToken(), new IXrBaseCallback<XrCredentials>() {
                @Override
                public void onSuccess(XrCredentials newCredentials) {
                    // The renewed credentials go through saveCredentials, so the callback hears
                    // about them only after they are encrypted and stored.
                    saveCredentials(newCredentials, callback);
                }

                @Override
                public void onFailure(AccountError e) {
                    dispatchFailureEvent(callback, e);
                }
            });

        });
    }

    /**
     * Returns the stored credentials, or null when none are stored. Credentials found expired on
     * the first read are cleared and null is returned.
     */
    public XrCredentials getStoredCredentials() {
        // Returns null when nothing is stored, decryption fails, or Gson yields null.
        String credentialsStr = getDecryptCredentialsFromKeystore();
        if (TextUtils.isEmpty(credentialsStr)) {
            return null;
        }
        XrCredentials credentials = gson.fromJson(credentialsStr, XrCredentials.class);
        if (credentials == null) {
            return null;
        }
        // Expired credentials are rejected only until the first successful read. For example, if
        // the first call finds them expired, they are cleared, null is returned and the flag stays
        // true. Once one read succeeds, the flag becomes false and later expired credentials are
        // returned as they are.
        boolean credentialsExpire = credentials.isCredentialsExpired() && firstLaunchToGetCredentials;
        if (credentialsExpire) {
            Log.i(TAG, "Refresh token is nearly expired. Will ask to renew it.");
            // The clear is posted to the worker, so storage still holds the entry until that task
            // runs.
            clearCredentials();
            return null;
        }
        firstLaunchToGetCredentials = false;
        return credentials;
    }

    public void clearCredentials() {
        clearCredentials(null);
    }

    /**
     * Removes the stored Credentials on the worker, after any save queued before, and then runs
     * done there, if given.
     */
    public void clearCredentials(Runnable done) {
        workerHandler.post(() -> {
            cacheCredentials = null;
            storage.remove(getKey(KEY_CREDENTIALS));
            Log.d(TAG, "Credentials were just removed from the storage");
            if (done != null) {
                done.run();
            }
        });
    }

    /**
     * Checks if the stored Credentials are available and valid.
     *
     * @return whether the credentials are available or not.
     */
    private boolean hasValidCredentials() {
        XrCredentials credentials = getStoredCredentials();
        if(credentials == null) {
            return false;
        }
        return XrCredentials.Companion.isValid(credentials);
    }

    /**
     * Returns null for missing text or a decrypt failure. A failure leaves the previous cache pair
     * untouched. Synchronized, so concurrent readers see the pair as one.
     */
    private synchronized String getDecryptCredentialsFromKeystore() {
        final String encryptedEncoded = storage.retrieveString(getKey(KEY_CREDENTIALS));
        if (TextUtils.isEmpty(encryptedEncoded)) {
            Log.w(TAG, "encryptedEncoded is null or empty, no valid credentials");
            return null;
        }
        // Cache hits depend on exact string equality with the last successfully decrypted text.
        if (encryptedEncoded.equals(cachedEncryptedString)) {
            return cachedDecryptedString;
        }
        final byte[] encrypted = Base64.decode(encryptedEncoded, Base64.DEFAULT);
        try {
            final byte[] decrypted = crypto.decrypt(encrypted);
            // The cache is updated only after decryption succeeds, so a failed value is retried on
            // the next read.
            cachedEncryptedString = encryptedEncoded;
            cachedDecryptedString = new String(decrypted);
        } catch (CryptoException e) {
            Log.e(TAG, "[CryptoException] decrypt keystore credentials error: "+e.getMessage());
            return null;
        }
        return cachedDecryptedString;
    }

    /**
     * Posted to callerHandler; cacheCredentials is reset there before the callback runs, and a
     * null callback is tolerated.
     */
    final void dispatchFailureEvent(final ApiProxyCallback<XrCredentials> callback, final AccountError e) {
        callerHandler.post(() -> {
            cacheCredentials = null;
            if (callback != null) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Mirrors dispatchFailureEvent, storing the delivered credentials in cacheCredentials on the
     * caller's looper.
     */
    private void dispatchSuccessEvent(final ApiProxyCallback<XrCredentials> callback, final XrCredentials credentials) {
        callerHandler.post(() -> {
            cacheCredentials = credentials;
            if (callback != null) {
                callback.onSuccess(credentials);
            }
        });
    }

    /**
     * Returns the key unchanged; store, retrieveString and remove all call it, so they address the
     * same entry.
     */
    public String getKey(String key) {
        return key;
    }
}
