/*
 * Process-wide static state shared by the app's screens. It holds the screen metrics that
 * BaseActivity fills once, the app-running, home-key, home-page and language flags, the DLNA boot
 * flag, and the Wi-Fi callback that BaseActivity.onResume points at the resumed activity. The last
 * pushed renderer is kept both as a device ID in memory and as its UDN in the default
 * SharedPreferences, and getLastPushDMR maps the stored UDN back to a device ID from
 * DeviceManager's current renderer map.
 */
package com.huawei.android.ttshare.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.wifi.WifiChangeCallBack;

import java.util.ArrayList;

public class GlobalVariables
{
    public static final int MAIN_ACTIVITY_NOTIFICATION_ID = 19890831;
    
    public static final int MIN_RELOGIN_TIME = 1800;
    
    /**
     * Declared volatile, so a boot flag written by one thread is seen by readers on other threads.
     */
    private static volatile boolean mIsDLNABooted;
    
    private static boolean m_bHomePage                 = false;
    
    private static boolean IS_FIRST_ONCREAT = true;
    
    /**
     * Zero means not yet measured; BaseActivity.setScreenProperty reads this to decide whether to
     * measure.
     */
    private static int SCREEN_WIDTH = 0;
    
    private static int SCREEN_HEIGHT = 0;
    
    private static int DENSITY_DPI = 0;
    
    private static float DENSITY = 0;
    
    private static boolean IS_CHANGE_LANGUAGE = false;
    
    /**
     * 是否按了HOME键
     */
    private static boolean isHomePressed = false;
    /**
     * 
     * app是否运行标识
     */
    private static boolean APP_RUNNING_FLAG = false;
    
    
    /**
     * Points to the last activity that ran BaseActivity.onResume and keeps that reference after it
     * pauses.
     */
    private static WifiChangeCallBack mWifiChangeCallBack;
    
    private static boolean mCurrentDeviceDown = false;
    
    /**
     * Stays -1 until a renderer ID is set or found; getLastPushDMR returns it unchanged when no
     * saved UDN matches.
     */
    private static int mOtherDeviceID = -1;
    
    /**
     * Preference key under which the last renderer's UDN is stored.
     */
    private static String LAST_DMR_UDN = "last dmr und";

    /**
     * 设置wifi变化回调
     * 
     * @param wifiChangeCallBack
     */
    public static synchronized void setWifiChangeCallBack(WifiChangeCallBack wifiChangeCallBack)
    {
        GlobalVariables.mWifiChangeCallBack = wifiChangeCallBack;
    }
    
    public static WifiChangeCallBack getWifiChangeCallBack()
    {
        return GlobalVariables.mWifiChangeCallBack;
    }
    
    public static synchronized void setDlnaServiceBooted(boolean isBooted)
    {
        mIsDLNABooted = isBooted;
    }
    
    public static synchronized boolean getDlnaServiceBooted()
    {
        return mIsDLNABooted;
    }
    
    
    public static boolean isAPP_RUNNING_FLAG()
    {
        return APP_RUNNING_FLAG;
    }

    public static synchronized void setAPP_RUNNING_FLAG(boolean aPP_RUNNING_FLAG)
    {
        APP_RUNNING_FLAG = aPP_RUNNING_FLAG;
    }
    
    
    public static Context getgNowActivity()
    {
        return DlnaApplication.getContext();
    }
    
    public static synchronized void setLastPushDMR(int dmrDeviceId)
    {
        // The ID is kept in memory even when it is 0 or absent from the renderer map; only a
        // known, nonzero device's UDN is saved, with a null UDN stored as an empty string.
        mOtherDeviceID = dmrDeviceId;
        if(0 == dmrDeviceId || null == (DeviceManager.getInstance().getDeviceDMRMap()).get(dmrDeviceId))
        {
            return;
        }
        String dmrUDn = DeviceManager.getInstance().getDeviceDMRMap().get(dmrDeviceId).getUDN();
       if(null == dmrUDn)
       {
           dmrUDn = "";
       }
        
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(DlnaApplication.getContext());
        // 获取编辑器
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 存入数据
        editor.putString(LAST_DMR_UDN, dmrUDn);

        // 提交修改
        editor.commit();
    }
   
    public static int getLastPushDMR()
    {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(DlnaApplication.getContext());
        // 使用getString方法获得value，注意第2个参数是value的默认值
        String dmrUDn = sharedPreferences.getString(LAST_DMR_UDN, "");

        // The renderer map's values are copied into a new list before the scan.
        ArrayList<Device> listDevice = new ArrayList<Device>(DeviceManager.getInstance()
                .getDeviceDMRMap().values());
        // If several devices share the saved UDN, the last one in iteration order wins; if none
        // matches, the earlier mOtherDeviceID is returned.
        for (Device device : listDevice)
        {
            if(dmrUDn.equals(device.getUDN()))
            {
                mOtherDeviceID = device.getDeviceID();
            }
        }
        return mOtherDeviceID;
    }
    
    public static  synchronized void setmCurrentDeviceDown(boolean mCurrentDevice)
    {
        mCurrentDeviceDown = mCurrentDevice;
    }
    
    public static boolean ismCurrentDeviceDown()
    {
        return mCurrentDeviceDown;
    }
    
    public static boolean isIS_FIRST_ONCREAT()
    {
        return IS_FIRST_ONCREAT;
    }

    public static synchronized void setIS_FIRST_ONCREAT(boolean iS_FIRST_ONCREAT)
    {
        IS_FIRST_ONCREAT = iS_FIRST_ONCREAT;
    }
    
    public static int getSCREEN_WIDTH()
    {
        return SCREEN_WIDTH;
    }

    public static synchronized void setSCREEN_WIDTH(int sCREEN_WIDTH)
    {
        SCREEN_WIDTH = sCREEN_WIDTH;
    }

    public static int getSCREEN_HEIGHT()
    {
        return SCREEN_HEIGHT;
    }

    public static synchronized void setSCREEN_HEIGHT(int sCREEN_HEIGHT)
    {
        SCREEN_HEIGHT = sCREEN_HEIGHT;
    }
    
    public static int getDENSITY_DPI()
    {
        return DENSITY_DPI;
    }

    public static synchronized void setDENSITY_DPI(int dENSITY_DPI)
    {
        DENSITY_DPI = dENSITY_DPI;
    }

    public static float getDENSITY()
    {
        return DENSITY;
    }

    public static synchronized void setDENSITY(float dENSITY)
    {
        DENSITY = dENSITY;
    }
    
    public static boolean isIS_CHANGE_LANGUAGE()
    {
        return IS_CHANGE_LANGUAGE;
    }

    public static synchronized void setIS_CHANGE_LANGUAGE(boolean iS_CHANGE_LANGUAGE)
    {
        IS_CHANGE_LANGUAGE = iS_CHANGE_LANGUAGE;
    }

    public static boolean isHomePressed()
    {
        return isHomePressed;
    }

    public static synchronized void setHomePressed(boolean isHomePressed)
    {
        GlobalVariables.isHomePressed = isHomePressed;
    }

    public static boolean getbHomePage()
    {
        return m_bHomePage;
    }

    public static void setbHomePage(boolean m_bHomePage)
    {
        GlobalVariables.m_bHomePage = m_bHomePage;
    }
}
