/*
 * Declares what an authentication backend must provide: scope, build environment and region
 * queries, a setup call, and account, profile and device-code operations. Each operation returns
 * nothing and takes a nullable ResultReceiver, so any result has to come back through that
 * receiver.
 */
package com.draverel.xraccount.service.model

import android.content.Context
import android.os.ResultReceiver
import com.draverel.xraccount.service.storage.SecureCredentialsManager
import com.draverel.xraccount.service.utils.Environment

interface IAuthCore {

    fun createCredentialsManager(context: Context): SecureCredentialsManager

    fun getScope(): String

    fun getBuildEnv(): Environment.BuildEnv

    fun getRegion(): Environment.Region

    fun init(domain: String, clientId: String, audDomain: String)

    fun signUp(callback: ResultReceiver?)

    fun signIn(callback: ResultReceiver?)

    fun resendVerifyEmail(callback: ResultReceiver?, accessToken: String?, email: String?)

    fun signInByPassword(resultReceiver: ResultReceiver?, email: String?, password: String?)

    fun signOut(callback: ResultReceiver?)

    fun getProfile(callback: ResultReceiver?, accessToken: String?)

    fun updateUserMetadata(
        callback: ResultReceiver?,
        accessToken: String?,
        metaData: Map<String, Any>?
    )

    fun verifyAccount(callback: ResultReceiver?, email: String?, captchaVerifyParam: String?)

    fun changePassword(callback: ResultReceiver?, email: String?)

    fun checkDeviceCode(callback: ResultReceiver?, deviceCode: String?)

    /**
     * Unlike the other device-code calls, this one takes no code or token, only the receiver.
     */
    fun generateDeviceCode(resultReceiver: ResultReceiver?)

    /**
     * Activation pairs a device code with an access token, while checkDeviceCode takes only the
     * code.
     */
    fun activateDeviceCode(callback: ResultReceiver?, accessToken: String?, deviceCode: String?)


}
