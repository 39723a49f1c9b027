/*
 * Implements the remote account service interface on top of local credential storage, a cached
 * profile, guest and CHT user stores, and an HTTP client to the account server. Most entry points
 * check the caller's permission first. They then either answer from stored credentials and the
 * cached profile, or send a request whose result reaches the caller's listener through an
 * AccountDispatcher. Signed-in means both stored credentials and a cached profile exist, and
 * attribute updates and credential saves end by resyncing the profile so later reads see the
 * change. Subclasses supply the credentials manager and the three-argument init, which the
 * constructor calls after environment setup.
 */
package com.draverel.xraccount.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draverel.xraccount.AccountError;
import com.draverel.xraccount.Device;
import com.draverel.xraccount.DeviceCode;
import com.draverel.xraccount.IXrAccount;
import com.draverel.xraccount.IXrAccountListener;
import com.draverel.xraccount.service.cht.CHTUserManager;
import com.draverel.xraccount.service.model.DeviceAction;
import com.draverel.xraccount.service.model.Guest;
import com.draverel.xraccount.service.model.GuestDataManager;
import com.draverel.xraccount.service.model.IDValidateRequest;
import com.draverel.xraccount.service.model.IDValidateResponse;
import com.draverel.xraccount.service.model.Profile;
import com.draverel.xraccount.service.model.ProfileManager;
import com.draverel.xraccount.service.model.UserRole;
import com.draverel.xraccount.service.network.AccountServerResponse;
import com.draverel.xraccount.service.network.ApiProxyCallback;
import com.draverel.xraccount.service.network.AuthClient;
import com.draverel.xraccount.service.network.CreateGuestMessage;
import com.draverel.xraccount.service.network.CreateGuestRequest;
import com.draverel.xraccount.service.storage.CredentialsCallback;
import com.draverel.xraccount.service.storage.SecureCredentialsManager;
import com.draverel.xraccount.service.storage.XrCredentials;
import com.draverel.xraccount.service.utils.AccountDispatcher;
import com.draverel.xraccount.service.utils.Environment;
import com.draverel.xraccount.service.utils.SystemProperty;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AuthHelper extends IXrAccount.Stub {
    /**
     * Compared with the error code parsed from an account server error body in
     * updateUserAttributesAsyncInternal, to pick a specific username error instead of the generic
     * profile failure.
     */
    public static final String ACCOUNT_SERVER_ERROR_CODE_USERNAME_DUPLICATED = "2104";
    public static final String ACCOUNT_SERVER_ERROR_CODE_USERNAME_FORMAT = "2107";
    /**
     * Callers running under another uid must hold this permission or enforcePermission throws
     * SecurityException.
     */
    public static final String PERMISSION_SERVICE_ACCESS = "com.draverel.xraccount.permission.SERVICE_ACCESS";
    public static final int RC_CHANGE_PASSWORD = 4114;
    public static final int RC_REMOTE_CODE_ACTIVATE = 4104;
    public static final int RC_REMOTE_CODE_GET = 4103;
    public static final int RC_REMOTE_TOKEN_GET = 4105;
    public static final int RC_REMOTE_TOKEN_GET_END = 4112;
    public static final int RC_SIGN_IN = 4097;
    public static final int RC_SIGN_IN_CHT = 4101;
    public static final int RC_SIGN_OUT = 4100;
    public static final int RC_SIGN_UP = 4098;
    public static final int RC_SIGN_UP_CONFIRM = 4099;
    public static final int RC_VERIFY_ACCOUNT = 4113;
    public static final String RESULT_STATUS_FAIL = "Fail";
    public static final String RESULT_STATUS_FAIL_DIALOG = "FailDialog";
    public static final String RESULT_STATUS_SUCCESS = "Success";
    public static final String TAG = "[XrAccount][Auth]";
    public static final String TAG_ERROR_CODE = "errorCode";
    public static final String TAG_RESULT_EXCEPTION = "exception";
    public static final String TAG_RESULT_MESSAGE = "responseMsg";
    public static final String TAG_RESULT_REQUEST_CODE = "requestCode";
    public static final String TAG_RESULT_STATUS = "responseStatus";
    public static final String TAG_RESULT_USER_CODE = "user_code";

    // Runtime dependencies
    protected final int mAppUid;
    /**
     * Application context, so the service never holds on to the shorter-lived context passed to
     * the constructor; the WeakReferences given to the managers also wrap this one.
     */
    protected final Context mAppContext;
    protected DeviceCode mDeviceCode;
    /**
     * One shared Gson instance, used both to build request bodies and to turn responses and
     * profile metadata into strings for listeners.
     */
    protected Gson mGson = new Gson();

    /**
     * Source of truth for whether a user is stored; isSignedIn, isLastUserExist, getUserRole and
     * the token getters all read it.
     */
    protected SecureCredentialsManager mCredentialsManager;
    protected AuthClient mAuthClient;
    protected ProfileManager mProfileManager;
    protected GuestDataManager mGuestDataManager;
    protected CHTUserManager mCHTUserManager;

    // Device update recorded during the OOBE flow, replayed by remoteSignInEndQueryToken
    protected DeviceAction mDeviceAction;

    /**
     * AuthEnv is initialised first because the init call at the end reads its DOMAIN, CLIENT_ID
     * and AUD_DOMAIN. mCredentialsManager is set before that call since the one-argument init
     * hands it to ProfileManager.
     */
    public AuthHelper(Context context, Environment.Region region, Environment.BuildEnv env) {
        AuthEnv.init(context, region, env);
        mAppContext = context.getApplicationContext();
        mAppUid = mAppContext.getApplicationInfo().uid;
        mCredentialsManager = createCredentialsManager(mAppContext);
        init(AuthEnv.DOMAIN, AuthEnv.CLIENT_ID, AuthEnv.AUD_DOMAIN);
    }

    /**
     * Rebuilds the HTTP client and every manager around it, so a domain change reaches all later
     * requests; called again after remoteSignInSetupEnvironment saves a new environment.
     */
    protected void init(String domain) {
        mAuthClient = new AuthClient(domain);
        mProfileManager = new ProfileManager(new WeakReference<Context>(mAppContext), mAuthClient, mCredentialsManager);
        mGuestDataManager = new GuestDataManager(new WeakReference<Context>(mAppContext));
        mCHTUserManager = new CHTUserManager(new WeakReference<Context>(mAppContext));
    }

    protected abstract SecureCredentialsManager createCredentialsManager(Context context);

    protected abstract void init(String domain, String clientId, String audDomain);

    @Override
    public String getEnv() throws RemoteException {
        enforcePermission();
        return Environment.getEnv(mAppContext);
    }

    @Override
    public String getRegion() {
        enforcePermission();
        return Environment.getConfigRegion(mAppContext).content;
    }

    @Override
    public String getAppId() {
        enforcePermission();
        return Environment.getConfigAppId(mAppContext);
    }

    /**
     * The server lookups below are keyed by the current region and env plus one config entry,
     * falling back to an empty string, or 0 for the port, when the entry is absent.
     */
    @Override
    public String getGameServer() throws RemoteException {
        enforcePermission();
        return Environment.getConfig(mAppContext, getRegion(), getEnv(), Environment.Config.GAME_SERVER, "");
    }

    @Override
    public String getPhotonServer() throws RemoteException {
        enforcePermission();
        return Environment.getConfig(mAppContext, getRegion(), getEnv(), Environment.Config.PHOTON_SERVER, "");
    }

    @Override
    public int getPhotonPort() throws RemoteException {
        enforcePermission();
        return Environment.getIntConfig(mAppContext, getRegion(), getEnv(), Environment.Config.PHOTON_PORT, 0);
    }

    @Override
    public String getPhotonRegion() throws RemoteException {
        enforcePermission();
        return Environment.getConfig(mAppContext, getRegion(), getEnv(), Environment.Config.PHOTON_REGION, "");
    }

    @Override
    public boolean isSignedIn() {
        enforcePermission();
        if (mCredentialsManager.getStoredCredentials() == null) {
            return false;
        }
        return mProfileManager.exist();
    }

    @Override
    public String getUserIdToken() {
        enforcePermission();
        if (mCredentialsManager != null && mCredentialsManager.getStoredCredentials() != null) {
            return mCredentialsManager.getStoredCredentials().getIdToken();
        }
        return null;
    }

    @Override
    public String getAccessToken() {
        enforcePermission();
        if (mCredentialsManager != null && mCredentialsManager.getStoredCredentials() != null) {
            return mCredentialsManager.getStoredCredentials().getAccessToken();
        }
        return null;
    }

    @Override
    public void getAccessTokenAsync(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "getAccessTokenAsync");
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        if (!isLastUserExist()) {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND);
            return;
        }
        mCredentialsManager.getCredentials(new CredentialsCallback(dispatcher));
    }

    @Override
    public boolean isUserVerified() {
        enforcePermission();
        if (!isSignedIn()) {
            return false;
        }
        return mProfileManager.get().isEmailVerified();
    }

    @Override
    public String getUserId() {
        enforcePermission();
        if (!isSignedIn()) {
            return null;
        }
        return mProfileManager.get().getId();
    }

    /**
     * The three legacy id getters only log a warning and return an empty string; getUserId is the
     * one that answers.
     */
    @Override
    public String getUserUUId() {
        Log.w(TAG, "getUserUUId is deprecated, use getUserId instead");
        return "";
    }

    @Override
    public String getXRUserUUId() {
        Log.w(TAG, "getXRUserUUId is deprecated, use getUserId instead");
        return "";
    }

    @Override
    public String getXRUserId() {
        Log.w(TAG, "getXRUserId is deprecated, use getUserId instead");
        return "";
    }

    @Override
    public String getXRUserName() {
        enforcePermission();
        if (!isSignedIn()) {
            return null;
        }
        return mProfileManager.getXRUserName();
    }

    @Override
    public String getUserAttribute(String keyWord) {
        enforcePermission();
        if (!isSignedIn()) {
            return null;
        }
        Profile profile = mProfileManager.get();
        switch (keyWord) {
            case "nickname":
                return profile.getNickname();
            case "email":
                return profile.getEmail();
            case "preferred_username":
                return profile.getUsername();
            case "devices":
                return mGson.toJson(Objects.requireNonNull(profile.getUserMetadata()).get("devices"), ArrayList.class);
            case "linked_accounts":
                return mGson.toJson(Objects.requireNonNull(profile.getUserMetadata()).get("linked_accounts"), ArrayList.class);
            default: {
                Object result = Objects.requireNonNull(profile.getUserMetadata()).get(keyWord);
                return (result != null) ? result.toString() : "";
            }
        }
    }

    @Override
    public String getDeviceCode() {
        enforcePermission();
        return mDeviceCode.getDeviceCode();
    }

    @Override
    public String getDeviceList() {
        enforcePermission();
        return getUserAttribute("devices");
    }

    @Override
    public boolean restoreLastUserAsync(int requestCode, IXrAccountListener listener) throws RemoteException {
        Log.i(TAG, "restoreLastUserAsync");
        enforcePermission();
        if (isSignedIn()) {
            Log.i(TAG, "restoreLastUserAsync isSignedIn");
            return false;
        }
        if (tryBackDoorSignIn(requestCode, listener)) {
            Log.i(TAG, "restoreLastUserAsync tryBackDoorSignIn");
            return true;
        }
        if (isLastUserExist()) {
            Log.i(TAG, "restoreLastUserAsync isLastUserExist");
            mProfileManager.sync(new AccountDispatcher(requestCode, listener));
            return true;
        }
        return false;
    }

    @Override
    public boolean isLastUserExist() {
        enforcePermission();
        String xruser = SystemProperty.getProp("persist.debug.xruser");
        String xrpassword = SystemProperty.getProp("persist.debug.xrpassword");

        if ((mAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && xruser.length() > 1 && xrpassword.length() > 1) {
            return true;
        }
        return mCredentialsManager.getStoredCredentials() != null;
    }

    @Override
    public void signOut() {
        Log.d(TAG, "SignOut(clearSession=false)");
        enforcePermission();
        // Returns once the credentials are gone, so the caller finds itself signed out.
        CountDownLatch cleared = new CountDownLatch(1);
        mCredentialsManager.clearCredentials(cleared::countDown);
        mProfileManager.clear();
        mGuestDataManager.removeGuestData();
        try {
            cleared.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void deleteUserAsync(String password, int requestCode, IXrAccountListener listener) {
        enforcePermission();
        new AccountDispatcher(requestCode, listener).dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public void updateUserAttributesAsync(String keyWord, String values, int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "updateUserAttributesAsync");
        enforcePermission();
        updateUserAttributesAsyncInternal(keyWord, values, requestCode, listener);
    }

    @Override
    public void changePasswordAsync(String oldPassword, String newPassword, int requestCode, IXrAccountListener listener) {
        enforcePermission();
        new AccountDispatcher(requestCode, listener).dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public void updateDeviceAsync(String action, String localName, String devicePin, int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "updateDeviceAsync");
        enforcePermission();

        // Recorded before the signed-in check so the request survives even when no user is signed
        // in yet; remoteSignInEndQueryToken replays it later.
        if (Environment.isOobeFlow(mAppContext)) {
            Log.d(TAG, " ========== is in the OOBE flow===========");
            mDeviceAction = new DeviceAction();
            mDeviceAction.setUpdateAction(action);
            mDeviceAction.setLocalName(localName);
            mDeviceAction.setDevicePin(devicePin);
        }

        if(!isSignedIn()){
            new AccountDispatcher(requestCode, listener).dispatchFailureEvent(AccountError.USER_NOT_FOUND);
            return;
        }

        List<Device> currentDeviceList;
        List<Device> finalDevices = new ArrayList<>();
        // The existing list is taken from the profile only when the devices key exists; otherwise
        // every action works on an empty list.
        if(Objects.requireNonNull(mProfileManager.get().getUserMetadata()).containsKey("devices")){
            currentDeviceList = mGson.fromJson(getDeviceList(), new TypeToken<List<Device>>() {}.getType());
        }else {
            currentDeviceList = new ArrayList<>();
        }
        List<Device> currentRemovedList = new ArrayList<>();
        // currentRemovedList holds every device whose local name differs from localName, which is
        // the base both insert and remove start from.
        for (Device device : currentDeviceList) {
            if (!device.getLocalName().equals(localName)) {
                currentRemovedList.add(device);
            }
        }

        switch (action){
            case "insert":
                if(!currentRemovedList.isEmpty()){
                    finalDevices = currentRemovedList;
                }
                Device newDevice = new Device();
                newDevice.setLocalName(localName);
                newDevice.setDevicePin(devicePin);
                // The update date is stored in whole seconds since the epoch, so 5999 milliseconds
                // becomes "5".
                newDevice.setUpdateDate(String.valueOf(System.currentTimeMillis()/1000));
                finalDevices.add(newDevice);
                break;
            case "remove":
                if (!currentRemovedList.isEmpty()){
                    finalDevices = currentRemovedList;
                }
                break;
            case "show":
                for (Device device: currentDeviceList) {
                    if (device.getLocalName().equals(localName)){
                        device.setIsHide("0");
                    }
                }
                finalDevices = currentDeviceList;
                break;
            case "hide":
                for (Device device: currentDeviceList) {
                    if (device.getLocalName().equals(localName)){
                        device.setIsHide("1");
                    }
                }
                finalDevices = currentDeviceList;
                break;
            default:
                throw new UnsupportedOperationException(action + " is not supported");
        }
        // Passed as a JsonArray rather than a string, so Gson nests the devices as a real array
        // inside user_metadata.
        updateUserAttributesAsyncInternal(
                "devices", JsonParser.parseString(mGson.toJson(finalDevices)).getAsJsonArray(), requestCode, listener);
    }

    @Override
    public boolean remoteSignInSetupEnvironment(String setupParams, String deviceCode) {
        Log.i(TAG, "remoteSignInSetupEnvironment");
        enforcePermission();
        if (setupParams == null || !setupParams.contains(";")) {
            Log.w(TAG, "domain is null");
            return false;
        } else {
            String[] list = setupParams.split(";");
            if (list.length < 2) {
                Log.w(TAG, "Not enough setting params: " + setupParams);
                return false;
            }
            String domain = list[0];
            String clientId = list[1];
            String buildEnvRaw;
            if (list.length >= 3) {
                buildEnvRaw = list[2];
            } else {
                buildEnvRaw = "prod";
            }
            Environment.BuildEnv buildEnv = Environment.BuildEnv.lookup(buildEnvRaw);
            AuthEnv.save(mAppContext, AuthEnv.REGION, buildEnv, domain, deviceCode, clientId);
            Log.i(TAG, "Remote setup env to: \"" + buildEnvRaw + "\" as (" + buildEnvRaw + ")");
            // Stored credentials are cleared before the clients are rebuilt, since they were
            // issued for the previous environment. init is passed AuthEnv's fields after the save.
            mCredentialsManager.clearCredentials();
            init(AuthEnv.DOMAIN, AuthEnv.CLIENT_ID, AuthEnv.AUD_DOMAIN);
        }

        return true;
    }

    @Override
    public void remoteSignInEndQueryToken() {
        Log.i(TAG, "remoteSignInEndQueryToken");
        enforcePermission();
        if (mDeviceAction != null) {
            updateDeviceAsync(mDeviceAction.getUpdateAction(), mDeviceAction.getLocalName(), mDeviceAction.getDevicePin(), 0, null);
        }
    }

    @Override
    public void remoteSignInAsync(String code, int requestCode, IXrAccountListener listener) {
        enforcePermission();
        new AccountDispatcher(requestCode, listener).dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public String remoteSignInPrepare() {
        enforcePermission();
        throw new RuntimeException(AccountError.FUNCTION_NOT_SUPPORT.getMsg());
    }

    @Override
    public void resendVerifyEmailAsync(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "resendVerifyEmailAsync");
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        if (!isSignedIn()) {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mProfileManager.get().getId());
        } catch (JSONException e) {
            Log.e(TAG, "[JSONException] prepare json query body error");
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND);
            return;
        }
        mAuthClient.resendVerifyEmail(getAccessToken(), jsonObject.toString())
                .enqueue(new ApiProxyCallback<>(dispatcher));
    }

    @Override
    public void refreshProfileAsync(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "refreshProfileAsync");
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        if (isLastUserExist()) {
            mProfileManager.sync(dispatcher);
        } else {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND);
        }

    }

    @Override
    public void signInFacebook(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "signInFacebook");
        enforcePermission();
        new AccountDispatcher(requestCode, listener).dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
    }

    @Override
    public void isIDValidated(int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "isIDValidated");
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        if (!"china".equalsIgnoreCase(getRegion())) {
            dispatcher.dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
            return;
        }

        if (!isSignedIn()) {
            dispatcher.dispatchFailureEvent(AccountError.NOT_SIGN_IN_YET);
            return;
        }
        mAuthClient.isIDValidated(getAccessToken())
                .enqueue(generateIDValidateCallback(dispatcher));
    }

    @Override
    public void validateID(int requestCode, String name, String idCardNo, IXrAccountListener listener) {
        Log.d(TAG, "validateID");
        enforcePermission();
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        if (!"china".equalsIgnoreCase(getRegion())) {
            dispatcher.dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT);
            return;
        }
        if (!isSignedIn()) {
            dispatcher.dispatchFailureEvent(AccountError.NOT_SIGN_IN_YET);
            return;
        }
        if (name == null || name.length() <= 0 || idCardNo == null || idCardNo.length() <= 0) {
            dispatcher.dispatchFailureEvent(AccountError.INVALID_REQUEST_PARAMETER);
            return;
        }
        IDValidateRequest idValidateRequest = new IDValidateRequest();
        idValidateRequest.setName(name);
        idValidateRequest.setId_card_no(idCardNo);
        mAuthClient.validateID(getAccessToken(), mGson.toJson(idValidateRequest))
                .enqueue(generateIDValidateCallback(dispatcher));
    }

    /**
     * A successful HTTP response still counts as a failure when the server says the ID is not
     * validated. The caller then receives USER_ID_NOT_VALIDATE with the full response JSON as the
     * message; otherwise the same JSON is the success payload.
     */
    private Callback<IDValidateResponse> generateIDValidateCallback(AccountDispatcher dispatcher) {
        return new ApiProxyCallback<IDValidateResponse>(dispatcher) {
            @Override
            public void onSuccess(IDValidateResponse idValidateResponse) {
                Log.d(TAG, "Validate ID success");
                if (dispatcher == null) {
                    return;
                }
                String result = mGson.toJson(idValidateResponse);
                Log.d(TAG, "payload = " + result);
                if (!idValidateResponse.getId_validated()) {
                    dispatcher.dispatchFailureEvent(AccountError.USER_ID_NOT_VALIDATE.getCode(), result);
                    return;
                }
                dispatcher.dispatchSuccessEvent(result);
            }
        };
    }

    /**
     * The profile is synced only after storage reports success, so isSignedIn becomes true only
     * once both credentials and profile are in place; the dispatcher is notified by that sync.
     */
    protected void saveCredentials(XrCredentials credentials, AccountDispatcher dispatcher) {
        mCredentialsManager.saveCredentials(credentials, new CredentialsCallback(dispatcher) {
            @Override
            public void onSuccess(XrCredentials credentials) {
                mProfileManager.sync(dispatcher);
            }
        });
    }

    /**
     * Calls from this app's own uid skip the check. Any other caller must hold
     * PERMISSION_SERVICE_ACCESS, checked against the binder calling identity, or a
     * SecurityException propagates to it.
     */
    protected void enforcePermission() {
        if (Binder.getCallingUid() == mAppUid) {
            return;
        }
        if (mAppContext.checkCallingPermission(PERMISSION_SERVICE_ACCESS) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Access XrAccount Service - Denied");
            throw new SecurityException("Access XrAccount Service - Denied");
        }
    }

    // Signs in with credentials taken from debug system properties, if both are set and the app is debuggable
    protected boolean tryBackDoorSignIn(int requestCode, IXrAccountListener listener) throws RemoteException {
        String xruser = SystemProperty.getProp("persist.debug.xruser");
        String xrpassword = SystemProperty.getProp("persist.debug.xrpassword");

        if ((mAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && xruser.length() > 1 && xrpassword.length() > 1) {
            Log.w(TAG, "!!!WARNING!!!, It's for debug only, must remove code before release");
            Log.w(TAG, "Sign-in pre-configured user");
            signInUserAsync(xruser, xrpassword, requestCode, listener);
            return true;
        }
        return false;
    }

    /**
     * Maps each supported key to its place in the request body. nickname and email go at the top
     * level, and preferred_username is renamed to username. country, devices and birthdate go
     * inside user_metadata; for example, country with "TW" becomes
     * {"user_metadata":{"country":"TW"}}. Any other key fails with UPDATE_PROFILE_FAIL before any
     * request.
     */
    private void updateUserAttributesAsyncInternal(String keyWord, Object values, int requestCode, IXrAccountListener listener) {
        Log.i(TAG, "updateUserAttributesAsyncInternal");
        AccountDispatcher dispatcher = new AccountDispatcher(requestCode, listener);
        if ((!isSignedIn()) || mCredentialsManager.getStoredCredentials() == null) {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND);
            return;
        }

        Map<String, Object> requestBody = new HashMap<>();
        Map<String, Object> userMetadata = new HashMap<>();
        switch (keyWord) {
            case "nickname":
            case "email":
                requestBody.put(keyWord, values);
                break;
            case "preferred_username":
                keyWord = "username";
                requestBody.put(keyWord, values);
                break;
            case "country":
            case "devices":
            case "birthdate":
                userMetadata.put(keyWord, values);
                requestBody.put("user_metadata", userMetadata);
                break;
            default:
                dispatcher.dispatchFailureEvent(AccountError.UPDATE_PROFILE_FAIL);
                return;
        }

        String body = mGson.toJson(requestBody);

        mAuthClient.updateMetadata(mCredentialsManager.getStoredCredentials().getAccessToken(), body)
                .enqueue(new ApiProxyCallback<String>(dispatcher) {
                    @Override
                    public void onSuccess(String payload) {
                        // Resyncs the profile so the cached copy, and therefore getUserAttribute,
                        // shows the new value; the listener hears the result from that sync.
                        mProfileManager.sync(dispatcher);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            onSuccess(response.body());
                            return;
                        }

                        // 2104 means username duplicated
                        // 2107 means username format is not correct
                        if (response.errorBody() == null) {
                            onFailure(AccountError.UPDATE_PROFILE_FAIL);
                            return;
                        }

                        String errorBody;
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            onFailure(AccountError.UPDATE_PROFILE_FAIL);
                            return;
                        }
                        Log.d(TAG, "errorBody = " + errorBody);
                        Type type = new TypeToken<AccountServerResponse<String>>() {
                        }.getType();
                        AccountServerResponse<String> serverResponse = mGson.fromJson(errorBody, type);
                        if (serverResponse == null || serverResponse.getError() == null) {
                            onFailure(AccountError.UPDATE_PROFILE_FAIL);
                            return;
                        }

                        switch (serverResponse.getError().getCode()) {
                            case ACCOUNT_SERVER_ERROR_CODE_USERNAME_DUPLICATED:
                                onFailure(AccountError.UPDATE_USERNAME_DUPLICATED_ERROR);
                                break;
                            case ACCOUNT_SERVER_ERROR_CODE_USERNAME_FORMAT:
                                onFailure(AccountError.UPDATE_USERNAME_FORMAT_ERROR);
                                break;
                            default:
                                onFailure(AccountError.UPDATE_PROFILE_FAIL);
                                break;
                        }
                    }
                });
    }

    @Override
    public boolean isGuestExist() throws RemoteException {
        return mGuestDataManager.isGuestDataExist();
    }

    @Override
    public boolean isGuestSignedIn() throws RemoteException {
        // Based on the role read from the stored access token, not on the local guest data.
        return UserRole.GUEST == getUserRole();
    }

    @Override
    public void createGuestAccount(int requestCode, String id, IXrAccountListener listener) throws RemoteException {
        Log.d(TAG, "createGuestAccount");
        if (listener == null) {
            Log.w(TAG, "listener is null");
            return;
        }
        enforcePermission();

        CreateGuestRequest guestRequest = new CreateGuestRequest();
        guestRequest.setNickname((id == null) ? "" : id);

        mAuthClient.createGuest(mGson.toJson(guestRequest)).enqueue(
                new ApiProxyCallback<AccountServerResponse<CreateGuestMessage>>(
                        new AccountDispatcher(requestCode, listener)) {
                    @Override
                    public void onSuccess(AccountServerResponse<CreateGuestMessage> guestResponse) {
                        // A response without a message or with an empty user id is treated as a
                        // failed creation, and nothing is stored.
                        if (guestResponse == null
                                || guestResponse.getMessage() == null
                                || guestResponse.getMessage().getUser_id().isEmpty()) {
                            Log.e(TAG, "Account server fail to create guest account.");
                            if (dispatcher != null) {
                                dispatcher.dispatchFailureEvent(AccountError.GUEST_CREATE_ERROR.appendMessage(
                                        "Empty response from account server."));
                            }
                            return;
                        }

                        Guest guest = new Guest();
                        guest.setNickname(guestResponse.getMessage().getNickname());
                        guest.setUserId(guestResponse.getMessage().getUser_id());
                        guest.setUsername(guestResponse.getMessage().getUsername());
                        guest.setEmail(guestResponse.getMessage().getEmail());
                        guest.setPassword(guestResponse.getMessage().getPassword());
                        // The server-issued email and password are kept so signInGuest can sign
                        // the guest in later; the stored guest, serialized as JSON, is the success
                        // payload.
                        mGuestDataManager.saveGuestData(guest);

                        if (dispatcher != null) {
                            dispatcher.dispatchSuccessEvent(mGson.toJson(guest));
                        }
                    }
                }
        );
    }

    @Override
    public void signInGuest(int requestCode, IXrAccountListener listener) throws RemoteException {
        Log.d(TAG, "signInGuest");
        if (listener == null) {
            Log.w(TAG, "Listener is null.");
            return;
        }
        enforcePermission();
        Guest guest = mGuestDataManager.getGuestData();
        if (guest == null || guest.getUserId().isEmpty()) {
            listener.onFailure(requestCode, AccountError.GUEST_NOT_EXIST.getCode(), "Guest not exists.");
            return;
        }

        if (guest.getEmail().isEmpty() || guest.getPassword().isEmpty()) {
            listener.onFailure(requestCode, AccountError.GUEST_NOT_EXIST.getCode(),
                    "No enough information to sign in.");
            return;
        }

        signInUserAsync(guest.getEmail(), guest.getPassword(), requestCode, listener);
    }

    @Override
    public boolean isCHTSignedIn() throws RemoteException {
        return UserRole.CHT_USER == getUserRole();
    }

    @Override
    public boolean isCHTUserExist() throws RemoteException {
        // Reports only whether the CHT user store has a user; isCHTSignedIn is the check against
        // the signed-in role.
        return mCHTUserManager.isCHTUserExist();
    }

    /**
     * Missing credentials or a missing access token give UNKNOWN; otherwise the role is read from
     * the access token and converted by UserRole.fromString.
     */
    private UserRole getUserRole() {
        XrCredentials credentials = mCredentialsManager.getStoredCredentials();
        if (credentials == null || credentials.getAccessToken() == null) {
            Log.w(TAG, "access_token is empty. No one is logged in.");
            return UserRole.UNKNOWN;
        }
        return UserRole.fromString(credentials.getRole(credentials.getAccessToken()));
    }

}
