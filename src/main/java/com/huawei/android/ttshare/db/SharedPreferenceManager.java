/*
 * Keeps one lazily built wrapper around the application's default SharedPreferences, with typed
 * reads that take a caller default and typed writes. Every put opens a fresh editor and commits at
 * once, so each value is on disk before the call returns and callers need no separate save step.
 */
package com.huawei.android.ttshare.db;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.multiscreen.MultiScreenApplication;

/**
 * The app's settings store: the default shared preferences of the running application.
 */
public class SharedPreferenceManager {
    public static final String UPLOAD_BACKUP_SUCCESS_NUM = "upload_backup_success_num";

    private static SharedPreferenceManager sInstance;

    private final SharedPreferences mPreferences;

    private SharedPreferenceManager() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(MultiScreenApplication.getInstance());
    }

    /**
     * Synchronized so two threads calling this first at the same time cannot build two instances.
     * The application instance must already exist, because the constructor reads it.
     */
    public static synchronized SharedPreferenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferenceManager();
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }
}
