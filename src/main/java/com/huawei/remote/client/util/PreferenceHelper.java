/*
 * Keeps one vibration on/off flag in a private SharedPreferences file. Every method opens that
 * same named file, writes use a synchronous commit, and clear wipes every key in the file, so a
 * later read falls back to the default.
 */
package com.huawei.remote.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    
    private static final String PREFERENCE_NAME = "com.huawei.remoteclient.preference";
    private static final String KEY_ENABLE_VIBRATE = "enable_vibrate";
    private Context mContext;
    
    public PreferenceHelper(Context context){
        // Holds the application context rather than the one passed in, so the helper does not keep
        // a reference to an activity.
        mContext = context.getApplicationContext();
    }
    
    public void clear(){
        SharedPreferences prefer = mContext.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefer.edit();
        e.clear();
        // commit writes synchronously, so the cleared state is on disk before this method returns.
        e.commit();
    }
    
    public void setVibrateEnabled(boolean enbaled){
        SharedPreferences prefer = mContext.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefer.edit();
        // The parameter name is kept as it stands; it is the value stored under the vibrate key.
        e.putBoolean(KEY_ENABLE_VIBRATE, enbaled);
        e.commit();
    }

    /**
     * Vibration is enabled unless it was explicitly turned off.
     */
    public boolean isVibrateEnabled(){
        SharedPreferences prefer = mContext.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_ENABLE_VIBRATE, true);
    }
}
