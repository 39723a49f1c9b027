/*
 * Implements the account binder service by passing network work to an IAuthCore and keeping the
 * results in a SecureCredentialsManager and a ProfileManager. Each asynchronous call wraps its
 * listener in an AccountDispatcher and hands the core an AuthCoreResultReceiver bound to mHandler.
 * On success it usually stores credentials and then syncs the profile, so the listener hears the
 * final outcome only after the profile is refreshed. Device-code sign-in keeps state across calls:
 * the current code, polling interval, expiry stamp, the pending polling Runnable and an optional
 * deferred device update. A device code must be generated before token polling will start, and
 * most entry points check the caller's permission first.
 */
package com.draverel.xraccount.service

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.draverel.xraccount.AccountError
import com.draverel.xraccount.Attribute
import com.draverel.xraccount.Device
import com.draverel.xraccount.DeviceCode
import com.draverel.xraccount.IXrAccount
import com.draverel.xraccount.IXrAccountListener
import com.draverel.xraccount.service.model.DeviceAction
import com.draverel.xraccount.service.model.IAuthCore
import com.draverel.xraccount.service.model.ProfileManager
import com.draverel.xraccount.service.storage.CredentialsCallback
import com.draverel.xraccount.service.storage.SecureCredentialsManager
import com.draverel.xraccount.service.storage.XrCredentials
import com.draverel.xraccount.service.utils.AccountDispatcher
import com.draverel.xraccount.service.utils.AuthCoreResultReceiver
import com.draverel.xraccount.service.utils.Environment
import com.draverel.xraccount.service.utils.SystemProperty
import java.lang.ref.WeakReference
import java.util.Calendar

// XrAccount core
class AuthManager(
    context: Context,
    private val mAuthCore: IAuthCore
) : IXrAccount.Stub() {
    /**
     * The application context, so the service does not keep a shorter-lived caller context.
     */
    private val mAppContext: Context
    private val mCredentialsManager: SecureCredentialsManager
    private val mGson: Gson

    /**
     * Exposed as a plain field so Java callers can read it directly; it holds the cached profile
     * that getters read after isSignedIn passes.
     */
    @JvmField
    var mProfileManager: ProfileManager
    /**
     * Handler given to every result receiver and used to post polling runnables; it is created in
     * init with the constructing thread's looper, or the main looper when that thread has none.
     */
    val mHandler: Handler
    /**
     * The device-code polling Runnable currently scheduled; it is kept so a new poll or
     * remoteSignInEndQueryToken can remove it from mHandler before it runs again.
     */
    var mPollingCredentialsThread: Runnable? = null
    /**
     * Device code from the last successful generateDeviceCode; remoteSignInQueryTokenAsync refuses
     * any other code, and getDeviceCode hands this one to callers.
     */
    var mDeviceCode: String? = null
    /**
     * Device update captured during the OOBE flow and replayed by remoteSignInQueryTokenAsync and
     * remoteSignInEndQueryToken with request code 0 and no listener; nothing in this class sets it
     * back to null after init.
     */
    var mDeviceAction: DeviceAction? = null
    /**
     * Seconds between polls; it starts at DEFAULT_DEVICE_AUTH_POLLING_INTERVAL and is overwritten
     * by the interval of each generated device code.
     */
    var mPollingInterval = 0
    /**
     * Wall-clock time in epoch milliseconds at which the current device code expires.
     */
    var mDeviceAuthTimeoutStamp: Long = 0

    /**
     * UID of this application; callers running under it skip the permission check.
     */
    private val mAppUid: Int
    /**
     * Same-UID callers pass at once, and everyone else needs PERMISSION_SERVICE_ACCESS.
     * checkCallingPermission only grants during an incoming binder call, so the UID shortcut is
     * what lets in-process calls through, since Binder.getCallingUid returns the own UID outside
     * IPC.
     */
    private fun enforcePermission() {
        val callingUid = Binder.getCallingUid()
        if (callingUid == mAppUid) {
            return
        }
        var res = mAppContext.checkCallingPermission(PERMISSION_SERVICE_ACCESS)
        if (res != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Access XrAccount Service - Denied")
        }
    }

    /**
     * Returns true when it started a sign-in with the values from the two system properties, so
     * callers know a result will arrive through the listener; false means nothing was started.
     */
    private fun tryBackDoorSignIn(requestCode: Int, listener: IXrAccountListener): Boolean {
        //back door for internal setup of debuggable builds, driven by the system properties:
        //  persist.debug.xruser
        //  persist.debug.xrpassword
        val xruser = SystemProperty.getProp("persist.debug.xruser")
        val xrpassword = SystemProperty.getProp("persist.debug.xrpassword")
        // Requires a debuggable app and both property values at least two characters long; an
        // empty or one-character value leaves this path off.
        if (mAppContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 && xruser.length > 1 && xrpassword.length > 1) {
            //Show warning DO NOT ENABLE the path in any release build
            Log.w(TAG, "!!!WARNING!!!, It's for debug only, must remove code before release")
            Log.w(TAG, "Sign-in pre-configured user")
            signInUserAsync(xruser, xrpassword, requestCode, listener)
            return true
        }
        return false
    }

    /**
     * Reads stored credentials on every call; all three checks must pass and a cached profile must
     * exist, so a valid token without a profile still counts as signed out.
     */
    override fun isSignedIn(): Boolean {
        enforcePermission()
        val credentials = mCredentialsManager.storedCredentials
        //If there's no credentials in the CredentialsManager you are signed out
        if (credentials == null) {
            return false
        }
        //If credentials has expired, you can consider that you are signed out
        if (credentials.isCredentialsExpired) {
            return false
        }
        //If the access token has expired, you are signed out as well
        if (credentials.isAccessTokenExpired) {
            return false
        }
        // if profile is not exist, return signed out
        return mProfileManager.exist()
    }

    /**
     * Returns the stored ID token even when the credentials have expired, since it does not
     * consult isSignedIn.
     */
    override fun getUserIdToken(): String? {
        enforcePermission()
        val credentials = mCredentialsManager.storedCredentials
        return credentials?.idToken
    }

    /**
     * The verified state comes from the cached profile's email flag; when signed out the result is
     * false and the profile is not read.
     */
    override fun isUserVerified(): Boolean {
        enforcePermission()
        if (!isSignedIn()) {
            return false
        }
        val profile = mProfileManager.get()
        return profile.isEmailVerified
    }

    /**
     * The permission check happens through isSignedIn.
     */
    override fun getUserId(): String? {
        if (!isSignedIn()) {
            return null
        }
        val profile = mProfileManager.get()
        return profile.id
    }

    override fun getEnv(): String {
        return Environment.getEnv(mAppContext)!!
    }

    override fun getXRUserName(): String {
        enforcePermission()
        return mProfileManager.xrUserName
    }

    /**
     * Maps a few names to profile fields and falls back to user metadata for any other name. For
     * "linked_accounts" and "devices" the value is serialised as a JSON array, and the string
     * "null" comes back when there is no metadata or no such key. Other names return the metadata
     * value's toString, or "" when it is absent; for example, "country" with metadata {country:
     * FR} gives "FR".
     */
    override fun getUserAttribute(attribute: String): String? {
        enforcePermission()
        if (!isSignedIn()) {
            return null
        }
        val profile = mProfileManager.get()
        if (attribute == "preferred_username") {
            return profile.username
        }
        if (attribute == "linked_accounts") {
            return if (profile.userMetadata != null) {
                mGson.toJson(profile.userMetadata?.get("linked_accounts"), ArrayList::class.java)
            } else mGson.toJson(null as Any?)
        }
        if (attribute == "nickname") {
            return profile.nickname
        }
        if (attribute == "email") {
            return profile.email
        }
        if (attribute == "devices") {
            return if (profile.userMetadata != null) {
                mGson.toJson(profile.userMetadata?.get("devices"), ArrayList::class.java)
            } else mGson.toJson(null as Any?)
        }
        val value = if (profile.userMetadata != null) profile.userMetadata?.get(attribute) else null
        return value?.toString() ?: ""
    }

    override fun getDeviceCode(): String? {
        enforcePermission()
        return mDeviceCode
    }

    /**
     * JSON array string of the devices held in profile metadata, or null when signed out.
     */
    override fun getDeviceList(): String? {
        return getUserAttribute("devices")
    }

    /*
    Check if a debug user is configured (debuggable builds only) or we have saved last credentials
     */
    override fun isLastUserExist(): Boolean {
        val xruser = SystemProperty.getProp("persist.debug.xruser")
        val xrpassword = SystemProperty.getProp("persist.debug.xrpassword")
        // Stored credentials count even when expired, so this can be true while isSignedIn is
        // false.
        return mAppContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 && xruser.length > 1 && xrpassword.length > 1 || mCredentialsManager.storedCredentials != null
    }

    /**
     * Returns true only when a result will later reach the listener; false means nothing was
     * started, either because the user is already signed in or because nothing can be restored.
     */
    override fun restoreLastUserAsync(requestCode: Int, listener: IXrAccountListener): Boolean {
        Log.i(TAG, "restoreLastUserAsync")

        // You're already signed-in
        if (isSignedIn()) {
            Log.i(TAG, "restoreLastUserAsync isSignedIn")
            return false
        }

        //back door for debug
        if (tryBackDoorSignIn(requestCode, listener)) {
            Log.i(TAG, "restoreLastUserAsync tryBackDoorSignIn")
            return true
        }

        //We have last credentials so let's sync the profile
        if (isLastUserExist()) {
            Log.i(TAG, "restoreLastUserAsync isLastUserExist")
            val dispatcher = AccountDispatcher(requestCode, listener)
            mProfileManager.sync(dispatcher)
            return true
        }
        return false
    }

    override fun getAccessToken(): String? {
        enforcePermission()
        val credentials = mCredentialsManager.storedCredentials
        return credentials?.getAccessToken()
    }

    /**
     * Fails at once with USER_NOT_FOUND when nothing is stored; otherwise the credentials manager
     * delivers its result to the dispatcher through CredentialsCallback.
     */
    override fun getAccessTokenAsync(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "getAccessTokenAsync")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        if (!isLastUserExist()) {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND)
            return
        }
        mCredentialsManager.getCredentials(CredentialsCallback(dispatcher))
    }

    /**
     * On success the returned XrCredentials are stored and then the profile is synced, so the
     * listener is told only after both steps; a failure without a specific error is reported as
     * CREDENTIALS_INVALID.
     */
    override fun signInUserAsync(
        username: String,
        password: String,
        requestCode: Int,
        listener: IXrAccountListener
    ) {
        Log.d(TAG, "signInUserAsync")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        mAuthCore.signInByPassword(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                val data = resultReceiver.getResult(XrCredentials::class.java)
                if (data != null) {
                    saveCredentials(data, dispatcher)
                }
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.CREDENTIALS_INVALID)
                }
            }
        }, username, password)
    }

    /**
     * Same result handling as signInUserAsync, but the core runs its own sign-in and no username
     * or password is passed.
     */
    override fun signInUser(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "signInUser")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        mAuthCore.signIn(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                val data = resultReceiver.getResult(XrCredentials::class.java)
                if (data != null) {
                    saveCredentials(data, dispatcher)
                }
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.CREDENTIALS_INVALID)
                }
            }
        })
    }

    override fun signInFacebook(requestCode: Int, listener: IXrAccountListener?) {
        TODO("Not yet implemented")
    }

    override fun signUpUserAsync(
        password: String,
        userAttribute: Map<*, *>?,
        requestCode: Int,
        listener: IXrAccountListener
    ): String? {
        // Unsupported operations report FUNCTION_NOT_SUPPORT through the listener right away and
        // do no other work.
        AccountDispatcher(requestCode, listener)
            .dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT)
        return null
    }

    /**
     * A successful sign-up leaves the user signed in: the returned credentials are stored and the
     * profile synced; an unspecified failure maps to SIGN_UP_FAIL.
     */
    override fun signUpUser(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "signUpUser")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        mAuthCore.signUp(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                val data = resultReceiver.getResult(XrCredentials::class.java)
                if (data != null) {
                    saveCredentials(data, dispatcher)
                }
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.SIGN_UP_FAIL)
                }
            }
        })
    }

    override fun signOut() {
        throw RuntimeException(AccountError.FUNCTION_NOT_SUPPORT.msg)
    }

    /**
     * Local credentials and profile are cleared only after the core reports success; on failure
     * they stay, and an unspecified error maps to REQUEST_FAIL.
     */
    override fun signOutAsync(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "signOutAsync")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        mAuthCore.signOut(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                // Success is told once the credentials are gone, so the caller finds itself signed out.
                signOutClearData { dispatcher.dispatchSuccessEvent() }
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.REQUEST_FAIL)
                }
            }
        })
    }

    override fun deleteUserAsync(username: String, requestCode: Int, listener: IXrAccountListener) {
        AccountDispatcher(requestCode, listener)
            .dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT)
    }

    /**
     * Clears any current user, then requests a device code. The full device-code JSON goes to the
     * verify-URI listener, and polling starts at once, with its outcome going to the auth-state
     * listener under authStateRequestCode.
     */
    override fun apiDeviceCodeSignIn(
        verifyUriRequestCode: Int,
        verifyUriListener: IXrAccountListener,
        authStateRequestCode: Int,
        authStateListener: IXrAccountListener
    ) {
        Log.i(TAG, "apiDeviceCodeSignIn")
        enforcePermission()
        signOutClearData()
        val dispatcher = AccountDispatcher(verifyUriRequestCode, verifyUriListener)
        generateDeviceCode(dispatcher, true, authStateRequestCode, authStateListener)
    }

    /**
     * Clears the current user and requests a device code whose whole JSON reply goes to the
     * listener. No polling starts, so the caller must then call remoteSignInQueryTokenAsync with
     * that device code.
     */
    override fun apiStartDeviceAuth(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "apiStartDeviceAuth")
        enforcePermission()
        signOutClearData()
        val dispatcher = AccountDispatcher(requestCode, listener)
        generateDeviceCode(dispatcher, true, 0, null)
    }

    override fun remoteSignInAsync(username: String, requestCode: Int, listener: IXrAccountListener) {
        AccountDispatcher(requestCode, listener)
            .dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT)
    }

    override fun changePasswordAsync(
        password: String,
        newPassword: String,
        requestCode: Int,
        listener: IXrAccountListener
    ) {
        AccountDispatcher(requestCode, listener)
            .dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT)
    }

    /**
     * The address sent is the email in the cached profile; the result is only reported, and an
     * unspecified failure maps to NETWORK.
     */
    override fun changePasswordWebAsync(email: String, requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "changePasswordWebAsync")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        mAuthCore.changePassword(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                dispatcher.dispatchSuccessEvent()
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.NETWORK)
                }
            }
        }, mProfileManager.get().email)
    }

    override fun verifyAccount(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "verifyAccount")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        // Email and user id must both be in the cached profile before any request; if either is
        // missing the call fails with USER_NOT_FOUND.
        val email = mProfileManager.get()?.email ?: return dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND)
        val userId = mProfileManager.get()?.id ?: return dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND)
        mAuthCore.verifyAccount(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                Log.i(TAG, "user verified")
                dispatcher.dispatchSuccessEvent()
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.EMAIL_VERIFY_FAILED)
                }
            }
        }, email, userId)
    }

    /**
     * Resends the verification mail using the stored access token and the profile's user id; an
     * unspecified failure maps to EMAIL_VERIFY_FAILED.
     */
    override fun resendVerifyEmailAsync(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "resendVerifyEmailAsync")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        if (!isSignedIn()) {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND)
            return
        }
        val userId = mProfileManager.get().id ?: return
        mAuthCore.resendVerifyEmail(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                dispatcher.dispatchSuccessEvent()
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.EMAIL_VERIFY_FAILED)
                }
            }
        }, getAccessToken(), userId)
    }

    /**
     * Syncs the profile whenever credentials are stored or a debug user is configured, even if the
     * access token has expired; the sync reports to the listener.
     */
    override fun refreshProfileAsync(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "refreshProfileAsync")
        val dispatcher = AccountDispatcher(requestCode, listener)
        if (!isLastUserExist()) {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND)
            return
        }
        mProfileManager.sync(dispatcher)
    }

    override fun updateUserAttributesAsync(
        userAttribute: String,
        userAttributeValue: String,
        requestCode: Int,
        listener: IXrAccountListener
    ) {
        Log.i(TAG, "updateUserAttributesAsync")
        enforcePermission()
        updateUserAttributesAsyncInternal(userAttribute, userAttributeValue, requestCode, listener)
    }

    /**
     * Rebuilds the user's whole device list and writes it back as the "devices" metadata
     * attribute. During the OOBE flow the request is also saved in mDeviceAction for replay after
     * device-code sign-in; it is saved before the sign-in check, so it is kept even when that
     * check fails.
     */
    override fun updateDeviceAsync(
        updateAction: String,
        localName: String,
        devicePin: String,
        requestCode: Int,
        listener: IXrAccountListener?
    ) {
        Log.i(TAG, "updateDeviceAsync")
        enforcePermission()
        if (Environment.isOobeFlow(mAppContext) && updateAction in arrayOf(
                Attribute.ACTION_ATTRIBUTE_INSERT, Attribute.ACTION_ATTRIBUTE_REMOVE,
                Attribute.ACTION_ATTRIBUTE_HIDE, Attribute.ACTION_ATTRIBUTE_SHOW
            )) {
            Log.d(TAG, " ========== is in the OOBE flow===========")
            mDeviceAction = DeviceAction()
            mDeviceAction!!.updateAction = updateAction
            mDeviceAction!!.localName = localName
            mDeviceAction!!.devicePin = devicePin
        }
        if (!isSignedIn()) {
            AccountDispatcher(requestCode, listener)
                .dispatchFailureEvent(AccountError.USER_NOT_FOUND)
            return
        }
        // Starts empty, so a profile without a devices key gives an empty list for every action.
        var userDevices: MutableList<Device> = ArrayList()
        var deviceList: MutableList<Device> = ArrayList()
        if (mProfileManager.get().userMetadata?.containsKey("devices") == true) {
            userDevices = mGson.fromJson(
                getDeviceList(),
                object : TypeToken<MutableList<Device>>() {}.type
            )
        }
        // Get a new user device list with removing target device
        // delete self. Remove old data. Add later.
        for (device in userDevices) {
            // Every entry with the same localName is dropped, so duplicates collapse: for [A, B,
            // B] and localName B, deviceList becomes [A].
            if (device.localName != localName) {
                deviceList.add(device)
            }
        }
        // Actions are matched by these literal strings; any other value throws
        // UnsupportedOperationException back to the caller.
        when (updateAction) {
            "insert" -> {
                if (deviceList.isEmpty()) {
                    deviceList = ArrayList()
                }
                // Insert re-adds the device at the end, stamped with the current epoch seconds as
                // a string; for example, [A, B] with localName A becomes [B, A'].
                val device = Device()
                device.localName = localName
                device.devicePin = devicePin
                device.updateDate = (System.currentTimeMillis() / 1000).toString()
                deviceList.add(device)
                val json = mGson.toJson(deviceList)
                // The list reaches the update as a parsed JsonArray rather than as Device objects.
                val element = JsonParser.parseString(json)
                updateUserAttributesAsyncInternal(
                    "devices",
                    element.asJsonArray,
                    requestCode,
                    listener
                )
            }

            "remove" -> {
                if (deviceList.isEmpty()) {
                    deviceList = ArrayList()
                }
                // Remove sends the list without the named device, so an unknown name resends the
                // list unchanged.
                val json = mGson.toJson(deviceList)
                val element = JsonParser.parseString(json)
                updateUserAttributesAsyncInternal(
                    "devices",
                    element.asJsonArray,
                    requestCode,
                    listener
                )
            }

            "hide" -> {
                // Hide and show work on the full original list and keep its order, setting isHide
                // to "1" or "0" on each matching entry.
                for (device in userDevices) {
                    if (device.localName == localName) {
                        device.isHide = "1"
                    }
                }
                deviceList = userDevices
                val json = mGson.toJson(deviceList)
                val element = JsonParser.parseString(json)
                updateUserAttributesAsyncInternal(
                    "devices",
                    element.asJsonArray,
                    requestCode,
                    listener
                )
            }

            "show" -> {
                for (device in userDevices) {
                    if (device.localName == localName) {
                        device.isHide = "0"
                    }
                }
                deviceList = userDevices
                val json = mGson.toJson(deviceList)
                val element = JsonParser.parseString(json)
                updateUserAttributesAsyncInternal(
                    "devices",
                    element.asJsonArray,
                    requestCode,
                    listener
                )
            }

            else -> {
                throw UnsupportedOperationException("$updateAction is not supported")
            }
        }
    }

    /**
     * Builds the update body by attribute name: "preferred_username" is sent as root key
     * "username", "nickname" and "email" as root keys, and "country", "birthdate" and "devices"
     * under "user_metadata". Any other name fails with UPDATE_PROFILE_FAIL before a request is
     * made. For example, ("country", "FR") gives {"user_metadata": {"country": "FR"}}.
     */
    private fun updateUserAttributesAsyncInternal(
        userAttribute: String,
        userAttributeValue: Any?,
        requestCode: Int,
        listener: IXrAccountListener?
    ) {
        Log.i(TAG, "updateUserAttributesAsyncInternal")
        val dispatcher = AccountDispatcher(requestCode, listener)
        if (!isSignedIn()) {
            dispatcher.dispatchFailureEvent(AccountError.USER_NOT_FOUND)
            return
        }

        val rootObject: MutableMap<String, Any?> = HashMap()
        val userMetadataObject: MutableMap<String, Any?> = HashMap()
        when (userAttribute) {
            "preferred_username" -> {
                rootObject["username"] = userAttributeValue
            }

            "nickname", "email" -> {
                rootObject[userAttribute] = userAttributeValue
            }

            "country", "birthdate", "devices" -> {
                userMetadataObject[userAttribute] = userAttributeValue
                rootObject["user_metadata"] = userMetadataObject
            }

            else -> {
                dispatcher.dispatchFailureEvent(AccountError.UPDATE_PROFILE_FAIL)
                return
            }
        }
        // A successful update is followed by a profile sync, so the cache reflects the change and
        // the listener hears the sync result; an unspecified failure maps to CREDENTIALS_INVALID.
        val resultReceiver = AuthCoreResultReceiver(mHandler) { receiver: AuthCoreResultReceiver, _: Bundle? ->
            if (receiver.isSuccessful) {
                mProfileManager.sync(dispatcher)
            } else {
                val error = receiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.CREDENTIALS_INVALID)
                }
            }
        }
        val credentials = mCredentialsManager.storedCredentials
        mAuthCore.updateUserMetadata(resultReceiver, credentials?.getAccessToken(), rootObject as Map<String, Any>)
    }

    override fun validateID(requestCode: Int, realName: String?, idCardNo: String?, listener: IXrAccountListener?) {
        AccountDispatcher(requestCode, listener)
            .dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT)
    }

    override fun isIDValidated(requestCode: Int, listener: IXrAccountListener?) {
        AccountDispatcher(requestCode, listener)
            .dispatchFailureEvent(AccountError.FUNCTION_NOT_SUPPORT)
    }

    override fun isCHTSignedIn(): Boolean {
        return false
    }

    override fun isCHTUserExist(): Boolean {
        return false
    }

    override fun isGuestExist(): Boolean {
        return false
    }

    override fun isGuestSignedIn(): Boolean {
        return false
    }

    override fun getPhotonServer(): String {
        TODO("Not yet implemented")
    }

    override fun getPhotonPort(): Int {
        TODO("Not yet implemented")
    }

    override fun getPhotonRegion(): String {
        TODO("Not yet implemented")
    }

    override fun getAppId(): String {
        TODO("Not yet implemented")
    }

    /**
     * Calls the listener directly rather than through an AccountDispatcher; a null listener gets
     * no callback.
     */
    @Throws(RemoteException::class)
    override fun createGuestAccount(requestCode: Int, extra: String?, listener: IXrAccountListener?) {
        listener?.onFailure(
            requestCode, AccountError.FUNCTION_NOT_SUPPORT.code,
            AccountError.FUNCTION_NOT_SUPPORT.msg
        )
    }

    @Throws(RemoteException::class)
    override fun signInGuest(requestCode: Int, listener: IXrAccountListener?) {
        listener?.onFailure(
            requestCode, AccountError.FUNCTION_NOT_SUPPORT.code,
            AccountError.FUNCTION_NOT_SUPPORT.msg
        )
    }

    override fun getUserUUId(): String {
        return ""
    }

    override fun getXRUserId(): String {
        return ""
    }

    override fun getXRUserUUId(): String {
        return ""
    }

    /**
     * Expects domain as "domain;audDomain" or "domain;audDomain;env". For example, "d;a;dev" saves
     * domain d, audience a and env dev, while "d;a" keeps env "prod". The values are saved in
     * AuthEnv, the current user is cleared and the core is re-initialised from AuthEnv. A null
     * domain, or one without ";", returns false and changes nothing.
     */
    override fun remoteSignInSetupEnvironment(domain: String?, clientId: String?): Boolean {
        Log.i(TAG, "remoteSignInSetupEnvironment")
        var domain = domain
        var buildEnv = "prod"
        enforcePermission()
        if (domain != null && domain.contains(";")) {
            val params =
                domain.split(";".toRegex()).toTypedArray()
            if (params.size < 2) {
                Log.w(TAG, "Not enough setting params: $domain")
                return false
            }
            domain = params[0]
            val audDomain = params[1]
            if (params.size >= 3) {
                buildEnv = params[2]
            }
            AuthEnv.save(
                mAppContext,
                AuthEnv.REGION,
                Environment.BuildEnv.lookup(buildEnv),
                domain,
                clientId,
                audDomain
            )

            //reset the jobs
            Log.i(TAG, "Remote setup env to: $buildEnv")
            signOutClearData()
            init(AuthEnv.DOMAIN, AuthEnv.CLIENT_ID, AuthEnv.AUD_DOMAIN)
            return true
        } else {
            Log.w(TAG, "domain is null")
            return false
        }
    }

    override fun remoteSignInPrepare(): String {
        throw RuntimeException(AccountError.FUNCTION_NOT_SUPPORT.msg)
    }

    /**
     * Clears the current user and requests a device code. Only the user code is returned, as a
     * next-step event on requestCode + 1, so request 10 is answered on 11; polling waits for
     * remoteSignInQueryTokenAsync.
     */
    override fun remoteSignInPrepareAsync(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "remoteSignInPrepareAsync")
        enforcePermission()
        signOutClearData()
        val dispatcher = AccountDispatcher(requestCode, listener)
        generateDeviceCode(dispatcher, false, requestCode + 1, null)
    }

    /**
     * Activates a user code on behalf of the signed-in user by sending the stored access token;
     * only success or failure is reported.
     */
    override fun remoteSignInActivateCodeAsync(
        code: String,
        requestCode: Int,
        listener: IXrAccountListener
    ) {
        Log.i(TAG, "remoteSignInActivateCodeAsync")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        mAuthCore.activateDeviceCode(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                dispatcher.dispatchSuccessEvent()
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.NETWORK)
                }
            }
        }, getAccessToken(), code)
    }

    /**
     * A single check of the device code, with no polling and no stored credentials; an unspecified
     * failure is reported as AUTHORIZATION_PENDING.
     */
    override fun getCurrentDeviceAuthState(code: String, requestCode: Int, listener: IXrAccountListener?) {
        val dispatcher = AccountDispatcher(requestCode, listener)
        mAuthCore.checkDeviceCode(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                dispatcher.dispatchSuccessEvent()
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.AUTHORIZATION_PENDING)
                }
            }
        }, code)
    }

    /**
     * Only the device code this instance generated last is accepted; any other code, or none,
     * fails with GEN_DEVICE_CODE. Polling uses the interval from that generation.
     */
    override fun remoteSignInQueryTokenAsync(
        deviceCode: String,
        requestCode: Int,
        listener: IXrAccountListener
    ) {
        Log.i(TAG, "remoteSignInQueryTokenAsync")
        enforcePermission()
        if (mDeviceCode == null || mDeviceCode != deviceCode) {
            AccountDispatcher(requestCode, listener)
                .dispatchFailureEvent(AccountError.GEN_DEVICE_CODE)
            return
        }
        // Dispatcher that forwards a string success result and then replays any saved OOBE device
        // update with request code 0 and no listener.
        val dispatcher: AccountDispatcher =
            object : AccountDispatcher(requestCode, listener) {
                public override fun dispatchSuccessEvent(result: String) {
                    super.dispatchSuccessEvent(result)
                    // Auto update
                    if (mDeviceAction != null) {
                        val updateAction = mDeviceAction!!.updateAction
                        val localName = mDeviceAction!!.localName
                        val devicePin = mDeviceAction!!.devicePin
                        updateDeviceAsync(updateAction, localName, devicePin, 0, null)
                    }
                }
            }
        pollingDeviceAuthState(deviceCode, mPollingInterval, dispatcher)
    }

    /**
     * Removes the pending poll so no further check is scheduled, then replays any saved OOBE
     * device update.
     */
    override fun remoteSignInEndQueryToken() {
        Log.i(TAG, "remoteSignInEndQueryToken")
        enforcePermission()
        // stop query token
        if (mPollingCredentialsThread != null) {
            mHandler.removeCallbacks(mPollingCredentialsThread!!)
        }
        // Auto update
        if (mDeviceAction != null) {
            val updateAction = mDeviceAction!!.updateAction
            val localName = mDeviceAction!!.localName
            val devicePin = mDeviceAction!!.devicePin
            updateDeviceAsync(updateAction, localName, devicePin, 0, null)
        }
    }

    /**
     * Only acknowledges the call; no state changes.
     */
    override fun remoteSignInEndBrowser(requestCode: Int, listener: IXrAccountListener) {
        Log.i(TAG, "remoteSignInEndBrowser")
        enforcePermission()
        val dispatcher = AccountDispatcher(requestCode, listener)
        dispatcher.dispatchSuccessEvent()
    }

    override fun getRegion(): String {
        TODO("Not yet implemented")
    }

    override fun getGameServer(): String {
        TODO("Not yet implemented")
    }

    /**
     * Stores the credentials and, once they are stored, syncs the profile. The profile sync, not
     * the store, reports success to the dispatcher, and other outcomes go through the
     * CredentialsCallback built on the same dispatcher.
     */
    fun saveCredentials(fresh: XrCredentials?, dispatcher: AccountDispatcher) {
        mCredentialsManager.saveCredentials(fresh, object : CredentialsCallback(dispatcher) {
            override fun onSuccess(payload: XrCredentials) {
                mProfileManager.sync(dispatcher)
            }
        })
    }

    /**
     * Runs one device-code check now and reschedules it while the server reports pending or
     * slow-down; any other result ends the chain. Fresh credentials are stored and the profile
     * synced through authStateDispatcher.
     */
    private fun pollingDeviceAuthState(
        deviceCode: String,
        interval: Int,
        authStateDispatcher: AccountDispatcher
    ) {
        val checkDeviceCodeRunnable = Runnable {
            mAuthCore.checkDeviceCode(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
                if (resultReceiver.isSuccessful) {
                    val data = resultReceiver.getResult(XrCredentials::class.java)
                    if (data != null) {
                        saveCredentials(data, authStateDispatcher)
                    }
                } else {
                    val error = resultReceiver.authError
                    if (error != null) {
                        when (error) {
                            // Pending and slow-down both wait interval seconds before the next
                            // check, so an interval of 5 becomes 5000 ms; slow-down does not
                            // lengthen the delay.
                            AccountError.AUTHORIZATION_PENDING, AccountError.SLOW_DOWN -> {
                                // Not authorized yet, poll again later
                                mHandler.postDelayed(
                                    mPollingCredentialsThread!!, (interval * 1000).toLong()
                                )
                            }

                            AccountError.EXPIRED_TOKEN ->                                 // Abnormal conditions, exit
                                authStateDispatcher.dispatchFailureEvent(AccountError.EXPIRED_TOKEN)

                            AccountError.INVALID_GRANT ->
                                authStateDispatcher.dispatchFailureEvent(AccountError.INVALID_GRANT)

                            AccountError.ACCESS_DENIED ->
                                authStateDispatcher.dispatchFailureEvent(AccountError.ACCESS_DENIED)

                            else ->
                                authStateDispatcher.dispatchFailureEvent(AccountError.REQUEST_FAIL)
                        }
                    } else {
                        authStateDispatcher.dispatchFailureEvent(AccountError.REQUEST_FAIL)
                    }
                }
            }, deviceCode)
        }
        // Cancels a poll left by an earlier call before replacing it, so only one chain is pending
        // on the handler.
        mPollingCredentialsThread?.let { mHandler.removeCallbacks(it) }
        mPollingCredentialsThread = checkDeviceCodeRunnable
        mHandler.post(mPollingCredentialsThread!!)
    }

    /**
     * Stores the new device code, interval and expiry, then picks one of three replies. With
     * pollingStateListener, the raw JSON goes to dispatcher and polling starts, reporting on
     * nextStepRequestCode. Otherwise, replyWholeJson sends the raw JSON, or else only the user
     * code goes out as a next-step event on nextStepRequestCode.
     */
    private fun generateDeviceCode(
        dispatcher: AccountDispatcher,
        replyWholeJson: Boolean,
        nextStepRequestCode: Int,
        pollingStateListener: IXrAccountListener?
    ) {
        mAuthCore.generateDeviceCode(AuthCoreResultReceiver(mHandler) { resultReceiver: AuthCoreResultReceiver, _: Bundle? ->
            if (resultReceiver.isSuccessful) {
                val data = resultReceiver.getResult(DeviceCode::class.java)
                if (data == null) {
                    dispatcher.dispatchFailureEvent(AccountError.RESPOND_DATA_ERROR)
                } else {
                    mDeviceCode = data.deviceCode
                    mPollingInterval = data.interval
                    val calendar = Calendar.getInstance()
                    // Expiry is now plus expiresIn seconds; for example, 600 gives the current
                    // time plus 600,000 ms.
                    calendar.add(Calendar.SECOND, data.expiresIn)
                    mDeviceAuthTimeoutStamp = calendar.timeInMillis
                    if (pollingStateListener != null) {
                        // Auto polling here
                        dispatcher.dispatchSuccessEvent(resultReceiver.rawResult)
                        pollingDeviceAuthState(
                            data.deviceCode,
                            data.interval,
                            AccountDispatcher(nextStepRequestCode, pollingStateListener)
                        )
                    } else {
                        if (replyWholeJson) {
                            dispatcher.dispatchSuccessEvent(resultReceiver.rawResult)
                        } else {
                            dispatcher.dispatchNextStepEvent(
                                nextStepRequestCode,
                                data.userCode
                            )
                        }
                    }
                }
            } else {
                val error = resultReceiver.authError
                if (error != null) {
                    dispatcher.dispatchFailureEvent(error)
                } else {
                    dispatcher.dispatchFailureEvent(AccountError.NETWORK)
                }
            }
        })
    }

    /**
     * The done callback goes to the credentials manager, while the profile is cleared right after
     * that call returns.
     */
    private fun signOutClearData(done: Runnable? = null) {
        Log.i(TAG, "signOutClearData")
        mCredentialsManager.clearCredentials(done)
        mProfileManager.clear()
    }

    /**
     * Points the auth core at a domain, client id and audience domain; it runs at construction and
     * again after an environment change.
     */
    private fun init(domain: String, clientId: String, audDomain: String) {
        mAuthCore.init(domain, clientId, audDomain)
    }

    companion object {
        const val TAG = "[XrAccount][Auth]"
        const val PERMISSION_SERVICE_ACCESS =
            "com.draverel.xraccount.permission.SERVICE_ACCESS"

        // seconds
        private const val DEFAULT_DEVICE_AUTH_POLLING_INTERVAL = 5
    }

    /**
     * The credentials manager is created before the ProfileManager, which receives it.
     */
    init {
        mAppContext = context.applicationContext
        mAppUid = mAppContext.applicationInfo.uid
        mCredentialsManager = mAuthCore.createCredentialsManager(context)
        val weakRefContext =
            WeakReference(mAppContext)
        // ProfileManager gets only a weak reference to the application context.
        mProfileManager = ProfileManager(weakRefContext, mAuthCore, mCredentialsManager)
        mPollingCredentialsThread = null
        mDeviceCode = null
        mDeviceAction = null
        mPollingInterval = DEFAULT_DEVICE_AUTH_POLLING_INTERVAL
        //make sure build environment is set before doing init here
        AuthEnv.init(context, mAuthCore.getRegion(), mAuthCore.getBuildEnv())
        init(AuthEnv.DOMAIN, AuthEnv.CLIENT_ID, AuthEnv.AUD_DOMAIN)
        // use the current thread's looper, or the main looper if there is none
        mHandler = Handler(if (Looper.myLooper() != null) Looper.myLooper()!! else Looper.getMainLooper())
        mGson = Gson()
    }
}
