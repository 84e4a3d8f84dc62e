/*
 * Runs the app's home screen, a sliding container whose left side is a navigation panel (navView)
 * and whose right side shows one content view per tab. Tab numbers index rightMainViews: 0 my
 * phone, 1 magic box, 2 remote client, 3 settings, 4 pocket cinema or backup, and 5 the black
 * board view. Navigation clicks go through onClickListener, which checks the static state held in
 * DlnaApplication (device flag, disk, login) and then either switches tab or starts a gateway
 * check through a shared, lazily created CheckGatewayInfoUtil. That check reports back through
 * callback, often off the UI thread, so each UI change is posted with runOnUiThread. The results
 * can lead on to a disk check, auto login with the remembered user, a user list dialog, or a disk
 * format dialog. The tabs are built in onCreate, but their views are attached to the panel only on
 * the first onResume, so that order must hold.
 */
package com.huawei.multiscreen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.AppBackEndService;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.MediaRecordDB;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.db.TransferRecordDB;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.M660XmlParser.UICallBackListener;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.atp.CheckUserLegalityByATP;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.fragment.MagicBaseFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.util.Base64SHA;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.CheckGatewayInfoUtil;
import com.huawei.android.ttshare.util.CheckGatewayInfoUtil.CheckGatewayInfoCallback;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;
import com.huawei.android.ttshare.util.magicbox.util.DownLoadFileUtil;
import com.huawei.android.ttshare.util.magicbox.util.DownLoadFileUtil.DownLoadCallback;
import com.huawei.android.ttshare.util.magicbox.util.FileListComparator;
import com.huawei.android.ttshare.util.magicbox.util.UpLoadDataUtil;
import com.huawei.multiscreen.MultiScreenApplication;
import com.huawei.multiscreen.bean.Constance;
import com.huawei.multiscreen.update.UpdateUI;
import com.huawei.multiscreen.update.control.AppUpdateController;
import com.huawei.multiscreen.view.SlidingContainer;
import com.huawei.multiscreen.view.SlidingView.OnSlidingListener;
import com.huawei.multiscreen.view.SlidingView.onDragListener;
import com.huawei.mytimeapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 首页
 */
@SuppressLint("HandlerLeak")
public class MainHomeActivity extends HomeActivity
{
    
    /**
     * Static, so other classes can ask through isHasResume whether this screen is in the
     * foreground. It is set at the end of onResume and cleared at the start of onPause.
     */
    private static boolean hasResume = false;
    
    /**
     * Put before the device IP and the backup list path in mCommandCallBack to build the URL of
     * the file to download.
     */
    private static final String URLPREFIX = "http://";
    
    /**
     * loginlistContentView is rebuilt by getloginlist and shown by show_loginlist_dialog.
     * loadingContentView holds the spinning image that show_login_dialog shows while a gateway
     * request is pending.
     */
    private View loginlistContentView, loadingContentView;
    
    /**
     * Rows of the left navigation panel, looked up from navView in initViews. bindEvents routes
     * all their clicks to onClickListener.
     */
    private RelativeLayout ishareLayout, wangpanLayout, remoteClientLayout, usernameLayout, transferrecordLayout,
        magicboxLayout;
    
    private RelativeLayout mRegisterBtn;
    
    /**
     * Content view of tab 0, taken from getContainView on the first onResume and placed in
     * rightMainViews[0].
     */
    private View iShareMainView;
    
    /**
     * The title and description of the tab 4 row change with device, disk and capability state in
     * updataWangPanStatus.
     */
    private TextView wangpanTitleTV;
    
    private TextView wangpanDescTV;
    
    /**
     * Container view of MagicBoxTab. enterMagicRightView looks up its R.id.pager_magicbox pager to
     * reload the current page.
     */
    private View magicBoxMainView;
    
    private View settingView;
    
    private View remoteMainView;
    
    private View wangPanView;
    
    /**
     * Inflated in initViews and stored at rightMainViews[5]. No click in this class selects tab 5.
     */
    private View blackBoard;
    
    /**
     * Switching between the focused and plain drawables is how the panel shows disk and login
     * state. Several callbacks set magicBoxIcon to icon_mirror_focused after a login succeeds.
     */
    private ImageView wangpanIcon, magicBoxIcon;
    
    /**
     * Also serves as the backup indicator: showSettingRed and dismissSettingRed swap its image
     * after the remote backup list has been compared.
     */
    private ImageView mSettingBtn;
    
    private TextView mUsername;
    
    private ImageView mUserNameIcon;
    
    private ImageView logoIcon;
    
    /**
     * Hosts navView on the left and rightMainViews on the right. Its slide results come back
     * through onSlidingListener, and its drag permission is asked through mOnDragListener.
     */
    protected SlidingContainer panelView;
    
    /**
     * The array index equals the tab number passed to panelView.changeContentView, so the order
     * set in addRightView must match every currentTab value used in this class.
     */
    protected View[] rightMainViews;
    
    protected View navView;
    
    /**
     * Time of the last back press that showed the exit hint. A second back press within
     * EXIT_TIMEOUT closes the app. Example: a press at 10000 ms shows the hint; a press at 12000
     * ms (2000 is not over 3000) calls closeApp; a press at 14000 ms instead shows the hint again.
     */
    protected long exitTime = 0L;
    
    /**
     * -1 means no tab has been chosen or restored yet. setDefualtItemSelected then picks 1 when a
     * disk is known and 0 otherwise.
     */
    protected int currentTab = -1;
    
    private static final int EXIT_TIMEOUT = 3000;
    
    /**
     * Boxed Boolean that skips PocketCinemaTab.reLoadData on the first slide that ends on tab 4,
     * because the tab has just loaded in onCreate.
     */
    private Boolean isFirstPocketCinemaLoad = true;
    
    /**
     * Right-hand views are collected and added to panelView only on the first onResume. Later
     * resumes skip that block.
     */
    private boolean isFirstAddViews = true;
    
    /**
     * Restored from the saved bundle in onCreate. When true, the first onResume calls reset to
     * show the navigation side.
     */
    private boolean isLeftShow = true;
    
    /**
     * Stays false until setDragFlag's one second delay has passed after the first onResume, so the
     * panel cannot be dragged while its views are first laid out.
     */
    private boolean isCanDrag = false;
    
    private MagicBoxTab mMagicBoxTab;
    
    protected PocketCinemaTab mWangPanActivity;
    
    private RemoteClientTab remoteClient;
    
    protected SettingTab mSettingActivity;
    
    /**
     * Message code on mCheckUserHandler that re-sends the disk check. CHECKINTERVAL (10 s) is the
     * delay between those retries while the disk reports formatting.
     */
    private static final int SENDCHECKDISK = 1000;
    
    private static final int CHECKINTERVAL = 10 * 1000;
    
    /**
     * Retries left while the disk reports formatting. Each such result decrements it first, so
     * from 3 it goes 2, 1, 0 with a retry each time, and the fourth formatting result takes it to
     * -1 and shows the format dialog.
     */
    private int mRetryTime = 3;
    
    public static final String TAG = "MainHomeActivity";
    
    /**
     * Created each time the format dialog's confirm button gets a non-empty password. It reports
     * to mCheckUserHandler.
     */
    private CheckUserLegalityByATP mCheckUserByATP;
    
    /**
     * Read from the "lastusername" preference in tryAutoLogin. It is written back to the app state
     * and preferences only when that auto login succeeds.
     */
    private String mLastUserName;
    
    private ImageView contentIv;
    
    /**
     * Modal spinner dialog, created once and reused. setCancelable(false) means only
     * dismiss_login_dialog closes it.
     */
    private AlertDialog mloginDialog;
    
    private RotateAnimation tmpSa;
    
    private AppUpdateController mAppUpdateController;
    
    private UpdateUI updateUI;
    
    /**
     * Static flag set through setHaveUpdate. The next onResume shows the update dialog once and
     * clears it.
     */
    private static boolean haveUpdate = false;
    
    /**
     * True when the gateway check was started from the username row or logo. Failures are then
     * shown as toasts instead of dialogs. mFindHandler clears it after any user list result, and
     * getGateWayInfo clears it when offline.
     */
    private boolean USERNAME_CLICK_FLAG = false;
    
    /**
     * Used by gotoMyPhoneTab, and exposed so the tabs can reach the magic box row.
     */
    @Override
    public RelativeLayout getMagicBoxLayout()
    {
        return magicboxLayout;
    }
    
    public RelativeLayout getPocketCinemaLayout()
    {
        return wangpanLayout;
    }
    
    /**
     * Time of the last click onClickListener accepted. TIME_INTERVAL (500 ms) is the window in
     * which further clicks are dropped.
     */
    private long mClickTime = 0;
    
    private final int TIME_INTERVAL = 500;
    
    /**
     * Single handler for every navigation row and right-hand container. Each case checks the
     * conditions for its tab before switching with changeContentView, setClickBtnStatus and
     * showRightView, or else starts a gateway or guide check behind the spinner dialog.
     */
    private OnClickListener onClickListener = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // mClickTime moves only when a click is accepted. With taps at 0, 300 and 600 ms, the
            // first is handled, the second is dropped (300 < 500), and the third is handled (600 ≥
            // 500).
            if (System.currentTimeMillis() - mClickTime < TIME_INTERVAL)
            {
                return;
            }
            else
            {
                mClickTime = System.currentTimeMillis();
            }
            switch (v.getId())
            {
                case R.id.iv_setting:
                    // setNavIndicator never marks a view selected for tab 3, so this check only
                    // skips the branch if the button was selected elsewhere.
                    if (!v.isSelected())
                    {
                        GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "SettingsTab");
                        // currentTab must be set before changeContentView and setClickBtnStatus,
                        // because setNavIndicator and panelView.setCurrentTab both read it.
                        currentTab = 3;
                        panelView.changeContentView(currentTab);
                        setClickBtnStatus(v);
                        panelView.showRightView();
                        // Reloads the backup user shown in settings every time the tab is opened
                        // this way.
                        mSettingActivity.refreshSettingBackupUser();
                    }
                    break;
                case R.id.rl_ishare:
                    GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "MyPhoneTab");
                    // An already selected row only slides the right side back into view and leaves
                    // its content as it is.
                    if (v.isSelected())
                    {
                        panelView.showRightView();
                    }
                    else
                    {
                        currentTab = 0;
                        panelView.changeContentView(currentTab);
                        setClickBtnStatus(v);
                        panelView.showRightView();
                    }
                    break;
                case R.id.rl_transferrecord:
                    GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "TransferRecordTab");
                    Intent intent = new Intent(MainHomeActivity.this, TransferRecordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_logo_icon:
                case R.id.username_layout:
                    // Both the logo and the username row need the device flag and a network. With
                    // no disk they stop at a toast. If not logged in they run the gateway check,
                    // and if logged in they open the account switcher.
                    if (DlnaApplication.getbIsWS860s() && NetworkIpUtil.checkNetworkStatus(MainHomeActivity.this))
                    {
                        if (!DlnaApplication.getbHasDisk())
                        {
                            DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!DlnaApplication.getbLoadingByName())
                        {
                            // Set before the check starts, so every failure callback in that chain
                            // shows a toast instead of a dialog.
                            USERNAME_CLICK_FLAG = true;
                            show_login_dialog();
                            getGateWayInfo();
                        }
                        else
                        {
                            GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "SwitchAccount");
                            Intent mIntent = new Intent(MainHomeActivity.this, SwitchAccountActivity.class);
                            startActivity(mIntent);
                        }
                    }
                    else
                    {
                        DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.rl_magicbox:
                    // Gate order for the magic box row: device and network, then disk, then login.
                    // The gateway check here runs with USERNAME_CLICK_FLAG unchanged, so failures
                    // normally show the retry or Wi-Fi dialogs.
                    if (!DlnaApplication.getbIsWS860s() || !NetworkIpUtil.checkNetworkStatus(MainHomeActivity.this))
                    {
                        DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!DlnaApplication.getbHasDisk())
                    {
                        DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!DlnaApplication.getbLoadingByName())
                    {
                        show_login_dialog();
                        getGateWayInfo();
                    }
                    else
                    {
                        GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "MagicBoxTab");
                        enterMagicRightView(v);
                    }
                    
                    break;
                case R.id.rl_wangpan:
                    // When the device, disk or network check fails, the tab 4 row ignores the
                    // click without any toast. updataWangPanStatus shows the "more" state in that
                    // case.
                    if (!DlnaApplication.getbIsWS860s() || !DlnaApplication.getbHasDisk()
                        || !NetworkIpUtil.checkNetworkStatus(MainHomeActivity.this))
                    
                    {
                        break;
                    }
                    // The capability flag decides whether tab 4 is the pocket cinema view or an
                    // immediate backup action. updataWangPanStatus keeps the row's label in line
                    // with the same flag.
                    if (CapabilitySetInfo.TopLevel.isbPocketcinema())
                    {
                        GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "PocketCinemaTab");
                        if (v.isSelected())
                        {
                            panelView.showRightView();
                        }
                        else
                        {
                            currentTab = 4;
                            panelView.changeContentView(currentTab);
                            setClickBtnStatus(v);
                            LogUtil.d(TAG, "test wanpan showRightView");
                            panelView.showRightView();
                        }
                    }
                    else
                    {
                        GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "Settings-UploadNow");
                        if (!NetworkIpUtil.checkNetworkStatus(MainHomeActivity.this))
                        {
                            DlnaApplication.showToast(R.string.wifi_isoff, Toast.LENGTH_SHORT);
                            return;
                        }
                        // When backups go to an appointed account, a stored
                        // "backup_appoint_account" is required. Otherwise the user must be logged
                        // in. Either failure ends with a toast and no dialog.
                        if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu())
                        {
                            String appointUserShared =
                                SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
                            if ("".equals(appointUserShared))
                            {
                                DlnaApplication.showToast(R.string.appoint_file_upload_account, Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        else if (!DlnaApplication.getbLoadingByName())
                        {
                            DlnaApplication.showToast(R.string.nologin_or_logout, Toast.LENGTH_SHORT);
                            return;
                        }
                        
                        // "once_cancel_backup" equal to 0 offers to start a backup now. Any other
                        // value offers to cancel it.
                        int value = SharedPreferenceManager.getInstance().getInt("once_cancel_backup", 0);
                        if (value == 0)
                        {
                            alertBackUpDialog(true);
                        }
                        else
                        {
                            alertBackUpDialog(false);
                        }
                    }
                    break;
                case R.id.rl_remoteclient:
                    // The guide state is checked once. mCheckGuideHandler then opens the remote
                    // tab or the Wi-Fi dialog, and later clicks go straight to
                    // enterRemoteRightView.
                    if (!DlnaApplication.getbCheckedGuide())
                    {
                        show_login_dialog();
                        getGateWayGuideState();
                    }
                    else
                    {
                        GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "RemoteTab");
                        enterRemoteRightView(v);
                    }
                    break;
            }
        }
    };
    
    /**
     * Receives every result of the main gateway chain on the shared mCheckGatewayInfoUtil. Each
     * request re-sets this callback before sending. Handlers that touch views post to the UI
     * thread, while preference writes and the next request are issued from the calling thread.
     */
    private CheckGatewayInfoCallback callback = new CheckGatewayInfoCallback()
    {
        
        @Override
        public void findWS860Finished(int code)
        {
            // Only a successful device search goes on to the gateway IP lookup. Any other code
            // just refreshes the navigation labels, and the spinner is left to later steps.
            if (code == CheckGatewayInfoUtil.FIND_WS860_OVER_SUCCESS)
            {
                if (mCheckGatewayInfoUtil == null)
                {
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MainHomeActivity.this);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.getGateWayIp();
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        updateWangPanStatus();
                    }
                });
            }
        }
        
        @Override
        public void findSambaIpFinished(int code)
        {
            switch (code)
            {
                // With an IP found, the next step is the capability set request on the same shared
                // instance.
                case CheckGatewayInfoUtil.FIND_IP_OVER_SUCCESS:
                    if (mCheckGatewayInfoUtil == null)
                    {
                        mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MainHomeActivity.this);
                    }
                    mCheckGatewayInfoUtil.setCallback(callback);
                    mCheckGatewayInfoUtil.checkCapabilitySetComm();
                    break;
                case CheckGatewayInfoUtil.FIND_IP_OVER_ERROR:
                    // Dismisses the spinner, then reports the failure in the form chosen by
                    // USERNAME_CLICK_FLAG: a toast, or the retry dialog that offers Wi-Fi
                    // settings.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            dismiss_login_dialog();
                            if (USERNAME_CLICK_FLAG)
                            {
                                DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                showChooseDialog();
                            }
                            updateWangPanStatus();
                        }
                    });
                    break;
                // An empty result and a "need guide" result are treated alike: the user is pointed
                // to the WLAN setting.
                case CheckGatewayInfoUtil.FIND_IP_OVER_EMPTY:
                case CheckGatewayInfoUtil.FIND_IP_OVER_NEEDGUIDE:
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            dismiss_login_dialog();
                            if (USERNAME_CLICK_FLAG)
                            {
                                DlnaApplication.showToast(R.string.set_wlan_to_enable_mytime, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                showWifiSettingDialog(R.string.set_wlan_to_enable_mytime);
                            }
                            updateWangPanStatus();
                        }
                    });
                    break;
                default:
                    break;
            }
            
        }
        
        @Override
        public void checkWS860SNFinished(int code)
        {
            
        }
        
        // Maps each disk check outcome to an action. Errors and a missing disk stop with a toast.
        // Formatting waits and retries. Formatted or new-version disks go to auto login. An
        // unformatted disk asks for the format password.
        @Override
        public void checkHarddiskFinished(int code, final int command, final int cmdseq, final int status)
        {
            switch (code)
            {
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_ERROR:
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Clearing the disk flag makes updateWangPanStatus switch the
                            // navigation rows to their "more" state.
                            DlnaApplication.setbHasDisk(false);
                            dismiss_login_dialog();
                            DlnaApplication.showToast(R.string.comm_error_unknown, Toast.LENGTH_SHORT);
                            updateWangPanStatus();
                        }
                    });
                    break;
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NOHARDDISK:
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            dismiss_login_dialog();
                            DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
                            updateWangPanStatus();
                        }
                    });
                    break;
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATTING:
                    // The remembered user is cleared so that no later auto login reuses it for a
                    // disk that is being formatted.
                    SharedPreferenceManager.getInstance().putString("lastusername", "");
                    mRetryTime--;
                    if (mRetryTime < 0)
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                SharedPreferenceManager.getInstance().putString("lastusername", "");
                                MainHomeActivity.this.dismiss_login_dialog();
                                showHardDiskFormatDlg();
                                MainHomeActivity.this.updateWangPanStatus();
                            }
                        });
                        
                    }
                    else
                    {
                        // Removing any pending SENDCHECKDISK first keeps a single retry queued,
                        // CHECKINTERVAL after the latest formatting result.
                        mCheckUserHandler.removeMessages(SENDCHECKDISK);
                        mCheckUserHandler.sendEmptyMessageDelayed(SENDCHECKDISK, CHECKINTERVAL);
                    }
                    break;
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATED:
                    tryAutoLogin();
                    break;
                // The toast is posted to the UI thread, while tryAutoLogin runs straight away on
                // the callback's thread.
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NEWVERSION:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.new_server_version, Toast.LENGTH_LONG);
                        }
                    });
                    tryAutoLogin();
                    break;
                // Clears the remembered user, then offers the format dialog. Its confirm button
                // starts the password check through mCheckUserHandler.
                case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_UNFORMAT:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SharedPreferenceManager.getInstance().putString("lastusername", "");
                            dismiss_login_dialog();
                            showHardDiskFormatDlg();
                            updateWangPanStatus();
                        }
                    });
                    break;
                default:
                    break;
            }
            
        }
        
        // Results of the format command sent from mCheckUserHandler. A failure puts the format
        // dialog back, and success goes on to auto login.
        @Override
        public void formatHarddiskFinished(int code, int command, int cmdseq, int status)
        {
            switch (code)
            {
                case CheckGatewayInfoUtil.FORMAT_HARDDISK_OVER_ERROR:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.format_disk_failed, Toast.LENGTH_LONG);
                            dismiss_login_dialog();
                            showHardDiskFormatDlg();
                        }
                    });
                    break;
                case CheckGatewayInfoUtil.FORMAT_HARDDISK_OVER_SUCCESS:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.format_disk_succeed, Toast.LENGTH_LONG);
                        }
                    });
                    // On the paths in this class that lead to the format dialog, "lastusername"
                    // has already been cleared. Unless it is set again, tryAutoLogin therefore
                    // opens the user list.
                    tryAutoLogin();
                    break;
                case CheckGatewayInfoUtil.FORMAT_HARDDISK_OVER_FAILURE:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.format_disk_failed, Toast.LENGTH_LONG);
                            showHardDiskFormatDlg();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        
        // Result of autoLoginComm(mLastUserName) from tryAutoLogin. Failure falls back to the user
        // list, and success stores the user and opens the magic box tab.
        @Override
        public void autoLoginFinished(int code, final int command, final int cmdseq, final int status)
        {
            switch (code)
            {
                case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_ERROR:
                case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_FAILURE:
                    runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            dismiss_login_dialog();
                            getloginlist();
                            updateWangPanStatus();
                        }
                        
                    });
                    break;
                case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_SUCCESS:
                    // The user name is stored in the app state and both preference keys on the
                    // callback's thread. The UI runnable that follows then reads the new name
                    // through enterMagicRightView.
                    DlnaApplication.setUserName(mLastUserName);
                    SharedPreferenceManager.getInstance().putString("username", mLastUserName);
                    SharedPreferenceManager.getInstance().putString("lastusername", mLastUserName);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismiss_login_dialog();
                            magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
                            // Refreshes the magic box data and resets its views before entering
                            // tab 1, so the tab shows the new user's content. reStartBackUpOnce
                            // then asks BackupService to apply the new account.
                            mMagicBoxTab.refreshCurrentTabData();
                            resetViewOfMagic();
                            enterMagicRightView(magicboxLayout);
                            reStartBackUpOnce();
                        }
                    });
                    break;
                default:
                    break;
            }
            
        }
        
        // Result of getAllUsersComm, sent by getloginlist. That method creates mListAdapter before
        // sending the request, so the adapter already exists when this runs.
        @Override
        public void getAllUsersFinished(int code, int command, int cmdseq, int status)
        {
            switch (code)
            {
                case CheckGatewayInfoUtil.GET_ALLUSERS_OVER_SUCCESS:
                    LogUtil.d(TAG, "get all user data success.......");
                    // mUserList is shared with the list's item click handler, which indexes it by
                    // the clicked position.
                    mUserList = M660XmlParser.getInstance(getBaseContext()).getUserList();
                    if (mUserList == null || mUserList.size() <= 0)
                    {
                        LogUtil.d(TAG, "Login no users...............");
                    }
                    else
                    {
                        // An empty or null result leaves the adapter as it was. The success
                        // message is still sent, so the dialog opens with whatever the adapter
                        // holds.
                        mListAdapter.setList(mUserList);
                    }
                    mFindHandler.sendEmptyMessage(MSG_GETUSER_SUCC);
                    break;
                case CheckGatewayInfoUtil.GET_ALLUSERS_OVER_ERROR:
                case CheckGatewayInfoUtil.GET_ALLUSERS_OVER_FAILURE:
                    runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            LogUtil.d(TAG, "login, communication error, show dialog");
                            mFindHandler.sendEmptyMessage(MSG_GETUSER_ERROR);
                        }
                    });
                    
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so its messages are handled on the main looper. The runOnUiThread calls inside
     * therefore run at once.
     */
    private Handler mFindHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case MSG_GETUSER_SUCC:
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            show_loginlist_dialog();
                        }
                    });
                    break;
                
                case MSG_GETUSER_ERROR:
                    runOnUiThread(new Runnable()
                    {
                        
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
                        }
                        
                    });
                    break;
            }
            // Cleared after either outcome, so the next gateway check started from the magic box
            // row reports failures through dialogs again.
            USERNAME_CLICK_FLAG = false;
        }
        
    };
    
    /**
     * Gets the result of the device search started in getGateWayGuideState. It ignores the message
     * content and decides only by DlnaApplication.getbCheckedGuide().
     */
    private Handler mCheckGuideHandler = new Handler()
    {
        
        public void handleMessage(android.os.Message msg)
        {
            if (DlnaApplication.getbCheckedGuide())
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        dismiss_login_dialog();
                        enterRemoteRightView(remoteClientLayout);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        dismiss_login_dialog();
                        showWifiSettingDialog(R.string.set_wlan_to_enable_mytime);
                    }
                });
                
            }
            
        }
        
    };
    
    /**
     * Answers the backupFiles request sent from updateSettingIcon. Only command 17 with status 100
     * leads further: the backup list path returned by the parser is downloaded from the device
     * into external storage.
     */
    private M660XmlParser.UICallBackListener mCommandCallBack = new UICallBackListener()
    {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status)
        {
            switch (command)
            {
                case 17:
                    if (100 == status)
                    {
                        String mBackUpHistory = M660XmlParser.getInstance(MainHomeActivity.this).getBackupListPath();
                        DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
                        downLoadFile.setCallBack(mDownLoadCallBack);
                        downLoadFile.setDownLoadDirPath(Environment.getExternalStorageDirectory().toString());
                        FileInfo info = new FileInfo();
                        String mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
                        // Without a device IP no URL can be built, so nothing is downloaded and
                        // the settings icon stays as it was.
                        if (mIpString != null && !StringUtil.isEmpty(mIpString))
                        {
                            info.setFileName(URLPREFIX + mIpString + mBackUpHistory);
                            ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                            filelist.add(info);
                            LogUtil.d("aaa", "....info.getFileName() = " + info.getFileName());
                            downLoadFile.setDownLoadList(filelist);
                            downLoadFile.startDownLoad();
                        }
                        
                    }
                    break;
            }
            
        }
        
        @Override
        public void onError(int command, int cmdseq, int errorType)
        {
            LogUtil.d(TAG, "check disk communication error......errorType = " + errorType);
        }
    };
    
    /**
     * Decides the settings badge once the backup list has downloaded. The badge is shown while
     * some local file returned by getUpLoadFileDataList(0) is not in the remote list, and cleared
     * when none is left.
     */
    private DownLoadCallback mDownLoadCallBack = new DownLoadCallback()
    {
        
        @Override
        public void onDownLoadFinish(ArrayList<FileInfo> mFileInfoList)
        {
            // 检查备份列表是否下载成功
            if (mFileInfoList != null && mFileInfoList.size() > 0)
            {
                // Only the first entry is checked, because mCommandCallBack queues exactly one
                // file. States other than 6 end here without changing the icon.
                int downloadState = mFileInfoList.get(0).getState();
                LogUtil.d("aaa", "downloadState = " + downloadState);
                if (6 == downloadState)
                {
                    LogUtil.d("aaa", ".....download xml success....start read xml");
                    String filepathname = mFileInfoList.get(0).getFileName();
                    String filename = filepathname.substring(filepathname.lastIndexOf('/') + 1);
                    UpLoadDataUtil uploadDataUtil = new UpLoadDataUtil();
                    uploadDataUtil.setContext(MainHomeActivity.this);
                    ArrayList<FileInfo> remoteFileList =
                        uploadDataUtil.getReadXmlFile(Environment.getExternalStorageDirectory().toString()
                            + File.separator + filename);
                    
                    ArrayList<FileInfo> resultList = uploadDataUtil.getUpLoadFileDataList(0);
                    if (resultList != null && resultList.size() > 0)
                    {
                        LogUtil.d("aaa", "MainHomeActivity.....local datas size = " + resultList.size());
                        // Local candidates with no remote list at all means something is still to
                        // be uploaded, so the badge is shown.
                        if (remoteFileList == null || remoteFileList.size() <= 0)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    showSettingRed();
                                }
                            });
                        }
                        else
                        {
                            LogUtil.d("aaa", "MainHomeActivity.....remote data is not null, size = "
                                + remoteFileList.size());
                            // 服务端返回的数据会发现有的文件fileName为null的情况，先将它们从remoteFileList中去掉
                            Iterator<FileInfo> iterator = remoteFileList.iterator();
                            while (iterator.hasNext())
                            {
                                if (null == iterator.next().getFileName())
                                {
                                    iterator.remove();
                                }
                            }
                            LogUtil.d("aaa", "MainHomeActivity.....before remove data, the remote data size is "
                                + remoteFileList.size());
                            // Both lists are sorted with the same comparator before deleteTheSame
                            // receives them. Afterwards resultList's size decides the badge.
                            // Example: 5 local files of which 3 are in the remote list leave 2, so
                            // the badge is shown.
                            FileListComparator comparator = new FileListComparator(); // 比较器
                            Collections.sort(resultList, comparator);
                            Collections.sort(remoteFileList, comparator);
                            uploadDataUtil.deleteTheSame(resultList, remoteFileList);
                            LogUtil.d("aaa", "MainHomeActivity.....after delete, size = " + resultList.size());
                            if (resultList.size() <= 0)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        dismissSettingRed();
                                    }
                                });
                            }
                            else
                            {
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        showSettingRed();
                                    }
                                });
                            }
                            
                        }
                    }
                    else
                    {
                        // No local candidates means nothing is pending, so the badge is cleared
                        // whatever the remote list holds.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                dismissSettingRed();
                            }
                        });
                        
                    }
                }
            }
            else
            {
                LogUtil.d("aaa", "mFileInfoList is null");
            }
        }
    };
    
    /**
     * Handles two flows: the delayed SENDCHECKDISK retry of the disk check, and the results of
     * CheckUserLegalityByATP started from the format dialog.
     */
    private Handler mCheckUserHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case SENDCHECKDISK:
                    if (mCheckGatewayInfoUtil == null)
                    {
                        mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MainHomeActivity.this);
                    }
                    mCheckGatewayInfoUtil.setCallback(callback);
                    mCheckGatewayInfoUtil.checkHarddiskComm();
                    break;
                
                // Both a general failure and a wrong password bring back the format dialog so the
                // user can try again. Only the wrong password case also shows a toast.
                case CheckUserLegalityByATP.MSG_CHECKUSER_ERROR:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismiss_login_dialog();
                            showHardDiskFormatDlg();
                        }
                    });
                    break;
                
                case CheckUserLegalityByATP.MSG_CHECKUSER_PWD_ERROR:
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.format_password_error, Toast.LENGTH_SHORT);
                            dismiss_login_dialog();
                            showHardDiskFormatDlg();
                        }
                    });
                    break;
                
                // Password accepted: the format command goes out on the shared instance, and its
                // outcome arrives in callback.formatHarddiskFinished.
                case CheckUserLegalityByATP.MSG_CHECKUSER_SUCC:
                    LogUtil.d(TAG, "input ok...");
                    if (mCheckGatewayInfoUtil == null)
                    {
                        mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MainHomeActivity.this);
                    }
                    mCheckGatewayInfoUtil.setCallback(callback);
                    mCheckGatewayInfoUtil.sendFormatHarddiskComm();
                    break;
            }
            
        }
        
    };
    
    /**
     * One instance shared by the clicks, handlers and callbacks of the main chain, created on
     * first use. Each user of it calls setCallback(callback) before sending a request.
     */
    private CheckGatewayInfoUtil mCheckGatewayInfoUtil;
    
    private final int MSG_GETUSER_SUCC = 100;
    
    private final int MSG_GETUSER_ERROR = 101;
    
    /**
     * Set from the parser in getAllUsersFinished and read by position in the list's item click
     * handler.
     */
    private List<String> mUserList = null;
    
    private ListAdapter mListAdapter;
    
    private ListView mUserListView;
    
    /**
     * The user picked in the list dialog. It is committed to the app state and preferences only
     * when mLoginCommandCallBack reports success.
     */
    private String mLoginUserName;
    
    private AlertDialog mloginlistDialog;
    
    /**
     * Callback for the separate CheckGatewayInfoUtil created when a user is picked in the list.
     * Only autoLoginFinished acts. Its success path matches callback's, but it closes the list
     * dialog instead of the spinner.
     */
    private CheckGatewayInfoCallback mLoginCommandCallBack = new CheckGatewayInfoCallback()
    {
        
        @Override
        public void findWS860Finished(int code)
        {
            
        }
        
        @Override
        public void findSambaIpFinished(int code)
        {
            
        }
        
        @Override
        public void checkWS860SNFinished(int code)
        {
            
        }
        
        @Override
        public void checkHarddiskFinished(int code, int command, int cmdseq, int status)
        {
            
        }
        
        @Override
        public void formatHarddiskFinished(int code, int command, int cmdseq, int status)
        {
            
        }
        
        @Override
        public void autoLoginFinished(int code, final int command, final int cmdseq, final int status)
        {
            switch (code)
            {
                // On failure only the list dialog is closed, with a generic toast. The user can
                // reopen it through the magic box row or username row.
                case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_ERROR:
                case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_FAILURE:
                    runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            dismiss_loginlist_dialog();
                            DlnaApplication.showToast(R.string.comm_error_unknown, Toast.LENGTH_SHORT);
                        }
                        
                    });
                    break;
                case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_SUCCESS:
                    DlnaApplication.setUserName(mLoginUserName);
                    SharedPreferenceManager.getInstance().putString("username", mLoginUserName);
                    SharedPreferenceManager.getInstance().putString("lastusername", mLoginUserName);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismiss_loginlist_dialog();
                            magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
                            mMagicBoxTab.refreshCurrentTabData();
                            resetViewOfMagic();
                            enterMagicRightView(magicboxLayout);
                            reStartBackUpOnce();
                        }
                    });
                    break;
                
            }
            
        }
        
        @Override
        public void getAllUsersFinished(int code, int command, int cmdseq, int status)
        {
        }
        
    };
    
    /**
     * slidToRemoteTabBefore and isInitActivity control the one-time device IP check described in
     * onSlidingEnd. isInitActivity is set at the end of onCreate.
     */
    private boolean slidToRemoteTabBefore = false;
    
    private boolean isInitActivity = false;
    
    /** 侧滑菜单的回调方法 */
    private OnSlidingListener onSlidingListener = new OnSlidingListener()
    {
        @Override
        public void onSlidingStart(boolean isLeftShow)
        {
        }
        
        @Override
        public void onSliding()
        {
        }
        
        // Runs after every slide. It updates the tab whose content just became visible or hidden,
        // and then handles a pending switch to the my phone tab requested through
        // Util.setNeedToSetUser.
        @Override
        public void onSlidingEnd(boolean isLeftShow, int currentTable)
        {
            LogUtil.e(TAG, "onSlidingEnd,currentTab=" + currentTab);
            // The remote client tab is marked active only while its content is on screen (right
            // side showing).
            if (currentTable == 2)
            {
                if (isLeftShow)
                {
                    remoteClient.setActived(false);
                }
                else
                {
                    remoteClient.setActived(true);
                }
                // The first slide ending on tab 2 after creation only arms slidToRemoteTabBefore. The
                // IP check runs on a later one while isInitActivity is still true. isInitActivity
                // is cleared only once that check has run.
                if (slidToRemoteTabBefore)
                {
                    if (isInitActivity)
                    {
                        checkMagicBoxDeviceIp();
                        isInitActivity = false;
                    }
                }
                slidToRemoteTabBefore = true;
            }
            // The magic box and pocket cinema tabs reload each time a slide ends with their
            // content shown, except the first one for tab 4.
            if (!isLeftShow && currentTable == 1)
            {
                mMagicBoxTab.reLoadData();
            }
            if (!isLeftShow && currentTable == 4)
            {
                if (isFirstPocketCinemaLoad)
                {
                    isFirstPocketCinemaLoad = false;
                }
                else
                {
                    mWangPanActivity.reLoadData();
                }
            }
            
            if (currentTable == 3)
            {
                // The settings switches are re-read whenever the settings content slides into
                // view.
                if (!isLeftShow)
                {
                    LogUtil.i(TAG, "onReset initSwitchStatus");
                    mSettingActivity.initSwitchStatus();
                }
            }
            
            // 需要设置用户时，切换到我的手机tab
            if (Util.isNeedToSetUser())
            {
                // The flag is consumed first, so this switch happens once per request.
                // gotoSettingTab sets it, so the next slide after visiting settings that way lands
                // on the my phone tab.
                Util.setNeedToSetUser(false);
                GoogleAnalyticsParser.sendTrackerView(MainHomeActivity.this, "MyPhoneTab");
                View v = getContainView();
                // The tab 0 content view is given the my phone row's id before it goes to
                // setClickBtnStatus. setNavIndicator marks that view, not ishareLayout, as
                // selected.
                v.setId(R.id.rl_ishare);
                currentTab = 0;
                panelView.changeContentView(currentTab);
                setClickBtnStatus(v);
                panelView.showRightView();
            }
        }
    };
    
    /** 拖动回调 */
    private onDragListener mOnDragListener = new onDragListener()
    {
        // Asked by the sliding view before it allows a drag. It returns false until setDragFlag
        // has run its delayed task.
        @Override
        public boolean isCanDrag()
        {
            return isCanDrag;
        }
    };
    
    /**
     * Order matters: setDisindependence runs before super.onCreate, setScreenProperty reads
     * metrics after the layout is set, and init builds the tabs whose views onResume attaches
     * later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        GoogleAnalyticsParser.sendTrackerView(this, "Home");
        setDisindependence();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setScreenProperty();
        if (savedInstanceState != null)
        {
            isLeftShow = savedInstanceState.getBoolean("isLeftShow");
        }
        
        init(savedInstanceState);
        initAppUpdate();
        startService(new Intent(getApplicationContext(), AppBackEndService.class));
        GlobalVariables.setbHomePage(true);
        // Set last so the first slide-based device IP check in onSlidingEnd happens only after
        // creation has finished.
        isInitActivity = true;
    }
    
    /**
     * Runs a silent update check only when the controller allows one. record() is called straight
     * after, so the controller can tell when the last check was made.
     */
    private void initAppUpdate()
    {
        updateUI = UpdateUI.getUpdateUI(this, mHandler);
        
        mAppUpdateController = AppUpdateController.getUpdateController(getApplicationContext());
        if (mAppUpdateController != null)
        {
            if (mAppUpdateController.enableCheckVersion())
            {
                if (updateUI != null)
                {
                    updateUI.doUpdateCheck(false);
                    mAppUpdateController.record();
                }
            }
        }
    }
    
    public static boolean isHasResume()
    {
        return hasResume;
    }
    
    /**
     * Restores the static login and disk state from preferences only on the first creation in this
     * process, guarded by getbInited. Later activity instances keep whatever state is already in
     * memory.
     */
    private void init(Bundle savedInstanceState)
    {
        panelView = (SlidingContainer)findViewById(R.id.rl_main);
        panelView.setOnSlidingListener(onSlidingListener);
        panelView.setOnDragListener(mOnDragListener);
        navView = View.inflate(this, R.layout.home, null);
        if (!DlnaApplication.getbInited())
        {
            DlnaApplication.setbInited(true);
            boolean isHasDisk = SharedPreferenceManager.getInstance().getBoolean("is_has_disk", false);
            DlnaApplication.setbHasDisk(isHasDisk);
            DlnaApplication.setUID(SharedPreferenceManager.getInstance().getString("uid", ""));
            DlnaApplication.setUserName(SharedPreferenceManager.getInstance().getString("username", ""));
            boolean isLoadingByName = SharedPreferenceManager.getInstance().getBoolean("loadbyname", false);
            DlnaApplication.setbLoadingByName(isLoadingByName);
        }
        // initViews must run before the username block below, which writes to mUsername and
        // magicBoxIcon. The tab objects are built here, but their container views are taken only
        // on the first onResume.
        initViews();
        mMagicBoxTab = new MagicBoxTab(this);
        mMagicBoxTab.onCreate();
        remoteClient = new RemoteClientTab(this);
        remoteClient.onCreate();
        mSettingActivity = new SettingTab(this);
        settingView = mSettingActivity.getContentView();
        mWangPanActivity = new PocketCinemaTab(this);
        mWangPanActivity.onCreate();
        String userName = DlnaApplication.getUserName();
        // A stored non-empty user name shows the name, its icon and the focused magic box icon
        // right away. onResume later corrects this from the disk and login flags.
        if (userName != null && !TextUtils.isEmpty(userName))
        {
            mUsername.setText(userName);
            mUserNameIcon.setVisibility(View.VISIBLE);
            magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
        }
    }
    
    /**
     * Shows the navigation side. It is used on the first resume when the saved state had the left
     * side showing.
     */
    private void reset()
    {
        panelView.showLeftView();
    }
    
    /**
     * The Handler is created on the calling (UI) thread, so isCanDrag becomes true on that thread
     * one second after the first onResume.
     */
    private void setDragFlag()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                isCanDrag = true;
            }
        }, 1000);
        
    }
    
    /**
     * On the first resume the tab views are collected, put into rightMainViews by tab number,
     * bound to the click listener and handed to panelView, and then a default tab is selected.
     * Every resume then refreshes the settings icon, the magic box tab and the username row.
     */
    @Override
    protected void onResume()
    {
        updateSettingIcon();
        if (isFirstAddViews)
        {
            magicBoxMainView = mMagicBoxTab.getContainView();
            iShareMainView = getContainView();
            remoteMainView = remoteClient.getContentView();
            wangPanView = mWangPanActivity.getContainView();
            
            // addRightView must follow the four assignments above, and bindEvents must follow it,
            // because both read those view fields.
            addRightView();
            bindEvents();
            panelView.addViews(navView, rightMainViews);
            setDefualtItemSelected();
            isFirstAddViews = false;
            
            if (isLeftShow)
            {
                reset();
            }
            setDragFlag();
        }
        mMagicBoxTab.onResume();
        super.onResume();
        // Resumes the remote client only when its tab is on screen, matching onPause and onStop,
        // which forward only for tab 2.
        maybeNeedShowRemoteClient();
        // A name is shown only with both a disk and a login. Otherwise the row shows the "not
        // logged in" text and hides its icon.
        if (DlnaApplication.getbHasDisk() && DlnaApplication.getbLoadingByName())
        {
            mUsername.setText(DlnaApplication.getUserName());
            mUserNameIcon.setVisibility(View.VISIBLE);
            magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
        }
        else
        {
            mUsername.setText(R.string.username_no_login);
            mUserNameIcon.setVisibility(View.GONE);
        }
        hasResume = true;
        // A pending update found while the screen was not resumed is shown now, and the flag is
        // cleared so it shows only once.
        if (updateUI != null && haveUpdate)
        {
            updateUI.showDialog(false);
            setHaveUpdate(false);
        }
        
    }
    
    /**
     * Index equals tab number. Index 5 holds the black board view.
     */
    protected void addRightView()
    {
        rightMainViews = new View[6];
        rightMainViews[5] = blackBoard;
        rightMainViews[0] = iShareMainView;
        rightMainViews[1] = magicBoxMainView;
        rightMainViews[2] = remoteMainView;
        rightMainViews[3] = settingView;
        rightMainViews[4] = wangPanView;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the panel's live side, not the isLeftShow field, together with currentTab so both
        // survive recreation.
        outState.putBoolean("isLeftShow", panelView.getIsLeftShow());
        outState.putInt("currentTab", currentTab);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * The system calls this after onStart and before onResume, so the restored currentTab is in
     * place when the first onResume's setDefualtItemSelected reads it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        currentTab = savedInstanceState.getInt("currentTab");
        panelView.setCurrentTab(currentTab);
        GlobalVariables.setIS_CHANGE_LANGUAGE(false);
        LogUtil.i(TAG, " -------  >>  GlobalVariables.IS_CHANGE_LANGUAGE " + GlobalVariables.isIS_CHANGE_LANGUAGE());
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Copies the default display's size and density into Constance and the application object for
     * other classes to read.
     */
    @Override
    protected void setScreenProperty()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Constance.setiScreenWidth(dm.widthPixels);
        Constance.setiScreenHeight(dm.heightPixels);
        Constance.setiDensityDPI(dm.densityDpi);
        Constance.setfDensity(dm.density);
        
        DlnaApplication.getInstance().screenWidth = dm.widthPixels;
        DlnaApplication.getInstance().screenHeight = dm.heightPixels;
    }
    
    /**
     * Looks up every navigation view inside navView, which is not yet attached to the panel. It
     * also prepares the spinner content and its rotation animation used by show_login_dialog.
     */
    private void initViews()
    {
        magicboxLayout = (RelativeLayout)navView.findViewById(R.id.rl_magicbox);
        magicboxLayout.setVisibility(View.VISIBLE);
        magicBoxIcon = (ImageView)navView.findViewById(R.id.iv_icon_magicbox);
        // The focused icon is chosen from the disk flag alone here. init and onResume refine it
        // with the login state.
        if (DlnaApplication.getbHasDisk())
        {
            magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
        }
        
        ishareLayout = (RelativeLayout)navView.findViewById(R.id.rl_ishare);
        remoteClientLayout = (RelativeLayout)navView.findViewById(R.id.rl_remoteclient);
        wangpanLayout = (RelativeLayout)navView.findViewById(R.id.rl_wangpan);
        wangpanLayout.setVisibility(View.VISIBLE);
        wangpanIcon = (ImageView)navView.findViewById(R.id.iv_icon_wangpan);
        wangpanTitleTV = (TextView)navView.findViewById(R.id.tv_title_wangpan);
        wangpanDescTV = (TextView)navView.findViewById(R.id.tv_desc_wangpan);
        transferrecordLayout = (RelativeLayout)navView.findViewById(R.id.rl_transferrecord);
        
        usernameLayout = (RelativeLayout)navView.findViewById(R.id.username_layout);
        logoIcon = (ImageView)navView.findViewById(R.id.iv_logo_icon);
        
        blackBoard = View.inflate(this, R.layout.black_board, null);
        
        mUsername = (TextView)navView.findViewById(R.id.iv_username);
        mUserNameIcon = (ImageView)navView.findViewById(R.id.user_name_icon);
        mSettingBtn = (ImageView)navView.findViewById(R.id.iv_setting);
        mSettingBtn.setOnClickListener(onClickListener);
        
        // 根据设备和硬盘状态刷新网盘入口
        updataWangPanStatus();
        // Inflated once and reused by every show_login_dialog call. contentIv inside it is the
        // view that spins.
        loadingContentView = View.inflate(this, R.layout.login_dialog_windows, null);
        contentIv = (ImageView)loadingContentView.findViewById(R.id.loading_content);
        tmpSa = (RotateAnimation)AnimationUtils.loadAnimation(this, R.anim.loading_dialog);
    }
    
    /**
     * Sets the tab 4 row to one of three states. With the device flag and a disk, it is pocket
     * cinema or new backup depending on the capability flag. Otherwise it is "more", and the magic
     * box icon and username row are also reset to their logged-out look.
     */
    private void updataWangPanStatus()
    {
        
        LogUtil.d("ChangeWifi", "updataWangPanStatus..........getbIsWS860s................"
            + DlnaApplication.getbIsWS860s());
        LogUtil.d("ChangeWifi", "updataWangPanStatus..........getbHasDisk................" + DlnaApplication.getbHasDisk());
        if (DlnaApplication.getbIsWS860s() && DlnaApplication.getbHasDisk())
        {
            if (CapabilitySetInfo.TopLevel.isbPocketcinema())
            {
                LogUtil.d("ChangeWifi", "updataWangPanStatus..........title_pocketcinema................");
                wangpanIcon.setImageResource(R.drawable.icon_wangpan_focused);
                wangpanTitleTV.setText(R.string.title_pocketcinema);
                wangpanDescTV.setText(R.string.title_sub_pocketcinema);
            }
            else
            {
                LogUtil.d("ChangeWifi", "updataWangPanStatus..........title_newbackup................");
                wangpanIcon.setImageResource(R.drawable.icon_upload_focused);
                wangpanTitleTV.setText(R.string.title_newbackup);
                wangpanDescTV.setText(R.string.title_sub_newbackup);
            }
        }
        else
        {
            LogUtil.d("ChangeWifi", "updataWangPanStatus..........title_more................");
            magicBoxIcon.setImageResource(R.drawable.icon_mirror);
            mUsername.setText(R.string.username_no_login);
            mUserNameIcon.setVisibility(View.GONE);
            wangpanIcon.setImageResource(R.drawable.icon_more);
            wangpanTitleTV.setText(R.string.title_more);
            wangpanDescTV.setText(R.string.title_sub_more);
        }
    }
    
    /**
     * dismissSettingRed and showSettingRed are called from mDownLoadCallBack after the local and
     * remote backup lists have been compared.
     */
    protected void dismissSettingRed()
    {
        mSettingBtn.setImageResource(R.drawable.icon_setting);
    }
    
    protected void showSettingRed()
    {
        mSettingBtn.setImageResource(R.drawable.icon_setting_auto);
        
    }
    
    /**
     * Besides resetting the views, marks the magic box fragments' user id for change.
     */
    protected void clearMagicFragment()
    {
        if (mMagicBoxTab != null)
        {
            mMagicBoxTab.resetViewPublic();
            mMagicBoxTab.setFragmentUserId(true);
        }
    }
    
    private void resetViewOfMagic()
    {
        if (mMagicBoxTab != null)
        {
            mMagicBoxTab.resetViewPublic();
        }
    }
    
    /**
     * A restored or already chosen tab is reused. Otherwise the disk flag picks tab 1 or tab 0,
     * and the matching row is marked.
     */
    protected void setDefualtItemSelected()
    {
        if (currentTab != -1)
        {
            panelView.changeContentView(currentTab);
        }
        else if (DlnaApplication.getbHasDisk())
        {
            currentTab = 1;
            panelView.setCurrentTab(currentTab);
            panelView.changeContentView(currentTab);
            setNavIndicator(magicboxLayout);
        }
        else
        {
            currentTab = 0;
            panelView.setCurrentTab(currentTab);
            panelView.changeContentView(currentTab);
            setNavIndicator(ishareLayout);
        }
    }
    
    /**
     * Called once from the first onResume, after the tab container views are assigned. The
     * settings button was bound earlier, in initViews.
     */
    private void bindEvents()
    {
        magicboxLayout.setOnClickListener(onClickListener);
        ishareLayout.setOnClickListener(onClickListener);
        remoteClientLayout.setOnClickListener(onClickListener);
        logoIcon.setOnClickListener(onClickListener);
        usernameLayout.setOnClickListener(onClickListener);
        transferrecordLayout.setOnClickListener(onClickListener);
        wangpanLayout.setOnClickListener(onClickListener);
        magicBoxMainView.setOnClickListener(onClickListener);
        iShareMainView.setOnClickListener(onClickListener);
        remoteMainView.setOnClickListener(onClickListener);
    }
    
    /**
     * Always returns true after sliding to the navigation side.
     */
    protected boolean backHome()
    {
        panelView.showLeftView();
        return true;
    }
    
    /**
     * With any automatic backup switch on, the plain icon is shown. With all switches off and a
     * login present, a worker thread asks the device for its backup list. The answer comes back
     * through mCommandCallBack and mDownLoadCallBack, which set or clear the badge.
     */
    protected void updateSettingIcon()
    {
        boolean autoSwitchIsNotAllOff = BackUpUtil.getInstance().isAutoSwitchNotAllOff();
        if (autoSwitchIsNotAllOff)
        {
            mSettingBtn.setImageResource(R.drawable.icon_setting);
        }
        else
        {
            if (DlnaApplication.getbLoadingByName())
            {
                LogUtil.d("aaa", "DlnaApplication.isLoadingByName.......");
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int publicOrPrivateDir = 0;
                        String backupDir = "sdjsdjfjdflsdj";
                        // Parameters are joined with '#': "0#0#" followed by backupDir. When an
                        // appointed backup account is configured, "#" and that account's name are
                        // added to the end.
                        String inputparams = "0#" + publicOrPrivateDir + "#" + backupDir;
                        String uid = DlnaApplication.getUID();
                        if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu())
                        {
                            String backupAppointUsername =
                                SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
                            inputparams = inputparams + "#" + backupAppointUsername;
                        }
                        M660XmlParser.getInstance(MainHomeActivity.this).backupFiles(
                            MagicBoxClientActivityEvent.increaseCommandId(),
                            uid,
                            inputparams,
                            mCommandCallBack);
                    }
                    
                }).start();
            }
        }
    }
    
    /**
     * Clears the selection on the four tab rows, then selects v only for tabs 0, 1, 2 and 4. So
     * for tab 3 no row stays selected.
     */
    protected void setNavIndicator(View v)
    {
        wangpanLayout.setSelected(false);
        magicboxLayout.setSelected(false);
        ishareLayout.setSelected(false);
        remoteClientLayout.setSelected(false);
        if (currentTab == 0 || currentTab == 2 || currentTab == 4 || currentTab == 1)
        {
            v.setSelected(true);
        }
    }
    
    /**
     * Besides marking the row, keeps panelView's own tab index in step with currentTab.
     */
    protected void setClickBtnStatus(View v)
    {
        setNavIndicator(v);
        panelView.setCurrentTab(currentTab);
    }
    
    private String getMagicBoxDeviceIp()
    {
        String magicBoxIp = DeviceFinderByATP.getInstance().getDeviceIp();
        return magicBoxIp;
    }
    
    /**
     * An empty device IP re-arms the one-time check in onSlidingEnd by clearing
     * slidToRemoteTabBefore.
     */
    private void checkMagicBoxDeviceIp()
    {
        String ip = getMagicBoxDeviceIp();
        if (TextUtils.isEmpty(ip))
        {
            slidToRemoteTabBefore = false;
        }
    }
    
    /**
     * isBackup picks both the message and the command. leftClick sends BACKUP_HANDER or
     * BACKUP_CANCEL to BackupService, while rigntClick and cancelling only close the dialog.
     */
    private void alertBackUpDialog(final boolean isBackup)
    {
        int msgId;
        if (isBackup)
        {
            msgId = R.string.backup_notice_msg;
        }
        else
        {
            msgId = R.string.backup_notice_cancel_msg;
        }
        final EspeciallyAlertDialog ensureDialog = new EspeciallyAlertDialog(this);
        ensureDialog.setDefaultText(R.string.alert_dialog_title,
            msgId,
            R.string.msg_dialog_ok,
            R.string.msg_dialog_cancel);
        ensureDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
        {
            @Override
            public void leftClick(Dialog dialog, View view)
            {
                dialog.dismiss();
                if (isBackup)
                {
                    backUpOrCancelAtOnce(Contents.ServiceCommand.BACKUP_HANDER);
                }
                else
                {
                    backUpOrCancelAtOnce(Contents.ServiceCommand.BACKUP_CANCEL);
                }
            }
            
            @Override
            public void rigntClick(Dialog dialog, View view)
            {
                dialog.dismiss();
            }
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
        ensureDialog.show();
    }
    
    /**
     * The command is sent to BackupService as the SERVICEMSGKEY extra. The service itself decides
     * what to do with it.
     */
    private void backUpOrCancelAtOnce(int command)
    {
        Intent startIntent = new Intent(this, BackupService.class);
        startIntent.putExtra(Contents.SERVICEMSGKEY, command);
        startService(startIntent);
    }
    
    /**
     * The username row and magic box icon are set before the checks, so they change even when the
     * method returns early. No device IP or no login keeps the navigation side shown with a toast.
     * Otherwise the pager's current fragment reloads, unless it is in edit mode, and tab 1 is
     * shown.
     */
    private void enterMagicRightView(View v)
    {
        mUsername.setText(DlnaApplication.getUserName());
        mUserNameIcon.setVisibility(View.VISIBLE);
        magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
        String ip = getMagicBoxDeviceIp();
        if (TextUtils.isEmpty(ip))
        {
            panelView.showLeftView();
            DlnaApplication.showToast(R.string.nodiscover, Toast.LENGTH_SHORT);
            return;
        }
        if (!DlnaApplication.getbLoadingByName())
        {
            panelView.showLeftView();
            DlnaApplication.showToast(R.string.nologin_or_logout, Toast.LENGTH_SHORT);
        }
        else
        {
            // Gets the fragment for the pager's current page through its adapter, so only the
            // visible page reloads.
            int tmpCurrentItem = ((ViewPager)magicBoxMainView.findViewById(R.id.pager_magicbox)).getCurrentItem();
            final MagicBaseFragment framgent =
                (MagicBaseFragment)((ViewPager)magicBoxMainView.findViewById(R.id.pager_magicbox)).getAdapter()
                    .instantiateItem((ViewPager)magicBoxMainView.findViewById(R.id.pager_magicbox),
                        tmpCurrentItem);
            // Pages being edited are not reloaded, so a selection in progress is kept.
            if (null != framgent.mFragmentContentHelper)
            {
                if (framgent.mFragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE)
                {
                    framgent.loadData();
                }
            }
            if (v.isSelected())
            {
                panelView.showRightView();
            }
            else
            {
                currentTab = 1;
                panelView.changeContentView(currentTab);
                setClickBtnStatus(v);
                panelView.showRightView();
            }
        }
    }
    
    /**
     * Shows tab 2, switching content only when its row is not already selected. Callers check the
     * guide state first.
     */
    private void enterRemoteRightView(View v)
    {
        if (v.isSelected())
        {
            panelView.showRightView();
        }
        else
        {
            currentTab = 2;
            panelView.changeContentView(currentTab);
            setClickBtnStatus(v);
            panelView.showRightView();
        }
    }
    
    /**
     * With a network, starts the device search, whose result goes to mCheckGuideHandler. Without
     * one, it closes the spinner opened by the click and offers Wi-Fi settings.
     */
    private void getGateWayGuideState()
    {
        if (NetworkIpUtil.checkNetworkStatus(this))
        {
            LogUtil.d(TAG, "check guide");
            DeviceFinderByATP.getInstance().setResultInfoHandler(mCheckGuideHandler);
            // The request URL is built from this phone's own IP address as returned by
            // NetworkIpUtil.
            DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(this));
            DeviceFinderByATP.getInstance().startFinderDeviceIp();
        }
        else
        {
            LogUtil.d(TAG, "WiFi is not connect.....................");
            dismiss_login_dialog();
            showWifiSettingDialog(R.string.wifi_off_msg);
        }
    }
    
    /**
     * Start of the main gateway chain. getGateWayName's result arrives in
     * callback.findWS860Finished, and each step then sends the next request on the same shared
     * instance.
     */
    private void getGateWayInfo()
    {
        if (NetworkIpUtil.checkNetworkStatus(this))
        {
            if (mCheckGatewayInfoUtil == null)
            {
                mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(this);
            }
            mCheckGatewayInfoUtil.setCallback(callback);
            mCheckGatewayInfoUtil.getGateWayName();
        }
        else
        {
            LogUtil.d(TAG, "WiFi is not connect.....................");
            // Offline, no callback will clear USERNAME_CLICK_FLAG, so it is cleared here after the
            // toast.
            if (USERNAME_CLICK_FLAG)
            {
                DlnaApplication.showToast(R.string.wifi_off_msg, Toast.LENGTH_SHORT);
                USERNAME_CLICK_FLAG = false;
            }
            else
            {
                dismiss_login_dialog();
                showWifiSettingDialog(R.string.wifi_off_msg);
            }
        }
    }
    
    /**
     * resId is the message. The left button only closes the dialog, and the right one opens the
     * system Wi-Fi settings screen.
     */
    private void showWifiSettingDialog(int resId)
    {
        EspeciallyAlertDialog wifiSettingDialog = new EspeciallyAlertDialog(this);
        wifiSettingDialog.setDefaultText(R.string.alert_dialog_title, resId, R.string.msg_cancel, R.string.wifi_setting);
        wifiSettingDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
        {
            @Override
            public void leftClick(Dialog dialog, View view)
            {
                dialog.dismiss();
            }
            
            @Override
            public void rigntClick(Dialog dialog, View view)
            {
                dialog.dismiss();
                final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                MainHomeActivity.this.startActivity(intent);
            }
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
        wifiSettingDialog.show();
    }
    
    /**
     * 显示硬盘挂载失败时的修复界面
     */
    private void showHardDiskFormatDlg()
    {
        // Shows a dialog asking for the password needed to format the disk. Cancel clears the
        // stored login data. Confirm hashes a non-empty password and checks it through
        // CheckUserLegalityByATP, which reports to mCheckUserHandler.
        LayoutInflater inf = LayoutInflater.from(MainHomeActivity.this);
        View view = inf.inflate(R.layout.formatharddiskdlg, null);
        final EditText pwdEdit = (EditText)view.findViewById(R.id.format_password_input);
        final Dialog dialog = new Dialog(MainHomeActivity.this, R.style.ott_process_dialog);
        // Touching outside does not close it. Back still cancels it through the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener()
        {
            
            @Override
            public void onCancel(DialogInterface dialog1)
            {
                if (dialog1 != null)
                {
                    dialog1.dismiss();
                }
            }
        });
        
        dialog.setContentView(view);
        Button leftbtn = (Button)view.findViewById(R.id.format_dialog_enter_btn);
        Button rightbtn = (Button)view.findViewById(R.id.format_dialog_format_btn);
        leftbtn.setText(R.string.msg_cancel);
        rightbtn.setText(R.string.format_dialog_sure);
        leftbtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                // Cancelling the format also clears the stored login data, so the app goes back to
                // a logged-out state.
                ClearLoginSharePerference.clearLoginDatasToMyPhone();
                
            }
        });
        rightbtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String pwdInput = pwdEdit.getText().toString();
                LogUtil.d(TAG, "pwdInput received");
                boolean checkresult = checkUserInput(pwdInput);
                if (!checkresult)
                {
                    // An empty password keeps the dialog open with a toast. Only non-empty input
                    // goes on.
                    DlnaApplication.showToast(R.string.format_input_password, Toast.LENGTH_SHORT);
                }
                else
                {
                    dialog.dismiss();
                    // Only the value from Base64SHA.encryptSha256 leaves the dialog. It is checked
                    // for the fixed account name "admin", with the spinner showing until
                    // mCheckUserHandler answers.
                    String password = Base64SHA.encryptSha256(pwdInput);
                    show_login_dialog();
                    mCheckUserByATP = new CheckUserLegalityByATP(mCheckUserHandler, "admin", password);
                    mCheckUserByATP.setRequestUrl(NetworkIpUtil.getIPAddress(MainHomeActivity.this));
                    mCheckUserByATP.startCheckUser();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * True for any non-null, non-empty text, so input made only of spaces, such as " ", is
     * accepted.
     */
    private boolean checkUserInput(String pwdinput)
    {
        return (null != pwdinput && !TextUtils.isEmpty(pwdinput)) ? true : false;
    }
    
    /**
     * May run on a callback thread: the preference is read there, and the request or fallback is
     * posted to the UI thread. A remembered user is logged in again, with the result in
     * callback.autoLoginFinished. An empty one opens the user list instead.
     */
    private void tryAutoLogin()
    {
        mLastUserName = SharedPreferenceManager.getInstance().getString("lastusername", "");
        if (!mLastUserName.equals(""))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mCheckGatewayInfoUtil == null)
                    {
                        mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MainHomeActivity.this);
                    }
                    mCheckGatewayInfoUtil.setCallback(callback);
                    mCheckGatewayInfoUtil.autoLoginComm(mLastUserName);
                }
            });
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MainHomeActivity.this.dismiss_login_dialog();
                    getloginlist();
                    MainHomeActivity.this.updateWangPanStatus();
                }
            });
        }
    }
    
    /**
     * Builds a new list view and adapter each time, then asks the gateway for all users. The
     * adapter must exist before getAllUsersComm, because getAllUsersFinished fills it.
     */
    private void getloginlist()
    {
        loginlistContentView = View.inflate(this, R.layout.login_list_window, null);
        mUserListView = (ListView)loginlistContentView.findViewById(R.id.username_list);
        mRegisterBtn = (RelativeLayout)loginlistContentView.findViewById(R.id.home_register_btn);
        mListAdapter = new ListAdapter(MainHomeActivity.this);
        mUserListView.setAdapter(mListAdapter);
        
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
            {
                // position indexes mUserList, the list most recently given to the adapter by
                // getAllUsersFinished.
                mLoginUserName = mUserList.get(position);
                
                // A local instance with its own callback, so the shared mCheckGatewayInfoUtil
                // keeps callback set for the main chain.
                CheckGatewayInfoUtil mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MainHomeActivity.this);
                mCheckGatewayInfoUtil.setCallback(mLoginCommandCallBack);
                mCheckGatewayInfoUtil.autoLoginComm(mLoginUserName);
            }
            
        });
        
        mRegisterBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dismiss_loginlist_dialog();
                show_register_dialog();
            }
            
        });
        if (mCheckGatewayInfoUtil == null)
        {
            mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MainHomeActivity.this);
        }
        mCheckGatewayInfoUtil.setCallback(callback);
        mCheckGatewayInfoUtil.getAllUsersComm();
    }
    
    /**
     * Reuses one non-cancelable dialog. The content view is set after show(), replacing the
     * dialog's own layout, and the rotation animation is restarted on every call.
     */
    private void show_login_dialog()
    {
        if (mloginDialog == null)
        {
            mloginDialog = new AlertDialog.Builder(this).create();
        }
        mloginDialog.setCancelable(false);
        mloginDialog.show();
        Window window = mloginDialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(loadingContentView);
        contentIv.startAnimation(tmpSa);
    }
    
    /**
     * Safe to call when the dialog was never created. Many failure paths call it whether or not it
     * is showing.
     */
    private void dismiss_login_dialog()
    {
        
        if (mloginDialog != null)
        {
            mloginDialog.dismiss();
        }
    }
    
    /**
     * Unlike the spinner, this dialog can be closed with back. notifyDataSetChanged makes it show
     * the list set just before.
     */
    private void show_loginlist_dialog()
    {
        if (mloginlistDialog == null)
        {
            mloginlistDialog = new AlertDialog.Builder(this).create();
        }
        mloginlistDialog.setCancelable(true);
        mloginlistDialog.show();
        Window window = mloginlistDialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(loginlistContentView);
        mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * cancel() is called only when the dialog is showing.
     */
    private void dismiss_loginlist_dialog()
    {
        if (mloginlistDialog != null)
        {
            if (mloginlistDialog.isShowing())
            {
                mloginlistDialog.cancel();
            }
        }
    }
    
    private void show_register_dialog()
    {
        Intent mIntent = new Intent(this, RegisterActivity.class);
        startActivity(mIntent);
    }
    
    /**
     * Keeps the given list reference without copying it. getCount treats null as empty, and
     * getView inflates a new row on every call, with convertView unused.
     */
    private class ListAdapter extends BaseAdapter
    {
        
        private List<String> mList = null;
        
        private Context mContext;
        
        public ListAdapter(Context context)
        {
            super();
            mContext = context;
        }
        
        public void setList(List<String> list)
        {
            mList = list;
        }
        
        @Override
        public int getCount()
        {
            return mList != null ? mList.size() : 0;
        }
        
        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }
        
        @Override
        public long getItemId(int id)
        {
            return id;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            View view = View.inflate(mContext, R.layout.item, null);
            TextView textview = (TextView)view.findViewById(R.id.username);
            textview.setText(mList.get(position));
            return view;
        }
    }
    
    /**
     * Shown when no gateway IP was found after a magic box click. The right button opens the
     * system Wi-Fi settings, and the other actions just close it.
     */
    private void showChooseDialog()
    {
        final EspeciallyAlertDialog reTryFindDialog = new EspeciallyAlertDialog(this);
        reTryFindDialog.setDefaultText(R.string.alert_dialog_title,
            R.string.find_fail_notic,
            R.string.msg_cancel,
            R.string.wifi_setting);
        
        reTryFindDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
        {
            
            @Override
            public void rigntClick(Dialog dialog, View view)
            {
                dialog.dismiss();
                final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                MainHomeActivity.this.startActivity(intent);
                
            }
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
                
            }
            
            @Override
            public void leftClick(Dialog dialog, View view)
            {
                dialog.dismiss();
            }
        });
        reTryFindDialog.show();
    }
    
    public SlidingContainer getPanelView()
    {
        return panelView;
    }
    
    public int getCurrentTab()
    {
        return currentTab;
    }
    
    /**
     * hasResume is cleared first. Only the remote client tab gets pause and stop events, and only
     * while it is the current tab.
     */
    @Override
    protected void onPause()
    {
        hasResume = false;
        switch (currentTab)
        {
            case 2:
                remoteClient.onPause();
                break;
        }
        super.onPause();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        switch (currentTab)
        {
            case 2:
                remoteClient.onStop();
                break;
        }
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        // The remote client and settings tabs are always told of destruction, and the update UI is
        // closed if one was created.
        remoteClient.onDestroy();
        mSettingActivity.onDestroy();
        if (updateUI != null)
        {
            updateUI.close();
        }
        
        super.onDestroy();
    }
    
    @Override
    public void menuClick()
    {
        panelView.showLeftView();
    }
    
    /**
     * The superclass receives the current tab before it handles the page change.
     */
    @Override
    public void onPageSelected(int position)
    {
        super.setSelectedTab(currentTab);
        super.onPageSelected(position);
    }
    
    @Override
    public void startToActivity()
    {
        // SINGLE_TOP reuses this activity if it is already on top instead of stacking a new one.
        startActivity(new Intent(this, MainHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
    
    /**
     * Only BACK is handled here. The visible tab's content gets the first chance, then the panel
     * slides to the navigation side, and from there two presses within EXIT_TIMEOUT close the app.
     * Other keys go to super.onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean tag = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (hidePushTVHelpOrDropMenuLayout())
                {
                    return true;
                }
                switch (currentTab)
                {
                    case 0:
                    case 1:
                        // With content showing, the tab may consume back itself. If not, the panel
                        // returns to the navigation side and the settings badge is recomputed.
                        if (!panelView.getIsLeftShow())
                        {
                            boolean result;
                            if (currentTab == 1)
                            {
                                result = mMagicBoxTab.onKeyDown(keyCode, event);
                            }
                            else
                            {
                                result = super.onKeyDown(keyCode, event);
                            }
                            if (!result)
                            {
                                panelView.showLeftView();
                                updateSettingIcon();
                            }
                        }
                        else
                        {
                            if (panelView.getIsLeftShow())
                            {
                                if (System.currentTimeMillis() - exitTime > EXIT_TIMEOUT)
                                {
                                    exitTime = System.currentTimeMillis();
                                    MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
                                }
                                else
                                {
                                    closeApp();
                                }
                            }
                        }
                        break;
                    // Back with the navigation side showing runs the exit logic and returns.
                    // Otherwise the switch falls through to default and the key goes to
                    // remoteClient, with true returned.
                    case 2:
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_BACK:
                                if (panelView.getIsLeftShow())
                                {
                                    if (System.currentTimeMillis() - exitTime > EXIT_TIMEOUT)
                                    {
                                        exitTime = System.currentTimeMillis();
                                        MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
                                    }
                                    else
                                    {
                                        closeApp();
                                    }
                                    
                                    return true;
                                }
                            default:
                                break;
                        }
                        remoteClient.onKeyDown(keyCode, event);
                        break;
                    // Same pattern for settings: SettingTab may consume back while shown, or else
                    // the panel slides left. On the navigation side, back runs the exit logic.
                    case 3:
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_BACK:
                                if (!panelView.getIsLeftShow())
                                {
                                    boolean result = mSettingActivity.onKeyDown(keyCode, event);
                                    if (!result)
                                    {
                                        panelView.showLeftView();
                                        updateSettingIcon();
                                    }
                                }
                                else
                                {
                                    if (System.currentTimeMillis() - exitTime > EXIT_TIMEOUT)
                                    {
                                        exitTime = System.currentTimeMillis();
                                        MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
                                    }
                                    else
                                    {
                                        closeApp();
                                    }
                                    return true;
                                }
                                break;
                            default:
                                tag = super.onKeyUp(keyCode, event);
                        }
                        break;
                    case 4:
                        switch (keyCode)
                        {
                            // currentTab is always 4 in this case, so PocketCinemaTab gets the
                            // first chance at the key.
                            case KeyEvent.KEYCODE_BACK:
                                if (!panelView.getIsLeftShow())
                                {
                                    boolean result =
                                        currentTab == 4 ? mWangPanActivity.onKeyDown(keyCode, event)
                                            : super.onKeyDown(keyCode, event);
                                    if (!result)
                                    {
                                        panelView.showLeftView();
                                        updateSettingIcon();
                                    }
                                }
                                else
                                {
                                    if (System.currentTimeMillis() - exitTime > EXIT_TIMEOUT)
                                    {
                                        exitTime = System.currentTimeMillis();
                                        MultiScreenApplication.showToast(R.string.exit_hint, Toast.LENGTH_SHORT);
                                    }
                                    else
                                    {
                                        closeApp();
                                    }
                                    return true;
                                }
                                break;
                            default:
                                tag = super.onKeyUp(keyCode, event);
                        }
                        break;
                    // Other tab values, such as -1 before any selection, leave back to the
                    // superclass.
                    default:
                        tag = super.onKeyUp(keyCode, event);
                }
                return tag;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
    
    /**
     * Closes both database singletons if they exist, finishes the activity and then ends the
     * process.
     */
    public void closeApp()
    {
        if (TransferRecordDB.getInstance() != null)
        {
            TransferRecordDB.getInstance().close();
            TransferRecordDB.closeInstance();
        }
        if (MediaRecordDB.getInstance() != null)
        {
            MediaRecordDB.getInstance().close();
            MediaRecordDB.closeInstance();
        }
        finish();
        
        System.exit(0);
    }
    
    /**
     * While the remote tab is current, every menu item is reported as handled without any action
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean z = false;
        switch (currentTab)
        {
            case 2:
                z = true;
                break;
            default:
                z = super.onOptionsItemSelected(item);
                break;
        }
        return z;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void maybeNeedShowRemoteClient()
    {
        if (!panelView.getIsLeftShow() && (currentTab == 2))
        {
            remoteClient.onResume();
        }
    }
    
    /**
     * Resets the navigation panel to its logged-out look and clears the stored login data. If the
     * magic box tab was showing, it switches to my phone.
     */
    @Override
    public void gotoMyPhoneTab()
    {
        RelativeLayout layout = getMagicBoxLayout();
        if (null != layout)
        {
            runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // Posted to the UI thread, while the username row below is updated on the
                    // calling thread.
                    magicBoxIcon.setImageResource(R.drawable.icon_mirror);
                }
            });
            
        }
        mUsername.setText(R.string.username_no_login);
        mUserNameIcon.setVisibility(View.GONE);
        // Clear share perference
        ClearLoginSharePerference.clearLoginDatasToMyPhone();
        if (currentTab == 1)
        {
            currentTab = 0;
            panelView.changeContentView(currentTab);
            setClickBtnStatus(ishareLayout);
        }
    }
    
    /**
     * Opens settings the same way a settings click does, using the tab 0 content view with the
     * settings id. It also sets the flag that makes the next slide end switch to my phone.
     */
    @Override
    public void gotoSettingTab()
    {
        View v = getContainView();
        v.setId(R.id.iv_setting);
        GoogleAnalyticsParser.sendTrackerView(this, "SettingsTab");
        currentTab = 3;
        panelView.changeContentView(currentTab);
        setClickBtnStatus(v);
        panelView.showRightView();
        mSettingActivity.refreshSettingBackupUser();
        Util.setNeedToSetUser(true);
    }
    
    /**
     * Can be called from any thread: it posts the label refresh and the settings upload status
     * refresh to the UI thread.
     */
    @Override
    public void updateWangPanStatus()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updataWangPanStatus();
                updateSettingsNowUploadStatus();
            }
        });
        
    }
    
    /**
     * Forwards only while settings is the current tab.
     */
    private void updateSettingsNowUploadStatus()
    {
        if (currentTab == 3)
        {
            if (mSettingActivity != null)
            {
                mSettingActivity.updateSettingsNowUploadStatus();
            }
        }
    }
    
    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing login activity and removes the activities above
     * it, and this screen then finishes.
     */
    @Override
    public void gotoMainLoginActivity()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MagicLoginActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void gotoMainLoadingActivity()
    {
        LogUtil.d(TAG, ".....gotoMainLoadingActivity.......");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainLoadingActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Static, so it can be set while no instance is resumed. The next onResume reads it.
     */
    public static void setHaveUpdate(boolean haveUpdate)
    {
        MainHomeActivity.haveUpdate = haveUpdate;
    }
    
    /**
     * Sends BACKUP_AUTO_CHANGE to BackupService after a login, so automatic backup restarts with
     * the new account.
     */
    @Override
    public void reStartBackUpOnce()
    {
        Intent startIntent = new Intent(getThis(), BackupService.class);
        startIntent.putExtra(Contents.SERVICEMSGKEY, Contents.ServiceCommand.BACKUP_AUTO_CHANGE);
        startService(startIntent);
    }
    
    /**
     * Shows the stored user name, its icon and the focused magic box icon.
     */
    @Override
    public void showUserName()
    {
        mUsername.setText(DlnaApplication.getUserName());
        mUserNameIcon.setVisibility(View.VISIBLE);
        magicBoxIcon.setImageResource(R.drawable.icon_mirror_focused);
    }
    
}
