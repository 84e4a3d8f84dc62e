/*
 * Logs the user out locally by resetting login state both in DlnaApplication and in shared
 * preferences.
 */
package com.huawei.android.ttshare.magicbox;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;

public class ClearLoginSharePerference {
    /**
     * Also drops the disk flag, then does the user-level reset below.
     */
    public static void clearLoginDatas() {
        DlnaApplication.setbHasDisk(false);
        final SharedPreferenceManager sp = SharedPreferenceManager.getInstance();
        sp.putBoolean("is_has_disk",false);
        
        clearLoginDatasToMyPhone();
    }
    
    public static void clearLoginDatasToMyPhone() {
        DlnaApplication.setUserName("");
        SharedPreferenceManager.getInstance().putString("username", "");
        
        DlnaApplication.setUID("");
        SharedPreferenceManager.getInstance().putString("uid","");
        
        DlnaApplication.setbLoadingByName(false);
        SharedPreferenceManager.getInstance().putBoolean("loadbyname", false);
        
        // The guide flag is reset only in memory; no preference is written for it.
        DlnaApplication.setbCheckedGuide(false);
    }
}
