/*
 * Wraps the app-private shared-preferences file "XRAC" behind typed getters and setters and the
 * IXrStorage interface. Each call fetches the preferences from the held Context, and every write
 * uses its own editor committed with apply(). A later read in the same process therefore sees the
 * new value, even though the disk write may finish afterwards. The IXrStorage methods delegate to
 * the typed methods with fixed defaults.
 */
package com.draverel.xraccount.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.draverel.xraccount.service.storage.IXrStorage;

import java.lang.ref.WeakReference;

public class SharedPreferenceModel implements IXrStorage {
    private final Context mContext;

    public SharedPreferenceModel(WeakReference<Context> context) {
        // The reference must still hold its Context when this runs: the referent is read once and
        // kept strongly, so a cleared reference leaves mContext null and every later call throws
        // NullPointerException.
        this.mContext = context.get();
    }

    public SharedPreferences getSharedPreferences() {
        return this.mContext.getSharedPreferences("XRAC", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getSharedPreferencesEdit() {
        // Each call returns a fresh editor, and changes made on it are lost unless it is applied
        // or committed, as AccessUserModel does with apply().
        return this.getSharedPreferences().edit();
    }

    public String getSharedPreferencesByString(String key, String defaultValue) {
        return (this.getSharedPreferences()).getString(key, defaultValue);
    }

    public long getSharedPreferencesByLong(String key, long defaultValue) {
        return (this.getSharedPreferences()).getLong(key, defaultValue);
    }

    public int getSharedPreferencesByInt(String key, int defaultValue) {
        return (this.getSharedPreferences()).getInt(key, defaultValue);
    }

    public boolean getSharedPreferencesByBoolean(String key, boolean defaultValue) {
        return (this.getSharedPreferences()).getBoolean(key, defaultValue);
    }

    public void setSharedPreferencesByString(String key, String value) {
        this.getSharedPreferencesEdit().putString(key, value).apply();
    }

    public void setSharedPreferencesByLong(String key, Long value) {
        // The boxed Long is unboxed for the editor, so passing null throws NullPointerException;
        // the same holds for the Boolean setter.
        this.getSharedPreferencesEdit().putLong(key, value).apply();
    }

    public void setSharedPreferencesByInt(String key, int value) {
        this.getSharedPreferencesEdit().putInt(key, value).apply();
    }

    public void setSharedPreferencesByBoolean(String key, Boolean value) {
        this.getSharedPreferencesEdit().putBoolean(key, value).apply();
    }

    public void removeSharedPreferences(String key) {
        this.getSharedPreferencesEdit().remove(key).apply();
    }

    /**
     * @see IXrStorage#store(String, String)
     */
    @Override
    public void store(String key, String value) {
        this.setSharedPreferencesByString(key, value);
    }

    /**
     * @see IXrStorage#store(String, long)
     */
    @Override
    public void store(String key, long value) {
        this.setSharedPreferencesByLong(key, value);
    }

    /**
     * @see IXrStorage#store(String, int)
     */
    @Override
    public void store(String key, int value) {
        this.setSharedPreferencesByInt(key, value);
    }

    /**
     * @see IXrStorage#store(String, boolean)
     */
    @Override
    public void store(String key, boolean value) {
        this.setSharedPreferencesByBoolean(key, value);
    }

    /**
     * @see IXrStorage#retrieveString(String)
     */
    @Override
    public String retrieveString(String key) {
        // Absent keys read as null here, unlike Environment.get, which uses an empty string.
        return this.getSharedPreferencesByString(key, null);
    }

    /**
     * @see IXrStorage#retrieveLong(String)
     */
    @Override
    public Long retrieveLong(String key) {
        // Absent keys read as 0, so a stored 0 and a missing entry look the same; the primitive
        // long is boxed into Long.
        return this.getSharedPreferencesByLong(key, 0);
    }

    /**
     * @see IXrStorage#retrieveInt(String)
     */
    @Override
    public int retrieveInt(String key) {
        // Absent keys read as 0, which cannot be told apart from a stored 0.
        return this.getSharedPreferencesByInt(key, 0);
    }

    /**
     * @see IXrStorage#retrieveBoolean(String)
     */
    @Override
    public boolean retrieveBoolean(String key) {
        // Absent keys read as false.
        return this.getSharedPreferencesByBoolean(key, false);
    }

    /**
     * @see IXrStorage#remove(String)
     */
    @Override
    public void remove(String key) {
        this.removeSharedPreferences(key);
    }
}
