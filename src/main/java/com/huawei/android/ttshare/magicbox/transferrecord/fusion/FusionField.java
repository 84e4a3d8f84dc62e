/*
 * Keeps process-wide static state for the transfer screens: the current Activity and Context, the
 * SD download path, image-loaded flags, a shared Timer and a DownloadHandler. Each getter returns
 * whatever the matching setter last stored, or null or false until then. getDownloadSavePath
 * builds on getPath, which picks one directory from the list SdCardDirUtil reports.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fusion;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadHandler;

import java.util.List;
import java.util.Timer;

/**
 * 参数域
 */
public class FusionField {
    // 设备信息
    public static final String DEVICEINFO = "";
    // 客户端标识
    public static final String UA = "";
    // myTime请求Header
    public static final String UID = "";
    // nsp_status
    public static final String NSP_STATUS = "NSP_STATUS";

    public static final int MAX_CONNECTION_TIMEOUT = 20000;

    public static final int maxDownloadCount = 3;

    // 上传文件大小限制：2GB
    public static final long uploadFileMaxSize = 2 * 1024 * 1024 * 1024L;

    /**
     * Created when the class loads. A java.util.Timer starts its own background thread on
     * construction, and that thread is shared by every user of this field.
     */
    public static final Timer timer = new Timer();

    private static Activity m_aCurrentActivity = null;

    private static Context m_Context = null;

    // SD卡存储下载路径
    private static String mDownloadPathSd = null;

    // 当前下载界面是否加载完图片
    private static boolean m_bDownloadIsLoadImage = false;
    // 当前上传界面是否加载完图片
    private static boolean m_bUploadIsLoadImage = false;

    private static DownloadHandler m_Handler = null;
    
    public static Activity getM_aCurrentActivity() {
        return m_aCurrentActivity;
    }

    public static void setM_aCurrentActivity(Activity currentActivity) {
        m_aCurrentActivity = currentActivity;
    }

    public static Context getM_Context() {
        return m_Context;
    }

    public static void setM_Context(Context context) {
        m_Context = context;
    }

    /**
     * SD卡存储下载路径
     */
    public static String getM_sDOWNLOAD_PATH_SD() {

        return mDownloadPathSd;
    }

    public static void setM_sDOWNLOAD_PATH_SD(String sPath) {
        mDownloadPathSd = sPath;
    }

    /**
     * <p>
     * 下载界面是否加载完图片
     */
    public static boolean getDownloadIsLoadImage() {
        return m_bDownloadIsLoadImage;
    }

    public static void setDownloadIsLoadImage(boolean bDownloadIsLoadImage) {
        m_bDownloadIsLoadImage = bDownloadIsLoadImage;
    }

    /**
     * <p>
     * 上传界面是否加载完图片
     */
    public static boolean getUploadIsLoadImage() {
        return m_bUploadIsLoadImage;
    }

    public static void setUploadIsLoadImage(boolean bUploadIsLoadImage) {
        m_bUploadIsLoadImage = bUploadIsLoadImage;
    }

    /**
     * getHandler returns null until this runs, and each call replaces the previous DownloadHandler
     * with a new one.
     */
    public static void createHandler() {
        m_Handler = new DownloadHandler();
    }

    public static DownloadHandler getHandler() {
        return m_Handler;
    }

    /**
     * 获取下载存储目录
     */
    public static String getDownloadSavePath() {
        String sPath = getPath() + "/MyTime/download";
        return sPath;
    }

    /**
     * 获取SD卡路径
     */
    public static String getPath() {
        // Stays empty when the list is null or empty.
        String sPath = "";

        List<String> list = SdCardDirUtil.getAllExterSdcardPath();

        if (list != null) {
            if (list.size() == 1) {
                sPath = list.get(0);
            }

            // With two or more entries the second one wins, so a list of [primary, removable]
            // yields the removable path. A single entry is used as is.
            if (list.size() > 1) {
                sPath = list.get(1);
            }
        }
        return sPath;
    }

}
