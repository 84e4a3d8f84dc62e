/*
 * Drives a two-page media screen for a host activity that forwards its lifecycle calls here
 * (onCreate, onResume, onSaveInstanceState, onRestoreInstanceState, onKeyDown, onDestroy), with
 * onCreate required first because it builds every view, adapter and listener registration the rest
 * relies on. The screen is a ViewPager holding a new-files fragment at index 0 and a downloaded
 * fragment at index 1, a tab strip, a tool bar and a drop-down list of user entries. Page changes
 * and drop-down picks reload the current fragment's data unless that fragment is in edit mode.
 * Edit mode swaps the title bar for a selection bar that shows a running file count. Touch events
 * forwarded from the pager detect vertical scrolls and re-enable the title through delayed Handler
 * messages, and Wi-Fi callbacks post work to that same Handler.
 */
package com.huawei.android.ttshare.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.WifiStateListener;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketBaseFragment;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketDownloadedFragment;
import com.huawei.android.ttshare.pocketcinema.fragment.PocketNewFileFragment;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an Activity: it implements the view, pager and ListenerManager callback interfaces itself,
 * so one object can be registered everywhere and unregistered together in onDestroy.
 */
public class PocketCinemaClientActivityEvent implements View.OnTouchListener, View.OnClickListener,
        WifiStateListener, DeviceChangeListener, AdapterView.OnItemClickListener,
        HandlerEventViewPager.OnDispatchTouchEventListner,
        ViewPager.OnPageChangeListener, DLNAServiceStateListener {
    /** 是否为独立的Activity */
    private boolean m_independence = true;

    private static final String TAG = "PocketCinemaClientActivityEvent";

    private View mContentView;

    public static final String PUSH_TV_HELP_TIP_VISIBLE = "push_tv_help_tip_visible";

    private int mMordel = 0;

    /**
     * True while a finger is down or moving on the menu button (set in onTouch);
     * onDispatchTouchEvent skips its scroll short-cut while this is true.
     */
    private boolean mViewFloat;

    /**
     * Read by the Wi-Fi callbacks and the REMOVE_DEVICE_NOTIFY_UI_CHANGED case to mark or match
     * the selected device; this is a separate list from mUserInfos, which backs the drop-down.
     */
    private List<DropMenuAdapter.DeviceInfo> mDeviceInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();

    /**
     * Backing list of the drop-down, handed by reference to DropMenuAdapter, so the selection
     * flags changed here show up in getView; list positions equal ListView positions.
     */
    private List<DropMenuAdapter.DeviceInfo> mUserInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();

    int selectedIndex = 0;

    /**
     * Message codes for mHandler; together with NOTIFY_DATA_CHANGE (3), WIFI_LOST (4),
     * POLL_PLAY_STATE (5), HANDLE_ON_PAGE_SELECTED_DELAY (6) and
     * NOTIFY_DATA_CHANGE_FROM_DEVICED_ID (7), they must stay distinct because handleMessage
     * switches on them.
     */
    public static final int ADD_DEVICE_NOTIFY_UI_CHANGED = 0;

    public static final int REMOVE_DEVICE_NOTIFY_UI_CHANGED = 1;

    public static final int SET_TITLE_STATE = 2;

    /** 网络断开 */
    public static final int WIFI_LOST = 4;

    /** 上下文，用于获取资源什么的 */
    private Activity mActivity;

    /**
     * Bundle key under which onSaveInstanceState stores the device id; nothing in this class reads
     * it back.
     */
    private static final String SELECTED_DEVICE_ID = "selected_device_id";

    public static final int NOTIFY_DATA_CHANGE = 3;

    public static final int NOTIFY_DATA_CHANGE_FROM_DEVICED_ID = 7;
    
    /**
     * Same id that addLocalDevice gives the first drop-down entry; the second entry uses -2, which
     * getView greys out and onItemClick ignores.
     */
    private static final int LOCAL_DEVICE_ID = -1;
    
    /**
     * Static, so every instance shares one counter and onCreate does not reset it.
     */
    private static int m_iCommandId = 0;

    /**
     * Pre-increment: the first call returns 1, the next 2, and so on.
     */
    public static int increaseCommandId() {
        return ++m_iCommandId;
    }

    public PocketCinemaClientActivityEvent(Activity context) {
        this(context, true);
    }

    /**
     * Only stores the arguments; no view exists until onCreate runs.
     */
    public PocketCinemaClientActivityEvent(Activity context, boolean independence) {
        mActivity = context;
        m_independence = independence;
    }

    /**
     * Starts as defaultSelectedUser and is replaced in onItemClick; it is static, so all instances
     * see the same name.
     */
    public static String getmSelectedUserName() {
        return mSelectedUserName;
    }

    /**
     * Zero until setHeaderViewPro runs during onCreate.
     */
    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    /**
     * Broadcast to fragments by setFragmentDeviceId and reset to -1 by the Wi-Fi callbacks.
     */
    private int mSelectedDeviceID = LOCAL_DEVICE_ID;

    /**
     * Set once a gesture moves vertically past the touch slop; while set, and in normal mode,
     * onDispatchTouchEvent stops tracking until ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean mCanScrolled = false;

    /**
     * Raw screen coordinates recorded on ACTION_DOWN, used to measure the drag distance on
     * ACTION_MOVE.
     */
    private int mStartY = -1;

    private int mStartX = 0;

    /**
     * Stays -1 until onCreate reads the system touch slop in pixels.
     */
    private int mTouchSlop = -1;

    /**
     * Set true in onResume; nothing in this class resets it.
     */
    protected boolean mIsResuming = false;
    /**
     * Static and shared; position 0 of the drop-down stores defaultSelectedUser here instead of
     * the entry's display name.
     */
    private static  String mSelectedUserName = "ALLUSERPUBLICFOLDER";
    private static  String defaultSelectedUser = "ALLUSERPUBLICFOLDER";

    /**
     * Index of the page whose fragment receives selection, cancel, back-key and reload actions;
     * kept current by onPageSelected and setFragmentUserId.
     */
    private int mLastSelectPageId = 0;

    /**
     * Highlights the tapped tab and moves the pager; onPageSelected applies the same styling, so
     * the tabs also stay correct after a swipe.
     */
    @SuppressLint("NewApi")
    private class TabOnClickListener implements View.OnClickListener {
        private int index = 0;

        public TabOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // An index other than 0 or 1 leaves the tab styling alone but still moves the pager.
            if (index == 0) {
                tab_newfile.setSelected(true);
                tab_downloaded.setSelected(false);
                tab_newfile.setTextColor(Color.WHITE);
                tab_downloaded.setTextColor(Color.parseColor("#AFffffff"));
            } else if (index == 1) {
                tab_downloaded.setSelected(true);
                tab_newfile.setSelected(false);
                tab_downloaded.setTextColor(Color.WHITE);
                tab_newfile.setTextColor(Color.parseColor("#AFffffff"));
            }
            // When the page actually changes, the tab strip passes the change on to
            // onPageSelected, which loads that page's data.
            mViewPager.setCurrentItem(index);
        }
    }

    private View mBoardView;

    private RelativeLayout mToolsBarHeader;

    protected ViewPager mViewPager;

    protected ImageView mMenuBtn;

    protected ProgressBar inSyncPb;

    protected TextView mTitleTv;

    protected ImageButton mPlayBtn;

    protected ImageButton mCameraBtn;

    protected EspeciallyAlertDialog mEspeciallyDialog;

    public TopAlertMessageRL mTopAlertMessageRL;

    protected PagerSlidingTabStrip mTab;

    private TabsAdapter mTabsAdapter;

    private RelativeLayout mDropMenuLayout;

    private DropMenuAdapter mDropMenuAdapter;

    private ListView mListView;

    private View mPushTvTipView;

    private TextView tab_newfile;

    private TextView tab_downloaded;

    private int mHeaderViewHeight;

    private int mHeaderViewBottom;

    /**
     * Order matters: the layout is inflated before initWidget looks up views, and the adapter is
     * attached before the fragments are fetched by index.
     */
    public void onCreate() {
        LogUtil.d(TAG, "PocketCinemaClientActivityEvent oncreate");
        mContentView = View.inflate(mActivity, R.layout.pocketcinema_activity, null);

        // When embedded, the host must attach getContainView() itself.
        if (m_independence) {
            mActivity.setContentView(mContentView);
        }

        /** 初始化界面控件 */
        initWidget();

        // The host must be a FragmentActivity; any other Activity makes this cast throw.
        mTabsAdapter = new TabsAdapter((FragmentActivity) mActivity);
        mLastSelectPageId = 0;
        // Tab order fixes the page indices; later code casts page 0 to PocketNewFileFragment and
        // page 1 to PocketDownloadedFragment.
        mTabsAdapter.addTab(0, "new_file", PocketNewFileFragment.class, null);
        mTabsAdapter.addTab(1, "downloaded", PocketDownloadedFragment.class, null);

        // instantiateItem is used here and throughout to reach a page's fragment; calling it now
        // creates both fragments, so the multi-choice listener is attached before either page is
        // shown.
        mViewPager.setAdapter(mTabsAdapter);

        ((PocketBaseFragment) (mViewPager.getAdapter().instantiateItem(mViewPager,
                0))).setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
        ((PocketBaseFragment) (mViewPager.getAdapter().instantiateItem(mViewPager,
                1))).setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);

        mTab.setOnPageChangeListener(this);
        mTab.setViewPager(mViewPager);
        // A limit of 3 with only two pages keeps both fragments alive, and the empty
        // TabsAdapter.destroyItem does the same.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);

        // Converted to pixels for the device; onDispatchTouchEvent compares vertical drag distance
        // against it.
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        // Runs before the adapter is built so that the adapter's constructor sees entry 0 already
        // selected and leaves it alone.
        addLocalDevice();

        // The adapter keeps a reference to mUserInfos, so later flag changes made in
        // resetItemCheckState show up after notifyDataSetChanged.
        mDropMenuAdapter = new DropMenuAdapter(mActivity, mUserInfos,
                mSelectedDeviceID);

        mListView.setAdapter(mDropMenuAdapter);

        /** 注册网络监听事件 */
        ListenerManager.getInstance().addWifiStateListener(this);
        ListenerManager.getInstance().addDeviceChangeListener(this);
        LogUtil.i(TAG, " on create ");
        setScreenProperty();
        // LoadingActivity hosts skip this registration; onDestroy still asks ListenerManager to
        // remove all three listeners.
        if (!(mActivity instanceof LoadingActivity)) {
            ListenerManager.getInstance().addDLNAServiceStateListener(this);
        }
        
        
    }

    /**
     * 设置手机屏幕的属性
     */
    protected void setScreenProperty() {
        // The metrics are cached globally once, when the stored width is still 0; later instances
        // reuse them.
        if (0 == GlobalVariables.getSCREEN_WIDTH()) {
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            GlobalVariables.setSCREEN_WIDTH(dm.widthPixels);
            GlobalVariables.setSCREEN_HEIGHT(dm.heightPixels);
            GlobalVariables.setDENSITY_DPI(dm.densityDpi);
            GlobalVariables.setDENSITY(dm.density);
        }
    }

    /**
     * Looks up every widget, styles the tab strip and places the pager under the header; onCreate
     * calls it before any field set here is used.
     */
    private void initWidget() {
        LogUtil.d(TAG, "initWidget");
        // 获取控件实例

        tab_newfile = (TextView) mContentView.findViewById(R.id.new_downloadable);
        tab_downloaded = (TextView) mContentView.findViewById(R.id.downloaded_file);

        tab_newfile.setOnClickListener(new TabOnClickListener(0));
        tab_downloaded.setOnClickListener(new TabOnClickListener(1));

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

        mToolsBarHeader = (RelativeLayout) mContentView.findViewById(R.id.layout_header_magicbox);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.pager_pocketcinema);
        mTab = (PagerSlidingTabStrip) mContentView.findViewById(R.id.tabs_pocketcinema);

        mTab.setDividerColor(Color.TRANSPARENT);

        mTab.setIndicatorColor(Color.parseColor("#ff00aa2d"));
        // 4 dp converted to pixels, e.g. 8 px at density 2.0.
        mTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                dm));

        mTab.setTabBackground(android.R.color.transparent);
        mTab.setUnderlineColor(Color.TRANSPARENT);

        mTab.setTabPaddingLeftRight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                14, dm));

        // Each tab is 100 dp wide, e.g. 300 px at density 3.0, with height left to its content.
        mTab.setTabLayout(new LinearLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mMenuBtn = (ImageView) mContentView.findViewById(R.id.toolbar_menu_magicbox);
        mTitleTv = (TextView) mContentView.findViewById(R.id.toolbar_title_magicbox);
        mPlayBtn = (ImageButton) mContentView.findViewById(R.id.toolbar_play_magicbox);
        mCameraBtn = (ImageButton) mContentView.findViewById(R.id.toolbar_camera_magicbox);

        mTitleBar = (RelativeLayout) mContentView.findViewById(R.id.title_toolbar_header);
        mSelectorBar = (RelativeLayout) mContentView.findViewById(R.id.selector_toolbar_layout);
        mSelectorCancel = (ImageButton)mContentView.findViewById(R.id.selector_toolbar_cancel);
        mSelectorNum = (Button) mContentView.findViewById(R.id.selector_toolbar_content_media_num);
        // The cancel button of the selection bar is handled in onClick, where it ends edit mode on
        // the current page.
        mSelectorCancel.setOnClickListener(this);
         
        mDropMenuLayout = (RelativeLayout) mContentView.findViewById(R.id.toolbar_drop_menu_magicbox);
        mListView = (ListView) mContentView.findViewById(R.id.toolbar_drop_menu_list_pocketcinema);
        mListView.setEmptyView(mContentView.findViewById(R.id.empty));
        mBoardView = mContentView.findViewById(R.id.board_view_magicbox);
        mPushTvTipView = mContentView.findViewById(R.id.push_tv_tip_layout_magicbox);
        mTopAlertMessageRL = (TopAlertMessageRL)mContentView.findViewById(R.id.top_alert_rl_magicbox);

        mMenuBtn.setOnClickListener(this);
        mMenuBtn.setOnTouchListener(this);
        mPlayBtn.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mBoardView.setOnClickListener(this);
        mPushTvTipView.setOnClickListener(this);
        ((HandlerEventViewPager) mViewPager).setOnInterceptTouchEventListner(this);
        // Must run before the pager's layout params are set below, because the top margin uses the
        // height it computes.
        setHeaderViewPro();

        LogUtil.d(TAG, "mHeaderViewHeight-->>" + mHeaderViewHeight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The pager starts just below the tool bar and tabs: with a 56 px tool bar and a 48 px
        // strip the margin is 104 px.
        params.topMargin = mHeaderViewHeight;
        mViewPager.setLayoutParams(params);
        // Initial styling matches page 0, which onCreate selects.
        tab_newfile.setSelected(true);
        tab_downloaded.setSelected(false);
        tab_newfile.setTextColor(Color.WHITE);
        tab_downloaded.setTextColor(Color.parseColor("#AFffffff"));
    }

    /**
     * Shows the selection bar with a count if the current page's fragment is in edit mode,
     * otherwise the title bar; with three files selected the button reads the select_file string
     * followed by "(3)".
     */
    private void setChangeModelUiUpdate() {
        PocketBaseFragment fragmentBase = (PocketBaseFragment) (mViewPager.getAdapter()
                .instantiateItem(mViewPager, mLastSelectPageId));
        if (fragmentBase != null && fragmentBase.mFragmentContentHelper != null
                && fragmentBase.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);
            mSelectorNum.setText(mActivity.getString(R.string.select_file) + " ("
                    + String.valueOf(fragmentBase.getSelectorFileNumber()) + ")");
        } else {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }
    

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural height before any
     * layout pass; the sum becomes the pager's top margin and the hide threshold in
     * onDispatchTouchEvent.
     */
    private void setHeaderViewPro() {
        if (0 == mHeaderViewBottom) {
            mToolsBarHeader.measure(0, 0);
            mHeaderViewBottom = mToolsBarHeader.getBottom();
            int toolBarViewHeight = mToolsBarHeader.getMeasuredHeight();
            mTab.measure(0, 0);
            int tabViewHeight = mTab.getMeasuredHeight();
            mHeaderViewHeight = toolBarViewHeight + tabViewHeight;
        }
    }
   
    
    /**
     * Entry 0 (id -1, selected) is the local entry and entry 1 (id -2, unselected) is a label;
     * both are inserted at fixed positions 0 and 1.
     */
    private void addLocalDevice() {
        Device device = new Device();
        device.setFriendlyName(mActivity.getString(R.string.magicbox_title));
        device.setDeviceID(-1);
        mUserInfos.add(0, new DropMenuAdapter.DeviceInfo(device, true));
        Device device3 = new Device();
        device3.setFriendlyName(mActivity.getString(R.string.dlna_device));
        device3.setDeviceID(-2);
        mUserInfos.add(1, new DropMenuAdapter.DeviceInfo(device3, false));

    }

    private RelativeLayout mTitleBar = null;  
    private RelativeLayout mSelectorBar = null;
    private ImageButton mSelectorCancel = null;
    private Button mSelectorNum = null;
    /**
     * Given to both fragments in onCreate so their edit-mode changes switch the title and
     * selection bars here.
     */
    PocketBaseFragment.onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr = new PocketBaseFragment.onCancelMultipleChoiceClickListener() {

        @Override
        public void onCancelMultipleChoiceClick() {
            mSelectorBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMultipleChoiceClick() {
            // Starts selection on the page last selected and resets the visible count to 0.
            PocketBaseFragment fragmentBase = (PocketBaseFragment) (mViewPager.getAdapter()
                    .instantiateItem(mViewPager, mLastSelectPageId));
            fragmentBase.onSlectButtonClick();
            mTitleBar.setVisibility(View.GONE);
            mSelectorBar.setVisibility(View.VISIBLE);
            mSelectorNum.setText(mActivity.getString(R.string.select_file) + " ("
                    + String.valueOf(0) + ")");
        }

        @Override
        public void onMultipleChoiceNumClick(int selectedSize) {
            // Called by the fragment with its current number of selected items, e.g. 2 gives
            // "(2)".
            mSelectorNum.setText(mActivity.getString(R.string.select_file) + " ("
                    + String.valueOf(selectedSize) + ")");
        }

    };

    /**
     * Reached through the NOTIFY_DATA_CHANGE_FROM_DEVICED_ID message; listeners receive whatever
     * mSelectedDeviceID holds at that moment.
     */
    public void setFragmentDeviceId() {
        ListenerManager.getInstance().notifyOnSetDeviceChangedListener(mSelectedDeviceID);
    }

    /**
     * Clears the data of both fragments, then reloads only the current page, and only if it is not
     * in edit mode; the other page reloads when onPageSelected runs for it.
     */
    public void setFragmentUserId() {
        PocketNewFileFragment downloadable = (PocketNewFileFragment)(mViewPager.getAdapter()
                .instantiateItem(mViewPager, 0));
        downloadable.mDatas.clear();
        
        PocketDownloadedFragment downloaded = (PocketDownloadedFragment)(mViewPager.getAdapter()
                .instantiateItem(mViewPager, 1));
        downloaded.mDatas.clear();
        int currItem = mViewPager.getCurrentItem();
        LogUtil.d(TAG, "test currItem:" + currItem);
        mLastSelectPageId = currItem;
        PocketBaseFragment fragment = (PocketBaseFragment)(mViewPager.getAdapter()
                .instantiateItem(mViewPager, currItem));
        if (fragment.mFragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE)
            fragment.loadData();
    }

    /**
     * 跳转到HomeActivity
     */
    public void startToActivity() {
        // FLAG_ACTIVITY_SINGLE_TOP reuses a HomeActivity already on top instead of stacking a new
        // one.
        mActivity.startActivity(new Intent(mActivity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void setViewFloat(boolean floatt) {
        mViewFloat = floatt;
    }

    public void setMordel(int mordel) {
        mMordel = mordel;
    }

    public void setDisindependence() {
        m_independence = false;
    }

    public int getMordel() {
        return mMordel;
    }

    public View getContainView() {
        return mContentView;
    }

    public boolean hasViewFloat() {
        return mViewFloat;
    }

    /**
     * 根据ResId显示相应的提示语,并且显示在最上面
     */
    public void showTipsOnTop(int stringResId) {
        // Measures the alert first if it has not been laid out, so show() has a size to work with.
        if (mTopAlertMessageRL.getHeight() == 0) {
            mTopAlertMessageRL.measure(0, 0);
        }
        // -1 means no message, and nothing is shown.
        if (stringResId != -1) {
            LogUtil.i(TAG, "显示顶部错误信息==>" + mActivity.getResources().getString(stringResId));
            mTopAlertMessageRL.setAlertText(stringResId);
            mTopAlertMessageRL.show();
        }
    }

    /** magicBox click event */
    public void menuClick() {
    }

    /**
     * The preference defaults to true, so the tip and its animation appear until the user
     * dismisses it; dismissal stores false and the tip stays hidden afterwards.
     */
    protected void showHelpTips() {
        if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(PUSH_TV_HELP_TIP_VISIBLE,
                true)) { // 需要用户手动关闭的提示
            mPushTvTipView.setVisibility(View.VISIBLE);
            ((AnimationDrawable)((ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim_magicbox)).getDrawable()).start();
        }
    }

    /**
     * Marks the app as running and removes any music playback notification whenever the screen
     * returns.
     */
    protected void onResume() {
        mIsResuming = true;
        GlobalVariables.setAPP_RUNNING_FLAG(true);
        // 清除音乐播放通知
        NotificationMgr.getInstance(mActivity).cancelMusicNotification();

    }

    protected void onPause() {

    }

    @Override
    public void onClick(View v) {
        if (v == mMenuBtn) {
            // Tapping the menu closes an open drop-down and its backdrop before the menuClick hook
            // runs.
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mBoardView.setVisibility(View.GONE);
                mDropMenuLayout.setVisibility(View.GONE);
            }
            menuClick();
        } else if (v == mBoardView) {
            mBoardView.setVisibility(View.GONE);
            mDropMenuLayout.setVisibility(View.GONE);
        } else if (v == mPushTvTipView) {
            // Dismissing the tip stores false, stops its frame animation and fades the view out; a
            // repeat tap after the flag is stored does nothing.
            if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(PUSH_TV_HELP_TIP_VISIBLE,
                    true)) {
                Editor edit = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                edit.putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
                v.setVisibility(View.GONE);
                ((AnimationDrawable)((ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim_magicbox)).getDrawable()).stop();
                Animation loadAnimation = AnimationUtils.loadAnimation(mActivity,
                        R.anim.videoplayer_alpha_out);
                v.startAnimation(loadAnimation);
            }
        } else if (v == mSelectorCancel) {
            // Cancels selection on the page last selected; outside edit mode the tap does nothing.
            PocketBaseFragment BaseFragment = (PocketBaseFragment) (mViewPager.getAdapter()
                    .instantiateItem(mViewPager, mLastSelectPageId));
            if (BaseFragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                BaseFragment.cancelEditMode();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the button's click listener still receives the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setViewFloat(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                setViewFloat(false);
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The label entry with id -2 cannot be picked: no title change, no check mark, no reload.
        if(mUserInfos.get(position).device.getDeviceID() == -2)
            return;
        mTitleTv.setText(mUserInfos.get(position).device.getFriendlyName());
        mTitleTv.performClick();
        // Updates the check marks on visible rows at once and the flags for all rows, so rows that
        // are off screen draw correctly when recycled.
        resetItemCheckState(adapterView, view, position);
        ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged();
        // Reloads only when the picked name differs from the stored one; position 0 stores
        // defaultSelectedUser rather than its display name.
        if (!mUserInfos.get(position).device.getFriendlyName().equals(mSelectedUserName)) {            
            mSelectedUserName = position == 0 ? defaultSelectedUser : mUserInfos.get(position).device.getFriendlyName();
            setFragmentUserId();
         }

    }

    @Override
    public void deviceAdded(Device device) {
    }

    @Override
    public synchronized void deviceRemoved(Device device) {
    }

    /**
     * Only rows currently attached to the list are visible as children, which is why the flags in
     * mUserInfos are also rewritten for every position.
     */
    private void resetItemCheckState(AdapterView<?> adapterView, View view, int position) {
        int itemCount = adapterView.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View childView = adapterView.getChildAt(i);
            if (childView != null && childView == view) {
                childView.findViewById(R.id.item_check).setVisibility(View.VISIBLE);
            } else if (childView != null) {
                childView.findViewById(R.id.item_check).setVisibility(View.INVISIBLE);
            }
        }
        for (int i = 0; i < mUserInfos.size(); i++) {
            // 将选中
            if (i == position) {
                mUserInfos.get(i).isSelected = true;
            } else {
                mUserInfos.get(i).isSelected = false;
            }

        }

    }

    @Override
    public void deviceRemovedWithoutPopup(Device device) {
    }

    @Override
    public void wifiConnected() {
    }

    @Override
    public void wifiLost() {
        // Posted to mHandler, so the reset runs on that handler's thread; the two messages that
        // follow are handled in order, first broadcasting device id -1 and then refreshing the
        // title and list.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mSelectedDeviceID = -1;
                if (mDeviceInfos != null && mDeviceInfos.size() > 0) {
                    mDeviceInfos.get(0).isSelected = true;
                }

                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);

            }
        });
    }

    @Override
    public void wifiChanged() {
        // Same reset as wifiLost, applied when the network changes.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mSelectedDeviceID = -1;
                if (mDeviceInfos != null && mDeviceInfos.size() > 0) {
                    mDeviceInfos.get(0).isSelected = true;
                }

                mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
                mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);

            }
        });
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ADD_DEVICE_NOTIFY_UI_CHANGED:
                mDropMenuAdapter.notifyDataSetChanged();
                break;
            case REMOVE_DEVICE_NOTIFY_UI_CHANGED:
                // Resets the title when the selected id matches an entry in mDeviceInfos.
                for (DropMenuAdapter.DeviceInfo d : mDeviceInfos) {
                    if (d.device.getDeviceID() == mSelectedDeviceID) {
                        mTitleTv.setText(mActivity.getResources().getString(R.string.magicbox_title));
                    }
                }
                mDropMenuAdapter.notifyDataSetChanged();
                break;
            case SET_TITLE_STATE:
                mTitleTv.setEnabled(true);
                break;
            // Sent by onRestoreInstanceState so the restored page's handling runs after the
            // pending page change has been processed.
            case HANDLE_ON_PAGE_SELECTED_DELAY:
                onPageSelected(mViewPager.getCurrentItem());
                break;
            case NOTIFY_DATA_CHANGE_FROM_DEVICED_ID:
                setFragmentDeviceId();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDispatchTouchEvent(MotionEvent event) {

        // Once a vertical scroll is detected and the finger is not on the menu button, a page in
        // normal mode takes no further tracking here until the gesture ends; ACTION_UP still
        // schedules the title re-enable after 500 ms.
        if (mCanScrolled && !hasViewFloat()) {
            PocketBaseFragment fragmentBase = (PocketBaseFragment) (mViewPager.getAdapter()
                    .instantiateItem(mViewPager, mViewPager.getCurrentItem()));
            if (fragmentBase.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mCanScrolled = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                }
                return;
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture cancels any pending re-enable, so the title stays disabled until
                // 500 ms after the finger lifts.
                mHandler.removeMessages(SET_TITLE_STATE);
                mTitleTv.setEnabled(false);
                mStartY = (int) event.getRawY();
                mStartX = (int) event.getRawX();
                // getTranslationY needs API 11; the header is hidden when it has been moved up by
                // at least its full height, e.g. a translation of -104 with a height of 104.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && mToolsBarHeader.getTranslationY() <= -mHeaderViewHeight) {
                    mToolsBarHeader.setVisibility(View.INVISIBLE);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as vertical when the horizontal distance is smaller than the
                // vertical one; with dx 5, dy 30 and a slop of 16, scrolling is flagged.
                int deltaY = (int) (event.getRawY() - mStartY);
                if (Math.abs(event.getRawX() - mStartX) < Math.abs(deltaY)) {
                    if (Math.abs(deltaY) > mTouchSlop) {
                        mCanScrolled = true;
                    }
                }
                // Makes the header visible again on the first move after ACTION_DOWN hid it.
                if (mToolsBarHeader.getVisibility() == View.INVISIBLE) {
                    mToolsBarHeader.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tab styling follows getCurrentItem, while the fragment below is chosen by position; both
        // give the same index when called from a page change.
        int currty = mViewPager.getCurrentItem();
        if (currty == 0) {
            tab_newfile.setSelected(true);
            tab_downloaded.setSelected(false);
            tab_newfile.setTextColor(Color.WHITE);
            tab_downloaded.setTextColor(Color.parseColor("#AFffffff"));
        } else if (currty == 1) {
            tab_newfile.setSelected(false);
            tab_downloaded.setSelected(true);
            tab_downloaded.setTextColor(Color.WHITE);
            tab_newfile.setTextColor(Color.parseColor("#AFffffff"));
        }
        PocketBaseFragment framgent = (PocketBaseFragment) (mViewPager.getAdapter()
                .instantiateItem(mViewPager, position));
        mLastSelectPageId = position;
        // A page in edit mode keeps its current data, so the selection is not lost.
        if (framgent.mFragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE)
            framgent.loadData();
        setChangeModelUiUpdate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.d(TAG, "PocketCinemaClientActivityEvent --- > onPageScrolled");
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        LogUtil.d(TAG, "PocketCinemaClientActivityEvent --- > onPageScrollStateChanged");

    }


    /**
     * Pages are built from class names through Fragment.instantiate, so each page class needs a
     * public no-argument constructor; resId is returned as the page icon id to the tab strip.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter implements
            PagerSlidingTabStrip.IconTabProvider {
        static final class TabInfo {
            private final int resId;

            private final String tag;

            private final Class<?> clss;

            private final Bundle args;

            TabInfo(int _resId, String _tag, Class<?> _class, Bundle _args) {
                resId = _resId;
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        private final Context mContext;

        private boolean isShowTitleIcon = true;

        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        public TabsAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        /**
         * Tabs are appended in call order, and that order becomes the page index.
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

            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public int getPageIconResId(int position) {
            return mTabs.get(position).resId;
        }

        @Override
        public boolean isShowPageIcon() {
            return isShowTitleIcon;
        }

        public void setIsShowTitleIcon(boolean isShowTitleIcon) {
            this.isShowTitleIcon = isShowTitleIcon;
        }

        /**
         * Doing nothing here means the adapter keeps its fragment for each position, so
         * instantiateItem keeps returning the same instance the rest of this class uses.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            return;
        }
    }

    /**
     * Reads and writes the same list object that the caller passes in, so changes made by the
     * caller show after notifyDataSetChanged.
     */
    public static class DropMenuAdapter extends BaseAdapter {

        final Context mContext;

        final List<DeviceInfo> mUsers;

        public DropMenuAdapter(Context context, List<DeviceInfo> deviceInfos, int id) {
            mContext = context;
            mUsers = deviceInfos;
            // Stops at the first selected entry; if it reaches the last entry without finding one,
            // it selects entry 0, e.g. [false, false] becomes [true, false]. An empty list is left
            // as it is.
            for (int i = 0; i < mUsers.size(); i++) {
                if (mUsers.get(i).isSelected == true) {
                    break;
                } else if (i == (mUsers.size() - 1)) {
                    mUsers.get(0).isSelected = true;
                }
            }
        }

        @Override
        public int getCount() {
            return mUsers == null ? 0 : mUsers.size();
        }

        /**
         * No item object or id is provided; click handling indexes mUserInfos by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A position equal to the list size is mapped to the last entry.
            int index = (mUsers.size() == position) ? (position - 1) : position;
            final DeviceInfo deviceInfo = mUsers.get(index);
            if (convertView == null) {
                // Each row view is inflated once and its child views are cached in a Holder stored
                // as the tag.
                convertView = View.inflate(mContext, R.layout.toobar_ilist_tem, null);
                holder = new Holder();
                holder.deviceName = (TextView) convertView.findViewById(R.id.item_name);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.item_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            if (deviceInfo.isSelected) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            holder.deviceName.setText(deviceInfo.device.getFriendlyName());
            // The -2 label row is drawn grey and every other row black; both colors are set
            // because a recycled row may carry the other one.
            if(deviceInfo.device.getDeviceID() == -2)
            {
                holder.deviceName.setTextColor(convertView.getResources().getColor(R.color.grey));
            }
            else
                holder.deviceName.setTextColor(convertView.getResources().getColor(R.color.black));

            return convertView;
        }

        static final class Holder {
            TextView deviceName;

            ImageView checkBox;
        }

        static final class DeviceInfo {
            Device device;

            boolean isSelected;

            public DeviceInfo(Device mDevice, boolean selected) {
                this.device = mDevice;
                this.isSelected = selected;
            }

            public Device getDevice() {
                return this.device;
            }
        }

    }

    /**
     * Restores the saved page and queues HANDLE_ON_PAGE_SELECTED_DELAY so the page's data and bars
     * are refreshed afterwards; a null bundle changes nothing.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt("tab"));
            mHandler.sendEmptyMessage(HANDLE_ON_PAGE_SELECTED_DELAY);
        }

    }

    /**
     * The page index is saved under "tab", while the device id saved is LOCAL_DEVICE_ID whatever
     * is selected.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", mViewPager.getCurrentItem());
        outState.putInt(SELECTED_DEVICE_ID, LOCAL_DEVICE_ID);
    }

    protected void release() {

    }

    /**
     * Clears image caches and the music notification only when the destruction is not caused by a
     * language change, and removes the listeners that onCreate registered.
     */
    protected void onDestroy() {
        release();
        Util.setVideoPlayingToOtherDevice(false);
        // Only NOTIFY_DATA_CHANGE messages are dropped; other queued messages may still arrive
        // after this.
        mHandler.removeMessages(NOTIFY_DATA_CHANGE);
        ImageDownloadManager imgDownloadManager = ImageDownloadManager.getInstance();
        // 如果不是语言切换的情况,则清除imageDownloadManager的缓存
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && null != imgDownloadManager) {
            imgDownloadManager.clearCahceFiles();
            imgDownloadManager.clearCache();
        }
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && null != mediaPlayerManager) {
        }
        NotificationMgr notificationMgr = NotificationMgr.getInstance(mActivity);
        // 如果不是语言切换,则清除音乐播放通知
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && null != notificationMgr) {
            notificationMgr.cancelMusicNotification();
        }
        ListenerManager.getInstance().removeWifiStateListener(this);
        ListenerManager.getInstance().removeDeviceChangeListener(this);
        ListenerManager.getInstance().removeDLNAServiceStateListener(this);
        ListenerManager listenerManager = ListenerManager.getInstance();
        if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && null != listenerManager) {
        }
        LogUtil.i(TAG, "onDestroy....");
    }

    /**
     * Back is handled in order: leave edit mode first, otherwise close the tip or the drop-down;
     * true tells the host the key was used, and other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercepted = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PocketBaseFragment baseFragment = (PocketBaseFragment) (mViewPager.getAdapter()
                    .instantiateItem(mViewPager, mLastSelectPageId));
            if (baseFragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                baseFragment.cancelEditMode();
                return true;
            }
            intercepted = hidePushTVHelpOrDropMenuLayout();
        }
        return intercepted;
    }

    /**
     * The tip takes priority over the drop-down, and only one of them closes per back press; the
     * tip is handled only while it is visible and its flag is still true.
     */
    protected boolean hidePushTVHelpOrDropMenuLayout() {
        boolean intercepted = false;
        if (mPushTvTipView.getVisibility() == View.VISIBLE && PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(PUSH_TV_HELP_TIP_VISIBLE,
                true)) {
            Editor edit = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
            edit.putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
            mPushTvTipView.setVisibility(View.GONE);
            ((AnimationDrawable)((ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim_magicbox)).getDrawable()).stop();
            Animation loadAnimation = AnimationUtils.loadAnimation(mActivity,
                    R.anim.videoplayer_alpha_out);
            mPushTvTipView.startAnimation(loadAnimation);
            intercepted = true;
        } else {
            if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
                mTitleTv.performClick();
                intercepted = true;
            }
        }
        return intercepted;

    }

    private Toast mToast;

    /**
     * One Toast is reused, so rapid calls replace the text instead of queuing new toasts;
     * Looper.prepare gives a thread without a looper the one Toast.makeText needs.
     */
    protected void showToast(int msgId, int duration) {
        if (mToast != null) {
            mToast.setText(msgId);
            mToast.setDuration(duration);
        } else {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            mToast = Toast.makeText(mActivity, msgId, duration);
        }
        mToast.show();
    }

    /**
     * Unlike onPageSelected, this reloads the last selected page even when it is in edit mode.
     */
    public void reLoadData() {

        LogUtil.d(TAG, "pocket cinema reload Data");
        PocketBaseFragment fragment = (PocketBaseFragment) (mViewPager.getAdapter()
                .instantiateItem(mViewPager, mLastSelectPageId));
        fragment.loadData();
    }

    /**
     * Handled in mHandler to replay onPageSelected for the current page.
     */
    public static final int HANDLE_ON_PAGE_SELECTED_DELAY = 6;

    public static final int POLL_PLAY_STATE = 5;

    public static final int PLAY_STATE_PAUSE = 0;

    public static final int PLAY_STATE_PLAYING = 1;

    /**
     * No action is taken for service state changes; the registration in onCreate happens only for
     * hosts other than LoadingActivity.
     */
    @Override
    public void onDLNAServiceStarted() {
    }

    @Override
    public void onDLNAServiceStopped() {
    }

    @Override
    public void onDLNAServiceChanging() {
    }

}
