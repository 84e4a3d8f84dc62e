/*
 * Plays one video either on the local surface or on a remote renderer, and moves playback between
 * the two. Setup waits for privacy-policy consent, then builds views, animations and a broadcast
 * receiver. Once the player service is up, initPlay picks the playlist from the launching intent,
 * either at once or when the PLAYER_SERVICE_START broadcast arrives. Every command goes to the
 * MediaPlayerManager singleton with media type 3 and mDeviceId. The bitmask mFlags holds shared
 * state (pending switches, seeking, controller, pause and surface status), read by the UI thread,
 * the receiver and a background thread that posts progress updates to mHandler.
 */
package com.huawei.android.ttshare.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.view.PrivacyPolicyAlertDialog;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.ui.view.VideoSurface;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.FlingDetector;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.MediaPlayerManagerUtils;
import com.huawei.android.ttshare.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class NativePlayerActivity extends BaseActivity {

    /**
     * Each FLAG_ constant is a distinct power of two, so several can be set in mFlags at once and
     * each is tested with (mFlags & FLAG) == FLAG. This one is set in onPause and cleared at the
     * end of initResume, so initResume sees it only when the activity is coming back from a pause.
     */
    private static final int FLAG_ACTIVITY_PAUSE = 2048;

    /**
     * Set from the start to the end of either controller fade. While it is set, showController,
     * showVolumeBar(true) and the volume button do nothing, so a second animation cannot start
     * over the first.
     */
    private static final int FLAG_ANIMATION_PLAYING = 128;

    /**
     * Set by MSG_SYNC_PROGRESS when less than 500 ms remain before the duration, e.g. position 59
     * 600 of 60 000. While it is set, the play/pause and push buttons are ignored.
     */
    private static final int FLAG_AT_LAST = 1024;

    /**
     * Set when the fade-in starts or the surface changes, and cleared when the fade-out ends. The
     * progress thread only posts updates while it is set, so the seek bar is not refreshed while
     * the controller is hidden.
     */
    private static final int FLAG_CONTROLLER_SHOWED = 256;

    /**
     * Loop condition of mSyncProgressRunner. It is set in initResume just before the thread starts
     * and cleared in onPause and onDestroy, so the thread ends after its current sleep.
     */
    private static final int FLAG_ENABLE_SYNC_PROGRESS = 32;

    /**
     * Set while the user drags the progress bar, so the progress thread stops overwriting the
     * thumb position under the finger.
     */
    private static final int FLAG_PROGRESS_SEEKING = 1;

    /**
     * Set in surfaceDestroyed and cleared in surfaceCreated. initResume and the
     * PLAYER_SERVICE_START handler check it before starting playback, so nothing is started
     * without a surface.
     */
    private static final int FLAG_SURFACE_DESTROYED = 4096;

    /**
     * Set while playback moves from one remote renderer to another. handRemoteError clears it on a
     * zero result once the reported device id matches mDeviceId.
     */
    private static final int FLAG_SWITCHING_DEVICE = 512;

    /**
     * Set by playNext and playPrevious while the player moves to another playlist item. It is
     * cleared by a state-2 local state broadcast or by a zero remote result, and it pauses
     * progress syncing meanwhile.
     */
    private static final int FLAG_SWITCHING_ITEM = 16;

    /**
     * Set while playback moves between the local player and a remote renderer, in either
     * direction. It blocks further switch requests and pauses progress syncing until a zero error
     * result or a forced return to local clears it.
     */
    private static final int FLAG_SWITCHING_MODE = 4;

    /**
     * Set by play and pause when the target is a remote renderer. While it is set, a remote
     * state-change broadcast hides the loading dialog.
     */
    private static final int FLAG_SWITCHING_PLAY_STATE = 8;

    /**
     * Set while the volume bar is dragged and for 2000 ms after release, when
     * MSG_ENABLE_UPDATE_VOLUME clears it. While it is set, VIDEO_DMR_VOLUME_UPDATE broadcasts do
     * not move the bar against the user.
     */
    private static final int FLAG_VOLUME_SEEKING = 64;

    /**
     * Message codes handled by mHandler.handleMessage; this one clears FLAG_VOLUME_SEEKING.
     */
    private static final int MSG_ENABLE_UPDATE_VOLUME = 5;

    /**
     * Fades out the controller. It is posted with the NUM_CONTROLLER_AUTO_HIDE delay and removed
     * on every interaction, which restarts the countdown.
     */
    private static final int MSG_HIDE_CONTROLLER = 3;

    /**
     * Closes the volume popup after NUM_VOLUMEBAR_AUTO_HIDE.
     */
    private static final int MSG_HIDE_VOLUMEBAR = 4;

    /**
     * Makes the loading dialog cancelable once NUM_LOADING_TIMEOUT passes while it is still open.
     */
    private static final int MSG_LOADING_TIMEOUT = 2;

    /**
     * Shows the loading dialog 500 ms later. Every showLoadingDialog call removes a pending one,
     * so a hide request within those 500 ms means the dialog never appears.
     */
    private static final int MSG_SHOW_LOADING_DELAYED = 6;

    /**
     * Posted by the progress thread and by showController, so the seek bar and time labels are
     * updated on the UI thread.
     */
    private static final int MSG_SYNC_PROGRESS = 1;

    /**
     * Milliseconds the controller stays on screen after the last interaction.
     */
    private static final int NUM_CONTROLLER_AUTO_HIDE = 5000;

    /**
     * Milliseconds before the loading dialog becomes cancelable with the back key or an outside
     * touch.
     */
    private static final int NUM_LOADING_TIMEOUT = 10000;

    /**
     * Minimum gap in milliseconds between two volume commands sent to a remote renderer during a
     * drag; a one-second drag sends about ten.
     */
    private static final int NUM_SYNC_VOLUME_DURATION = 100;

    /**
     * Milliseconds the volume popup stays open without interaction.
     */
    private static final int NUM_VOLUMEBAR_AUTO_HIDE = 2500;
    public static final String TAG = "IShare.Player.NativePlayerActivity";

    /**
     * Banner for renderer errors; showAlert looks it up on first use and then reuses it.
     */
    private TopAlertMessageRL mAlert;

    /**
     * Fade-in and fade-out of the controller bar. Their listeners maintain FLAG_ANIMATION_PLAYING
     * and FLAG_CONTROLLER_SHOWED, and the end of the fade-in schedules the auto-hide.
     */
    private Animation mAnimIn;

    private Animation mAnimOut;

    /**
     * Actions the receiver listens for. The receiver is registered in initCreate and unregistered
     * in onDestroy, both only after consent.
     */
    private IntentFilter mBroadCastFilter;

    private VideoBroadCastReciver mBroadCastReciver;

    private ImageButton mBtnDevices;

    private ImageButton mBtnPlay;

    protected ImageButton mBtnPush;

    protected ImageButton mBtnVolume;

    /**
     * Device the video plays on: "-1" is the local player, and any other value is a key into the
     * renderer map. isLocalePlay replaces null with "-1". Every MediaPlayerManager call passes
     * this value, so reassigning it redirects all later commands.
     */
    private String mDeviceId;

    /**
     * Single-item playlist built when the activity is opened from a file or content URI; it is
     * cleared in onDestroy.
     */
    private List mExploreList;

    /**
     * Bitmask of the FLAG_ constants. It is written on the UI thread and also read by
     * mSyncProgressRunner on its own thread.
     */
    private int mFlags = 0;

    /**
     * Turns touches on the surface, the container and the controller into flings and taps for
     * mFlingListener.
     */
    private FlingDetector mFlingDetector;

    /**
     * Whether video was playing when onPause ran. initResume uses it to resume after a pause and
     * then resets it; initPlay also resets it.
     */
    private boolean mIsPlayBeforeSleep;

    private RelativeLayout mLayController;

    private RelativeLayout mLayPushInfo;

    /**
     * Full-width progress dialog shown during switches and buffering. It is created on first use
     * and is not cancelable until MSG_LOADING_TIMEOUT fires.
     */
    private AlertDialog mLoadingDialog;

    private MediaPlayerManager mMedia;

    /**
     * Volume stream that was active before initResume switched to STREAM_MUSIC; onPause restores
     * it.
     */
    private int mOriginalVolumeStream;

    /**
     * Popup holding the volume seek bar, dropped below the video_player_volume_panel_anchor view.
     */
    private PopupWindow mPopVolumePanel;

    private SeekBar mSkbProgress;

    private com.huawei.android.ttshare.ui.view.SeekBar mSkbVolume;

    private VideoSurface mSurfaceView;

    // interval for syncing the playing progress
    private int mSyncProgressInterval = 200;

    private TextView mTxvProgress;

    private TextView mTxvPushInfo;

    private TextView mTxvTitle;

    private TextView mTxvTotal;

    private LinearLayout mVideoContainer;
    // throttles volume updates sent to a remote renderer
    private long mPreSyncVolumeTime = System.currentTimeMillis();

    /**
     * Playlist index from the PLAY_INDEX extra, or -1 when absent; set only when the activity
     * starts with a chosen device.
     */
    protected int requesIndex;

    /**
     * onPause stores the local position here before stopping, so a later play() that starts afresh
     * begins from that point.
     */
    private int mStartPosition = 0;

    /**
     * True once consent to the privacy policy is known. onResume, onPause and onDestroy skip all
     * player work while it is false, because the views, the receiver and mMedia only exist after
     * initCreate.
     */
    private boolean isVideoReadPrivacyPolicy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole lifetime of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_video_layout);
        // A non-zero result triggers one retry after a 2.5 s sleep on the UI thread. The second
        // result is only logged, so setup continues either way.
        int ret = DLNAServiceManager.startDLNAService(true);
        LogUtil.i(TAG, "DLNAServiceManager.startDLNAService -----" + ret);
        if (ret != 0) {
            SystemClock.sleep(2500);
            LogUtil.i(TAG,
                    "DLNAServiceManager.startDLNAService for second time-----");
            ret = DLNAServiceManager.startDLNAService(true);
            LogUtil.i(TAG,
                    "DLNAServiceManager.startDLNAService second end-----$"
                            + ret);
        }

        boolean isSecretAllow = SharedPreferenceManager.getInstance()
                .getBoolean("secretallow", false);
        boolean isShowAllow = SharedPreferenceManager.getInstance()
                .getBoolean("video_show_allow", false);
        // The application-wide flag or either of the two stored preferences counts as consent.
        // Otherwise setup waits for the dialog.
        if (DlnaApplication.getbReadPrivacyPolicy() || isSecretAllow
                || isShowAllow) {
            isVideoReadPrivacyPolicy = true;
            initCreate();
        } else {
            showPrivacyPolicyDialog();
        }
    }

    /**
     * Pre-checks the dialog's box with the stored video_show_allow value. Declining or cancelling
     * finishes the activity. Accepting stores the box state and runs both initCreate and
     * initResume, because onResume has already run and skipped its work while consent was missing.
     */
    public void showPrivacyPolicyDialog() {
        boolean isShowAllow = SharedPreferenceManager.getInstance()
                .getBoolean("video_show_allow", false);
        final PrivacyPolicyAlertDialog ppAlertDialog = new PrivacyPolicyAlertDialog(
                this);
        ppAlertDialog.setCheckStatus(isShowAllow);
        ppAlertDialog
                .setBtnListener(new PrivacyPolicyAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onRigntClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        isVideoReadPrivacyPolicy = true;
                        boolean flag = ppAlertDialog.getCheckStatus();
                        SharedPreferenceManager.getInstance().putBoolean(
                                "video_show_allow", flag);
                        initCreate();
                        initResume();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
        ppAlertDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.v(TAG, "onResume");
        // Without consent, mLayController and mMedia are still null. The dialog's accept path
        // calls initResume instead.
        if (isVideoReadPrivacyPolicy) {
            initResume();
        }
    }

    /**
     * Builds the UI before registering the receiver, so broadcasts never reach null views. If the
     * player service is not running yet, only the loading dialog is shown, and initPlay runs later
     * from the PLAYER_SERVICE_START broadcast.
     */
    private void initCreate() {
        initUI();
        initAnimation();
        initBroadcastReciver();

        mMedia = MediaPlayerManager.getInstance();
        mMedia.init(getApplicationContext());

        if (mMedia.isPlayerServiceStarted()) {
            initPlay();
        } else {
            showLoadingDialog(true);
        }
    }

    private void initResume() {
        GoogleAnalyticsParser.sendTrackerView(this, "NativePlayer");
        // Routes the hardware volume keys to the music stream while this activity is in front.
        mOriginalVolumeStream = getVolumeControlStream();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Shows the controller without animation and starts a fresh auto-hide countdown on every
        // resume.
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mLayController.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                NUM_CONTROLLER_AUTO_HIDE);

        // Play resumes only when video was playing at onPause, onPause actually ran and the
        // surface still exists. With a destroyed surface, surfaceCreated starts play instead.
        if (mIsPlayBeforeSleep && ((mFlags & FLAG_ACTIVITY_PAUSE) == FLAG_ACTIVITY_PAUSE)
                && (mFlags & FLAG_SURFACE_DESTROYED) != FLAG_SURFACE_DESTROYED 
        		&& mIsPlayBeforeSleep) {
            play();
        }
        mIsPlayBeforeSleep = false;

        // Clearing the pause bit here means a later onResume that has no onPause before it never
        // replays.
        mFlags &= ~FLAG_ACTIVITY_PAUSE;

        // The flag must be set before the thread starts; otherwise its loop condition fails at
        // once and the thread exits.
        mFlags |= FLAG_ENABLE_SYNC_PROGRESS;
        new Thread(mSyncProgressRunner).start();
    }

    private void initUI() {
        setContentView(R.layout.player_video_layout);

        mSurfaceView = (VideoSurface) findViewById(R.id.video_player_surface);
        mFlingDetector = new FlingDetector(this, mFlingListener);

        mBtnDevices = ((ImageButton) findViewById(R.id.video_player_showdevices_btn));
        mBtnPlay = ((ImageButton) findViewById(R.id.video_player_playorpause_btn));

        mTxvTitle = (TextView) findViewById(R.id.video_player_filename_txt);
        mVideoContainer = (LinearLayout) findViewById(R.id.video_player_container);
        mTxvTotal = (TextView) findViewById(R.id.video_player_total_time_txt);
        mTxvPushInfo = (TextView) findViewById(R.id.video_player_push_info_txt);
        mSkbProgress = (SeekBar) findViewById(R.id.video_player_time_seekbar);
        mTxvProgress = (TextView) findViewById(R.id.video_player_current_time_txt);

        mBtnVolume = (ImageButton) findViewById(R.id.video_player_volume_btn);

        mBtnPush = (ImageButton) findViewById(R.id.video_player_push_btn);
        mLayPushInfo = (RelativeLayout) findViewById(R.id.video_player_other_devices_container);

        mLayController = (RelativeLayout) findViewById(R.id.video_player_control_bar);

        // for gesture
        mSurfaceView.setOnTouchListener(mGuesterTouchListener);
        mLayController.setOnTouchListener(mGuesterTouchListener);
        mVideoContainer.setOnTouchListener(mGuesterTouchListener);
        // Seeking is applied only when the user releases the bar; see mOnSeekBarChangeListener.
        mSkbProgress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        // The surface callbacks hand the surface to the player and start or pause local playback.
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);

        initVolumePanel();
    }

    /**
     * Builds the volume popup once. setFocusable(false) overrides the true passed to the
     * constructor, so key events keep reaching the activity's onKeyDown and onKeyUp while the
     * popup is open.
     */
    private void initVolumePanel() {
        View panel = View.inflate(this, R.layout.player_video_volume_layout,
                null);
        View close = panel.findViewById(R.id.video_player_seekbar_volume_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.v(TAG, "hide volume panel button clicked");
                showVolumeBar(false);
            }
        });
        mSkbVolume = (com.huawei.android.ttshare.ui.view.SeekBar) panel
                .findViewById(R.id.video_player_seekbar_volume);
        mSkbVolume.setOnSeekBarChangeListener(mOnVolumeChangedListener);
        // Width and height come from dimension resources, already converted to pixels.
        mPopVolumePanel = new PopupWindow(
                panel,
                getResources()
                        .getDimensionPixelSize(
                                R.dimen.video_player_volume_panel_width),
                getResources()
                        .getDimensionPixelSize(
                                R.dimen.video_player_volume_panel_height), true);
        mPopVolumePanel.setTouchable(true);
        mPopVolumePanel.setFocusable(false);
        mPopVolumePanel.setOutsideTouchable(true);
    }

    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(this,
                R.anim.videoplayer_alpha_in);
        mAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLayController.setVisibility(View.VISIBLE);
                mFlags |= FLAG_ANIMATION_PLAYING;
                mFlags |= FLAG_CONTROLLER_SHOWED;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The auto-hide countdown starts only once the fade-in has finished, so the
                // controller stays fully on screen for the whole 5000 ms.
                mFlags &= ~FLAG_ANIMATION_PLAYING;
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                        NUM_CONTROLLER_AUTO_HIDE);
            }
        });

        mAnimOut = AnimationUtils.loadAnimation(this,
                R.anim.videoplayer_alpha_out);
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mFlags |= FLAG_ANIMATION_PLAYING;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the rest of the layout in place while the
                // controller is hidden.
                mLayController.setVisibility(View.INVISIBLE);
                mFlags &= ~FLAG_ANIMATION_PLAYING;
                mFlags &= ~FLAG_CONTROLLER_SHOWED;
            }
        });
        mLayController.setAnimation(mAnimIn);
    }

    /**
     * Local and remote variants of each event arrive as separate action strings;
     * VideoBroadCastReciver dispatches on them.
     */
    private void initBroadcastReciver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("PLAY_BUFFER_UPDATE_LOCAL_VIDEO");
        intent.addAction("PLAY_COMPLETE_LOCAL_VIDEO");
        intent.addAction("PLAY_COMPLETE_REMOTE_VIDEO");
        intent.addAction("PLAY_ERROR_LOCAL_VIDEO");
        intent.addAction("PLAY_ERROR_REMOTE_VIDEO");
        intent.addAction("PLAY_ITEM_CHANGE_LOCAL_VIDEO");
        intent.addAction("PLAY_ITEM_CHANGE_REMOTE_VIDEO");
        intent.addAction("PLAY_STATE_CHANGE_LOCAL_VIDEO");
        intent.addAction("PLAY_STATE_CHANGE_REMOTE_VIDEO");
        intent.addAction("VIDEO_DMR_PREEMPTED");
        intent.addAction("VIDEO_DMR_VOLUME_UPDATE");
        intent.addAction("PLAYER_SERVICE_START");
        mBroadCastFilter = intent;
        mBroadCastReciver = new VideoBroadCastReciver();
        // Registered without a handler argument, so onReceive runs on the main thread, in turn
        // with mHandler's messages.
        registerReceiver(mBroadCastReciver, mBroadCastFilter);
    }

    /*
     * mStartPosition is the position to start playing from; 0 means from the
     * beginning.
     */
    private void initPlay() {
        mIsPlayBeforeSleep = false;
        Intent intent = getIntent();
        // Launch modes are checked in this order: an http URI, any other data URI, the
        // IS_FROM_PLAYING extra, and otherwise an index with a chosen device.
        if (checkNetworkData(intent)) { // net video.
            String filePath = intent.getDataString();
            filePath = Uri.decode(filePath);
            String fileTitle = intent.getStringExtra("FILE_TITLE");
            // The stream becomes a one-item playlist. The URL is stored as the item's image URL,
            // with the title and duration from the extras. mDeviceId is left unset here, and
            // isLocalePlay later turns the null into "-1".
            int fileMediaDuration = intent.getIntExtra("FILE_MEDIA_DURATION",
                    0);
            VideoDataInfo videoInfo = new VideoDataInfo();
            videoInfo.setName(fileTitle);
            videoInfo.setImageUrl(filePath);
            videoInfo.setmDuration(fileMediaDuration);
            videoInfo.setMimeType("video");
            PlayListItemInfo info = new PlayListItemInfo();
            info.setItemMediaType("video");
            info.setContainer(false);
            info.setItemNode(videoInfo);
            List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
            playList.add(info);
            // Type 1, local device "-1", index 0.
            MediaPlayerManager.getInstance().setPlaylist(1, "-1", 0, playList);
            updateVideoTitle(0);
            updatePlayState();
        } else {
            // A file or content URI always plays locally.
            if (intent.getDataString() != null) {
                mDeviceId = "-1";
                initFromOpenMode(intent);
                updateVideoTitle();
            } else if (intent.getBooleanExtra("IS_FROM_PLAYING", false)) {
                LogUtil.v(TAG, "##### isPlaying  mode");
                // Reattaches to playback that is already running. A reported device id of "-2" is
                // treated as local.
                mDeviceId = MediaPlayerManagerUtils.getPlayingDevice("video");
                if (mDeviceId.equals("-2")) {
                    mDeviceId = "-1";
                }
                updatePushName();
                updateVideoTitle();
            } else {
                requesIndex = intent.getIntExtra("PLAY_INDEX", -1);
                mDeviceId = intent.getStringExtra("CHOICED_DEVICE_ID");
                // A non-local CHOICED_DEVICE_ID starts pushing at once from position 0. For a
                // local id, surfaceCreated starts playback instead.
                if (!isLocalePlay()) {
                    processPlayToOtherDevice(requesIndex);
                }
                updateVideoTitle(requesIndex);
            }
            LogUtil.v(TAG, "requesIndex: " + requesIndex + " ,mDeviceId "
                    + mDeviceId);

            updatePlayState();
        }
    }

    /**
     * Decodes the data URI and returns true only when it starts with "http", which also covers
     * "https". An empty result gives false.
     */
    private boolean checkNetworkData(Intent intent) {
        String uriStr = intent.getDataString();
        String filePath = Uri.decode(uriStr);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            if (filePath.startsWith("http")) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void initFromOpenMode(Intent intent) {
        String uriStr = intent.getDataString();

        String filePath = Uri.decode(uriStr);
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        } else if (filePath.startsWith("content://")) {
            ContentResolver cr = getContentResolver();
            // The query uses the raw, undecoded URI string. Index 1 of the projection is the DATA
            // column read below.
            Cursor c = cr.query(Uri.parse(uriStr), new String[] { Audio.Media._ID,
                    Video.VideoColumns.DATA }, null, null, null);
            if (null != c) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    filePath = c.getString(1);
                }
                c.close();
            }
        }

        LogUtil.v(TAG, "filePath-----$" + filePath);
        // Null covers a DATA column with no value. An unusable path shows a toast and finishes the
        // activity.
        if (null == filePath || "".equals(filePath)) {
            Toast.makeText(getThis(), R.string.player_error_unurl,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            List<PlayListItemInfo> infolist = new ArrayList<PlayListItemInfo>();
            List<DLNAVideoInfo> audioList = DLNAProvider
                    .getVideoFromMediaStoreByDataPath(this, filePath);

            // The media store entry for the path becomes the single playlist item when one exists.
            // Otherwise a bare non-DLNA item holding only the path is used.
            if (audioList != null && audioList.size() > 0) {
                PlayListItemInfo currentAudioItemInfo = DLNAInfoUtil
                        .convert(audioList.get(0));
                infolist.add(currentAudioItemInfo);
            } else {
                DLNAVideoInfo info = new DLNAVideoInfo();
                info.setDlna(false);
                info.setData(filePath);
                infolist.add(DLNAInfoUtil.convert(info));
            }
            mExploreList = infolist;

            // Same playlist shape as for streams: type 1, local device, index 0.
            mMedia.setPlaylist(1, "-1", 0, infolist);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.v(TAG, "onPause");
        if (isVideoReadPrivacyPolicy) {
            // Ends the progress thread's loop after its current sleep.
            mFlags &= ~FLAG_ENABLE_SYNC_PROGRESS;
            mFlags |= FLAG_ACTIVITY_PAUSE;

            mIsPlayBeforeSleep = isPlaying();
            // Local playback is stopped, not just paused, after its position is saved in
            // mStartPosition. Remote playback keeps running while the activity is away.
            if (isLocalePlay()) {
                if (isPlaying()) {
                    mIsPlayBeforeSleep = isPlaying();
                    pause();
                    mStartPosition = mMedia.getPlayingPosition(3, mDeviceId);
                    mMedia.stop(3, false, "-1");
                }
            }
            // Gives the volume keys back to the stream that was active before initResume.
            setVolumeControlStream(mOriginalVolumeStream);
        }
        super.onPause();
    }

    /**
     * Empty override: every transition request made through this activity is ignored, so no enter
     * or exit animation is applied by it.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
    };

    @Override
    protected void onDestroy() {
        LogUtil.v(TAG, "onDestroy");
        if (isVideoReadPrivacyPolicy) {
            showVolumeBar(false);
            showLoadingDialog(false);
            mFlags &= ~FLAG_ENABLE_SYNC_PROGRESS;

            if (isLocalePlay()) {
                mMedia.stop(3, false, "-1");
            }

            unregisterReceiver(mBroadCastReciver);

            mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
            mMedia.setSurface(null);
            if (mExploreList != null) {
                mExploreList.clear();
                mExploreList = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        LogUtil.v(TAG, "finish");
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.v(TAG, "onKeyDown: keyCode: " + keyCode);
        switch (keyCode) {
        // Volume keys go on to the default handling after the bar is refreshed from the player
        // volume, so the system still changes the stream.
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
            break;
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            mSkbVolume.setProgress(0);
            break;
        // Back first closes an open volume popup and consumes the key. Otherwise it falls through
        // to default, and the base class handles it.
        case KeyEvent.KEYCODE_BACK:
            if (mPopVolumePanel.isShowing()) {
                mPopVolumePanel.dismiss();
                mBtnVolume
                        .setImageResource(R.drawable.media_control_button_volume);
                return true;
            }
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the volume again on release, after the key-down has gone through the default handling,
     * so the bar shows the resulting level.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.v(TAG, "onKeyUp: keyCode: " + keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
            break;
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            mSkbVolume.setProgress(0);
            break;
        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void updateVideoTitle() {
        // Uses the player's current index for the current device.
        int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        updateVideoTitle(index);
    }

    private void updateVideoTitle(int index) {
        LogUtil.v(TAG, "updateVideoTitle");
        List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        // An index of -1, an index past the end, or a null playlist leaves the title unchanged.
        if (index != -1) {
            if (list != null && index < list.size()) {
                String title = list.get(index).getItemName();
                mTxvTitle.setText(title);
            }
        }
    }

    private void updatePushName() {
        // update the name of the device being pushed to
        LogUtil.v(TAG, "updatePushName");
        // Only for remote play. The renderer is looked up by parsing mDeviceId as an Integer key.
        // An unknown renderer clears the text; a known one makes the info row visible and shows
        // the HTML-formatted string with its friendly name.
        if (!isLocalePlay()) {

            Device device = DeviceManager.getInstance().getDeviceDMRMap()
                    .get(Integer.valueOf(mDeviceId));

            if (device == null) {
                mTxvPushInfo.setText("");
            } else {
                if (!mLayPushInfo.isShown()) {
                    mTxvPushInfo.setVisibility(View.VISIBLE);
                    mLayPushInfo.setVisibility(View.VISIBLE);
                }
                String deviceName = device.getFriendlyName();
                String beamPlayInfo = getResources().getString(
                        R.string.player_play_other_device, deviceName);
                Spanned sp = Html.fromHtml(beamPlayInfo);
                mTxvPushInfo.setText(sp);

            }
        }
    }

    private void play() {
        // States 0, 5 and -1 start playback at mStartPosition, state 1 resumes, and any other
        // state does nothing. For a remote renderer, the loading dialog and
        // FLAG_SWITCHING_PLAY_STATE cover the wait for the renderer's state broadcast.
        int state = mMedia.getPlayState(3, mDeviceId);
        if (state == 0 || state == 5 || state == -1) {
            if (!isLocalePlay()) {
                mFlags |= FLAG_SWITCHING_PLAY_STATE;
                showLoadingDialog(true);
            }
            LogUtil.v(TAG, "call media play");
            mMedia.play(mStartPosition, 3, mDeviceId);
        } else if (state == 1) {
            if (!isLocalePlay()) {
                mFlags |= FLAG_SWITCHING_PLAY_STATE;
                showLoadingDialog(true);
            }
            LogUtil.v(TAG, "call media resume");
            mMedia.resume(3, mDeviceId);
        }
    }

    private void pause() {
        // Does nothing unless the state is 2. A remote pause shows the loading dialog, as play
        // does.
        if (isPlaying()) {
            if (!isLocalePlay()) {
                mFlags |= FLAG_SWITCHING_PLAY_STATE;
                showLoadingDialog(true);
            }
            mMedia.pause(3, mDeviceId);
        }
    }

    private void showController(boolean show) {
        // Ignored while a fade runs. A pending auto-hide is dropped first. With show true and the
        // controller hidden, progress is refreshed once and the fade-in starts; with the
        // controller shown, the countdown restarts.
        if ((mFlags & FLAG_ANIMATION_PLAYING) == FLAG_ANIMATION_PLAYING) {
            return;
        }
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        if (show) {
            if (!mLayController.isShown()) {
                mHandler.sendEmptyMessage(MSG_SYNC_PROGRESS);
                mLayController.startAnimation(mAnimIn);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                        NUM_CONTROLLER_AUTO_HIDE);
            }
        }
        // This check runs for both values of show. Whenever the controller is on screen at this
        // point, it fades out and the volume popup closes.
        if (mLayController.isShown()) {
            mLayController.startAnimation(mAnimOut);
            showVolumeBar(false);
        }
    }

    private void playNext() {
        LogUtil.v(TAG, "playNext");
        int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);

        // With 3 items, index 2 shows a toast and index 1 asks for the next item. A null playlist
        // passes the range check. The loading dialog stays up until a state broadcast or a remote
        // result clears FLAG_SWITCHING_ITEM.
        if (index != -1) {

            if (list == null || index < list.size()) {
                if (list != null && index == list.size() - 1) {
                    showToast(R.string.common_the_last_video,
                            Toast.LENGTH_SHORT);
                } else {
                    mFlags |= FLAG_SWITCHING_ITEM;
                    showLoadingDialog(true);
                    mMedia.playNext();
                }
            }
        }
    }

    private void playPrevious() {
        LogUtil.v(TAG, "playPrevious");
        int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        // Index 0 shows a toast; index 2 of 3 asks for the previous item with the same flag and
        // dialog as playNext.
        if (index >= 0) {
            if (list == null || index < list.size()) {
                if (index == 0) {
                    showToast(R.string.common_the_first_video,
                            Toast.LENGTH_SHORT);
                } else {
                    mFlags |= FLAG_SWITCHING_ITEM;
                    showLoadingDialog(true);
                    mMedia.playPre();
                }
            }
        }
    }

    private void showVolumeBar(boolean show) {
        // Hiding also resets the volume icon. Showing is skipped while the popup is open or a fade
        // runs.
        if (!show) {
            if (mPopVolumePanel.isShowing()) {
                mPopVolumePanel.dismiss();
                mBtnVolume
                        .setImageResource(R.drawable.media_control_button_volume);
            }
        } else {
            if (!mPopVolumePanel.isShowing()
                    && (mFlags & FLAG_ANIMATION_PLAYING) != FLAG_ANIMATION_PLAYING) {
                mHandler.removeMessages(MSG_HIDE_VOLUMEBAR);
                mBtnVolume
                        .setImageResource(R.drawable.media_control_button_volume_focus);
                // The popup is shifted left by half the button width, so a 96-pixel button shifts
                // it 48, and dropped one button height below the anchor. It then loads the current
                // player volume and schedules its own auto-hide.
                int offset = mBtnVolume.getWidth() / 2;
                mPopVolumePanel.showAsDropDown(
                        findViewById(R.id.video_player_volume_panel_anchor),
                        -offset, mBtnVolume.getHeight());
                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUMEBAR,
                        NUM_VOLUMEBAR_AUTO_HIDE);
            }
        }
    }

    public void onButtonClick(View v) {
        // Every click drops the pending auto-hide, and the end of the method schedules a fresh
        // one. The early returns below for FLAG_AT_LAST skip that, so no auto-hide is left
        // pending.
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        int id = v.getId();
        if (id == R.id.video_player_back_btn) {
            finish();
        } else if (id == R.id.video_player_volume_btn) {
            if ((mFlags & FLAG_ANIMATION_PLAYING) != FLAG_ANIMATION_PLAYING) {
                if (mPopVolumePanel.isShowing()) {
                    showVolumeBar(false);
                } else {
                    showVolumeBar(true);
                }
            }
        } else if (id == R.id.video_player_showdevices_btn) {
            LogUtil.v(TAG, "begin switch device: " + mDeviceId);
            // Passes isForceShow true, unlike the push button, which passes false.
            playToOtherDevice(false, true);
        } else if (id == R.id.video_player_playorpause_btn) {
            if (isAtLast()) {
                return;
            }
            if (!isPlaying()) {
                play();
            } else {
                pause();
            }
        } else if (id == R.id.video_player_push_btn) {
            // The push button sends local play to a renderer and pulls remote play back to local.
            if (isAtLast()) {
                return;
            }
            if (isLocalePlay()) {
                playToOtherDevice(false, false);
            } else {
                playToLocaleDevice(true, false);
            }
        }
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                NUM_CONTROLLER_AUTO_HIDE);
    }

    private void showLoadingDialogDelayed() {
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING_DELAYED, 500);
    }

    private void showLoadingDialog(boolean show) {
        // Created once and reused. setCanceledOnTouchOutside(true) also makes a dialog cancelable,
        // which is why setCancelable(false) is repeated before each show.
        if (mLoadingDialog == null) {
            mLoadingDialog = new AlertDialog.Builder(this).create();
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        LogUtil.v(TAG, "show loading dialog:  " + show);

        // Any pending delayed show is removed first, so a hide request also cancels one scheduled
        // by showLoadingDialogDelayed.
        mHandler.removeMessages(MSG_SHOW_LOADING_DELAYED);
        if (show) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setCancelable(false);

                // Showing the dialog also fades out a visible controller and closes the volume
                // popup.
                if (mLayController.isShown()) {
                    mLayController.startAnimation(mAnimOut);
                    showVolumeBar(false);
                }
                mLoadingDialog.show();
                // Layout, gravity and content view are applied to the window after show(), making
                // the dialog full width with the progress bar layout.
                Window window = mLoadingDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setContentView(R.layout.loading_progressbar);

                // let the dialog become cancelable after a timeout
                mHandler.removeMessages(MSG_LOADING_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT,
                        NUM_LOADING_TIMEOUT);
            }
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    private void updatePlayState() {
        LogUtil.v(TAG, "updatePlayState");
        // Local play shows the push icon and hides the renderer info and device button; remote
        // play shows the pull icon and both of those. The play button shows pause while the state
        // is 2, and play otherwise.
        if (isLocalePlay()) {
            mBtnPush.setImageResource(R.drawable.common_push);
            mTxvPushInfo.setVisibility(View.INVISIBLE);
            mLayPushInfo.setVisibility(View.INVISIBLE);
            mBtnDevices.setVisibility(View.INVISIBLE);
        } else {
            mBtnPush.setImageResource(R.drawable.common_pull);
            mTxvPushInfo.setVisibility(View.VISIBLE);
            mLayPushInfo.setVisibility(View.VISIBLE);
            mBtnDevices.setVisibility(View.VISIBLE);
        }

        if (isPlaying()) {
            mBtnPlay.setImageResource(R.drawable.imageplayer_footer_pause_slide);
        } else {
            mBtnPlay.setImageResource(R.drawable.imageplayer_footer_play_slide);
        }
    }

    private void playToOtherDevice(boolean isFling, boolean isForceShow) {

        // Blocked only while a switch away from local is in progress or a device switch runs. The
        // device picker comes from MediaPlayerManagerUtils. The chosen device receives the current
        // index and position, and a null playlist passes the range check.
        if (!isLocalePlay() || !isSwitchingMode()) {
            if (!isSwitchingDevice()) {
                LogUtil.v(TAG, "playToOtherDevice");
                MediaPlayerManagerUtils.pushToOtherDevice(NativePlayerActivity.this,
                        isFling, isForceShow,
                        new MediaPlayerManagerUtils.PushCallBack() {
                            @Override
                            public void onSelectedDevice(Device device) {
                                int index = mMedia
                                        .getCurrentPlayingIndex(3, mDeviceId);
                                List<PlayListItemInfo> list = mMedia
                                        .getPlaylist(mDeviceId, 3);
                                if (index != -1) {
                                    if (list == null || index < list.size()) {

                                        processPlayToOtherDevice(
                                                device,
                                                index,
                                                mMedia.getPlayingPosition(3,
                                                        mDeviceId));
                                    }
                                }
                            }

                            @Override
                            public void onDMRInvalid() {
                                // Picker errors show the top banner and leave playback unchanged.
                                showAlert(R.string.common_no_renderer_exist);
                            }

                            @Override
                            public void onSelectInvalidDevice(Device device) {
                                showAlert(R.string.common_selected_dmr_down);
                            }
                        });
            }
        }
    }

    /**
     * Used at launch with CHOICED_DEVICE_ID: resolves mDeviceId through the renderer map and
     * starts that renderer at position 0.
     */
    private void processPlayToOtherDevice(int index) {
        processPlayToOtherDevice(
                DeviceManager.getInstance()
                        .getDeviceDMRMap()
                        .get(Integer.valueOf(mDeviceId)),
                index, 0);
    }

    private void processPlayToOtherDevice(Device device, int index,
            int startPosition) {
        // Ignored while any switch runs, when the device is null, or when its UDN equals
        // mDeviceId. Otherwise it marks a mode switch when leaving local play, or a device switch
        // between renderers.
        if (!isSwitchingMode()) {
            if (!isSwitchingDevice()) {
                if (device != null && !device.getUDN().equals(mDeviceId)) {
                    if (isLocalePlay()) {
                        mFlags |= FLAG_SWITCHING_MODE;
                        LogUtil.v(
                                TAG,
                                "processPlayToOtherDevice   +  switch mode");
                    } else {
                        mFlags |= FLAG_SWITCHING_DEVICE;
                        LogUtil.v(
                                TAG,
                                "processPlayToOtherDevice   +  switch device");
                    }
                    showLoadingDialog(true);
                    // The playlist is read before mDeviceId changes, because getPlaylist is keyed
                    // by device. The old device is stopped by its saved id, then the playlist is
                    // installed on the new device, which starts at index and startPosition.
                    List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
                    updatePushName();
                    String stopId = mDeviceId;
                    // Concatenating "" turns the numeric device id into the String form kept in
                    // mDeviceId.
                    mDeviceId = device.getDeviceID() + "";
                    mMedia.stop(3, false, stopId);
                    mMedia.setPlaylist(1, mDeviceId, index, list);
                    mMedia.play(index, startPosition, 3, mDeviceId);
                }
            }
        }
    }

    private void playToLocaleDevice(final boolean canStop, boolean isFling) {
        // Only from remote play with no switch running. In the pull dialog's callback, a null
        // device or UDN "-1" returns playback to local; any other device receives the current
        // index and position.
        if (!isLocalePlay()) {
            if (!isSwitchingMode()) {
                if (!isSwitchingDevice()) {
                    LogUtil.v(TAG, "playToLocaleDevice");
                    MediaPlayerManagerUtils.stopPushToOtherDevice(this, isFling,
                            new MediaPlayerManagerUtils.PullCallBack() {
                                @Override
                                public void onStopToDevice(Device device) {
                                    if (device != null) {
                                        if ("-1".equals(device.getUDN())) {
                                            processPlayToLocaleDevice(canStop,
                                                    false);
                                        } else {
                                            int index = mMedia
                                                    .getCurrentPlayingIndex(3,
                                                            mDeviceId);
                                            List<PlayListItemInfo> list = mMedia
                                                    .getPlaylist(mDeviceId, 3);
                                            if (index != -1) {
                                                if (list == null
                                                        || index < list.size()) {
                                                    processPlayToOtherDevice(
                                                            device,
                                                            index,
                                                            mMedia.getPlayingPosition(3,
                                                                    mDeviceId));
                                                }
                                            }
                                        }
                                    } else {
                                        processPlayToLocaleDevice(canStop, false);
                                    }
                                }

                            });
                }
            }
        }
    }

    private void processPlayToLocaleDevice(final boolean canStop,
            boolean isForceSwitch) {
        // isForceSwitch is passed by the error and pre-emption paths. It clears both switch flags
        // and the dialog, so the return to local goes ahead even during a switch. Without it, the
        // call returns when play is already local or a switch runs.
        if (isForceSwitch) {
            mFlags &= ~FLAG_SWITCHING_MODE;
            mFlags &= ~FLAG_SWITCHING_DEVICE;
            showLoadingDialog(false);
        } else if (isLocalePlay() || isSwitchingMode() || isSwitchingDevice()) {
            return;
        }
        LogUtil.v(TAG, "processPlayToLocaleDevice");
        mFlags |= FLAG_SWITCHING_MODE;
        showLoadingDialog(true);
        LogUtil.v(TAG, "processPlayToLocale");
        // Position, index and playlist are read from the remote device before mDeviceId becomes
        // "-1". canStop decides whether a stop is sent to the renderer first.
        final int startPosition = mMedia.getPlayingPosition(3, mDeviceId);
        final int index = mMedia.getCurrentPlayingIndex(3, mDeviceId);
        final List<PlayListItemInfo> list = mMedia.getPlaylist(mDeviceId, 3);
        if (index != -1) {
            if (list == null || index < list.size()) {
                if (canStop) {
                    mMedia.stop(3, false, mDeviceId);
                }
                mDeviceId = "-1";
                mMedia.setPlaylist(1, "-1", index, list);
                mMedia.play(index, startPosition, 3, "-1");
            }
        }
    }

    // media type 3 is video, play state 2 is playing
    private boolean isPlaying() {
        return mMedia.getPlayState(3, mDeviceId) == 2;
    }

    // device id "-1" stands for the local device
    private boolean isLocalePlay() {
        if (mDeviceId == null) {
            LogUtil.e(TAG, "device id is null.");
            mDeviceId = "-1";
        }
        return "-1".equals(mDeviceId);
    }

    /**
     * These helpers each test one bit of mFlags.
     */
    private boolean isSwitchingMode() {
        return (mFlags & FLAG_SWITCHING_MODE) == FLAG_SWITCHING_MODE;
    }

    private boolean isSwitchingDevice() {
        return (mFlags & FLAG_SWITCHING_DEVICE) == FLAG_SWITCHING_DEVICE;
    }

    private boolean isSwitchItem() {
        return (mFlags & FLAG_SWITCHING_ITEM) == FLAG_SWITCHING_ITEM;
    }

    private boolean isSwitchPlayState() {
        return (mFlags & FLAG_SWITCHING_PLAY_STATE) == FLAG_SWITCHING_PLAY_STATE;
    }

    private boolean isAtLast() {
        return (mFlags & FLAG_AT_LAST) == FLAG_AT_LAST;
    }

    private void showAlert(int id) {
        // -1 means no message, and nothing is shown.
        if (id != -1) {
            if (mAlert == null) {
                mAlert = (TopAlertMessageRL) findViewById(R.id.prompt_alert_rl);
            }
            mAlert.setAlertText(id);
            mAlert.show();
        }
    }

    private void handLocleError(Bundle bundle) {
        // Any local error broadcast forces mDeviceId to "-1". A zero code completes a pending
        // switch to local by hiding the renderer info, clearing FLAG_SWITCHING_MODE and the
        // dialog. Codes -50, -5, -7 and -6 show a toast, -51, -52, -53 and -55 the top banner, and
        // -1 a toast followed by finish. Other codes change only mDeviceId.
        mDeviceId = "-1";
        int extraInfo = bundle.getInt("BROADCAST_EXTRA_INFO");
        if (extraInfo == 0) {
            if (isSwitchingMode()) {
                mTxvPushInfo.setVisibility(View.INVISIBLE);
                mLayPushInfo.setVisibility(View.INVISIBLE);
                mFlags &= ~FLAG_SWITCHING_MODE;
                showLoadingDialog(false);
            }
        } else if (extraInfo == -50
                || extraInfo == -5
                || extraInfo == -7) {
            // Messages come from getErrorMessageRes with true as the last argument, where
            // handRemoteError passes false.
            int id = MediaPlayerManagerUtils
                    .getErrorMessageRes(extraInfo, 3, true);
            showToast(id, Toast.LENGTH_SHORT);
        } else if (extraInfo == -6) {
            int id = MediaPlayerManagerUtils
                    .getErrorMessageRes(extraInfo, 3, true);
            showToast(id, Toast.LENGTH_SHORT);
        } else if (extraInfo == -51) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo,
                    3, true));
        } else if (extraInfo == -52
                || extraInfo == -53
                || extraInfo == -55) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo,
                    3, true));
        } else if (extraInfo == -1) {
            int id = MediaPlayerManagerUtils
                    .getErrorMessageRes(extraInfo, 3, true);
            showToast(id, Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void handRemoteError(Bundle bundle) {
        // mDeviceId is taken from the broadcast first, so every later call here targets the
        // reporting renderer.
        mDeviceId = bundle.getString("BROADCAST_EXTRA_INFO_DEVICEID");
        int extraInfo = bundle.getInt("BROADCAST_EXTRA_INFO");
        // A zero code ends whichever switches were pending, hides the dialog, and refreshes the
        // device name, title and buttons.
        if (extraInfo == 0) {
            if (isSwitchingMode()) {
                mTxvPushInfo.setVisibility(View.VISIBLE);
                mLayPushInfo.setVisibility(View.VISIBLE);

                mFlags &= ~FLAG_SWITCHING_MODE;
                showLoadingDialog(false);
            }
            if (isSwitchItem()) {
                mFlags &= ~FLAG_SWITCHING_ITEM;
                showLoadingDialog(false);
            }
            if (isSwitchingDevice()) {

                LogUtil.v(TAG,
                        "after switch device: " + mDeviceId
                                + " id: "
                                + bundle.getString("BROADCAST_EXTRA_INFO_DEVICEID"));
                // The device switch ends only when the id in the broadcast equals mDeviceId.
                if (mDeviceId
                        .equals(bundle
                                .getString("BROADCAST_EXTRA_INFO_DEVICEID"))) {
                    mFlags &= ~FLAG_SWITCHING_DEVICE;
                    showLoadingDialog(false);
                }
            }
            updatePushName();
            updateVideoTitle();
            updatePlayState();
        } else if (extraInfo == -50
                || extraInfo == -5
                || extraInfo == -7) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo,
                    3, false));
            processPlayToLocaleDevice(false, true);
        } else if (extraInfo == -51) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo,
                    3, false));
        } else if (extraInfo == -52
                || extraInfo == -53
                || extraInfo == -55) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo,
                    3, false));
        } else if (extraInfo == -4
                || extraInfo == -2) {
            showAlert(MediaPlayerManagerUtils.getErrorMessageRes(extraInfo,
                    3, false));
            processPlayToLocaleDevice(false, true);
        } else if (extraInfo == -1) {
            int id = MediaPlayerManagerUtils
                    .getErrorMessageRes(extraInfo, 3, false);
            showToast(id, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Logging only: writes every key and value and recurses into nested bundles. A null bundle
     * logs nothing.
     */
    private void printBundle(Bundle bundle) {
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            String prefix = "";
            for (String key : keys) {
                Object obj = bundle.get(key);
                if (obj instanceof Bundle) {
                    printBundle((Bundle) obj);
                } else {
                    LogUtil.v(TAG, prefix + "recive --> key: " + key
                            + "  ;  value: " + obj);
                }
            }
        }
    }

    /**
     * Created during construction on the UI thread, so every message runs there. The progress
     * thread only posts MSG_SYNC_PROGRESS and never touches views itself.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HIDE_CONTROLLER:
                showController(false);
                break;
            case MSG_HIDE_VOLUMEBAR:
                showVolumeBar(false);
                break;
            case MSG_SYNC_PROGRESS:
                int playingPostion = mMedia.getPlayingPosition(3, mDeviceId);
                int duration = mMedia.getDuration(3, mDeviceId);
                int bufferProgress = mMedia.getBufferPercent(3);

                LogUtil.v(
                        TAG,
                        "sync progress, current: " + playingPostion + " buffer:\u3000"
                                + bufferProgress + " duration: " + duration);
                // Skips the update for a zero or negative duration and for positions outside
                // 0..duration. This keeps the bar within its range and keeps the division below
                // away from zero.
                if (playingPostion > duration || duration <= 0
                        || playingPostion < 0) {
                    return;
                }
                // With a duration of 60 000, position 59 700 sets FLAG_AT_LAST and position 59 000
                // clears it.
                if (duration - playingPostion < 500) {
                    mFlags |= FLAG_AT_LAST;
                } else {
                    mFlags &= ~FLAG_AT_LAST;
                }
                // Scales the position into the bar's range: 30 000 of 120 000 ms on a bar with max
                // 1000 gives 250. The float result is truncated.
                int progress = (int) (((float) playingPostion / (float) duration) * mSkbProgress
                        .getMax());
                mSkbProgress.setProgress(progress);
                // The buffer percent is used as the secondary progress as given.
                mSkbProgress.setSecondaryProgress(bufferProgress);
                mTxvProgress.setText(Utils.formatTime(playingPostion));
                mTxvTotal.setText(Utils.formatTime(duration));
                break;

            case MSG_LOADING_TIMEOUT:
                // Only enables cancelling; the dialog stays open until something hides it.
                if (mLoadingDialog != null) {
                    mLoadingDialog.setCancelable(true);
                }
                break;
            case MSG_ENABLE_UPDATE_VOLUME:
                mFlags &= ~FLAG_VOLUME_SEEKING;
                break;
            case MSG_SHOW_LOADING_DELAYED:
                showLoadingDialog(true);
                break;
            default:
                break;
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                    NUM_CONTROLLER_AUTO_HIDE);
            // Maps the bar back to milliseconds: progress 250 of max 1000 on a 120 000 ms video
            // seeks to 30 000. FLAG_PROGRESS_SEEKING is cleared after the seek, so the progress
            // thread resumes with the new position.
            int msec = (int) (((float) seekBar.getProgress() / (float) seekBar
                    .getMax()) * mMedia.getDuration(3, mDeviceId));
            mMedia.seekTo(msec, 3, mDeviceId);
            mFlags &= ~FLAG_PROGRESS_SEEKING;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the progress thread from moving the thumb, and keeps the controller on screen
            // while the user drags.
            mFlags |= FLAG_PROGRESS_SEEKING;
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }
    };
    private com.huawei.android.ttshare.ui.view.SeekBar.OnSeekBarChangeListener mOnVolumeChangedListener = new com.huawei.android.ttshare.ui.view.SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(
                com.huawei.android.ttshare.ui.view.SeekBar seekBar) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                    NUM_CONTROLLER_AUTO_HIDE);
            // Release always sends the final value and resets the throttle clock, so the last
            // position reaches a remote renderer even when the drag's final change was throttled.
            mPreSyncVolumeTime = System.currentTimeMillis();
            mMedia.setVolume(seekBar.getProgress(), 3, mDeviceId);
            // FLAG_VOLUME_SEEKING stays set for 2000 ms more, so VIDEO_DMR_VOLUME_UPDATE
            // broadcasts arriving in that time are ignored.
            mHandler.sendEmptyMessageDelayed(MSG_ENABLE_UPDATE_VOLUME, 2000);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUMEBAR,
                    NUM_VOLUMEBAR_AUTO_HIDE);
        }

        @Override
        public void onStartTrackingTouch(
                com.huawei.android.ttshare.ui.view.SeekBar seekBar) {
            // Cancels the pending hides and the pending flag clear, so nothing closes or unlocks
            // the bar during the drag.
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            mHandler.removeMessages(MSG_HIDE_VOLUMEBAR);
            mHandler.removeMessages(MSG_ENABLE_UPDATE_VOLUME);
            mFlags |= FLAG_VOLUME_SEEKING;
        }

        @Override
        public void onProgressChanged(
                com.huawei.android.ttshare.ui.view.SeekBar seekBar,
                int progress, boolean fromUser) {
            // setProgress calls from key and broadcast handling pass fromUser false and send
            // nothing. Local changes apply at once; remote ones are throttled. With the last send
            // at t=1000, a change at t=1050 is dropped and one at t=1101 is sent.
            if (fromUser) {
                if (isLocalePlay()) {
                    mMedia.setVolume(seekBar.getProgress(), 3, "-1");
                } else {
                    long current = System.currentTimeMillis();
                    if (current - mPreSyncVolumeTime > NUM_SYNC_VOLUME_DURATION) {
                        mPreSyncVolumeTime = current;
                        mMedia.setVolume(seekBar.getProgress(), 3, mDeviceId);
                    }
                }
            }
        }
    };

    // sync playing progress
    private Runnable mSyncProgressRunner = new Runnable() {
        @Override
        public void run() {
            // Every mSyncProgressInterval ms, posts an update only while playing, with no switch
            // or seek in progress and the controller showing. The flags and the play state are
            // read on this thread, but the views are changed on the UI thread.
            while (this != null
                    && (mFlags & FLAG_ENABLE_SYNC_PROGRESS) == FLAG_ENABLE_SYNC_PROGRESS) {
                if (isPlaying() && !isSwitchingMode() && !isSwitchItem()
                        && !isSwitchingDevice()
                        && (mFlags & FLAG_PROGRESS_SEEKING) != FLAG_PROGRESS_SEEKING
                        && (mFlags & FLAG_CONTROLLER_SHOWED) == FLAG_CONTROLLER_SHOWED) {
                    mHandler.sendEmptyMessage(MSG_SYNC_PROGRESS);
                }
                // An interrupt is only logged and the loop continues; the thread ends only through
                // FLAG_ENABLE_SYNC_PROGRESS.
                try {
                    Thread.sleep(mSyncProgressInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.v(TAG, "surfaceCreated");
            // Until the player service has started, nothing is attached here. The
            // PLAYER_SERVICE_START handler attaches the surface later, provided
            // FLAG_SURFACE_DESTROYED is still clear.
            mFlags &= ~FLAG_SURFACE_DESTROYED;
            if (mMedia.isPlayerServiceStarted()) {
                mMedia.setSurface(mSurfaceView);

                // start playing unless an ongoing playback is being shown
                if (!getIntent().getBooleanExtra("IS_FROM_PLAYING", false)) {
                    play();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            LogUtil.v(TAG, "surfaceChanged");

            // Every size change shows the controller without animation and restarts its countdown.
            // Setting FLAG_CONTROLLER_SHOWED directly lets the progress thread post updates from
            // the first frame.
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);

            mFlags |= FLAG_CONTROLLER_SHOWED;
            mLayController.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER,
                    NUM_CONTROLLER_AUTO_HIDE);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.v(TAG, "surfaceDestroyed");
            // Local playback is paused because it has nowhere to draw; remote playback continues.
            // Either way the player's surface is cleared.
            mFlags |= FLAG_SURFACE_DESTROYED;
            if (isLocalePlay()) {
                pause();
            }

            mMedia.setSurface(null);
        }
    };
    private View.OnTouchListener mGuesterTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always consumes the touch, so the detector receives the whole gesture from the first
            // down event.
            mFlingDetector.detect(v, event);
            return true;
        }
    };
    private FlingDetector.SimpleOnFlingListener mFlingListener = new FlingDetector.SimpleOnFlingListener() {
        @Override
        public void onFling(View v, int direction) {
            switch (direction) {
            // swipe right
            case 3:
                playNext();
                break;
            // swipe left
            case 4:
                playPrevious();
                break;
            default:
                break;
            }
        }

        @Override
        public void onTap(View v, float x, float y) {
            // A tap toggles the controller.
            showController(!mLayController.isShown());
        }

    };

    /**
     * Dispatches by action on the main thread. Most branches read BROADCAST_EXTRA_INFO from the
     * extras.
     */
    private class VideoBroadCastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            LogUtil.v(TAG, "action:  " + action);
            printBundle(bundle);

            if ("PLAYER_SERVICE_START".equals(action)) {
                // Runs the initPlay that initCreate skipped, then attaches the surface and plays
                // under the same rules as surfaceCreated. This covers a surface created before the
                // service was ready.
                showLoadingDialog(false);
                initPlay();
                if ((mFlags & FLAG_SURFACE_DESTROYED) != FLAG_SURFACE_DESTROYED) {
                    mMedia.setSurface(mSurfaceView);

                    // start playing unless an ongoing playback is being shown
                    if (!getIntent().getBooleanExtra("IS_FROM_PLAYING", false)) {
                        play();
                    }
                }
            } else if ("PLAY_ERROR_LOCAL_VIDEO".equals(action)) {
                handLocleError(bundle);
            } else if ("PLAY_ERROR_REMOTE_VIDEO"
                    .equals(action)) {
                handRemoteError(bundle);
            } else if ("PLAY_STATE_CHANGE_LOCAL_VIDEO"
                    .equals(action)) {
                int extraInfo = bundle
                        .getInt("BROADCAST_EXTRA_INFO");
                // State 2 ends a local item switch, refreshes the title and hides the dialog.
                // State 5 shows the dialog after 500 ms unless another broadcast hides it first.
                // State 3 shows it at once.
                if (extraInfo == 2) {
                    if (isSwitchItem() && isLocalePlay()) {
                        mFlags &= ~FLAG_SWITCHING_ITEM;
                    }
                    updateVideoTitle();
                    showLoadingDialog(false);
                } else if (extraInfo == 5) {
                    showLoadingDialogDelayed();
                } else if (extraInfo == 3) {
                    showLoadingDialog(true);
                }
                updatePlayState();
            } else if ("PLAY_STATE_CHANGE_REMOTE_VIDEO"
                    .equals(action)) {
                int extraInfo = bundle
                        .getInt("BROADCAST_EXTRA_INFO");
                // Remote state 2 refreshes the title; every remote state refreshes the buttons.
                if (extraInfo == 2) {
                    updateVideoTitle();
                }
                updatePlayState();
                // loading dialog for play/pause button
                if (isSwitchPlayState()) {
                    showLoadingDialog(false);
                }
            } else if ("PLAY_ITEM_CHANGE_REMOTE_VIDEO"
                    .equals(action)
                    || "PLAY_ITEM_CHANGE_LOCAL_VIDEO"
                            .equals(action)) {
                // title and play state are updated on play state changes
            } else if ("PLAY_COMPLETE_LOCAL_VIDEO"
                    .equals(action)) {
                // Only a true BROADCAST_EXTRA_INFO closes the player; false leaves it open.
                boolean loopback = bundle
                        .getBoolean("BROADCAST_EXTRA_INFO");
                if (loopback) {
                    NativePlayerActivity.this.finish();
                }
            } else if ("PLAY_COMPLETE_REMOTE_VIDEO"
                    .equals(action)) {
                boolean loopback = bundle
                        .getBoolean("BROADCAST_EXTRA_INFO");
                if (loopback) {
                    NativePlayerActivity.this.finish();
                }
            } else if ("VIDEO_DMR_PREEMPTED".equals(action)) {
                // Shows the banner and forces local play with canStop false, so no stop is sent to
                // the renderer. The dialog is hidden in every case.
                if (!isLocalePlay()) {
                    showAlert(R.string.common_sync_dmr_steal);
                    processPlayToLocaleDevice(false, true);
                }
                showLoadingDialog(false);
            } else if ("VIDEO_DMR_VOLUME_UPDATE".equals(action)
                    && (mFlags & FLAG_VOLUME_SEEKING) != FLAG_VOLUME_SEEKING) {
                if (!mPopVolumePanel.isShowing()) {
                    showVolumeBar(true);
                }
                mHandler.removeMessages(MSG_HIDE_VOLUMEBAR);
                mSkbVolume.setProgress(mMedia.getVolume(3, mDeviceId));
                LogUtil.v(TAG, "update volume" + mSkbVolume.getProgress());
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUMEBAR,
                        NUM_VOLUMEBAR_AUTO_HIDE);
            }
        }
    }
}
