/*
 * Application subclass that, at startup, checks whether it is running in the app's main process by
 * comparing the manifest process name with the name of the current pid. Only in that process does
 * it store the application context, start the media player manager, reset the last Wi-Fi name and
 * clear cache files on a worker thread; the image cache is set up in every process. It also keeps
 * a list of activities that screens add and remove and that finishAll ends, and shows one reused
 * toast only while this package owns the top task. Network state is read through
 * ConnectivityManager, and process-wide flags and user fields live in static members.
 */
package com.huawei.android.ttshare.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.ttshare.magicbox.AsyncLoadImageCache;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.cache.CacheFileUtils;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class DlnaApplication extends Application {
    public static final boolean IS_MOCK_RESMOTE_PLAY_ON = false;
    /**
     * Holds a separately constructed object until onCreate replaces it, so getInstance only
     * returns the framework-created application after onCreate has run.
     */
    private static DlnaApplication instance = new DlnaApplication();
    public int screenWidth;
    public int screenHeight;
    /**
     * Read by finish(); it is created in onCreate and is separate from mActivityList.
     */
    public ArrayList<Activity> list;
    public ArrayList<Activity> listActivites;
    private static final String TAG = "IShare.App";
    // 获取到主线程的上下文
    private static Context sContext;
    private static Toast mToast;
    /**
     * Holds activities registered through addActivity, with no duplicates; finishAll sets it to
     * null and the next addActivity makes a new one.
     */
    private List<Activity> mActivityList = new ArrayList<Activity>();

    /**
     * Stays at the default "uid" until setUID is called.
     */
    private static String mUid = "uid";
    private static String mUserName = "";
    private static boolean m_bIsWS860s = false;
    private static boolean m_bHasDisk = false;
    private static boolean m_bLoadingByName = false;
    // 检查新手引导标志
    private static boolean m_bCheckedGuide = false;
    // 初始化标志
    private static boolean m_bInited = false;
    // 是否阅读隐私权声明
    private static boolean m_bReadPrivacyPolicy = false;

    public static DlnaApplication getInstance() {
        return instance;
    }

    // 提供获取上下文的方法
    public static Context getContext() {
        // Null until onCreate runs in the main process or setContext is called; showToast and
        // isTopActivity both read it.
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on getInstance returns the object the framework created rather than the one
        // built in the static initializer.
        instance = this;
        list = new ArrayList<Activity>();
        listActivites = new ArrayList<Activity>();
        FusionField.setM_Context(this);
        FusionField.setM_sDOWNLOAD_PATH_SD(FusionField.getDownloadSavePath());
        LogUtil.i(TAG, "onCreate-----");
        // The two names match only in the main process; any other process of the app also runs
        // onCreate, and there the main-only setup below is skipped.
        String appProcessName = getAppProcessName(getApplicationContext());
        String curProcessName = getCurProcessName(getApplicationContext());
        LogUtil.i(TAG, "appProcessName-----$" + appProcessName + ", curProcessName-----$" + curProcessName);
        if (!TextUtils.isEmpty(appProcessName) && appProcessName.equalsIgnoreCase(curProcessName)) {
            LogUtil.i(TAG, "main-----");

            // 在Application中添加初始化代码
            DlnaApplication.setContext(getApplicationContext());
            MediaPlayerManager.getInstance().init(getApplicationContext());

            WifiStateManager.getInstance().setLastConnectedWifiName("");

            // Cache clearing runs on its own thread so startup does not wait on file I/O.
            new Thread() {
                @Override
                public void run() {
                    CacheFileUtils.clearCacheFiles(getApplicationContext());
                };
            }.start();
        }

        // Runs in every process, unlike the block above.
        AsyncLoadImageCache.getInstance(this);

    }

    /**
     * Looks for the running process whose pid equals this one; returns null when the system gives
     * no list or nothing matches, and then the main-process check in onCreate fails.
     */
    private String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Returns the process name from the manifest, which defaults to the package name when none is
     * declared.
     */
    private String getAppProcessName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            return applicationInfo.processName;
        } else {
            return null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.i(TAG, "onLowMemory-----");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.i(TAG, "onTerminate-----");
        AsyncLoadImageCache.getInstance(this).clear();
    }

    /**
     * Adds act only if it is not already present, and creates a new list if finishAll has set the
     * old one to null.
     */
    public void addActivity(Activity act) {
        if (mActivityList != null) {
            if (mActivityList.contains(act) == false) {
                mActivityList.add(act);
            }
        } else {
            mActivityList = new ArrayList<Activity>();
            mActivityList.add(act);
        }

    }

    /**
     * Removing an activity that was never added leaves the list unchanged.
     */
    public void removeActivity(Activity act) {
        if (mActivityList != null) {
            try {
                mActivityList.remove(act);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Finishes every tracked activity, skipping null entries, then drops the list; a later
     * addActivity starts a new one.
     */
    public void finishAll() {
        if (mActivityList != null) {

            for (Activity activity : mActivityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            mActivityList.clear();
            mActivityList = null;
        }

    }

    /**
     * Returns null after finishAll until the next addActivity.
     */
    public List<Activity> getActivityList() {
        return mActivityList;
    }

    /**
     * One static Toast is reused, so a new message replaces the text of the toast on screen
     * instead of stacking another; nothing is shown while another package owns the top task.
     */
    public static synchronized void showToast(final String text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A toast shows through the Looper of the thread that made it, so a call from a worker
            // thread is passed to the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    showToast(text, duration);
                }
            });
            return;
        }
        if (isTopActivity()) {
            if (mToast != null) {
                mToast.setText(text);
                mToast.setDuration(duration);
            } else {
                mToast = Toast.makeText(sContext, text, duration);
            }
            mToast.show();
        }
    }

    /**
     * Off the main thread the resource is turned into a string here and passed to the String
     * overload, which posts the call to the main thread.
     */
    public static synchronized void showToast(int resId, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            showToast(sContext.getString(resId), duration);
            return;
        }
        if (isTopActivity()) {
            if (mToast != null) {
                mToast.setText(resId);
                mToast.setDuration(duration);
            } else {
                mToast = Toast.makeText(sContext, resId, duration);
            }
            mToast.show();
        }
    }

    /**
     * Asks for only the most recent task and compares the package of its top activity with this
     * app's package; a null or empty task list gives false.
     */
    public static boolean isTopActivity() {
        String packageName = sContext.getPackageName();
        ActivityManager activityManager = ((ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        boolean result = false;
        if (tasksInfo == null) {
            result = false;
        } else {
            if (tasksInfo.size() > 0) {
                result = packageName.equals(tasksInfo.get(0).topActivity
                        .getPackageName());
            }
        }
        return result;
    }

    /**
     * Finishes the activities in list, not those tracked by addActivity, and leaves list as it is.
     */
    public void finish() {
        if (list != null) {
            for (Activity activity : list) {
                activity.finish();
            }
        }
    }

    /**
     * True only when the active network's state name is CONNECTED; a missing manager, no active
     * network or a null state all give false.
     */
    public boolean isNetWorkAvailable() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return connected;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return connected;
        }
        String stateName = "";
        NetworkInfo.State state = info.getState();
        if (state != null) {
            if (state.name() != null) {
                stateName = state.name();
            }
        }
        if ("CONNECTED".equalsIgnoreCase(stateName)) {
            connected = true;
        } else {
            connected = false;
        }
        return connected;
    }

    /**
     * Checks every network the manager reports and returns true at the first one of type WIFI that
     * is connected.
     */
    public boolean checkNetworkConnectionIsWIFI() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        } else {
            NetworkInfo[] info = connMgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Falls back to "WIFI" when there is no manager or no active network. For example, an active
     * mobile network with subtype "LTE" returns "LTE", the same network with an empty subtype
     * returns its type name "MOBILE", and an active Wi-Fi network returns "WIFI".
     */
    public String getNetworkConnectionName() {
        String connectionName = "WIFI";
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return connectionName;
        }

        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            return connectionName;
        }
        String mainType = info.getTypeName();
        String subType = info.getSubtypeName();
        if (mainType.equalsIgnoreCase("WIFI")) {
            connectionName = mainType;
        } else if (subType.equals("")) {
            connectionName = mainType;
        } else {
            connectionName = subType;
        }
        return connectionName;

    }

    /**
     * These flags are static, so they return to their initial values whenever the process
     * restarts.
     */
    public static boolean getbIsWS860s() {
        return m_bIsWS860s;
    }

    public static void setbIsWS860s(boolean bIsWS860s) {
        DlnaApplication.m_bIsWS860s = bIsWS860s;
    }

    public static boolean getbCheckedGuide() {
        return m_bCheckedGuide;
    }

    public static void setbCheckedGuide(boolean bChecked) {
        DlnaApplication.m_bCheckedGuide = bChecked;
    }

    public static boolean getbHasDisk() {
        return m_bHasDisk;
    }

    public static void setbHasDisk(boolean bHasDisk) {
        DlnaApplication.m_bHasDisk = bHasDisk;
    }

    public static boolean getbLoadingByName() {
        return m_bLoadingByName;
    }

    public static void setbLoadingByName(boolean bLoadingByName) {
        DlnaApplication.m_bLoadingByName = bLoadingByName;
    }

    public static boolean getbInited() {
        return m_bInited;
    }

    public static void setbInited(boolean bInited) {
        DlnaApplication.m_bInited = bInited;
    }

    public static boolean getbReadPrivacyPolicy() {
        return m_bReadPrivacyPolicy;
    }

    public static void setbReadPrivacyPolicy(boolean bReadPrivacyPolicy) {
        DlnaApplication.m_bReadPrivacyPolicy = bReadPrivacyPolicy;
    }

    public static String getUID() {
        return mUid;
    }

    public static void setUID(String sUid) {
        mUid = sUid;
    }

    public static String getUserName() {
        return mUserName;
    }

    public static void setUserName(String sUserName) {
        mUserName = sUserName;
    }
}
