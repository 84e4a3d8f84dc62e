/*
 * Runs the media home screen: a four-page pager of photo, video, music and file fragments sits
 * under a toolbar, and tapping the toolbar title opens a drop-down list of media-server devices.
 * Device and Wi-Fi callbacks from ListenerManager are posted onto mHandler. The handler edits
 * mDeviceInfos on the main thread and then refreshes DropMenuAdapter, which holds that same list
 * by reference. Choosing a device stores its id in mSelectedDeviceID and broadcasts it through
 * ListenerManager. Fragments report multiple-choice changes through a listener that swaps the
 * title bar for a selector bar. Touch events from the pager disable the title around scroll
 * gestures and enable it again afterwards.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.WifiStateListener;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.ui.view.HandlerEventViewPager;
import com.huawei.android.ttshare.ui.view.PagerSlidingTabStrip;
import com.huawei.android.ttshare.ui.view.TopAlertMessageRL;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HandlerLeak is suppressed because mHandler is an anonymous inner Handler, which keeps a
 * reference to this activity for as long as its messages are queued.
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class HomeActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener, WifiStateListener, DeviceChangeListener,
        HandlerEventViewPager.OnDispatchTouchEventListner, ViewPager.OnPageChangeListener {

    // Message codes dispatched by the switch in mHandler, so each value must stay distinct from
    // the others.
    public static final int ADD_DEVICE_NOTIFY_UI_CHANGED = 0;
    public static final int REMOVE_DEVICE_NOTIFY_UI_CHANGED = 1;
    public static final int SET_TITLE_STATE = 2;
    public static final int NOTIFY_DATA_CHANGE = 3;
    public static final int WIFI_LOST = 4;
    public static final int NOTIFY_DATA_CHANGE_FROM_DEVICED_ID = 7;
    public static final int NOTIFY_DATA_CHANGE_IMAGE = 8;
    public static final int NOTIFY_DATA_CHANGE_AIDEO = 9;
    public static final int NOTIFY_DATA_CHANGE_MUSIC = 10;
    public static final int NOTIFY_DATA_CHANGE_FILE = 11;
    public static final int IMAGE_VIDEO_MUSIC_UPLOAD_COUNT = 12;
    // Sent from onRestoreInstanceState so that onPageSelected runs from the message queue, after
    // the restored page has been set on the pager.
    public static final int HANDLE_ON_PAGE_SELECTED_DELAY = 6;
    // Preference key for the push-to-TV help tip. It reads as true when absent, so the tip shows
    // until it is dismissed once.
    public static final String PUSH_TV_HELP_TIP_VISIBLE = "push_tv_help_tip_visible";
    // Banner that showTipsOnTop fills with a string resource and shows.
    public TopAlertMessageRL mTopAlertMessageRL;

    private static final String TAG = "HomeActivity";
    // Set to false by setDisindependence before onCreate. In that case the inflated layout is not
    // made the content view and can only be reached through getContainView.
    private boolean m_independence = true;
    // Only read by getMordel. Nothing in this class assigns it, so it stays 0.
    private int mMordel = 0;
    protected View mContainView;
    private static final String SELECTED_DEVICE_ID = "selected_device_id";
    // Id given to the local phone entry. It matches the default of mSelectedDeviceID and the "-1"
    // device-id strings that the player methods compare against.
    private static final int LOCAL_DEVICE_ID = -1;
    private TabsAdapter mTabsAdapter;
    private TextView mTabImage;
    private TextView mTabVideo;
    private TextView mTabMusic;
    private TextView mTabFile;
    protected ViewPager mViewPager;
    protected PagerSlidingTabStrip mTab;

    private RelativeLayout mToolsBarHeader;
    // Set by setHeaderViewPro to the measured toolbar height plus the tab strip height. It is also
    // used as the pager's top margin.
    private int mHeaderViewHeight;
    private int mHeaderViewBottom;

    protected TextView mTitleTv;
    protected ImageView mMenuBtn;
    protected ImageButton mPlayBtn;// play button
    private RelativeLayout mDropMenuLayout;
    private ListView mListView;
    private DropMenuAdapter mDropMenuAdapter;
    private View mBoardView;
    private View mPushTvTipView;
    public M660XmlParser mXmlParser;

    // True while a finger is down or moving on the menu button, as set in onTouch. While it is
    // true, onDispatchTouchEvent does not take the early-exit scroll path.
    private boolean mViewFloat;
    // Backing list of the device drop-down, shared by reference with DropMenuAdapter. Index 0 is
    // always the local phone. Index 1 is either the id -2 placeholder, an STB device, or the first
    // other server.
    private List<DropMenuAdapter.DeviceInfo> mDeviceInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();
    private int mSelectedDeviceID = -1;// -1 local device id

    // The ordinals 0 to 3 match the pager positions that onCreate adds, so each ordinal can be
    // passed to instantiateItem.
    private enum MediaType {
        photo, video, music, file
    };

    // Set once a mostly vertical drag passes mTouchSlop. It is cleared again on up or cancel
    // inside onDispatchTouchEvent.
    private boolean mCanScrolled = false;
    // Raw screen coordinates recorded on ACTION_DOWN, used to measure the drag distance on
    // ACTION_MOVE.
    private int mStartY = -1;
    private int mStartX = 0;
    // Holds -1 until onCreate loads the platform's scaled touch slop.
    private int mTouchSlop = -1;
    // Static reference to the most recently created instance, set at the start of onCreate and
    // read through gethHomeActivity.
    private static HomeActivity hHomeActivity;
    private RelativeLayout mTitleBar = null;
    private RelativeLayout mSelectorBar = null;
    private ImageButton mSelectorCancel = null;
    private Button mSelectorNum = null;
    private ImageView mSelectorPush = null;
    // Position of the page whose fragment controls the selector bar, the back key and the
    // multiple-choice listener. It changes in onPageSelected only when currentTab is 0.
    private int mLastSelectPageId = 0;
    private static final int MY_PHONE_TAB = 0;
    private static final int MY_MAGICBOX_TAB = 1;

    // Built with the no-argument constructor, so it runs on the looper of the thread that creates
    // the activity. All mutations of mDeviceInfos posted from the listener callbacks therefore run
    // here, one after another.
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ADD_DEVICE_NOTIFY_UI_CHANGED:
                mDropMenuAdapter.notifyDataSetChanged();
                break;
            case REMOVE_DEVICE_NOTIFY_UI_CHANGED:
                // Reapplies the title from whichever entry still carries the selected id. After
                // the selected server is removed, mSelectedDeviceID is already -1, so the local
                // phone's name is shown.
                for (DropMenuAdapter.DeviceInfo d : mDeviceInfos) {
                    if (d.device.getDeviceID() == mSelectedDeviceID) {
                        mTitleTv.setText(d.device.getFriendlyName());
                    }
                }
                mDropMenuAdapter.notifyDataSetChanged();

                break;
            case WIFI_LOST:
                // Rebuilds the list to the two fixed entries, so index 0 exists before its name is
                // read for the title.
                mDeviceInfos.clear();
                addLocalDevice();
                mTitleTv.setText(mDeviceInfos.get(0).device.getFriendlyName());
                mDropMenuAdapter.notifyDataSetChanged();
                break;
            case NOTIFY_DATA_CHANGE:
                // instantiateItem returns the fragment already held for the position or creates
                // it. The casts depend on the tab order set in onCreate.
                PhotoFragmet photoFragment = (PhotoFragmet) mViewPager.getAdapter().instantiateItem(mViewPager,
                        MediaType.photo.ordinal());// MediaType.photo
                photoFragment.loadDatas();
                VideoFragment videoFragment = (VideoFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                        MediaType.video.ordinal());// MediaType.video
                videoFragment.loadDatas();
                FileFragment fileFragment = (FileFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                        MediaType.file.ordinal());// MediaType.file
                fileFragment.loadDatas();
                break;
            case NOTIFY_DATA_CHANGE_IMAGE:
                PhotoFragmet photoPager = (PhotoFragmet) mViewPager.getAdapter().instantiateItem(mViewPager,
                        MediaType.photo.ordinal());// MediaType.photo
                photoPager.loadDatas();
                break;
            case NOTIFY_DATA_CHANGE_AIDEO:
                VideoFragment videoPager = (VideoFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                        MediaType.video.ordinal());// MediaType.video
                videoPager.loadDatas();
                break;
            case NOTIFY_DATA_CHANGE_MUSIC:
                // The literal 2 is the music position, the same as MediaType.music.ordinal().
                MusicFragment musicPager = (MusicFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);// MediaType.music
                musicPager.loadDatas();
                break;
            case NOTIFY_DATA_CHANGE_FILE:
                FileFragment filePager = (FileFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                        MediaType.file.ordinal());// MediaType.file
                filePager.loadDatas();
                break;
            case NOTIFY_DATA_CHANGE_FROM_DEVICED_ID:
                // Rebroadcasts the current mSelectedDeviceID so the fragments switch to that
                // device's content.
                setFragmentDeviceId();
                break;

            case SET_TITLE_STATE:
                // Re-enables the title 500 ms after a gesture ends. onDispatchTouchEvent disables
                // it on ACTION_DOWN so a scroll does not open the drop menu.
                mTitleTv.setEnabled(true);
                break;
            case HANDLE_ON_PAGE_SELECTED_DELAY:
                // Uses the pager's current item rather than a value stored in the message, so the
                // page restored from saved state is the one that gets highlighted.
                onPageSelected(mViewPager.getCurrentItem());
                break;
            default:
                break;
            }
            super.handleMessage(msg);

        };
    };

    // Static accessor for the last instance registered in onCreate. It returns null before any
    // onCreate has run.
    public static HomeActivity gethHomeActivity() {
        return hHomeActivity;
    }

    public static void sethHomeActivity(HomeActivity hHomeActivity) {
        HomeActivity.hHomeActivity = hHomeActivity;
    }

    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    // Returns null here, so the disk branch in onCreate skips its alpha change unless a subclass
    // overrides this method.
    public RelativeLayout getMagicBoxLayout() {
        return null;
    }

    // This method and the other public hooks down to gotoSettingTab have empty bodies in this
    // class, so calling them has no effect here.
    public void gotoMainLoginActivity() {

    }

    public void gotoMainLoadingActivity() {

    }

    public void gotoMyPhoneTab() {

    }

    public void updateWangPanStatus() {

    }

    public void reStartBackUpOnce() {

    }

    public void gotoSettingTab() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Publishes the instance before the layout is built, so static callers can already reach
        // it during the rest of onCreate.
        sethHomeActivity(this);
        mContainView = View.inflate(this, R.layout.home_activity, null);
        // When embedding is requested, the view is only inflated and kept in mContainView, and no
        // content view is set.
        if (m_independence) {
            setContentView(mContainView);
        }
        // Must run before the adapter setup below, because it looks up mViewPager, mTab and every
        // other widget field used afterwards.
        initWidget();

        // The order of addTab calls fixes the page positions that MediaType ordinals, the handler
        // casts and onActivityResult all rely on. The first argument is that same position, and
        // getPageIconResId returns it.
        mTabsAdapter = new TabsAdapter(this);
        mTabsAdapter.addTab(0, "photo", PhotoFragmet.class, null);
        mTabsAdapter.addTab(1, "video", VideoFragment.class, null);
        mTabsAdapter.addTab(2, "music", MusicFragment.class, null);
        mTabsAdapter.addTab(3, "file", FileFragment.class, null);
        mViewPager.setAdapter(mTabsAdapter);
        // Forces each of the four fragments to exist so the multiple-choice listener is attached
        // before any page is shown or swiped to.
        MediaBaseFragment BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 0);
        BaseFragment.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 1);
        BaseFragment.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
        BaseFragment.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 3);
        BaseFragment.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        // Registers this activity's page-change callbacks with the tab strip instead of directly
        // with the pager.
        mTab.setOnPageChangeListener(this);
        mTab.setViewPager(mViewPager);
        // A limit of 3 covers the other three pages from any position, so all four fragments stay
        // alive together.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
        mLastSelectPageId = 0;
        // The platform's scaled touch slop. A vertical move must exceed it before it counts as a
        // scroll in onDispatchTouchEvent.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        addLocalDevice();
        // Right after addLocalDevice the list holds two entries, so setDevices always runs here
        // and loads the servers DeviceManager already knows.
        if (mDeviceInfos.size() < 3) {
            setDevices();
        }
        // The adapter receives the same list object. Later changes to mDeviceInfos appear after
        // notifyDataSetChanged, without handing the adapter a new list.
        mDropMenuAdapter = new DropMenuAdapter(this, mDeviceInfos, mSelectedDeviceID);
        mListView.setAdapter(mDropMenuAdapter);
        // Registers for Wi-Fi and device callbacks. onDestroy removes both registrations.
        ListenerManager.getInstance().addWifiStateListener(this);
        ListenerManager.getInstance().addDeviceChangeListener(this);
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, " on create ");
        // The disk check reads a flag from DlnaApplication. The layout change is posted through
        // runOnUiThread.
        boolean isHasDisk = DlnaApplication.getbHasDisk();
        if (isHasDisk) {
            LogUtil.d(TAG, "there is disk.......");
            final RelativeLayout layout = getMagicBoxLayout();
            if (layout != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layout.setAlpha(1.0f);
                    }
                });
            }

        }

    }

    // Looks up every widget in mContainView, wires the click and touch listeners, styles the tab
    // strip in dp converted by the display metrics, and pushes the pager below the measured
    // header.
    private void initWidget() {
        mTabImage = (TextView) mContainView.findViewById(R.id.icon);
        mTabVideo = (TextView) mContainView.findViewById(R.id.vedio);
        mTabMusic = (TextView) mContainView.findViewById(R.id.music);
        mTabFile = (TextView) mContainView.findViewById(R.id.file);

        // Each listener carries its page index, so tapping a label moves the pager to that
        // position and highlights the label.
        mTabImage.setOnClickListener(new MTabOnClickListener(0));
        mTabVideo.setOnClickListener(new MTabOnClickListener(1));
        mTabMusic.setOnClickListener(new MTabOnClickListener(2));
        mTabFile.setOnClickListener(new MTabOnClickListener(3));

        mTabImage.setSelected(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        mToolsBarHeader = (RelativeLayout) mContainView.findViewById(R.id.layout_header);

        mViewPager = (ViewPager) mContainView.findViewById(R.id.pager);
        mTab = (PagerSlidingTabStrip) mContainView.findViewById(R.id.tabs);
        mTab.setDividerColor(Color.TRANSPARENT);// 分隔符
        mTab.setIndicatorColor(Color.parseColor("#ff00aa2d"));// 色带
        // applyDimension converts dp to pixels with the screen density. For example, 4 dp at a
        // density of 2.0 gives an 8 px indicator.
        mTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mTab.setTabBackground(android.R.color.transparent);
        mTab.setUnderlineColor(Color.TRANSPARENT);// 底部灰线
        mTab.setTabPaddingLeftRight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        // Every tab slot is 100 dp wide and as tall as its content.
        mTab.setTabLayout(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                100, dm), LinearLayout.LayoutParams.WRAP_CONTENT));

        mMenuBtn = (ImageView) mContainView.findViewById(R.id.toolbar_menu);
        mTitleTv = (TextView) mContainView.findViewById(R.id.toolbar_title);
        /* selector bar begin */
        mTitleBar = (RelativeLayout) mContainView.findViewById(R.id.title_toolbar_header);
        mSelectorBar = (RelativeLayout) mContainView.findViewById(R.id.selector_toolbar_layout);
        mSelectorCancel = (ImageButton) mContainView.findViewById(R.id.selector_toolbar_cancel);
        mSelectorNum = (Button) mContainView.findViewById(R.id.selector_toolbar_content_media_num);
        mSelectorPush = (ImageView) mContainView.findViewById(R.id.selector_edit_push);
        mSelectorCancel.setOnClickListener(this);
        mSelectorPush.setOnClickListener(this);
        /* selector bar end */
        mPlayBtn = (ImageButton) mContainView.findViewById(R.id.toolbar_play);
        mDropMenuLayout = (RelativeLayout) mContainView.findViewById(R.id.toolbar_drop_menu);
        mListView = (ListView) mContainView.findViewById(R.id.toolbar_drop_menu_list);
        mBoardView = mContainView.findViewById(R.id.board_view);

        mPushTvTipView = mContainView.findViewById(R.id.push_tv_tip_layout);

        mTopAlertMessageRL = (TopAlertMessageRL) mContainView.findViewById(R.id.top_alert_rl);

        mMenuBtn.setOnClickListener(this);
        mTitleTv.setOnClickListener(this);
        mMenuBtn.setOnTouchListener(this);
        mPlayBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mBoardView.setOnClickListener(this);
        mPushTvTipView.setOnClickListener(this);

        ((HandlerEventViewPager) mViewPager).setOnInterceptTouchEventListner(this);

        // The header height has to be known before the layout params below use it as the pager's
        // top margin.
        setHeaderViewPro();
        LogUtil.d(TAG, "mHeaderViewHeight-->>" + mHeaderViewHeight);
        // The pager fills its parent but starts mHeaderViewHeight pixels from the top, so its
        // pages begin under the toolbar and tab strip.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = mHeaderViewHeight;
        mViewPager.setLayoutParams(params);
    }

    // Shows the selector bar only when the fragment at mLastSelectPageId is in EDIT_MODE, with its
    // selected count. For example, 3 selected files give the label text followed by " (3)". A
    // missing fragment or helper falls back to the title bar.
    private void setChangeModelUiUpdate() {
        MediaBaseFragment BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                mLastSelectPageId);

        if (BaseFragment == null || BaseFragment.fragmentContentHelper == null
                || BaseFragment.fragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE) {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);
            mSelectorNum.setText(getString(R.string.select_file) + " ("
                    + String.valueOf(BaseFragment.getSelectorFileNumber()) + ")");
        }
    }

    // measure(0, 0) passes UNSPECIFIED specs, so each view reports its wrap-content height. The
    // guard is on mHeaderViewBottom, which getBottom leaves at 0 until the header has been laid
    // out.
    private void setHeaderViewPro() {
        if (mHeaderViewBottom == 0) {
            mToolsBarHeader.measure(0, 0);
            mHeaderViewBottom = mToolsBarHeader.getBottom();
            int toolBarViewHeight = mToolsBarHeader.getMeasuredHeight();

            mTab.measure(0, 0);
            int tabViewHeight = mTab.getMeasuredHeight();
            mHeaderViewHeight = toolBarViewHeight + tabViewHeight;
        }
    }

    // Rebuilds the fixed head of the device list. Index 0 is the local phone (id -1, selected),
    // and index 1 is a greyed placeholder (id -2) that stays until a real media server is added. It
    // inserts at 0 and 1, so it is only called on an empty list.
    private void addLocalDevice() {
        Device device = new Device();
        device.setFriendlyName(getString(R.string.phone_title));
        device.setDeviceID(LOCAL_DEVICE_ID);
        // The local phone entry starts selected. deviceRemoved, wifiLost and wifiChanged all reset
        // the selection by flagging index 0.
        mDeviceInfos.add(0, new DropMenuAdapter.DeviceInfo(device, true));
        Device device3 = new Device();
        device3.setFriendlyName(getString(R.string.dlna_device));
        // Id -2 marks the placeholder. onItemClick ignores it, getView paints it grey, and
        // addDevice removes it when a real server arrives.
        device3.setDeviceID(-2);
        mDeviceInfos.add(1, new DropMenuAdapter.DeviceInfo(device3, false));
    }

    // Copies DeviceManager's current media servers into the list. It returns early when the map
    // has no more entries than the list holds beyond its two fixed slots. STB-type devices are
    // placed at index 1, just below the local phone, and the others are appended.
    public void setDevices() {
        Map<Integer, Device> deviceMap = DeviceManager.getInstance().getDeviceDMSMap();
        if (deviceMap.size() <= mDeviceInfos.size() - 2) {
            return;
        }
        for (Device dev : deviceMap.values()) {
            if (dev.getDeviceDlnaType() == Device.DeviceDLNAType.STB) {
                addDevice(dev, 1);
            } else {
                addDevice(dev, -1);
            }
        }
    }

    // A null device is logged and ignored. The first real device drops the index 1 placeholder
    // before it is inserted. For example, [local, placeholder] plus an STB at position 1 becomes
    // [local] and then [local, STB]. A position of -1 appends to the end.
    public void addDevice(Device device, int position) {
        if (device == null) {
            LogUtil.i(TAG, "The device is null .");
            return;
        }
        if (mDeviceInfos.size() > 1 && mDeviceInfos.get(1).device.getDeviceID() == -2) {
            mDeviceInfos.remove(1);
        }
        if (position != -1) {
            mDeviceInfos.add(position, new DropMenuAdapter.DeviceInfo(device, false));
        } else {
            mDeviceInfos.add(new DropMenuAdapter.DeviceInfo(device, false));
        }

    }

    // Passes the current selection, -1 for the local phone, to every listener that ListenerManager
    // notifies about device changes.
    public void setFragmentDeviceId() {
        ListenerManager.getInstance().notifyOnSetDeviceChangedListener(mSelectedDeviceID);

    }

    /**
     * @description <跳转动作>
     */
    public void startToActivity() {
        // FLAG_ACTIVITY_SINGLE_TOP makes the platform reuse this activity when it is already on
        // top of the task, instead of stacking a second one.
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void setViewFloat(boolean viewFloat) {
        mViewFloat = viewFloat;
    }

    // Has an effect only when called before onCreate, which is the only place m_independence is
    // read.
    public void setDisindependence() {
        m_independence = false;
    }

    public int getMordel() {
        return mMordel;
    }

    public View getContainView() {
        return mContainView;
    }

    public boolean hasViewFloat() {
        return mViewFloat;
    }

    // Reopens the player for the last entry in MediaPlayerManager's playing list. The loop only
    // reads the final element. For example, a last entry of type "video" on device "-1" opens
    // NativePlayerActivity with CHOICED_DEVICE_ID "-1" and no resync.
    private void startToMediaPlayer() {
        int state = -1;
        String deviceId = "-1";
        String type = null;
        List<PlayingInfo> list = MediaPlayerManager.getInstance().getPlayingInfo();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PlayingInfo info = null;
                if (i == list.size() - 1) {
                    info = list.get(i);
                    deviceId = info.getDeviceId();
                    state = info.getPlayState();
                    type = info.getPlayListItemInfo().getItemMediaType();
                }
            }
        }
        Intent intent = null;
        // Nothing happens when the list is empty or null (type stays null) or when the last
        // entry's play state is 0.
        if (state != 0 && type != null) {
            if ("audio".equals(type)) {
                intent = new Intent(this, MusicPlayerActivity.class);
                intent.putExtra("IS_FROM_PLAYING", true);
            } else if ("video".equals(type)) {
                intent = new Intent(this, NativePlayerActivity.class);
                intent.putExtra("IS_FROM_PLAYING", true);
            } else if ("image".equals(type) && !"-1".equals(deviceId)) {
                intent = new Intent(this, ImagePlayerActivity.class);
                intent.putExtra("IS_FROM_PLAYING", true);
            }

            // Any non-local device is resynced, even when no intent was built for its media type.
            if (!"-1".equals(deviceId)) {
                MediaPlayerManager.getInstance().reSyncWithDMR();
            }
            if (intent != null) {
                intent.putExtra("CHOICED_DEVICE_ID", deviceId);
                startActivity(intent);
            }
        }

    }

    // Measures the banner first if it has not been laid out yet. A resource id of -1 skips the
    // text and the show call, leaving only the measurement.
    public void showTipsOnTop(int stringResId) {
        int height = mTopAlertMessageRL.getHeight();
        if (height == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        if (stringResId != -1) {
            LogUtil.i(TAG, "显示顶部错误信息==>" + getResources().getString(stringResId));
            mTopAlertMessageRL.setAlertText(stringResId);
            mTopAlertMessageRL.show();
        }
    }

    // Scans every playing entry and keeps the device of the last one whose media type equals
    // mediaType. A null mediaType takes the last entry of any type. With no match, or with no
    // list, it returns "-1".
    public String getPushDeviceId(String mediaType) {
        String deviceId = "-1";
        List<PlayingInfo> list = MediaPlayerManager.getInstance().getPlayingInfo();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PlayingInfo info = null;
                info = list.get(i);
                String t = info.getPlayListItemInfo().getItemMediaType();

                if (mediaType == null) {
                    deviceId = info.getDeviceId();
                } else if (mediaType.equals(t)) {
                    deviceId = info.getDeviceId();
                }
            }
        }
        return deviceId;
    }

    // Empty hook that onClick calls after the menu button has closed the drop menu.
    public void menuClick() {
    }

    // Shows the tip only while the preference is still true, and starts its frame animation. The
    // cast requires the push_tv_anim image to hold an AnimationDrawable.
    protected void showHelpTips() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
            mPushTvTipView.setVisibility(View.VISIBLE);
            ImageView anim = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim);
            AnimationDrawable drawable = (AnimationDrawable) anim.getDrawable();
            drawable.start();
        }
    }

    // Reads the folder capability on each resume. With folders, the file tab is visible and music
    // takes the middle background. Without them, the file views are hidden and music takes the
    // right-end background.
    @Override
    protected void onResume() {
        super.onResume();
        if (CapabilitySetInfo.SecondLevel_MyPhone.isbFolder()) {
            mTabMusic.setBackgroundResource(R.drawable.tab_moddle_header);
            mTabFile.setBackgroundResource(R.drawable.tab_right_header);
            findViewById(R.id.file_rl_dev).setVisibility(View.VISIBLE);
            findViewById(R.id.file_rl).setVisibility(View.VISIBLE);
        } else {
            mTabMusic.setBackgroundResource(R.drawable.tab_right_header);
            findViewById(R.id.file_rl_dev).setVisibility(View.GONE);
            findViewById(R.id.file_rl).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Dispatches by comparing the clicked view with each known widget. The drop menu is hidden
    // together with mBoardView, which sits behind it and closes it when tapped.
    @Override
    public void onClick(View v) {
        if (v == mMenuBtn) {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            menuClick();
        } else if (v == mTitleTv) {
            // The title toggles the drop menu, refreshing the rows when it opens so selection
            // flags changed elsewhere are drawn.
            if (mDropMenuLayout.getVisibility() == View.GONE) {
                mBoardView.setVisibility(View.VISIBLE);
                mDropMenuLayout.setVisibility(View.VISIBLE);
                mDropMenuAdapter.notifyDataSetChanged();
            } else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }

        } else if (v == mBoardView) {
            mBoardView.setVisibility(View.GONE);
            mDropMenuLayout.setVisibility(View.GONE);
        } else if (v == mPlayBtn) {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            startToMediaPlayer();
        } else if (v == mPushTvTipView) {
            // The tip is dismissed only once. The preference is committed synchronously before the
            // fade-out, so later checks see false.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
                v.setVisibility(View.GONE);
                ImageView anim = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim);
                AnimationDrawable drawable = (AnimationDrawable) anim.getDrawable();
                drawable.stop();
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.videoplayer_alpha_out);
                v.startAnimation(animation);
            }
        } else if (v == mSelectorPush) {
            // Push and cancel act on the fragment at mLastSelectPageId, and only while it is in
            // EDIT_MODE.
            MediaBaseFragment BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                    mLastSelectPageId);
            if (BaseFragment.fragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                BaseFragment.pushEditMode();
            }
        } else if (v == mSelectorCancel) {
            MediaBaseFragment BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                    mLastSelectPageId);
            if (BaseFragment.fragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                BaseFragment.cancelEditMode();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            setViewFloat(true);
            break;
        default:
            setViewFloat(false);
            break;
        }
        return false;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder row does nothing. For other rows, performClick on the title closes the
        // open menu through onClick's toggle.
        if (mDeviceInfos.get(position).device.getDeviceID() == -2) {
            return;
        }
        mTitleTv.setText(mDeviceInfos.get(position).device.getFriendlyName());
        mTitleTv.performClick();
        resetItemCheckState(parent, view, position);
        BaseAdapter b = (BaseAdapter) parent.getAdapter();
        b.notifyDataSetChanged();

        // The broadcast goes out only when the id actually changes, so tapping the
        // already-selected device just closes the menu.
        if (mDeviceInfos.get(position).device.getDeviceID() != mSelectedDeviceID) {
            mSelectedDeviceID = mDeviceInfos.get(position).device.getDeviceID();
            setFragmentDeviceId();
        }
    }

    @Override
    public void deviceAdded(final Device dev) {
        LogUtil.d(TAG, "deviceAdded-----" + dev.getDeviceID() + dev.getDeviceType() + dev.getFriendlyName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("DMS".equals(dev.getDeviceType())) {
                    String newUDN = dev.getUDN();
                    boolean isDeviceInList = false;
                    for (DropMenuAdapter.DeviceInfo itemInfo : mDeviceInfos) {
                        if (itemInfo.device.getUDN() != null && itemInfo.device.getUDN().equals(newUDN)) {
                            isDeviceInList = true;
                            break;
                        }
                    }
                    if (isDeviceInList) {
                        return;
                    }

                    // STB devices go directly below the local phone, the others at the end, the
                    // same as in setDevices.
                    if (dev.getDeviceDlnaType() == Device.DeviceDLNAType.STB) {
                        addDevice(dev, 1);
                    } else {
                        addDevice(dev, -1);
                    }
                    mHandler.sendEmptyMessage(ADD_DEVICE_NOTIFY_UI_CHANGED);
                }
                return;
            }
        });
    }

    @Override
    public synchronized void deviceRemoved(final Device dev) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps the local entry in place when the list holds only one item, and ignores a
                // null device.
                if (dev == null || mDeviceInfos.size() <= 1) {
                    return;
                }
                if ("DMS".equals(dev.getDeviceType())) {
                    // Matching is by device id. Each match deletes that device's cached browse
                    // results through BrowseResultDao before its entry is removed.
                    for (int i = 0; i < mDeviceInfos.size(); i++) {
                        if (mDeviceInfos.get(i).device.getDeviceID() == dev.getDeviceID()) {
                            BrowseResultDao.getIntance().deleteDeviceData(dev.getDeviceID());
                            mDeviceInfos.remove(i);
                        }
                    }
                    // When only the local phone is left, the fixed head is rebuilt. For example,
                    // [local, A] minus A leaves [local], which becomes [local (selected),
                    // placeholder].
                    if (mDeviceInfos.size() < 2) {
                        mDeviceInfos.clear();
                        addLocalDevice();
                    }
                    // If the removed device was selected, the selection falls back to the local
                    // phone and the new id -1 is broadcast.
                    if (dev.getDeviceID() == mSelectedDeviceID) {
                        mSelectedDeviceID = -1;
                        mDeviceInfos.get(0).isSelected = true;
                        mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                    }
                    mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
                }
            }
        });
    }

    @Override
    public void deviceRemovedWithoutPopup(Device dev) {
    }

    @Override
    public void wifiConnected() {
    }

    @Override
    public void wifiLost() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSelectedDeviceID = -1;
                mDeviceInfos.get(0).isSelected = true;
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
            }
        });
    }

    @Override
    public void wifiChanged() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSelectedDeviceID = -1;
                mDeviceInfos.get(0).isSelected = true;
                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);

            }
        });
    }

    @Override
    public void onDispatchTouchEvent(MotionEvent event) {
        int tmp = 0;
        // The current page is cast to BaseFragment so its content helper's mode can be read.
        if (mCanScrolled && !hasViewFloat()
                && ((BaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem()))
                        .fragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mCanScrolled = false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
            }
            return;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Drops any pending re-enable from the previous gesture, so the title stays disabled
            // for the whole new touch.
            mHandler.removeMessages(SET_TITLE_STATE);
            mTitleTv.setEnabled(false);
            mStartY = (int) event.getRawY();
            mStartX = (int) event.getRawX();

            // Translation properties need Honeycomb. A header moved up by its full height or more
            // is made invisible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mToolsBarHeader.getTranslationY() <= -mHeaderViewHeight) {
                    mToolsBarHeader.setVisibility(View.INVISIBLE);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            tmp = (int) (event.getRawY() - mStartY);
            if (Math.abs(event.getRawX() - mStartX) < Math.abs(tmp)) {
                if (Math.abs(tmp) > mTouchSlop) {
                    mCanScrolled = true;
                }
            }

            // Any move makes the header visible again if a previous ACTION_DOWN hid it.
            if (mToolsBarHeader.getVisibility() == View.INVISIBLE) {
                mToolsBarHeader.setVisibility(View.VISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Every way a gesture can end schedules the title to be re-enabled after 500 ms.
            mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
            break;
        default:
            break;
        }

    }

    @Override
    public void onPageScrolled(int xPosition, float yPositon, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int position) {
        int currty = mViewPager.getCurrentItem();
        mTabImage.setSelected(false);
        mTabVideo.setSelected(false);
        mTabMusic.setSelected(false);
        mTabFile.setSelected(false);
        mTabImage.setTextColor(Color.parseColor("#AFffffff"));
        mTabVideo.setTextColor(Color.parseColor("#AFffffff"));
        mTabMusic.setTextColor(Color.parseColor("#AFffffff"));
        mTabFile.setTextColor(Color.parseColor("#AFffffff"));        
        if (currty == 0) {
            if (currentTab == 0) {
                GoogleAnalyticsParser.sendTrackerView(this, "MyPhone-Photo");
            }
            mTabImage.setSelected(true);
            mTabImage.setTextColor(Color.WHITE);
        } else if (currty == 1) {
            if (currentTab == 0) {
                GoogleAnalyticsParser.sendTrackerView(this, "MyPhone-Video");
            }
            mTabVideo.setSelected(true);
            mTabVideo.setTextColor(Color.WHITE);
        } else if (currty == 2) {
            if (currentTab == 0) {
                GoogleAnalyticsParser.sendTrackerView(this, "MyPhone-Music");
            }
            mTabMusic.setSelected(true);
            mTabMusic.setTextColor(Color.WHITE);
        } else if (currty == 3) {
            if (currentTab == 0) {
                GoogleAnalyticsParser.sendTrackerView(this, "MyPhone-File");
            }
            mTabFile.setSelected(true);
            mTabFile.setTextColor(Color.WHITE);
            FileFragment filePager = (FileFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                    MediaType.file.ordinal());// MediaType.file
            filePager.loadDatas();
        }

        // mLastSelectPageId and the selector bar follow the page only when currentTab is 0. Its
        // starting value of 1 keeps both at page 0 until setSelectedTab(0) is called.
        if (currentTab == 0) {
            mLastSelectPageId = position;
            setChangeModelUiUpdate();
        }
    }

    // Shows the check mark only on the tapped row among the row views currently attached, and sets
    // the isSelected flag of exactly the model entry at that position, so the next getView draws
    // the same state.
    private void resetItemCheckState(AdapterView<?> parent, View view, int position) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != null && child == view) {
                child.findViewById(R.id.item_check).setVisibility(View.VISIBLE);
            } else if (child != null) {
                child.findViewById(R.id.item_check).setVisibility(View.INVISIBLE);
            }
        }

        for (int i = 0; i < mDeviceInfos.size(); i++) {
            if (i == position) {
                mDeviceInfos.get(i).isSelected = true;
            } else {
                mDeviceInfos.get(i).isSelected = false;
            }
        }
    }

    // Moves the pager to its page and highlights the matching label. The pager's own page-change
    // callback can also run onPageSelected for the same page.
    private class MTabOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MTabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
            mTabImage.setSelected(false);
            mTabVideo.setSelected(false);
            mTabMusic.setSelected(false);
            mTabFile.setSelected(false);
            
            mTabImage.setTextColor(Color.parseColor("#AFffffff"));
            mTabVideo.setTextColor(Color.parseColor("#AFffffff"));
            mTabMusic.setTextColor(Color.parseColor("#AFffffff"));
            mTabFile.setTextColor(Color.parseColor("#AFffffff"));
            if (index == 0) {
                mTabImage.setSelected(true);
                mTabImage.setTextColor(Color.WHITE);
            } else if (index == 1) {
                mTabVideo.setSelected(true);
                mTabVideo.setTextColor(Color.WHITE);
            } else if (index == 2) {
                mTabMusic.setSelected(true);
                mTabMusic.setTextColor(Color.WHITE);
            } else if (index == 3) {
                mTabFile.setSelected(true);
                mTabFile.setTextColor(Color.WHITE);
            }
        }
    }

    // Shows the rows of the shared device list, each with a name and a check mark. The placeholder
    // entry is painted grey.
    public static class DropMenuAdapter extends BaseAdapter {

        final Context mContext;

        final List<DropMenuAdapter.DeviceInfo> mDevices;

        public DropMenuAdapter(Context context, List<DropMenuAdapter.DeviceInfo> devices, int selectedDeviceId) {
            this.mContext = context;
            this.mDevices = devices;

            // Ensures one entry is marked. If the loop reaches the last index without finding a
            // selected flag, index 0 is selected. For example, [false, false] marks index 0. An
            // empty list skips the loop.
            for (int i = 0; i < mDevices.size(); i++) {
                if (mDevices.get(i).isSelected) {
                    break;
                }
                if (i == mDevices.size() - 1) {
                    mDevices.get(0).isSelected = true;
                }
            }
        }

        @Override
        public int getCount() {
            return mDevices == null ? 0 : mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so rows are read from mDevices directly rather than through the
            // AdapterView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position equal to the list size is clamped to the last entry.
            if (mDevices.size() == position) {
                position = position - 1;
            }
            View view;
            Holder holder;
            DropMenuAdapter.DeviceInfo deviceInfo = mDevices.get(position);
            // Inflates a row only when no recycled view is offered, and caches its two child views
            // in a Holder stored as the view's tag.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.toobar_ilist_tem, null);
                holder = new Holder();
                holder.deviceName = (TextView) view.findViewById(R.id.item_name);
                holder.checkBox = (ImageView) view.findViewById(R.id.item_check);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            if (deviceInfo.isSelected) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            holder.deviceName.setText(deviceInfo.device.getFriendlyName());

            if (deviceInfo.device.getDeviceID() == -2) {
                holder.deviceName.setTextColor(view.getResources().getColor(R.color.grey));
            } else {
                holder.deviceName.setTextColor(view.getResources().getColor(R.color.black));
            }
            return view;
        }

        static final class Holder {
            TextView deviceName;
            ImageView checkBox;
        }

        /**
         * Pairs a device with its drop-down selection flag. The flag is changed directly by the
         * activity when the selection moves.
         */
        static final class DeviceInfo {
            Device device;
            boolean isSelected;

            public DeviceInfo(Device device, boolean isSelected) {
                this.device = device;
                this.isSelected = isSelected;
            }
        }

    }

    // Creates the four media fragments. destroyItem is overridden with an empty body, so pages
    // leaving the offscreen limit are not removed and their state is not saved through the base
    // class.
    public static class TabsAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final Context mContext;
        private boolean mIsShowTitleIcon = true;

        public TabsAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        /**
         * Stores the position id, class and arguments for one page. The tag argument is not kept.
         */
        public void addTab(int resId, String tag, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(resId, tag, clss, args);
            mTabs.add(info);
        }

        public ArrayList<TabInfo> getTabs() {
            return mTabs;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Builds a new fragment from the stored class name and arguments through
            // Fragment.instantiate.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public int getPageIconResId(int position) {
            return mTabs.get(position).resId;
        }

        @Override
        public boolean isShowPageIcon() {
            return mIsShowTitleIcon;
        }

        public void setIsShowTitleIcon(boolean isShow) {
            this.mIsShowTitleIcon = isShow;
        }

        static final class TabInfo {
            private final int resId;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(int _resId, String _tag, Class<?> _class, Bundle _args) {
                resId = _resId;
                clss = _class;
                args = _args;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_TAB, mViewPager.getCurrentItem());
        outState.putInt(SELECTED_DEVICE_ID, -1);
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, " save Instance State has a exception . ", e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt(SELECTED_TAB));
            mHandler.sendEmptyMessage(HANDLE_ON_PAGE_SELECTED_DELAY);
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        Util.setVideoPlayingToOtherDevice(false);
        mHandler.removeMessages(NOTIFY_DATA_CHANGE);
        ImageDownloadManager imgDownloadManager = ImageDownloadManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && imgDownloadManager != null) {
            imgDownloadManager.clearCahceFiles();
            imgDownloadManager.clearCache();
        }

        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && mediaPlayerManager != null) {
        }

        NotificationMgr notificationMgr = NotificationMgr.getInstance(this);
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && notificationMgr != null) {
            notificationMgr.cancelMusicNotification();
        }
        ListenerManager.getInstance().removeWifiStateListener(this);
        ListenerManager.getInstance().removeDeviceChangeListener(this);
        ListenerManager manager = ListenerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && manager != null) {
        }

        super.onDestroy();

        LogUtil.i(TAG, "onDestroy....");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult-----");
        if (requestCode == 5 && resultCode == RESULT_OK) {
            if (data != null) {
                String url = data.getStringExtra("playing_item_extra");
                int playState = data.getIntExtra("play_state", -1);
                MusicFragment musicFragment = (MusicFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);// MediaType.music
                musicFragment.setPlayingData(url, playState);
            }
        } else if (requestCode == 6) {
            PhotoFragmet photoFragment = (PhotoFragmet) mViewPager.getAdapter().instantiateItem(mViewPager,
                    MediaType.photo.ordinal());
            photoFragment.cancelEditMode();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        boolean bGinger = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            MediaBaseFragment BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                    mLastSelectPageId);
            if (BaseFragment.fragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                BaseFragment.cancelEditMode();
                return bRet;
            }
            bGinger = hidePushTVHelpOrDropMenuLayout();

        }

        bRet = bGinger;
        return bRet;
    }

    // Closes the help tip first when it is visible and still enabled, persisting the dismissal,
    // and otherwise closes an open drop menu. It returns whether either one was closed.
    protected boolean hidePushTVHelpOrDropMenuLayout() {
        boolean bGinger = false;
        if (mPushTvTipView.getVisibility() == View.VISIBLE
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
            mPushTvTipView.setVisibility(View.GONE);
            ImageView anim = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim);
            AnimationDrawable drawable = (AnimationDrawable) anim.getDrawable();
            drawable.stop();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.videoplayer_alpha_out);
            mPushTvTipView.startAnimation(animation);
            bGinger = true;
        } else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
            // performClick runs onClick's title branch, which hides the open menu and mBoardView.
            mTitleTv.performClick();
            bGinger = true;
        }
        return bGinger;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isTitleHide() {
        if (mToolsBarHeader != null) {
            if (mToolsBarHeader.getY() < 0) {
                return true;
            }
        }
        return false;
    }

    // Starts at 1. Only setSelectedTab changes it, and analytics and the page tracking in
    // onPageSelected need the value 0.
    private int currentTab = 1;

    private static final String SELECTED_TAB = "tab";

    public void setSelectedTab(int id) {
        this.currentTab = id;
    }

    // Switches the toolbar to the selector bar when a fragment enters multiple choice, with the
    // count reset to "(0)". On the file page (3), the switch happens only if the fragment's
    // onSelectButtonClick(position) returns true, and the push button is hidden. Other pages
    // always switch and show the push button.
    private MediaBaseFragment.onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr = new MediaBaseFragment.onCancelMultipleChoiceClickListener() {
        @Override
        public void onMultipleChoiceClick(int position) {
            MediaBaseFragment BaseFragment = (MediaBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager,
                    mLastSelectPageId);
            if (mLastSelectPageId == 3) {
                if (BaseFragment.onSelectButtonClick(position)) {
                    mSelectorPush.setVisibility(View.INVISIBLE);
                    mTitleBar.setVisibility(View.GONE);
                    mSelectorBar.setVisibility(View.VISIBLE);
                    mSelectorNum.setText(getString(R.string.select_file) + " (0)");
                }
            } else {
                BaseFragment.onSelectButtonClick();
                mSelectorPush.setVisibility(View.VISIBLE);
                mTitleBar.setVisibility(View.GONE);
                mSelectorBar.setVisibility(View.VISIBLE);
                mSelectorNum.setText(getString(R.string.select_file) + " (0)");
            }
        }

        @Override
        public void onMultipleChoiceNumClick(int number) {
            mSelectorNum.setText(getString(R.string.select_file) + " (" + String.valueOf(number) + ")");
        }

        @Override
        public void onCancelMultipleChoiceClick() {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    };

    // Empty hook with no effect in this class.
    public void showUserName() {

    }
}
