/*
 * Builds and drives the home screen's settings page. It inflates the page, binds its rows and
 * sliding switches, and sends clicks to backup, update-check, privacy, feedback, analytics and
 * about actions. Backup choices are stored under SharedPreferenceManager keys and passed to
 * BackupService through start intents, while broadcasts carrying an int code are handled by the
 * inner receiver, which updates labels, switches and the activity's settings badge. The backup
 * account is checked or chosen by fetching a user list on a worker thread, with callbacks posting
 * back to the UI thread. Switch states load only in initSwitchStatus and the receiver unregisters
 * only in onDestroy, so the owner must call both.
 */
package com.huawei.multiscreen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;
import com.huawei.multiscreen.bean.Constance;
import com.huawei.multiscreen.feedback.FeedbackActivity;
import com.huawei.multiscreen.update.UpdateUI;
import com.huawei.multiscreen.update.control.AppUpdateController;
import com.huawei.multiscreen.update.util.DialogCreater;
import com.huawei.multiscreen.update.util.Util;
import com.huawei.multiscreen.update.view.MultiDialog;
import com.huawei.multiscreen.view.AnalyticsAlertDialog;
import com.huawei.multiscreen.view.SlidingSwitch;
import com.huawei.mytimeapp.R;
import com.huawei.remote.client.util.PreferenceHelper;

import java.util.List;

/**
 * Passed as the callback to each MultiDialog it opens, so onDismiss and processDialog receive the
 * dialog ids defined below.
 */
public class SettingTab implements DialogCreater.GateWayDialog.IDialogCallback {
    /**
     * Each id is handed to MultiDialog along with the dialog it opens and comes back in onDismiss
     * or processDialog, so these values must stay distinct from each other.
     */
    private static final int DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE = 229;

    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR = 240;

    private static final int NET_CONNECT_ERROR = 241;

    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECKING = 228;

    /***************** constants for update dialog start *******************/

    public static final int DIALOG_DOWNLOADING = 2002;

    public static final int DIALOG_NEW_VERSION = 2001;

    public static final int DIALOG_UPDATE = 2003;

    public static final int DIALOG_UPDATE_ERROR = 2005;

    /**
     * One listener instance serves the back icon and all eight rows, dispatching on the clicked
     * view's id.
     */
    private ClickListener clickListener;

    private RelativeLayout rlUploadNowBtn;

    private RelativeLayout rlUploadUserBtn;

    private RelativeLayout rlOpenUploadBtn;

    private RelativeLayout rlUpdateBtn;

    private RelativeLayout rlPrivacyBtn;

    private RelativeLayout rlSuggestBtn;

    private RelativeLayout rlAnalyticsBtn;

    private RelativeLayout rlAboutBtn;

    private SlidingSwitch uploadVideoBtn;

    private SlidingSwitch uploadMusicBtn;

    private SlidingSwitch uploadPhotoBtn;

    private SlidingSwitch reVibrativeBtn;

    private UpdateUI updateUI;

    private View contentView;

    private final String TAG = "SettingTab";

    private PreferenceHelper preferenceHelper;

    /**
     * The main list and the auto-upload sub-page share the screen; the click and key handlers
     * treat rlAllSetting being GONE as "sub-page open".
     */
    private RelativeLayout rlAllSetting;

    private RelativeLayout rlUploadSetting;

    private ImageView mTvSettingBack;

    /**
     * Null means no receiver is registered: init registers only while this is null, and onDestroy
     * unregisters and resets it.
     */
    private BackUpMsgReceiver mBackUpReceiver = null;

    private TextView mTvSettingUploadUserLab;

    private TextView mTvSettingAutoLab;

    private TextView mTvSettingAutoNotic;

    private TextView mTvSettingTitle;

    private ImageView contentIv;

    /**
     * Loaded once in initWigdet and started on contentIv each time the wait dialog is shown.
     */
    private RotateAnimation tmpSa;

    /**
     * Inflated once and reused as the window content of the wait dialog.
     */
    private View loadingContentView;

    /**
     * Created lazily on first show and reused by every later show and dismiss.
     */
    private AlertDialog mloginDialog;

    /**
     * Shared by the four switches; the three upload switches write preferences and notify
     * BackupService, while the vibrate switch writes through PreferenceHelper.
     */
    private SlidingSwitch.OnChangedListener mSwitchChangeListener = new SlidingSwitch.OnChangedListener() {

        @Override
        public void onChanged(View v, final boolean CheckState) {

            switch (v.getId()) {

                case R.id.sb_upload_photo:

                    // The new state is the stored preference inverted, not CheckState, and is
                    // written back and mirrored on the switch; for example, a stored false becomes
                    // true and the switch turns on.
                    boolean is_wifi_upload_photo = SharedPreferenceManager.getInstance().getBoolean(
                            "wifi_upload_photo", false);
                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_photo",
                            !is_wifi_upload_photo);
                    uploadPhotoBtn.setIsOn(!is_wifi_upload_photo);

                    // BackupService is started only after the new value is stored, so the service
                    // sees the updated preference.
                    backUpOrCancelAtOnce(Contents.ServiceCommand.BACKUP_AUTO_CLICK);

                    break;

                case R.id.sb_upload_music:

                    boolean is_wifi_upload_music = SharedPreferenceManager.getInstance().getBoolean(
                            "wifi_upload_music", false);

                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_music",
                            !is_wifi_upload_music);
                    uploadMusicBtn.setIsOn(!is_wifi_upload_music);

                    backUpOrCancelAtOnce(Contents.ServiceCommand.BACKUP_AUTO_CLICK);

                    break;

                case R.id.sb_upload_video:

                    boolean is_wifi_upload_video = SharedPreferenceManager.getInstance().getBoolean(
                            "wifi_upload_video", false);

                    SharedPreferenceManager.getInstance().putBoolean("wifi_upload_video",
                            !is_wifi_upload_video);
                    uploadVideoBtn.setIsOn(!is_wifi_upload_video);

                    backUpOrCancelAtOnce(Contents.ServiceCommand.BACKUP_AUTO_CLICK);

                    break;
                // Only this switch uses CheckState directly; the helper is created here when
                // initSwitchStatus has not run yet.
                case R.id.sb_remote_vibrative:

                    if (preferenceHelper == null) {
                        preferenceHelper = new PreferenceHelper((Application) DlnaApplication.getContext());
                    }
                    preferenceHelper.setVibrateEnabled(CheckState);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on the int extra under Contents.BROADCASTVALUENAME; a broadcast without that
     * extra reads as 0 and takes the case 0 branch.
     */
    public class BackUpMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int backupBtnValue = intent.getIntExtra(Contents.BROADCASTVALUENAME, 0);
            switch (backupBtnValue) {
                // Code 7 refreshes the auto-upload label, turns the three upload switches off on
                // screen and has the activity update its settings icon.
                case 7:
                    changeAutoUpLoadLabText();
                    setBackupSwitchOff();
                    if (mActivity != null) {
                        mActivity.updateSettingIcon();
                    }
                    break;
                case -2:

                    // Code -2 shows the settings badge only when BackUpUtil reports that the auto
                    // switches are all off.
                    boolean isAutoSwitchIsNotAllOff = BackUpUtil.getInstance().isAutoSwitchNotAllOff();
                    if (mActivity != null && !isAutoSwitchIsNotAllOff) {
                        mActivity.showSettingRed();
                    }
                    break;
                case -1:

                    mActivity.dismissSettingRed();
                    break;
                // Codes 2 to 5 only show a short toast with the matching message.
                case 2:
                    Toast.makeText(context, R.string.needlogin, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, R.string.wifioff, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, R.string.nodiscover, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(context, R.string.noharddisk, Toast.LENGTH_SHORT).show();
                    break;
                // Codes 0 and 1 swap the text of the upload-now row's first child between upload
                // and cancel, so that child must be a TextView.
                case 0:
                    ((TextView) rlUploadNowBtn.getChildAt(0)).setText(R.string.settings_upload_now);
                    break;
                case 1:
                    ((TextView) rlUploadNowBtn.getChildAt(0)).setText(R.string.settings_upload_cancel);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * mActivity is assigned first because setContentView inflates with it, and the view must exist
     * before init looks up widgets inside it.
     */
    public SettingTab(MainHomeActivity activity) {
        mActivity = activity;
        setContentView();
        init();
    }

    /**
     * Registers the backup receiver on the activity, wires the widgets, then obtains the update
     * controller and the MultiDialog used by the update-check flow.
     */
    private void init() {

        if (null == mBackUpReceiver) {
            mBackUpReceiver = new BackUpMsgReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Contents.BACKUPBROADCASTNAME);
            mActivity.registerReceiver(mBackUpReceiver, intentFilter);
        }

        initWigdet();
        mAppUpdateController = AppUpdateController.getUpdateController(mActivity.getApplicationContext());
        changeDialog = new MultiDialog(mActivity);
    }

    /**
     * Order matters here: each label helper runs only after every view it touches is found; for
     * example, changeUploadUserLabText needs both row layouts and tv_upload_user.
     */
    private void initWigdet() {
        clickListener = new ClickListener();
        mTvSettingBack = (ImageView) contentView.findViewById(R.id.tv_setting_back);
        mTvSettingTitle = (TextView) contentView.findViewById(R.id.tv_setting_title);

        rlAllSetting = (RelativeLayout) contentView.findViewById(R.id.rl_all_setting);
        rlUploadSetting = (RelativeLayout) contentView.findViewById(R.id.rl_upload_setting);
        rlUploadNowBtn = (RelativeLayout) contentView.findViewById(R.id.rl_upload_now);
        // Called as soon as rlUploadNowBtn is found, because the method does nothing while that
        // field is null.
        updateSettingsNowUploadStatus();
        rlUploadUserBtn = (RelativeLayout) contentView.findViewById(R.id.rl_upload_user);

        rlOpenUploadBtn = (RelativeLayout) contentView.findViewById(R.id.rl_open_auto_upload);
        rlUpdateBtn = (RelativeLayout) contentView.findViewById(R.id.rl_update);
        rlPrivacyBtn = (RelativeLayout) contentView.findViewById(R.id.rl_privacy);
        rlSuggestBtn = (RelativeLayout) contentView.findViewById(R.id.rl_suggest);
        rlAnalyticsBtn = (RelativeLayout) contentView.findViewById(R.id.rl_analytics);
        rlAboutBtn = (RelativeLayout) contentView.findViewById(R.id.rl_about);

        reVibrativeBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_remote_vibrative);
        uploadVideoBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_upload_video);
        uploadMusicBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_upload_music);
        uploadPhotoBtn = (SlidingSwitch) contentView.findViewById(R.id.sb_upload_photo);

        reVibrativeBtn.setOnChangedListener(mSwitchChangeListener);
        uploadVideoBtn.setOnChangedListener(mSwitchChangeListener);
        uploadMusicBtn.setOnChangedListener(mSwitchChangeListener);
        uploadPhotoBtn.setOnChangedListener(mSwitchChangeListener);

        mTvSettingBack.setOnClickListener(clickListener);
        rlUploadNowBtn.setOnClickListener(clickListener);
        rlUploadUserBtn.setOnClickListener(clickListener);
        rlOpenUploadBtn.setOnClickListener(clickListener);
        rlUpdateBtn.setOnClickListener(clickListener);
        rlPrivacyBtn.setOnClickListener(clickListener);
        rlSuggestBtn.setOnClickListener(clickListener);
        rlAnalyticsBtn.setOnClickListener(clickListener);
        rlAboutBtn.setOnClickListener(clickListener);

        mTvSettingUploadUserLab = (TextView) contentView.findViewById(R.id.tv_upload_user);

        changeUploadUserLabText();

        mTvSettingAutoLab = (TextView) contentView.findViewById(R.id.tv_open_auto_upload);
        mTvSettingAutoNotic = (TextView) contentView.findViewById(R.id.tv_open_auto_upload_tips);

        changeAutoUpLoadLabText();

        // The wait dialog's layout and rotation animation are prepared once here and reused by
        // show_wait_dialog.
        loadingContentView = View.inflate(mActivity, R.layout.login_dialog_windows, null);
        contentIv = (ImageView) loadingContentView.findViewById(R.id.loading_content);

        tmpSa = (RotateAnimation) AnimationUtils.loadAnimation(mActivity, R.anim.loading_dialog);
    }

    /**
     * The row hides only when getbIsWS860s and getbHasDisk both return true and isbPocketcinema
     * returns false; for example, true, true, false gives GONE, while a false getbHasDisk gives
     * VISIBLE. The null check lets callers use it before the widgets exist.
     */
    public void updateSettingsNowUploadStatus() {
        if (rlUploadNowBtn != null) {
            if (!DlnaApplication.getbIsWS860s() || !DlnaApplication.getbHasDisk()) {
                LogUtil.d("ChangeWifi", "updateSettingsNowUploadStatus..........rluploadnowbtn.......VISIBLE.........");
                rlUploadNowBtn.setVisibility(View.VISIBLE);
            } else if (CapabilitySetInfo.TopLevel.isbPocketcinema()) {
                LogUtil.d("ChangeWifi", "updateSettingsNowUploadStatus..........rluploadnowbtn........VISIBLE........");
                rlUploadNowBtn.setVisibility(View.VISIBLE);
            } else {
                LogUtil.d("ChangeWifi", "updateSettingsNowUploadStatus..........rluploadnowbtn.........GONE.......");
                rlUploadNowBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With the select-menu capability, the user row shows the stored backup account, or the
     * unknown-user text when it is empty, and the auto-upload row appears only when an account is
     * stored. No network, or a false getbIsWS860s or getbHasDisk, overrides both back to the
     * unknown text and a hidden auto-upload row. Without the capability, the user row hides and
     * the auto-upload row shows.
     */
    private void changeUploadUserLabText() {
        if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) {
            rlUploadUserBtn.setVisibility(View.VISIBLE);
            String back_up_user = SharedPreferenceManager.getInstance().getString(
                    "backup_appoint_account", "");
            String userName = mActivity.getString(R.string.upload_appointuser_unknow);
            if (!"".equals(back_up_user)) {
                userName = back_up_user;
                rlOpenUploadBtn.setVisibility(View.VISIBLE);
            } else {
                rlOpenUploadBtn.setVisibility(View.GONE);
            }
            if (!NetworkIpUtil.checkNetworkStatus(mActivity) || !DlnaApplication.getbIsWS860s()
                    || !DlnaApplication.getbHasDisk()) {
                userName = mActivity.getString(R.string.upload_appointuser_unknow);
                rlOpenUploadBtn.setVisibility(View.GONE);
            }
            mTvSettingUploadUserLab.setText(mActivity.getString(R.string.settings_upload_appointuser, userName));
        } else {
            rlUploadUserBtn.setVisibility(View.GONE);
            rlOpenUploadBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When BackUpUtil reports the auto switches not all off, the tip hides and the title takes the
     * normal title color; when all are off, the tip shows and the title takes the
     * auto_upload_title color.
     */
    private void changeAutoUpLoadLabText() {

        boolean isAutoSwitchIsNotAllOff = BackUpUtil.getInstance().isAutoSwitchNotAllOff();
        if (isAutoSwitchIsNotAllOff) {
            mTvSettingAutoNotic.setVisibility(View.GONE);
            mTvSettingAutoLab.setTextColor(mActivity.getResources().getColor(R.color.setting_tilte_text_color));
        } else {
            mTvSettingAutoNotic.setVisibility(View.VISIBLE);
            mTvSettingAutoLab.setTextColor(mActivity.getResources().getColor(R.color.auto_upload_title));
        }
        mTvSettingAutoLab.requestFocus();
    }

    /**
     * Reads the same preference keys the switch listener toggles, with false for unset keys. The
     * constructor does not call this, so the switches keep their layout state until it runs.
     */
    public void initSwitchStatus() {

        uploadPhotoBtn.setIsOn(SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_photo", false));
        uploadMusicBtn.setIsOn(SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_music", false));
        uploadVideoBtn.setIsOn(SharedPreferenceManager.getInstance().getBoolean(
                "wifi_upload_video", false));

        if (preferenceHelper == null) {
            preferenceHelper = new PreferenceHelper(DlnaApplication.getContext());
        }
        reVibrativeBtn.setIsOn(preferenceHelper.isVibrateEnabled());
    }

    public void setContentView() {
        contentView = View.inflate(mActivity, R.layout.home_setting, null);
    }

    /**
     * Inflates here only if no view exists yet; the constructor already inflates one, so this
     * normally returns the view the widgets were bound to.
     */
    public View getContentView() {
        if (null == contentView) {
            setContentView();
        }
        return contentView;
    }

    private class ClickListener implements View.OnClickListener {

        @SuppressLint("ShowToast")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_setting_back:

                    // When the sub-page is open, back returns to the main list and refreshes the
                    // auto-upload label, the same way onKeyDown does; otherwise it shows the
                    // activity panel's left view.
                    if (View.GONE == rlAllSetting.getVisibility()) {
                        rlAllSetting.setVisibility(View.VISIBLE);
                        rlUploadSetting.setVisibility(View.GONE);
                        mTvSettingTitle.setText(R.string.menu_settings);

                        changeAutoUpLoadLabText();
                    } else {
                        mActivity.getPanelView().showLeftView();
                    }

                    break;

                case R.id.rl_upload_now:
                    GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-UploadNow");
                    // Checks run in order: network, then a stored backup account (with the
                    // select-menu capability) or a by-name login. Each failure shows a toast, and
                    // its break leaves the whole switch statement.
                    if (NetworkIpUtil.checkNetworkStatus(mActivity)) {
                        if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) {
                            String back_up_user = SharedPreferenceManager.getInstance().getString(
                                    "backup_appoint_account", "");
                            if ("".equals(back_up_user)) {
                                DlnaApplication.showToast(R.string.appoint_file_upload_account, 0);
                                break;
                            }

                        } else if (!DlnaApplication.getbLoadingByName()) {
                            DlnaApplication.showToast(R.string.nologin_or_logout, 0);
                            break;
                        }

                        // A once_cancel_backup value of 0, which is also the default when unset,
                        // offers to start a backup; any other value offers to cancel one.
                        int value = getOnceBackUpValue();
                        if (value == 0) {
                            alertBackUpDialog(true);
                        } else {
                            alertBackUpDialog(false);
                        }
                    } else {
                        DlnaApplication.showToast(R.string.wifi_isoff, 0);
                    }

                    break;

                case R.id.rl_upload_user:
                    getAllUsersCommBySelectUser();
                    break;

                case R.id.rl_open_auto_upload:
                    GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-UploadAuto");
                    rlAllSetting.setVisibility(View.GONE);
                    rlUploadSetting.setVisibility(View.VISIBLE);
                    mTvSettingTitle.setText(R.string.settings_open_auto_upload);

                    break;

                case R.id.rl_update:
                    GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Update");
                    // Resets the shared Constance flag to 0 so that handler results for this check
                    // are shown; onDismiss and the handler both test this flag.
                    Constance.setDialogUpdateRemindUpdateCheckErrorVersion(0);

                    // The progress dialog opens before the network test, so with no network it is
                    // followed by the error dialog under NET_CONNECT_ERROR.
                    changeDialog.showCanBackProgressDialog(null, mActivity.getResources().getString(
                            R.string.update_check_dialog_message), SettingTab.this,
                            DIALOG_UPDATE_REMIND_UPDATE_CHECKING, mUpdateCheckHandler);

                    // UpdateUI posts its results to mUpdateCheckHandler; the controller's record()
                    // runs only when a check was actually started.
                    updateUI = UpdateUI.getUpdateUI(mActivity, mUpdateCheckHandler);
                    if (Util.isNetworkAvailable(mActivity)) {
                        if (updateUI != null) {
                            updateUI.doUpdateCheck(true);
                            mAppUpdateController.record();
                        }
                    } else {
                        changeDialog.showDialog(mActivity.getString(R.string.alert_dialog_title),
                                mActivity.getString(R.string.check_net_not_available), SettingTab.this, null,
                                NET_CONNECT_ERROR, R.string.msg_dialog_ok);
                    }

                    break;

                case R.id.rl_privacy:
                    GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Private");
                    // Opens the privacy address stored in resources through whatever app handles a
                    // VIEW intent for it.
                    Intent it_private = new Intent("android.intent.action.VIEW", Uri.parse(mActivity.getResources()
                            .getString(R.string.html_privacy)));
                    mActivity.startActivity(it_private);
                    break;

                case R.id.rl_suggest:
                    GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Feedback");
                    Intent suggestIntent = new Intent(mActivity, FeedbackActivity.class);
                    mActivity.startActivity(suggestIntent);
                    break;

                case R.id.rl_analytics:
                    GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-Analytics");
                    AnalyticsAlertDialog dialog = new AnalyticsAlertDialog(mActivity);
                    dialog.show();
                    break;

                case R.id.rl_about:
                    GoogleAnalyticsParser.sendTrackerView(mActivity, "Settings-About");
                    Intent aboutIntent = new Intent(mActivity, AboutActivity.class);
                    mActivity.startActivity(aboutIntent);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Reuses one dialog and makes it non-cancelable, so only dissmiss_wait_dialog closes it. The
     * custom layout is set on the window after show(), because AlertDialog installs its own
     * content when it is first shown and would replace layout set earlier.
     */
    private void show_wait_dialog() {
        if (mloginDialog == null) {
            mloginDialog = new AlertDialog.Builder(mActivity).create();
        }
        mloginDialog.setCancelable(false);
        mloginDialog.show();
        Window window = mloginDialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(loadingContentView);
        contentIv.startAnimation(tmpSa);
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void dissmiss_wait_dialog() {
        if (mloginDialog != null)
            mloginDialog.dismiss();
    }

    /**
     * With the select-menu capability, an empty stored account needs only a label refresh, while a
     * stored account is first checked against the user list fetched by M660XmlParser.
     */
    public void refreshSettingBackupUser() {
        if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) {
            String back_up_user = SharedPreferenceManager.getInstance().getString(
                    "backup_appoint_account", "");
            if ("".equals(back_up_user)) {
                changeUploadUserLabText();
            } else {
                getAllUsersCommByCheckUser();
            }
        }
    }

    /**
     * Shows the wait dialog on the calling thread, then requests user names on a new thread with a
     * fresh command id; the result arrives in mAllUsersCommandByCheckUserCallBack.
     */
    public void getAllUsersCommByCheckUser() {
        show_wait_dialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                M660XmlParser.getInstance(mActivity).getAllUserName(MagicBoxClientActivityEvent.increaseCommandId(),
                        mAllUsersCommandByCheckUserCallBack);
            }
        }).start();
    }

    /**
     * Same request as the check variant, but the result goes to
     * mAllUsersCommandBySelectUserCallBack, which shows a chooser or the retry dialog.
     */
    public void getAllUsersCommBySelectUser() {
        show_wait_dialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                M660XmlParser.getInstance(mActivity).getAllUserName(MagicBoxClientActivityEvent.increaseCommandId(),
                        mAllUsersCommandBySelectUserCallBack);
            }
        }).start();

    }

    /**
     * UI work is posted through runOnUiThread, so dismissing the wait dialog and relabelling
     * happen on the main thread whichever thread delivers the callback.
     */
    private M660XmlParser.UICallBackListener mAllUsersCommandByCheckUserCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int command, final int cmdseq, final int status) {
            LogUtil.d(TAG, ".....AllUsers : command = " + command + ", cmdseq = " + cmdseq + ", status = " + status);
            if (100 == status) {
                List<String> userList = M660XmlParser.getInstance(mActivity).getUserList();
                String back_up_user = SharedPreferenceManager.getInstance().getString(
                        "backup_appoint_account", "");
                // On status 100, a stored name missing from the fetched list is cleared to empty,
                // which then hides the auto-upload row in changeUploadUserLabText; a name that is
                // present is written back unchanged.
                if (!userList.contains(back_up_user)) {
                    SharedPreferenceManager.getInstance().putString("backup_appoint_account", "");
                } else {
                    SharedPreferenceManager.getInstance().putString("backup_appoint_account",
                            back_up_user);
                }
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dissmiss_wait_dialog();
                    changeUploadUserLabText();
                }
            });
        }

        // On error, the stored account is left as it is and the labels are only refreshed.
        @Override
        public void onError(int command, int cmdseq, final int errorType) {
            LogUtil.d(TAG, ".....AllUsers : command = " + command + ", cmdseq = " + cmdseq + ", errorType = "
                    + errorType);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dissmiss_wait_dialog();
                    changeUploadUserLabText();
                }
            });
        }

    };

    /**
     * Status 100 opens the user chooser; any other status passes -1 as the error type, and onError
     * passes 0 as the status, so both open the same retry dialog.
     */
    private M660XmlParser.UICallBackListener mAllUsersCommandBySelectUserCallBack = new M660XmlParser.UICallBackListener() {

        @Override
        public void onSuccessedSeq(int command, final int cmdseq, final int status) {
            LogUtil.d(TAG, ".....AllUsers : command = " + command + ", cmdseq = " + cmdseq + ", status = " + status);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dissmiss_wait_dialog();
                    if (100 == status) {
                        List<String> userList = M660XmlParser.getInstance(mActivity).getUserList();

                        showGetUserCheckDialog(userList);
                    } else {
                        showGetUserErrorDialog(true, -1, status);
                    }
                }
            });
        }

        @Override
        public void onError(int command, int cmdseq, final int errorType) {
            LogUtil.d(TAG, ".....AllUsers : command = " + command + ", cmdseq = " + cmdseq + ", errorType = "
                    + errorType);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dissmiss_wait_dialog();
                    showGetUserErrorDialog(true, errorType, 0);
                }
            });
        }
    };

    /**
     * Choosing an item stores it as the backup account, shows a toast when it is non-empty and
     * differs from the logged-in user name, and refreshes the labels. Cancelling stores nothing.
     */
    private void showGetUserCheckDialog(List<String> userList) {
        final String[] items = userList.toArray(new String[userList.size()]);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface iDialog, int which) {

                iDialog.dismiss();

                SharedPreferenceManager.getInstance().putString("backup_appoint_account",
                        items[which]);
                if (!items[which].equals("") && !items[which].equals(DlnaApplication.getUserName())) {
                    DlnaApplication.showToast(R.string.appoint_upload_login_user, 0);
                }
                changeUploadUserLabText();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface cancelDialog) {
                cancelDialog.dismiss();
            }
        });

        dialog.create().show();
    }

    /**
     * The message text is fixed. The left button and cancel clear the stored account and relabel;
     * the right button fetches the list again, which can lead back to this dialog.
     */
    private void showGetUserErrorDialog(final boolean isCheckUser, int errorType, int status) {

        EspeciallyAlertDialog checkErrorDialog = new EspeciallyAlertDialog(mActivity);
        checkErrorDialog.setDefaultText(R.string.alert_dialog_title, mActivity.getString(R.string.get_all_user_error),
                R.string.magic_know_msg, R.string.try_find_again);

        checkErrorDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            @Override
            public void leftClick(Dialog dialog, View view) {
                dialog.dismiss();
                SharedPreferenceManager.getInstance().putString("backup_appoint_account", "");
                changeUploadUserLabText();
            }

            @Override
            public void rigntClick(Dialog dialog, View view) {
                dialog.dismiss();
                getAllUsersCommBySelectUser();
            }

            @Override
            public void onCancel(DialogInterface cancelDialog) {
                cancelDialog.dismiss();
                SharedPreferenceManager.getInstance().putString("backup_appoint_account", "");
                changeUploadUserLabText();
            }
        });
        checkErrorDialog.show();
    }

    /**
     * Returns 0 when once_cancel_backup is unset; alertBackUpDialog's choice depends on whether
     * the value is 0.
     */
    public int getOnceBackUpValue() {
        int value = SharedPreferenceManager.getInstance().getInt("once_cancel_backup", 0);
        return value;
    }

    /**
     * The ok button sends BACKUP_HANDER when isBackUp is true and BACKUP_CANCEL otherwise; the
     * cancel button and back only dismiss the dialog.
     */
    public void alertBackUpDialog(final boolean isBackUp) {
        int msg = R.string.backup_notice_cancel_msg;
        if (isBackUp) {
            msg = R.string.backup_notice_msg;
        }

        EspeciallyAlertDialog dialog = new EspeciallyAlertDialog(mActivity);
        dialog.setDefaultText(R.string.alert_dialog_title, msg, R.string.msg_dialog_ok, R.string.msg_dialog_cancel);

        dialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

            @Override
            public void leftClick(Dialog dialog, View view) {
                dialog.dismiss();
                if (isBackUp) {
                    backUpOrCancelAtOnce(Contents.ServiceCommand.BACKUP_HANDER);
                } else {
                    backUpOrCancelAtOnce(Contents.ServiceCommand.BACKUP_CANCEL);
                }
            }

            @Override
            public void rigntClick(Dialog dialog, View view) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface cancelDialog) {
                cancelDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Every backup action is sent the same way: a start intent to BackupService with the command
     * stored under SERVICEMSGKEY.
     */
    private void backUpOrCancelAtOnce(int command) {
        Intent startIntent = new Intent(mActivity, BackupService.class);
        startIntent.putExtra(Contents.SERVICEMSGKEY, command);
        mActivity.startService(startIntent);
    }

    /**
     * Changes only the switches on screen; the wifi_upload_* preferences are not written here.
     */
    private void setBackupSwitchOff() {
        uploadPhotoBtn.setIsOn(false);
        uploadMusicBtn.setIsOn(false);
        uploadVideoBtn.setIsOn(false);
    }

    /**
     * Although declared after the methods, this initializer runs before the constructor body like
     * every field initializer, so the value init assigns is the one kept.
     */
    private AppUpdateController mAppUpdateController = null;

    private MultiDialog changeDialog;

    private MainHomeActivity mActivity;

    @SuppressLint("HandlerLeak")
    private Handler mUpdateCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // update information is ready, show the update dialog
                case 268435480:

                    updateUI.showDialog(true);
                    break;
                // update check failed
                case 268435476:
                case 268435481:
                case 268435488:

                    // Failure results appear only while the Constance flag is still 0, the value
                    // rl_update sets when a check starts.
                    if (Constance.getDialogUpdateRemindUpdateCheckErrorVersion() == 0) {
                        LogUtil.d(TAG, "mUpdateCheckHandler........................");
                        changeDialog.showDialog(mActivity.getString(R.string.update_check_failed), mActivity
                                .getString(R.string.update_failure_tips,
                                        mActivity.getString(R.string.update_service_error)), SettingTab.this, null,
                                DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR, R.string.msg_dialog_ok);

                    }
                    break;
                // This result only closes the progress dialog.
                case 268435479:
                    changeDialog.close();
                    break;
                // no newer version available
                case 268435478:
                    // The no-update toast also appears only while the flag is 0, after the
                    // progress dialog is closed.
                    if (Constance.getDialogUpdateRemindUpdateCheckErrorVersion() == 0) {
                        if (changeDialog != null) {
                            changeDialog.close();
                        }

                        DlnaApplication.showToast(R.string.update_no_new_version, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onDismiss(int dialogid) {
        switch (dialogid) {
            case DIALOG_UPDATE_REMIND_UPDATE_CHECKING:
                // When the checking dialog closes, a flag of 0 or 2 does nothing; any other value
                // is set to 1 and the network-unavailable dialog opens. For example, a flag of 1
                // stays 1 and that dialog opens.
                if (Constance.getDialogUpdateRemindUpdateCheckErrorVersion() != 2) {
                    if (Constance.getDialogUpdateRemindUpdateCheckErrorVersion() != 0) {
                        Constance.setDialogUpdateRemindUpdateCheckErrorVersion(1);
                        changeDialog.showDialog(mActivity.getString(R.string.alert_dialog_title),
                                mActivity.getString(R.string.check_net_not_available), SettingTab.this, null,
                                DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE, R.string.msg_dialog_ok);
                    }
                }
                break;
        }
    }

    @Override
    public void processDialog(int dialogid, View v, int checkedId) {
        // Each of the three ids this class opens with a button simply closes the dialog when it is
        // processed.
        switch (dialogid) {
            case DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE:

                changeDialog.close();
                break;
            case NET_CONNECT_ERROR:
                changeDialog.close();
                break;
            case DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR:
                changeDialog.close();
                break;
            default:
                break;

        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns true to consume back only while the auto-upload sub-page is open, restoring the
        // main list as the back icon does; false leaves the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && View.GONE == rlAllSetting.getVisibility()) {
            rlAllSetting.setVisibility(View.VISIBLE);
            rlUploadSetting.setVisibility(View.GONE);
            mTvSettingTitle.setText(R.string.menu_settings);
            changeAutoUpLoadLabText();
            return true;
        }

        return false;

    }

    /**
     * Unregisters and nulls the receiver, so a second call does nothing and a later init could
     * register again.
     */
    public void onDestroy() {
        if (mBackUpReceiver != null) {
            mActivity.unregisterReceiver(mBackUpReceiver);
            mBackUpReceiver = null;
        }
    }

}
