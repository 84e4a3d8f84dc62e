/*
 * Holds fixed tab indices, a notification id and a baseline width, plus process-wide display
 * metrics (width, height, DPI, logical density) and an update-check error version kept in static
 * fields behind getter and setter pairs. The metric fields start at zero, so any getter returns 0
 * until its setter has been called. The fields are plain statics with no synchronization or
 * validation, so the last value set wins for every caller.
 */
package com.huawei.multiscreen.bean;

/**
 * A class contains the full spec information
 * 
 */
public class Constance
{
    /**
     * Tab indices form the range 0 to 4, with MY_PHONE_TAB as 0 and MY_WANGPAN_TAB as 4, declared
     * here out of numeric order.
     */
    public static final int SETTING_TAB = 3;
    
    public static final int REMOTE_CLIENT_TAB = 2;
    
    public static final int MY_MAGICBOX_TAB = 1;
    
    public static final int MY_PHONE_TAB = 0;
    
    public static final int MY_WANGPAN_TAB = 4;
    
    /** Audio notify icons */
    public static final int NOTIFACTION_AUDIO_ID = 1;
    
    /** Baseline resolution */
    public static final int BASE_SCREEN_WIDTH = 540;
    
    /** Screen width (in pixels) */
    private static int m_iScreenWidth = 0;
    
    /** Screen height (in pixels) */
    private static int m_iScreenHeight = 0;
    
    /** Display size (DPI) */
    private static int m_iDensityDPI = 0;
    
    /** The Display Logic Density Size */
    private static float m_fDensity = 0.0f;
    
    /** Use the update window is an error under various versions of updated tip */
    private static int m_iDialogUpdateRemindUpdateCheckErrorVersion = 0;
    
    /**
     * Returns whatever setiScreenWidth last stored, or 0 if it has never been called.
     */
    public static int getiScreenWidth()
    {
        return m_iScreenWidth;
    }
    
    public static void setiScreenWidth(int screenWidth)
    {
        Constance.m_iScreenWidth = screenWidth;
    }
    
    public static int getiScreenHeight()
    {
        return m_iScreenHeight;
    }
    
    public static void setiScreenHeight(int iScreenHeight)
    {
        Constance.m_iScreenHeight = iScreenHeight;
    }
    
    public static int getiDensityDPI()
    {
        return m_iDensityDPI;
    }
    
    public static void setiDensityDPI(int densityDPI)
    {
        Constance.m_iDensityDPI = densityDPI;
    }
    
    /**
     * Returns 0.0f before setfDensity is called, so callers that divide by or scale with this
     * value get zero until it is set.
     */
    public static float getfDensity()
    {
        return m_fDensity;
    }
    
    public static void setfDensity(float fDensity)
    {
        Constance.m_fDensity = fDensity;
    }
    
    /**
     * Returns 0 until the setter below stores a version; the value is kept as a plain int with no
     * range check.
     */
    public static int getDialogUpdateRemindUpdateCheckErrorVersion()
    {
        return m_iDialogUpdateRemindUpdateCheckErrorVersion;
    }
    
    public static void setDialogUpdateRemindUpdateCheckErrorVersion(
            int dialogUpdateRemindUpdateCheckErrorVersion)
    {
        Constance.m_iDialogUpdateRemindUpdateCheckErrorVersion =
                dialogUpdateRemindUpdateCheckErrorVersion;
    }
}
