/*
 * Shared base for the app's screens. Each activity joins the application's activity list in
 * onCreate and leaves it in onDestroy, records screen metrics once, and, unless it is
 * LoadingActivity, listens for DLNA service state between onStart and onStop. Wi-Fi events reach
 * the most recently resumed activity through GlobalVariables and go through mWifiHandler, which
 * either shows a lost-Wi-Fi dialog or calls keepConnect. keepConnect starts a gateway check on one
 * shared CheckGatewayInfoUtil, and the callback object answers each result by starting the next
 * call or, on failure, clearing the disk flag and switching to the phone tab. onPause may post a
 * music notification, and the navigation overrides apply at most one slide animation per visible
 * period.
 */
package com.huawei.android.ttshare.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.MyTimeRestartBackUp;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.util.CheckGatewayInfoUtil;
import com.huawei.android.ttshare.util.DownLoadFile;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;
import com.huawei.android.ttshare.util.notification.NotificationMgr;
import com.huawei.android.ttshare.wifi.WifiChangeCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <br>
 * 类描述：Activity基类，提供资源，方便管理 <br>
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements DLNAServiceStateListener, WifiChangeCallBack
{
    private final String TAG = BaseActivity.class.getSimpleName();

    /**
     * True from onResume until onPause, so subclasses can tell whether this screen is currently in
     * the foreground.
     */
    protected boolean mIsResuming = false;
    
    /**
     * Set once a start or finish transition has been overridden and reset in onPause, so each
     * visible period applies at most one override.
     */
    private boolean hasPreAnimation;
    
    /**
     * Turned off through setActivityAnimationEnabled to suppress the start animations only; finish
     * checks hasPreAnimation alone.
     */
    private boolean mEnableActivityAnim = true;
    
    /**
     * Single toast reused by both showToast overloads, so a new message replaces the shown text
     * instead of queueing another toast.
     */
    private Toast mToast;
    
    /**
     * Created lazily by the first Wi-Fi message and then reused, so a later connect message can
     * close the dialog that a loss message opened.
     */
    private EspeciallyAlertDialog mWifidialog = null;

    /**
     * Created lazily and shared by keepConnect and every callback step, with setCallback repeated
     * each time, so the whole gateway check runs on one instance.
     */
    private CheckGatewayInfoUtil mCheckGatewayInfoUtil;

    /**
     * Delay in milliseconds before a Wi-Fi loss is acted on; a connect event within this window
     * removes the pending loss message.
     */
    private static final int MSG_WIFI_TIMEOUT = 3000;


    /* wifi断开/连接的消息 */
    private static final int MSG_WIFI_ISLOST    = 0;

    private static final int MSG_WIFI_ISCONNECT = 1;


    /**
     * Created in onCreate and handed out through getHoldPopupWindow.
     */
    private DMRListPopupWindow mPopupWindow;
    
    /**
     * A Handler built with no Looper argument binds to the creating thread, the main thread for an
     * activity field, so dialogs and status updates here run on the UI thread; wifiIsLost and
     * wifiIsConnect post to it.
     */
    @SuppressLint("HandlerLeak")
    public Handler mWifiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Made here rather than in onCreate so the dialog exists for both the loss and the
            // connect branches.
            if (mWifidialog == null)
            {
                mWifidialog = new EspeciallyAlertDialog(getThis());
            }
            switch (msg.what)
            {
                case MSG_WIFI_ISLOST:
                    // When DlnaApplication.getbLoadingByName() is true, the loss is checked again
                    // and may show a dialog; otherwise only the network-disk status is refreshed,
                    // with no dialog.
                    if (DlnaApplication.getbLoadingByName())
                    {
                        // If checkNetworkStatus reports true after the 3000 ms delay, the gateway
                        // check is rerun instead of warning; otherwise the WS860 flag is cleared
                        // and the lost-Wi-Fi dialog is shown.
                        boolean wifiIsOnLost = NetworkIpUtil.checkNetworkStatus(getThis());
                        if(wifiIsOnLost)
                        {
                            /* 保持与路由器连接 */
                            keepConnect();
                        }
                        else
                        {
                            DlnaApplication.setbIsWS860s(false);
                            CommErrorStringUtil.showWifiLostDialog(getThis(), mWifidialog, getApplication());
                        }
                    }
                    else
                    {
                        /*此处表明wifi连接发生变化
                         * 相应处理 但不弹出警告窗口
                        */
                        DlnaApplication.setbIsWS860s(false);
                        CommErrorStringUtil.updateWangPanStatus(getApplication());
                    }
                    break;
                case MSG_WIFI_ISCONNECT:
                    if (DlnaApplication.getbLoadingByName())
                    {
                        // Any lost-Wi-Fi dialog is closed before the network is checked again.
                        mWifidialog.close();
                        boolean wifiIsOnConnect = NetworkIpUtil.checkNetworkStatus(getThis());
                        if(wifiIsOnConnect)
                        {
                            /* 保持与路由器连接 */
                            keepConnect();
                        }
                        else
                        {
                            LogUtil.d(TAG, "wifiIsOnConnect = " + wifiIsOnConnect);
                        }
                    }
                    else
                    {
                        /*此处表明wifi连接发生变化，
                         * 相应处理 但不弹出警告窗口
                        */
                        keepConnect();
                    }
                    break;
                default:
                    LogUtil.d("ChangeWifi", "wifi default msg");
                    break;
            }
        }

    };

    /* 网关信息检查结果回调 */
    private CheckGatewayInfoUtil.CheckGatewayInfoCallback callback  = new CheckGatewayInfoUtil.CheckGatewayInfoCallback() {

        // A successful WS860 find moves on to requesting the gateway IP. Any other result clears
        // the disk flag both in DlnaApplication and in the "is_has_disk" preference, switches to
        // the phone tab and refreshes the network-disk status.
        @Override
        public void findWS860Finished(int result) {

            if(result == CheckGatewayInfoUtil.FIND_WS860_OVER_SUCCESS)
            {
                if (mCheckGatewayInfoUtil == null)
                {
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BaseActivity.this);
                }
                // setCallback is repeated before every step so the instance reports back here,
                // even when it was created on the line above.
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.getGateWayIp();
            }
            else
            {
                // The failure handling is posted with runOnUiThread, so it runs on the main thread
                // whichever thread delivered the result.
                runOnUiThread(new Runnable() {                    
                    @Override
                    public void run() {
                        DlnaApplication.setbHasDisk(false); 
                        SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
                        CommErrorStringUtil.goToPhoneTab(getApplication());
                        CommErrorStringUtil.updateWangPanStatus(getApplication());
                    }
                });
            }
        }

        @Override
        public void findSambaIpFinished(int result) {
            // A found IP leads to checkCapabilitySetComm; any other result is handled the same way
            // as a failed WS860 find.
            if(result == CheckGatewayInfoUtil.FIND_IP_OVER_SUCCESS)
            {
                if (mCheckGatewayInfoUtil == null)
                {
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BaseActivity.this);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.checkCapabilitySetComm();
            }
            else
            {
                runOnUiThread(new Runnable() {                    
                    @Override
                    public void run() {
                        DlnaApplication.setbHasDisk(false); 
                        SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
                        CommErrorStringUtil.goToPhoneTab(getApplication());
                        CommErrorStringUtil.updateWangPanStatus(getApplication());
                    }
                });
            }
        }

        @Override
        public void checkWS860SNFinished(int code) {            
        }

        @Override
        public void checkHarddiskFinished(int result, int command, int serverCmdSeq, int status) {
            // Branches on the disk check result. A new-version or formatted disk goes on to
            // auto-login with the last saved user name. No disk only refreshes the status. Error,
            // formatting or unformatted cancels any backup and clears the disk flag. Any other
            // result is ignored.
            switch (result) {
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NEWVERSION:
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATED:
                    // If no "lastusername" preference has been saved, the default passed here is
                    // used as the user name.
                    String username = SharedPreferenceManager.getInstance().getString("lastusername", "");
                    if (mCheckGatewayInfoUtil == null)
                    {
                        mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BaseActivity.this);
                    }
                    mCheckGatewayInfoUtil.setCallback(callback);
                    mCheckGatewayInfoUtil.autoLoginComm(username);
                    break;
                    
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NOHARDDISK:
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            CommErrorStringUtil.updateWangPanStatus(getApplication());
                        }
                    });

                    break;

                
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_ERROR:
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATTING:
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_UNFORMAT:
                     // The backup cancel request is sent on the calling thread before the UI
                     // updates are posted.
                     cancelBackupAtOnce();
                    /*此处表明硬盘发生变化，相应处理*/
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            DlnaApplication.setbHasDisk(false); 
                            SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false); 
                            CommErrorStringUtil.goToPhoneTab(getApplication());
                            CommErrorStringUtil.updateWangPanStatus(getApplication());
                        }
                    }); 
                    break;
                default:
                     /*默认不做处理 */               
                     break;
            }
            
            
        }

        @Override
        public void formatHarddiskFinished(int result, int command, int serverCmdSeq, int status) {            
        }

        @Override
        public void autoLoginFinished(int result, int command, int serverCmdSeq, int status) {
           // On success, the saved "lastusername" becomes the current user and is copied to the
           // "username" preference, and the disk flag is set true in memory and in preferences. On
           // any other result, the phone tab is shown and the status is refreshed.
           if (result == CheckGatewayInfoUtil.AUTO_LOGIN_OVER_SUCCESS)
           {
               DlnaApplication.setUserName(SharedPreferenceManager.getInstance().getString("lastusername", ""));
               SharedPreferenceManager.getInstance().putString(
                       "username", DlnaApplication.getUserName());  

               DlnaApplication.setbHasDisk(true); 
               SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);

               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // Searches the activity list that onCreate fills for a HomeActivity to
                       // refresh its user name and network-disk status.
                       List<Activity> activitylist = ((DlnaApplication)getApplication()).getActivityList();
                       for(Activity act:activitylist)
                       {
                           if(act instanceof HomeActivity)
                           {  
                                final HomeActivity activity = (HomeActivity) act;
                                // This code already runs on the UI thread, so the nested
                                // runOnUiThread runs the update at once rather than queueing it.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        activity.showUserName();
                                        activity.updateWangPanStatus();
                                    }
                                });
                                // Only the first HomeActivity found is updated.
                                break;
                           }
                       }

                       /*此处加入备份开启机制*/
                       LogUtil.d("backup", "autologin success restart backup ......");
                       // The backup restarts unless the state is UPLOADFILES and the file-backup
                       // menu is also selected. For example, with UPLOADFILES and the menu
                       // selected, both tests are false and nothing restarts; with any other
                       // state, it restarts.
                       if(BackUpUtil.getmState()!=Contents.BackUpUtilState.UPLOADFILES
                               || !CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu())
                       {
                           MyTimeRestartBackUp.reStartBackUp(getApplication());
                       }

                   }
               });
            }
            else
            {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        CommErrorStringUtil.goToPhoneTab(getApplication());
                        CommErrorStringUtil.updateWangPanStatus(getApplication());
                    }
                });
                //autoLogin失败，显示未登陆状态
            }
        
        }

        @Override
        public void getAllUsersFinished(int result, int command, int serverCmdSeq, int status) {
                        
        }

    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DlnaApplication)getApplication()).addActivity(this);
        // Screen metrics are measured only by the first activity created in the process; later
        // calls find SCREEN_WIDTH already set.
        setScreenProperty();
        mPopupWindow = new DMRListPopupWindow(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // LoadingActivity is left out here and again in onStop, so each add is paired with a
        // remove.
        if (!(this instanceof LoadingActivity))
        {
            ListenerManager.getInstance().addDLNAServiceStateListener(this);
        }
    }
    
    @Override
    protected void onResume() {
        // The flags are set before super.onResume. Registering this activity as the Wi-Fi callback
        // routes Wi-Fi events to whichever activity resumed last.
        mIsResuming = true;
        GlobalVariables.setAPP_RUNNING_FLAG(true);
        GlobalVariables.setWifiChangeCallBack(this);
        super.onResume();
        // While a screen is in the foreground the music notification is removed; onPause may post
        // it again.
        NotificationMgr.getInstance(this).cancelMusicNotification();
    }
    
    @Override
    protected void onPause() {
        // APP_RUNNING_FLAG is cleared and hasPreAnimation is reset, so the next start or finish
        // can animate again.
        mIsResuming = false;
        super.onPause();
        GlobalVariables.setAPP_RUNNING_FLAG(false);
        hasPreAnimation = false;
        /*判断应用是否在前台，如果不在，就加上播放通知栏*/
        if (!DlnaApplication.isTopActivity())
        {
            updateMusicNotification();
        }
        else
        {
            // If the app still counts as the top activity during this pause, the check is repeated
            // 500 ms later on a Timer thread, and the notification is posted only if the app is no
            // longer on top by then.
            TimerTask task = new TimerTask()
            {
                 @Override
                 public void run()
                 {
                    if (!DlnaApplication.isTopActivity())
                    {
                        updateMusicNotification();
                    }
                 }
             };
             new Timer().schedule(task, 500);
        }
    }

    /** 
     * 更新音乐播放的通知 
     * 
     */
    private void updateMusicNotification()
    {
        List<PlayingInfo> infos = MediaPlayerManager.getInstance().getPlayingInfo();
        // Nothing is posted when there is no playing info, or when getPlayingDevice returns "-2"
        // for audio.
        if (null == infos || infos.isEmpty())
        {
            return;
        }
        String deviceId = MediaPlayerManagerUtils.getPlayingDevice("audio");
        if (deviceId.equals("-2"))
        {
            return;
        }
        boolean canShowNotification = false;
        // The play state is read with type 2 for the playing device. States 1, 2 and 3 post the
        // notification; any other state cancels it.
        int playState = MediaPlayerManager.getInstance().getPlayState(2, deviceId);

        if ((playState == 2
                || playState == 3
                || playState == 1)
                && infos.size() != 0)
        {
            canShowNotification = true;
        }
        if (canShowNotification)
        {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // All of this app's notifications are cancelled before the music notification is
            // posted again.
            nm.cancelAll();
            LogUtil.i(TAG, "updateMusicNotification-----onPause");
            // The third argument to updateMusicNotification is true only for play state 1.
            if (playState == 1)
                {
                NotificationMgr.getInstance(BaseActivity.this).updateMusicNotification(true, deviceId, true);
                }
            else
                {
                NotificationMgr.getInstance(BaseActivity.this).updateMusicNotification(true, deviceId, false);
                }
            
        }
        else
        {
            NotificationMgr.getInstance(this).cancelMusicNotification();
        }
    }
    
    /**
     * 下载文件
     */
    public void downLoadFile(PlayListItemInfo mSelectedItemInfos, String mStoragePath, Handler mDownloadHandler)
    {
        List<String> urlString = new ArrayList<String>();
        // The item node's data string is wrapped as a single-element URL list, and
        // DownLoadFile.downFile receives it together with the caller's handler and storage path.
        String urlStr = mSelectedItemInfos.getItemNode().getData();
        urlString.add(urlStr);
        if (urlString.size() > 0)
        {
            DownLoadFile.downFile(mDownloadHandler, urlString, mStoragePath);
        }
    }

    public void downLoadIcon(String listString, String mStoragePath, Handler mDownloadHandler)
    {
        // Same single-URL wrapping as downLoadFile, but sent through DownLoadFile.shareDownFile.
        List<String> urlString = new ArrayList<String>();
        urlString.add(listString);
        DownLoadFile.shareDownFile(mDownloadHandler, urlString, mStoragePath);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every subclass but LoadingActivity listens to the DLNA service while it is started.
        if (!(this instanceof LoadingActivity))
        {
            ListenerManager.getInstance().removeDLNAServiceStateListener(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Subclass cleanup in releaseResource runs before the activity leaves the application list
        // and before super.onDestroy.
        releaseResource();
        ((DlnaApplication)getApplication()).removeActivity(this);
        super.onDestroy();        
    }
    
    /**
     * 
     * 是否有页面动画<br>
     * 
     * @param enabled
     */
    public void setActivityAnimationEnabled(boolean enabled)
    {
        this.mEnableActivityAnim = enabled;
    }
    
    /**
     * 
     * 得到当前设置<br>
     * 
     * @return
     */
    public boolean getActivityAnimationEnabled()
    {
        return mEnableActivityAnim;        
    }
    
    /**
     * Gives the activity as a Context; the handler and toast code use it where this would refer to
     * an inner class.
     */
    protected Context getThis()
    {
        return this;
    }
    
    /**
     * 
     * 弹出提示信息<br>
     * 
     * @param resId
     * @param duration
     */
    protected void showToast(int resId, int duration)
    {
        if (mToast != null)
        {
            mToast.setText(resId);
            mToast.setDuration(duration);
        }
        else
        {
            // Toast.makeText needs a Looper on the current thread, so one is prepared when this
            // overload is called from a thread that has none.
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }
            mToast = Toast.makeText(getThis(), resId, duration);
        }

        mToast.show();
    }
    
    protected void showToast(String text, int duration)
    {
        if (mToast != null)
        {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        else
        {
            mToast = Toast.makeText(getThis(), text, duration);
        }
        
        mToast.show();
    }
    
    /**
     * 
     * 取消气泡<br>
     */
    protected void hiddenToast()
    {
        if (mToast != null)
        {
            mToast.cancel();
        }
    }
    
    /**
     * Posts showToast to the UI thread, for callers running on other threads such as gateway
     * callbacks or timers.
     */
    public void showToastOnUiThread(final int resId, final int duration)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showToast(resId, duration);
            }
        });
    }
    
    public void showToastOnUiThread(final String info, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(info, duration);
            }
        });
    }
    
    
    /**
     * 释放需要释放的资源
     * 所有页面都可以加入方法对内存操作
     */
    protected void releaseResource()
    {
        
    }
    
    @Override
    public void finish()
    {
        // In portrait, full screen is dropped before finishing. The right-slide exit animation is
        // applied only if no transition has been overridden since the last onPause.
        maybeCancelFullScreen();
        super.finish();
        if (!hasPreAnimation)
        {
            showFinishActivityAnimation();
            hasPreAnimation = true;
        }
    }
    
    @Override
    public void startActivity(Intent intent)
    {
        maybeCancelFullScreen();
        super.startActivity(intent);
        // Unlike finish, the start animation also requires mEnableActivityAnim.
        if (!hasPreAnimation && mEnableActivityAnim)
        {
            showStartActivityAnimation();
            hasPreAnimation = true;
        }
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        maybeCancelFullScreen();
        super.startActivityForResult(intent, requestCode);
        if (!hasPreAnimation && mEnableActivityAnim)
        {
            showStartActivityAnimation();
            hasPreAnimation = true;
        }
    }
    
    /**
     * 
     * 从旧页面跳到新页面的动画设置<br>
     */
    protected void showStartActivityAnimation()
    {
        overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_left_out);
    }
    
    /**
     * 
     * 退出到上一级页面的动画<br>
     */
    protected void showFinishActivityAnimation()
    {
        overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_right_out);
    }
    
    /**
     * 
     * 判断对应activity页面否是全屏<br>
     * 
     * @return
     */
    protected boolean isFullScreen()
    {
        boolean fullScreen = false;
        // Tests the FLAG_FULLSCREEN bit in the window's layout flags and returns false when there
        // is no window or no attributes.
        if (getWindow() != null  && getWindow().getAttributes() != null)
        {
            int flag = getWindow().getAttributes().flags;
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
            {
                fullScreen = true;
            }
        }
        return fullScreen;
    }
    
    /**
     * 
     * 从全屏到竖屏的切换<br>
     */
    protected void maybeCancelFullScreen()
    {
        // FLAG_FORCE_NOT_FULLSCREEN is set only when the orientation is not landscape, so a
        // full-screen landscape screen keeps full screen while navigating.
        if (isFullScreen()
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
    
    protected void setScreenProperty()
    {
        // A width of 0 is GlobalVariables' initial unset value, so the display metrics are read
        // only until a first activity stores them.
        if (GlobalVariables.getSCREEN_WIDTH() == 0)
        {
            /**
             * 记录屏幕尺寸和密度
             */
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            GlobalVariables.setSCREEN_WIDTH(dm.widthPixels);
            GlobalVariables.setSCREEN_HEIGHT(dm.heightPixels);
            GlobalVariables.setDENSITY_DPI(dm.densityDpi);
            GlobalVariables.setDENSITY(dm.density);
        }
    }
    
    @Override
    public void onDLNAServiceStarted()
    {
        
    }
    
    @Override
    public void onDLNAServiceChanging()
    {
        
    }
    
    @Override
    public void onDLNAServiceStopped()
    {
        // Shown when ListenerManager reports the service stopped; only started activities other
        // than LoadingActivity are registered to hear it.
        showToast(R.string.dlna_service_stopped, Toast.LENGTH_SHORT);
    }
    
    public DMRListPopupWindow getHoldPopupWindow() 
    {
        return mPopupWindow;
    }
    /*
    * 保持与路由器连接
    */
    private void keepConnect()
    {
        LogUtil.d("ChangeWifi", "keepConnect ...................");
        // The check starts with getGateWayName, and its results come back through callback, which
        // drives the later steps.
        if (mCheckGatewayInfoUtil == null)
        {
            mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BaseActivity.this);
        }
        mCheckGatewayInfoUtil.setCallback(callback);
        mCheckGatewayInfoUtil.getGateWayName();
    }

    private void cancelBackupAtOnce()
    {
            // Sends BACKUP_CANCEL to BackupService under the Contents.SERVICEMSGKEY extra.
            Intent startIntent = new Intent(this.getThis(),
                    BackupService.class);
            startIntent.putExtra(Contents.SERVICEMSGKEY, Contents.ServiceCommand.BACKUP_CANCEL);
            startService(startIntent);
    }

    @Override
    public void wifiIsLost() {

        // Both pending message kinds are removed first, so only the latest Wi-Fi event is handled.
        // For example, a loss at 0 s followed by a connect at 1 s deletes the queued loss, and
        // only the connect is processed.
        mWifiHandler.removeMessages(MSG_WIFI_ISLOST);
        mWifiHandler.removeMessages(MSG_WIFI_ISCONNECT);
        mWifiHandler.sendEmptyMessageDelayed(MSG_WIFI_ISLOST, MSG_WIFI_TIMEOUT);
        
    
        LogUtil.d("ChangeWifi", "wifi lost send msg");
    }


    @Override
    public void wifiIsConnect() {

        mWifiHandler.removeMessages(MSG_WIFI_ISLOST);
        mWifiHandler.removeMessages(MSG_WIFI_ISCONNECT);

        // A connect is handled at once, without the delay used for a loss.
        mWifiHandler.sendEmptyMessage(MSG_WIFI_ISCONNECT);

        LogUtil.d("ChangeWifi", "wifi connect send msg");   
            
    }
}
