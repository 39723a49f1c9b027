/*
 * Stores one CHT user record as JSON in shared preferences under the cht_user key, and reports
 * whether a saved user with a non-empty ID exists.
 */
package com.draverel.xraccount.service.cht

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.draverel.xraccount.service.utils.SharedPreferenceModel

import java.lang.ref.WeakReference

class CHTUserManager(context: WeakReference<Context>) {
    companion object {
        const val TAG = "[XrAccount][CHTUser]"

        // SP name
        const val SHARED_CHT_USER = "cht_user"
    }

    private val gson: Gson = GsonBuilder()
        .serializeNulls()
        .create()
    private val sharedPreferenceModel: SharedPreferenceModel

    init {
        sharedPreferenceModel = SharedPreferenceModel(context)
    }

    /**
     * CHT User Connect Setting
     */
    fun saveCHTUser(chtUser: CHTUser) {
        // Only userId and email are copied, so the password is never written to preferences.
        val storedUser = CHTUser().apply {
            userId = chtUser.userId
            email = chtUser.email
        }
        val chtUserJson = gson.toJson(storedUser) ?: return
        sharedPreferenceModel.setSharedPreferencesByString(SHARED_CHT_USER, chtUserJson)
    }
    private fun getCHTUser(): CHTUser? {
        // Returns null when nothing is saved under the key.
        return sharedPreferenceModel.getSharedPreferencesByString(SHARED_CHT_USER, null)
            ?.let { gson.fromJson(it, CHTUser::class.java) }
    }
    fun removeCHTUser() {
        sharedPreferenceModel.removeSharedPreferences(SHARED_CHT_USER)
    }
    fun isCHTUserExist(): Boolean {
        val chtUser = getCHTUser()
        // A saved record with an empty userId counts as no user.
        if (chtUser == null || chtUser.userId.count() <= 0) {
            return false
        }
        return true
    }

}
