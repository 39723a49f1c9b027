/*
 * Stores a single Credentials object as Gson JSON under one key in a private SharedPreferences
 * file, and keeps the last loaded copy in memory. loadCredentials parses the stored blob,
 * saveCredentials writes one, and clearCredentials drops both the cached and the stored copy.
 */
package com.draverel.sketchfabauth.credentials

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder

class CredentialsAgent(private val context: Context) {
    /**
     * serializeNulls writes null tokens as explicit JSON nulls instead of leaving those keys out.
     */
    private val gson = GsonBuilder().serializeNulls().create()
    private var credentials: Credentials? = null

    fun loadCredentials(): Credentials? {
        Log.i(TAG, "loadCredentials")
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(CREDENTIALS_KEY, null)?.let { jsonBlob ->
                if (jsonBlob.isNotBlank()) {
                    Log.i(TAG, "got credentials from shared-preferences")
                    credentials = gson.fromJson(jsonBlob, Credentials::class.java)
                }
            }
        // If the key is missing or blank, this returns whatever was cached before. That is null
        // until a load succeeds, and null again after clearCredentials.
        return credentials

    }

    fun saveCredentials(credentials: Credentials): Boolean {
        Log.i(TAG, "saveCredentials")
        val editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
        editor.putString(CREDENTIALS_KEY, gson.toJson(credentials))
        // commit writes synchronously and returns whether the write succeeded. The cached copy is
        // not updated here, so it changes only on the next load.
        return editor.commit().also {
            Log.i(TAG, "saveCredentials done")
        }
    }

    fun clearCredentials(): Boolean {
        Log.i(TAG, "clearCredentials")
        credentials = null
        val editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
        editor.putString(CREDENTIALS_KEY, null)
        editor.remove(CREDENTIALS_KEY)
        return editor.commit().also {
            Log.i(TAG, "clearCredentials done")
        }
    }

    companion object {
        private const val TAG = "[DRAVEREL] CredentialsAgent"
        private const val PREFERENCES_NAME = "sketchfab_auth"
        private const val CREDENTIALS_KEY = "CREDENTIALS"
    }
}
