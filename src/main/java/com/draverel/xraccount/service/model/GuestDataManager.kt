/*
 * Stores one Guest as a Gson JSON string under a single shared-preferences key, so each save
 * overwrites the guest saved before it. The password is stored as Base64 text of CryptoUtil's
 * encryption under its own key, and reads decrypt it back into the Guest. The existence check
 * reuses the read, so the stored key is the only state the methods share.
 */
package com.draverel.xraccount.service.model

import android.content.Context
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.draverel.xraccount.service.storage.CryptoUtil
import com.draverel.xraccount.service.utils.SharedPreferenceModel
import java.lang.ref.WeakReference

class GuestDataManager(context: WeakReference<Context?>) {
    companion object {
        const val TAG = "[XrAccount][GuestData]"
        const val SHARED_GUEST_DATA = "guest"
        const val GUEST_KEY_ALIAS = "com.draverel.guest.key"
    }

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val mSharedPreferenceModel = SharedPreferenceModel(context)
    private val crypto = CryptoUtil(mSharedPreferenceModel, GUEST_KEY_ALIAS)

    fun saveGuestData(guest: Guest) {
        val json = gson.toJsonTree(guest).asJsonObject
        json.addProperty("password", Base64.encodeToString(crypto.encrypt(guest.password.toByteArray()), Base64.DEFAULT))
        val jsonString: String = gson.toJson(json)
        mSharedPreferenceModel.setSharedPreferencesByString(SHARED_GUEST_DATA, jsonString)
    }

    fun getGuestData(): Guest? {
        val jsonString: String? =
            mSharedPreferenceModel.getSharedPreferencesByString(SHARED_GUEST_DATA, null)
        // A missing key returns the null default, so the caller gets null rather than an empty
        // Guest.
        // A password that does not decrypt was stored in plain text before, and is read as it is.
        jsonString?.let {
            return gson.fromJson(it, Guest::class.java).apply {
                password = try {
                    String(crypto.decrypt(Base64.decode(password, Base64.DEFAULT)))
                } catch (e: RuntimeException) {
                    password
                }
            }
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
