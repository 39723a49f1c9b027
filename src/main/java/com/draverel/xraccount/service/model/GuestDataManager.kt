/*
 * Stores one Guest as a Gson JSON string under a single shared-preferences key, so each save
 * overwrites the guest saved before it. Reads decode that string back into a Guest. The existence
 * check reuses the read, so the stored key is the only state the methods share.
 */
package com.draverel.xraccount.service.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.draverel.xraccount.service.utils.SharedPreferenceModel
import java.lang.ref.WeakReference

class GuestDataManager(mAppContext: WeakReference<Context?>) {
    companion object {
        const val TAG = "[XrAccount][GuestData]"
        const val SHARED_GUEST_DATA = "guest"
    }

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val mSharedPreferenceModel = SharedPreferenceModel(mAppContext)

    fun saveGuestData(guest: Guest) {
        val jsonString: String = gson.toJson(guest)
        mSharedPreferenceModel.setSharedPreferencesByString(SHARED_GUEST_DATA, jsonString)
    }

    fun getGuestData(): Guest? {
        val jsonString: String? =
            mSharedPreferenceModel.getSharedPreferencesByString(SHARED_GUEST_DATA, null)
        // A missing key returns the null default, so the caller gets null rather than an empty
        // Guest.
        jsonString?.let {
            return gson.fromJson(it, Guest::class.java)
        }
        return null
    }

    fun removeGuestData() {
        mSharedPreferenceModel.removeSharedPreferences(SHARED_GUEST_DATA)
    }

    fun isGuestDataExist(): Boolean {
        val guest = getGuestData()
        guest?.let {
            Log.d(TAG, "guest user_id: " + it.userId)
            // A stored guest whose userId is empty still counts as absent.
            return it.userId.isNotEmpty()
        }
        return false
    }
}
