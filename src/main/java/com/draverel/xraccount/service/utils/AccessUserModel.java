/*
 * Produces a stable hashed identifier for a user name: the first call salts the name with a
 * SHA-256 hash of a random number, hashes the result again and saves it in shared preferences.
 * Later calls return the saved value, so the identifier changes only if that entry is removed.
 */
package com.draverel.xraccount.service.utils;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

public class AccessUserModel {
    private String TAG = "[Account][AccessUserModel]";
    private EncryptUtil util;
    public String getEncryptUser(String user, WeakReference<Context> context){
        // A null user returns null without touching storage.
        if (user == null){
            Log.i(TAG, "getEncryptUser: user is null");
            return null;
        }
        // The preference key is the user name plus "encrypt", e.g. "alice" becomes "aliceencrypt".
        String prefKey = user + "encrypt";
        SharedPreferenceModel sharedPreferenceModel = new SharedPreferenceModel(context);
        String userEncrypted = sharedPreferenceModel.getSharedPreferencesByString(prefKey,null);
        if (userEncrypted == null){
            Log.i(TAG, "getEncryptUser: userEncrypt");
            double key = new SecureRandom().nextDouble() * Integer.MAX_VALUE;
            util = new EncryptUtil();
            String keyEncrypted = util.shaEncrypt(String.valueOf(key));
            String hashedUser = util.shaEncrypt(user+keyEncrypted);
            sharedPreferenceModel.getSharedPreferencesEdit().putString(prefKey,hashedUser).apply();
            return hashedUser;
        } else {
            Log.i(TAG, "getEncryptUser: userEncrypted");
            return userEncrypted;
        }

    }
}
