/*
 * Runs the media-box browsing screen. It inflates a layout that holds a four-page ViewPager
 * (photo, video, music and file fragments), a tab row, a title bar that switches between the
 * public folder and the user's own folder, a drop-down device list and a multi-select toolbar. The
 * host activity forwards onCreate, onResume, onSaveInstanceState, onRestoreInstanceState,
 * onKeyDown and onDestroy here, and onCreate must run first because it builds every view and
 * adapter the others touch. Wi-Fi and device callbacks post work to mHandler, which edits the
 * device lists and refreshes the drop menu on its looper thread. The static fields
 * mSelectedUserName and mLastSelectPageId hold the chosen user folder and the current page, and
 * getmSelectedUserName turns them into a folder key.
 */
package com.huawei.android.ttshare.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.listener.WifiStateListener;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.fragment.MagicBaseFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicFileFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicMusicFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicPhotoFragment;
import com.huawei.android.ttshare.magicbox.fragment.MagicVideoFragment;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.LoadingActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class holds no views of its own until onCreate inflates them. It acts as the click, touch,
 * list-item, page-change, Wi-Fi, device and DLNA-service listener itself, and onCreate registers
 * it with ListenerManager.
 */
@SuppressLint("NewApi")
public class MagicBoxClientActivityEvent implements View.OnTouchListener,
		View.OnClickListener, WifiStateListener, DeviceChangeListener,
		AdapterView.OnItemClickListener, HandlerEventViewPager.OnDispatchTouchEventListner,
		ViewPager.OnPageChangeListener, DLNAServiceStateListener {

	private static final String TAG = "MagicBoxClient";
	protected ProgressBar inSyncPb;
	protected ViewPager mViewPager;
	protected PagerSlidingTabStrip mTab;
	protected ImageButton mCameraBtn;
	protected ImageButton mPlayBtn;
	protected ImageView mMenuBtn;
	protected TextView mTitleTv;
	protected RelativeLayout mMutiviewTitleLine;
	protected ImageView mChoosePublic;
	protected ImageView mChooseSelf;
	protected TextView mTitleUsername;
	protected TextView mTitlePublic;
	protected EspeciallyAlertDialog mEspeciallyDialog;
	private RelativeLayout mDropMenuLayout;
	private ListView mListView;
	private View mBoardView, mContentView;
	private View mPushTvTipView;
	public TopAlertMessageRL mTopAlertMessageRL;
	private TabsAdapter mTabsAdapter;
	public M660XmlParser mXmlParser;
	private RelativeLayout mToolsBarHeader;
	/**
	 * When true, onCreate installs the inflated layout as the activity's content view. When false,
	 * the caller must attach getContainView() itself.
	 */
	private boolean m_independence = true;
	private Activity mActivity;
	private int mMordel = 0;
	private DropMenuAdapter mDropMenuAdapter;
	/**
	 * Devices reported through deviceAdded and deviceRemoved. Index 1 may hold the placeholder
	 * entry with id -2 until addDevice replaces it with a real device.
	 */
	private List<DropMenuAdapter.DeviceInfo> mDeviceInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();
	/**
	 * 0 means the public folder is chosen and 1 means the user's own folder. onClick reloads data
	 * only when a tap changes this value.
	 */
	int selectedIndex = 0;
	private int mSelectedDeviceID = LOCAL_DEVICE_ID;
	/**
	 * Static counter shared by all instances. It is not synchronized, so concurrent callers can
	 * read the same value.
	 */
	private static int m_iCommandId = 0;
	/**
	 * Set in onDispatchTouchEvent once a drag is mostly vertical and longer than mTouchSlop. It is
	 * cleared on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean mCanScrolled = false;
	private int mStartY = -1;
	private int mStartX = 0;
	/**
	 * Stays -1 until onCreate reads the platform touch slop.
	 */
	private int mTouchSlop = -1;
	/**
	 * Sum of the measured toolbar and tab-strip heights. It is used as the ViewPager's top margin
	 * and as the limit for hiding the header.
	 */
	private int mHeaderViewHeight;
	/**
	 * A single toast is reused so that repeated calls replace its text instead of queuing new
	 * toasts.
	 */
	private Toast mToast;
	/**
	 * Marks the local entry in the device lists. As the string "-1", it is also compared against
	 * device ids from PlayingInfo to tell local playback from remote playback.
	 */
	private static final int LOCAL_DEVICE_ID = -1;

	/**
	 * Message codes for mHandler's switch; codes without a case fall through to default.
	 */
	public static final int ADD_DEVICE_NOTIFY_UI_CHANGED = 0;
	public static final int REMOVE_DEVICE_NOTIFY_UI_CHANGED = 1;
	public static final int SET_TITLE_STATE = 2;
	public static final int NOTIFY_DATA_CHANGE = 3;
	public static final int WIFI_LOST = 4;
	public static final int HANDLE_ON_PAGE_SELECTED_DELAY = 6;
	public static final int NOTIFY_DATA_CHANGE_FROM_DEVICED_ID = 7;

	/**
	 * Preference key that defaults to true, so the push-to-TV tip shows until a tap or the back
	 * key stores false.
	 */
	public static final String PUSH_TV_HELP_TIP_VISIBLE = "push_tv_help_tip_visible";

	private RelativeLayout tl;
	private TextView tab_icon;
	private TextView tab_vedio;
	private TextView tab_music;
	private TextView tab_file;
	/**
	 * Folder key for the shared public folder. It also serves as the prefix that
	 * getmSelectedUserName adds on page 0.
	 */
	private static final String DEFAULT_SELECTED_USER = "ALLUSERPUBLICFOLDER";
	private static String mSelectedUserName = DEFAULT_SELECTED_USER;
	private static final String SELECTED_DEVICE_ID = "selected_device_id";
	/**
	 * Index of the page that edit-mode, push and back-key handling act on. It is static, so it
	 * survives across instances until onCreate resets it.
	 */
	private static int mLastSelectPageId = 0;
	protected boolean mIsResuming = false;
	/**
	 * True while a finger is down or moving on the menu button. onDispatchTouchEvent skips its
	 * scroll-tracking branch while this is set.
	 */
	private boolean mViewFloat;

	private RelativeLayout mTitleBar = null;
	private RelativeLayout mSelectorBar = null;
	private ImageButton mSelectorCancel = null;
	private Button mSelectorNum = null;
	private ImageView mSelectorPush = null;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs this object. Every posted Runnable and message below runs on that thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_DEVICE_NOTIFY_UI_CHANGED:
				mDropMenuAdapter.notifyDataSetChanged();
				break;
			case REMOVE_DEVICE_NOTIFY_UI_CHANGED:
				// Every entry is checked. If any entry carries the selected device id, the title
				// falls back to the default box title.
				for (DropMenuAdapter.DeviceInfo deviceInfo : mDeviceInfos) {
					if (deviceInfo.device.getDeviceID() == mSelectedDeviceID) {
						mTitleTv.setText(mActivity.getResources().getString(
								R.string.magicbox_title));
					}
				}

				mDropMenuAdapter.notifyDataSetChanged();
				break;
			case SET_TITLE_STATE:
				mTitleTv.setEnabled(true);
				break;
			case NOTIFY_DATA_CHANGE_FROM_DEVICED_ID:
				setFragmentDeviceId();
				break;
			case WIFI_LOST:
				// addLocalDevice inserts into mUserInfos, the list backing the drop menu, while
				// this case empties mDeviceInfos.
				mDeviceInfos.clear();
				addLocalDevice();

				mTitleTv.setText(mActivity.getResources().getString(
						R.string.magicbox_title));
				mDropMenuAdapter.notifyDataSetChanged();
				break;
			case HANDLE_ON_PAGE_SELECTED_DELAY:
				// Re-runs the tab highlighting and data loading for whatever page the pager shows
				// now. It is queued from onRestoreInstanceState so that it runs after
				// setCurrentItem.
				onPageSelected(mViewPager.getCurrentItem());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The three accessors share m_iCommandId. increaseCommandId pre-increments, so from 0 it
	 * returns 1. increaseCommandIdTwo post-increments, so from 0 it returns 0 and leaves 1 behind.
	 */
	public static int getCommandId() {
		return m_iCommandId;
	}

	public static int increaseCommandId() {
		return ++m_iCommandId;
	}

	public static int increaseCommandIdTwo() {
		return m_iCommandId++;
	}

	/**
	 * Returns the user folder key used for loading data.
	 */
	public static String getmSelectedUserName(boolean mutiviews) {
		// When mutiviews is false, or the public folder is chosen, the result is always the public
		// key. Otherwise, with user "userA", page 0 yields "ALLUSERPUBLICFOLDERuserA" and any
		// other page yields "userA".
		if (mutiviews) {
			if (mSelectedUserName.equals(DEFAULT_SELECTED_USER))
				return DEFAULT_SELECTED_USER;
			return mLastSelectPageId == 0 ? DEFAULT_SELECTED_USER
					+ mSelectedUserName : mSelectedUserName;
		} else {
			return DEFAULT_SELECTED_USER;
		}
	}

	public int getHeaderViewHeight() {
		return mHeaderViewHeight;
	}

	public MagicBoxClientActivityEvent(Activity activity) {
		// Defaults to independent mode, so onCreate sets the activity's content view.
		this(activity, true);
	}

	public MagicBoxClientActivityEvent(Activity activity, boolean independence) {
		mActivity = activity;
		m_independence = independence;
	}

	/**
	 * The order of steps matters. Views must exist before the adapter is attached, the adapter
	 * must be set before fragments are instantiated, and the local entries must be added before
	 * DropMenuAdapter marks one of them as selected.
	 */
	public void onCreate() {
		mXmlParser = M660XmlParser.getInstance(mActivity);
		mContentView = View.inflate(mActivity, R.layout.magicbox_activity, null);
		if (m_independence) {
			mActivity.setContentView(mContentView);
		}
		// initWidget assigns mViewPager, mTab and the other views that the following lines
		// dereference.
		initWidget();

		mTabsAdapter = new TabsAdapter((FragmentActivity) mActivity);
		// mLastSelectPageId is static and outlives earlier instances, so it is reset before being
		// used as the base index of the pages.
		mLastSelectPageId = 0;
		// The first argument is stored as TabInfo.resId and returned by getPageIconResId, so the
		// icon ids for the four pages are 0 to 3.
		mTabsAdapter.addTab(mLastSelectPageId, "photo", MagicPhotoFragment.class, null);
		mTabsAdapter.addTab(mLastSelectPageId + 1, "video", MagicVideoFragment.class, null);
		mTabsAdapter.addTab(mLastSelectPageId + 2, "music", MagicMusicFragment.class, null);
		mTabsAdapter.addTab(mLastSelectPageId + 3, "file", MagicFileFragment.class, null);
		// Once the adapter is set, instantiateItem returns or creates the fragment for each of the
		// four positions. This lets every page report multi-select events to
		// onCancelMultipleChoiceClickListenr and switch the toolbar.
		mViewPager.setAdapter(this.mTabsAdapter);
		((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId))
				.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
		((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId + 1))
				.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
		((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId + 2))
				.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
		((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId + 3))
				.setOnCancelMultipleChoiceClickListenr(onCancelMultipleChoiceClickListenr);
		mTab.setOnPageChangeListener(this);
		// A double tap on the photos tab is forwarded to the fragment at position 0, which must be
		// a MagicPhotoFragment for the cast to work.
		mTab.setPhontosTabDoubleClick(new PagerSlidingTabStrip.PhontosTabDoubleClick() {

			@Override
			public void onDoubleClick() {
				MagicPhotoFragment fragment = (MagicPhotoFragment) mViewPager
						.getAdapter().instantiateItem(mViewPager, 0);
				fragment.onTabDoubleClick();

			}
		});
		mTab.setViewPager(mViewPager);
		// With four pages and a limit of 3, all pages stay loaded while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		// The scaled slop is the pixel distance a move must exceed before onDispatchTouchEvent
		// treats it as a vertical drag.
		mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
		// This adds the local entry at index 0 and the placeholder at index 1 to mUserInfos, which
		// the new adapter then displays.
		addLocalDevice();
		mDropMenuAdapter = new DropMenuAdapter(mActivity, mUserInfos,
				mSelectedDeviceID);
		mListView.setAdapter(mDropMenuAdapter);
		// Both registrations are undone in onDestroy, so onDestroy must be called to stop
		// callbacks into a dead screen.
		ListenerManager.getInstance().addWifiStateListener(this);
		ListenerManager.getInstance().addDeviceChangeListener(this);

		LogUtil.i(TAG, " on create ");
		setScreenProperty();
		// The DLNA listener is skipped for LoadingActivity, but onDestroy removes it in every
		// case.
		if (!(mActivity instanceof LoadingActivity)) {
			ListenerManager.getInstance().addDLNAServiceStateListener(this);
		}
	}

	protected void setScreenProperty() {
		// A width of 0 means the metrics have not been stored yet, so the global screen values are
		// filled only once per process.
		if (GlobalVariables.getSCREEN_WIDTH() == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			GlobalVariables.setSCREEN_WIDTH(dm.widthPixels);
			GlobalVariables.setSCREEN_HEIGHT(dm.heightPixels);
			GlobalVariables.setDENSITY_DPI(dm.densityDpi);
			GlobalVariables.setDENSITY(dm.density);
		}
	}

	/**
	 * init all widget in this ui
	 */
	private void initWidget() {
		tl = (RelativeLayout) mContentView.findViewById(R.id.rl_icon);
		tab_icon = (TextView) mContentView.findViewById(R.id.icon);
		tab_vedio = (TextView) mContentView.findViewById(R.id.vedio);
		tab_music = (TextView) mContentView.findViewById(R.id.music);
		tab_file = (TextView) mContentView.findViewById(R.id.file);
		// The tab row area tl and the photo label both select page 0. The other labels map to
		// pages 1 to 3.
		tab_icon.setOnClickListener(new TabOnClickListener(0));
		tl.setOnClickListener(new TabOnClickListener(0));
		tab_vedio.setOnClickListener(new TabOnClickListener(1));
		tab_music.setOnClickListener(new TabOnClickListener(2));
		tab_file.setOnClickListener(new TabOnClickListener(3));
		// Page 0 starts highlighted, matching setCurrentItem(0) in onCreate.
		tl.setSelected(true);
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		mToolsBarHeader = (RelativeLayout) mContentView
				.findViewById(R.id.layout_header_magicbox);
		mViewPager = (ViewPager) mContentView
				.findViewById(R.id.pager_magicbox);
		mTab = (PagerSlidingTabStrip) mContentView
				.findViewById(R.id.tabs_magicbox);
		mTab.setDividerColor(0);
		mTab.setIndicatorColor(Color.parseColor("#ff00aa2d"));
		// applyDimension converts dp to pixels by multiplying by the display density. For example,
		// 4dp at density 2.0 gives an 8px indicator.
		mTab.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		mTab.setTabBackground(android.R.color.transparent);
		mTab.setUnderlineColor(0);
		mTab.setTabPaddingLeftRight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, dm));
		mTab.setTabLayout(new LinearLayout.LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mMenuBtn = (ImageView) mContentView.findViewById(R.id.toolbar_menu_magicbox);
		mTitleTv = (TextView) mContentView.findViewById(R.id.toolbar_title_magicbox);
		mMutiviewTitleLine = (RelativeLayout) mContentView.findViewById(R.id.magic_mutiview_title);
		mTitleUsername = (TextView) mContentView.findViewById(R.id.toolbar_title_magicbox_user);
		mTitlePublic = (TextView) mContentView.findViewById(R.id.toolbar_title_magicbox_public);
		mChoosePublic = (ImageView) mContentView.findViewById(R.id.all_public_choose_spot);
		mChooseSelf = (ImageView) mContentView.findViewById(R.id.self_choose_spot);
		// The public folder is the default choice, so only its marker starts visible.
		mChooseSelf.setVisibility(View.GONE);
		mPlayBtn = (ImageButton) mContentView.findViewById(R.id.toolbar_play_magicbox);
		mCameraBtn = (ImageButton) mContentView.findViewById(R.id.toolbar_camera_magicbox);
		mTitleBar = (RelativeLayout) mContentView.findViewById(R.id.title_toolbar_header);
		mSelectorBar = (RelativeLayout) mContentView.findViewById(R.id.selector_toolbar_layout);
		mSelectorCancel = (ImageButton) mContentView.findViewById(R.id.selector_toolbar_cancel);
		mSelectorNum = (Button) mContentView.findViewById(R.id.selector_toolbar_content_media_num);
		mSelectorPush = (ImageView) mContentView.findViewById(R.id.selector_edit_push);
		mSelectorCancel.setOnClickListener(this);
		mSelectorPush.setOnClickListener(this);
		mDropMenuLayout = (RelativeLayout) mContentView.findViewById(R.id.toolbar_drop_menu_magicbox);
		mListView = (ListView) mContentView.findViewById(R.id.toolbar_drop_menu_list_magicbox);
		// add empty view
		mListView.setEmptyView(mContentView.findViewById(R.id.empty));
		mBoardView = mContentView.findViewById(R.id.board_view_magicbox);
		mPushTvTipView = mContentView.findViewById(R.id.push_tv_tip_layout_magicbox);
		mTopAlertMessageRL = (TopAlertMessageRL) mContentView.findViewById(R.id.top_alert_rl_magicbox);

		mMenuBtn.setOnClickListener(this);
		mMenuBtn.setOnTouchListener(this);
		mTitleTv.setOnClickListener(this);
		mTitleUsername.setOnClickListener(this);
		mTitleUsername.setText(DlnaApplication.getUserName());
		mPlayBtn.setOnClickListener(this);
		mCameraBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mBoardView.setOnClickListener(this);
		mPushTvTipView.setOnClickListener(this);
		((HandlerEventViewPager) mViewPager).setOnInterceptTouchEventListner(this);
		setHeaderViewPro();// measure view height and Y
		LogUtil.d(TAG, "mHeaderViewHeight-->>" + mHeaderViewHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Pushes the pager below the header. For example, a 48px toolbar and a 40px tab strip give
		// an 88px top margin.
		params.topMargin = mHeaderViewHeight;
		mViewPager.setLayoutParams(params);
	}

	/**
	 * Keeps the header in step with the current page's mode. The selector bar, showing the
	 * selected count in parentheses, appears only when that page is in edit mode, and the normal
	 * title bar appears otherwise.
	 */
	private void setChangeModelUiUpdate() {
		MagicBaseFragment baseFragment = ((MagicBaseFragment) mViewPager
				.getAdapter().instantiateItem(mViewPager, mLastSelectPageId));
		// 如果不为空说明已经new -- fragment
		if (baseFragment != null
				&& baseFragment.mFragmentContentHelper != null
				&& baseFragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
			mTitleBar.setVisibility(View.GONE);
			mSelectorBar.setVisibility(View.VISIBLE);
			// 获取当前选中的文件
			mSelectorNum.setText(mActivity.getString(R.string.select_file)
					+ " ("
					+ String.valueOf(baseFragment.getSelectorFileNumber())
					+ ")");
		} else {
			mSelectorBar.setVisibility(View.GONE);
			mTitleBar.setVisibility(View.VISIBLE);
		}
	}

	private void setHeaderViewPro() {
		// measure(0, 0) passes an UNSPECIFIED measure spec, so each view reports its natural
		// height even before layout has run. The block runs while mHeaderViewBottom is still 0.
		if (mHeaderViewBottom == 0) {
			mToolsBarHeader.measure(0, 0);
			mHeaderViewBottom = mToolsBarHeader.getBottom();
			int toolBarViewHeight = mToolsBarHeader.getMeasuredHeight();
			mTab.measure(0, 0);
			int tabViewHeight = mTab.getMeasuredHeight();
			mHeaderViewHeight = toolBarViewHeight + tabViewHeight;
		}
	}

	private int mHeaderViewBottom;// header view bottom coordinate
	/**
	 * Backing list of DropMenuAdapter, shared by reference. Index 0 is the local entry and index 1
	 * is the placeholder with id -2.
	 */
	private List<DropMenuAdapter.DeviceInfo> mUserInfos = new ArrayList<DropMenuAdapter.DeviceInfo>();

	/**
	 * Adds the local entry and the DLNA device placeholder to the user list.
	 */
	private void addLocalDevice() {
		// Both entries are inserted at fixed indexes 0 and 1, so a second call pushes the earlier
		// entries further down the list.
		Device device = new Device();
		device.setFriendlyName(mActivity.getString(R.string.magicbox_title));
		device.setDeviceID(LOCAL_DEVICE_ID);
		mUserInfos.add(0, new DropMenuAdapter.DeviceInfo(device, true));
		Device device3 = new Device();
		device3.setFriendlyName(mActivity.getString(R.string.dlna_device));
		// Id -2 marks the placeholder: DropMenuAdapter greys its label and onItemClick ignores
		// taps on it.
		device3.setDeviceID(-2);
		mUserInfos.add(1, new DropMenuAdapter.DeviceInfo(device3, false));
	}

	/**
	 * Traversal the all devices that are on the DMS list adds controlled device
	 * windows.
	 */
	public void setDevices() {
		// Pulls devices from DeviceManager's DMS map. STB devices go to index 1 and all others are
		// appended.
		Map<Integer, Device> deviceMap = DeviceManager.getInstance()
				.getDeviceDMSMap();
		// Skips the scan when the map has no more devices than the list minus two entries. For
		// example, 3 devices and 5 entries gives 3 <= 3, so nothing is added.
		if (deviceMap.size() <= (mDeviceInfos.size() - 2)) {
			return;
		}
		for (Device device : deviceMap.values()) {

			if (device.getDeviceDlnaType() == Device.DeviceDLNAType.STB) {
				addDevice(device, 1);
			} else {
				addDevice(device, -1);
			}
		}
	}

	/**
	 * Adds a device to the device list, at the given position or at the end
	 * when position is -1.
	 * 
	 * @param device
	 * @param position
	 */
	public void addDevice(Device device, int position) {
		if (device == null) {
			LogUtil.i(TAG, "The device is null .");
			return;
		}
		// The first real device replaces the id -2 placeholder at index 1.
		if (mDeviceInfos.size() > 1
				&& mDeviceInfos.get(1).device.getDeviceID() == -2) {
			mDeviceInfos.remove(1);
		}
		// Appends when position is -1 or the list is empty. Inserting at index 1 into an empty
		// list would throw IndexOutOfBoundsException.
		if (position == -1 || mDeviceInfos.size() <= 0) {
			mDeviceInfos.add(new DropMenuAdapter.DeviceInfo(device, false));
		} else {
			mDeviceInfos.add(position, new DropMenuAdapter.DeviceInfo(device, false));
		}
	}

	public void setFragmentDeviceId() {
		// Broadcasts the selected device id through ListenerManager to whatever is registered for
		// device changes.
		ListenerManager.getInstance().notifyOnSetDeviceChangedListener(
				mSelectedDeviceID);
	}

	/**
	 * Puts the title back on the public folder without reloading: it sets both fragment flags, the
	 * static key, selectedIndex and the markers.
	 */
	public void resetViewPublic(){
		if(MagicPhotoFragment.getInstance() != null){
			MagicPhotoFragment.getInstance().mDisPlayPublic = true;
		}
		if(MagicFileFragment.getInstance() != null){
			MagicFileFragment.getInstance().mDisPlayPublic = true;
		}
		mSelectedUserName = DEFAULT_SELECTED_USER;
		mTitleUsername.setText(DlnaApplication.getUserName());
		selectedIndex = 0;
		mChooseSelf.setVisibility(View.GONE);
		mChoosePublic.setVisibility(View.VISIBLE);
	}

	public void setFragmentUserId(boolean isAllPublic) {
		// The reload reads the folder from mSelectedUserName, which onClick sets before calling.
		// The current page also becomes mLastSelectPageId.
		int currItem = mViewPager.getCurrentItem();
		mLastSelectPageId = currItem;
		MagicBaseFragment fragment = (MagicBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, currItem);
		// A page in edit mode keeps its selection, so it is not reloaded.
		if (fragment.mFragmentContentHelper != null
				&& fragment.mFragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE) {
			fragment.loadingView(true);
			fragment.loadData();
		}
	}

	public void startToActivity() {
		// FLAG_ACTIVITY_SINGLE_TOP reuses HomeActivity if it is already on top instead of stacking
		// a new copy.
		mActivity.startActivity(new Intent(mActivity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public void setViewFloat(boolean f) {
		mViewFloat = f;
	}

	public void setMordel(int f) {
		mMordel = f;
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

	private void startToMediaPlayer() {
		List<PlayingInfo> list = MediaPlayerManager.getInstance().getPlayingInfo();
		String deviceId = String.valueOf(LOCAL_DEVICE_ID);
		int playState = -1;
		String mediaType = null;
		Intent i = null;
		if (list != null) {
			// Only the last element is read, so the result equals list.get(size - 1). An empty or
			// null list leaves mediaType null and the method returns early.
			for (int j = 0; j < list.size(); j++) {
				if (j == list.size() - 1) {
					PlayingInfo playInfo = list.get(j);
					deviceId = playInfo.getDeviceId();
					playState = playInfo.getPlayState();
					mediaType = playInfo.getPlayListItemInfo().getItemMediaType();
				}
			}
		}
		// A play state of 0 or an unknown media type opens nothing.
		if (playState == 0 || mediaType == null) {
			return;
		} else if ("audio".equals(mediaType)) {
			i = new Intent(mActivity, MusicPlayerActivity.class);
			i.putExtra("IS_FROM_PLAYING", true);
		} else if ("video".equals(mediaType)) {
			i = new Intent(mActivity, NativePlayerActivity.class);
			i.putExtra("IS_FROM_PLAYING", true);
		} else if ("image".equals(mediaType)) {
			// Images open a player only when playing on a remote device. For example, an image on
			// device "5" opens ImagePlayerActivity with extra "5", while a local image opens
			// nothing.
			if (!String.valueOf(LOCAL_DEVICE_ID).equals(deviceId)) {
				i = new Intent(mActivity, ImagePlayerActivity.class);
				i.putExtra("IS_FROM_PLAYING", true);
			}
		}
		// Any remote playback triggers a resync with the renderer, even when no player activity is
		// started.
		if (!String.valueOf(LOCAL_DEVICE_ID).equals(deviceId)) {
			MediaPlayerManager.getInstance().reSyncWithDMR();
		}
		if (i != null) {
			i.putExtra("CHOICED_DEVICE_ID", deviceId);
			mActivity.startActivity(i);
		}
	}

	/**
	 * print the error message
	 *
	 * @param stringResId
	 */
	public void showTipsOnTop(int stringResId) {
		// A height of 0 means the banner has not been laid out, so it is measured before the text
		// is set.
		if (mTopAlertMessageRL.getHeight() == 0) {
			mTopAlertMessageRL.measure(0, 0);
		}
		// -1 means no message: the banner is only measured and is not shown.
		if (stringResId != -1) {
			LogUtil.i(TAG, "显示顶部错误信息==>"
					+ mActivity.getResources().getString(stringResId));
			mTopAlertMessageRL.setAlertText(stringResId);
			mTopAlertMessageRL.show();
		}
	}

	/**
	 * Returns the device id of the last playing item of the given media type,
	 * or of any type when targetMediaType is null.
	 *
	 * @param targetMediaType
	 * @return
	 */
	public String getPushDeviceId(String targetMediaType) {
		String deviceId = String.valueOf(LOCAL_DEVICE_ID);
		List<PlayingInfo> list = MediaPlayerManager.getInstance().getPlayingInfo();
		if (list != null) {
			// The last match wins. With [video on "3", audio on "7", video on "9"], the target
			// "video" returns "9", null returns "9", and "image" returns "-1".
			for (int j = 0; j < list.size(); j++) {
				PlayingInfo playInfo = list.get(j);
				String mediaType = playInfo.getPlayListItemInfo().getItemMediaType();
				if (targetMediaType == null) {
					deviceId = playInfo.getDeviceId();
				} else {
					if (targetMediaType.equals(mediaType)) {
						deviceId = playInfo.getDeviceId();
					}
				}
			}
		}
		return deviceId;
	}

	/**
	 * Called when the menu button is clicked.
	 */
	public void menuClick() {
	}

	/**
	 * show the help tip of push tv
	 */
	protected void showHelpTips() {
		boolean isShow = PreferenceManager
				.getDefaultSharedPreferences(mActivity).getBoolean(
						PUSH_TV_HELP_TIP_VISIBLE, true);
		// The animation started here is stopped, and the flag stored, by a tap in onClick or by
		// hidePushTVHelpOrDropMenuLayout on the back key.
		if (isShow) {
			mPushTvTipView.setVisibility(View.VISIBLE);
			ImageView imgView = (ImageView) mPushTvTipView
					.findViewById(R.id.push_tv_anim_magicbox);
			AnimationDrawable animDrawable = (AnimationDrawable) imgView
					.getDrawable();
			animDrawable.start();
		}
	}

	protected void onResume() {
		mIsResuming = true;
		// Sets the global running flag and removes the music notification whenever the screen
		// comes back.
		GlobalVariables.setAPP_RUNNING_FLAG(true);
		NotificationMgr.getInstance(mActivity).cancelMusicNotification();
		// With folder capability, music becomes the middle tab and the file tab and its views are
		// shown. Without it, music gets the right-edge background and the file views are hidden.
		if (CapabilitySetInfo.SecondLevel_MyCubic.isbFolder()) {
			tab_music.setBackgroundResource(R.drawable.tab_moddle_header);
			tab_file.setBackgroundResource(R.drawable.tab_right_header);
			mContentView.findViewById(R.id.file_rl_dev).setVisibility(
					View.VISIBLE);
			mContentView.findViewById(R.id.file_rl).setVisibility(View.VISIBLE);
		} else {
			tab_music.setBackgroundResource(R.drawable.tab_right_header);
			mContentView.findViewById(R.id.file_rl_dev).setVisibility(View.GONE);
			mContentView.findViewById(R.id.file_rl).setVisibility(View.GONE);
		}
	}

	protected void onPause() {
	}

	@Override
	public void onClick(View v) {
		// Every toolbar button first closes an open drop menu, so the menu and backdrop never stay
		// visible behind another action.
		if (v == mMenuBtn) {
			if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
				mBoardView.setVisibility(View.GONE);
				mDropMenuLayout.setVisibility(View.GONE);
			}
			menuClick();
		} else if (v == mTitleTv) {
			// Click first switch to the public information page load
			if (mDropMenuLayout.getVisibility() == View.GONE) {
				// The instance flags tell the photo and file fragments to show public content. The
				// static key is what the data loads use.
				if(MagicPhotoFragment.getInstance() != null){
					MagicPhotoFragment.getInstance().mDisPlayPublic = true;
				}
				if(MagicFileFragment.getInstance() != null){
					MagicFileFragment.getInstance().mDisPlayPublic = true;
				}
				mSelectedUserName = DEFAULT_SELECTED_USER;
				mChooseSelf.setVisibility(View.GONE);
				mChoosePublic.setVisibility(View.VISIBLE);
				// Reloads only when switching from the own folder back to public, so repeated taps
				// on the title do nothing more.
				if (selectedIndex == 1) {
					selectedIndex = 0;
					setFragmentUserId(true);
				}
			} else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
				mBoardView.setVisibility(View.GONE);
				mDropMenuLayout.setVisibility(View.GONE);
			}
		} else if (v == mTitleUsername) {
			// Switches to the user's own folder by setting the fragment flags to false and the key
			// to the login user name.
			if(MagicPhotoFragment.getInstance() != null){
				MagicPhotoFragment.getInstance().mDisPlayPublic = false;
			}
			if(MagicFileFragment.getInstance() != null){
				MagicFileFragment.getInstance().mDisPlayPublic = false;
			}
			mSelectedUserName = DlnaApplication.getUserName();
			mChooseSelf.setVisibility(View.VISIBLE);
			mChoosePublic.setVisibility(View.GONE);
			// Reloads only on a change from public to own, mirroring the title branch above.
			if (selectedIndex == 0) {
				selectedIndex = 1;
				setFragmentUserId(false);
			}
		} else if (v == mBoardView) {
			// Tapping the backdrop view closes the drop menu along with it.
			mBoardView.setVisibility(View.GONE);
			mDropMenuLayout.setVisibility(View.GONE);
		} else if (v == mPlayBtn) {
			if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
				mBoardView.setVisibility(View.GONE);
				mDropMenuLayout.setVisibility(View.GONE);
			}
			startToMediaPlayer();
		} else if (v == mPushTvTipView) {
			boolean isShow = PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true);
			// The flag is stored before hiding, so the tip never shows again after one tap. The
			// drawable animation is stopped, and then a fade-out plays.
			if (isShow) {
				PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
				v.setVisibility(View.GONE);
				ImageView imgView = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim_magicbox);
				AnimationDrawable animDrawable = (AnimationDrawable) imgView.getDrawable();
				animDrawable.stop();
				Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.videoplayer_alpha_out);
				v.startAnimation(animation);
			}
		} else if (v == mSelectorPush) {
			// Push and cancel act on the fragment at mLastSelectPageId, and only while it is in
			// edit mode.
			MagicBaseFragment BaseFragment = ((MagicBaseFragment) mViewPager
					.getAdapter().instantiateItem(mViewPager, mLastSelectPageId));
			if (BaseFragment.mFragmentContentHelper != null
					&& BaseFragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
				BaseFragment.pushEditMode();
			}
		} else if (v == mSelectorCancel) {
			// check the current fragment is in EditMode ?
			MagicBaseFragment BaseFragment = ((MagicBaseFragment) mViewPager
					.getAdapter().instantiateItem(mViewPager, mLastSelectPageId));
			if (BaseFragment.mFragmentContentHelper == null)
				return;
			if (BaseFragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
				BaseFragment.cancelEditMode();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the click listener still fires. DOWN and MOVE mark the view as
		// floating, and any other action clears the mark.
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
		// Taps on the placeholder entry (id -2) are ignored.
		if (mUserInfos.get(position).device.getDeviceID() != -2) {
			mTitleTv.setText(mUserInfos.get(position).device.getFriendlyName());
			// performClick runs onClick for mTitleTv. With the drop menu visible, this hides it.
			mTitleTv.performClick();
			resetItemCheckState(parent, view, position);
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			// Position 0 maps to the public folder key and any other row maps to that device's
			// friendly name.
			if (!mUserInfos.get(position).device.getFriendlyName().equals(mSelectedUserName)) {
				mSelectedUserName = (position == 0 ? DEFAULT_SELECTED_USER : mUserInfos.get(position).device.getFriendlyName());
			}
		}
	}

	@Override
	public void deviceAdded(final Device dev) {
		LogUtil.d(TAG, "deviceAdded-----" + dev.getDeviceID() + dev.getDeviceType() + dev.getFriendlyName());
		// The callback may come from any thread, so the list work is posted to mHandler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Only renderer devices of type "DMR" enter the list. Duplicates are detected by
				// UDN, and entries with a null UDN never match.
				if (!"DMR".equals(dev.getDeviceType())) {
					return;
				}
				String newUDN = dev.getUDN();
				boolean isDeviceInList = false;
				for (DropMenuAdapter.DeviceInfo itemInfo : mDeviceInfos) {
					if (itemInfo.device.getUDN() != null) {
						if (itemInfo.device.getUDN().equals(newUDN)) {
							isDeviceInList = true;
							break;
						}
					}
				}
				if (!isDeviceInList) {
					// STB devices are placed at index 1, right after the local entry, and others
					// are appended. The message then refreshes the drop menu.
					if (dev.getDeviceDlnaType() == Device.DeviceDLNAType.STB) {
						addDevice(dev, 1);
					} else {
						addDevice(dev, -1);
					}
					mHandler.sendEmptyMessage(ADD_DEVICE_NOTIFY_UI_CHANGED);
				}
			}
		});
	}

	@Override
	public synchronized void deviceRemoved(final Device dev) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A list with one entry or none is left unchanged.
				if (null == dev || mDeviceInfos.size() <= 1) {
					return;
				}
				if (!"DMR".equals(dev.getDeviceType())) {
					return;
				}
				// Remove the selected device
				for (int i = 0; i < mDeviceInfos.size(); i++) {
					if (mDeviceInfos.get(i).device.getDeviceID() == dev
							.getDeviceID()) {
						// To Delete database
						BrowseResultDao.getIntance().deleteDeviceData(dev.getDeviceID());
						mDeviceInfos.remove(i);
					}
				}
				// Below two entries, the list is rebuilt. addLocalDevice puts the local entry and
				// the placeholder at the front of mUserInfos, and the two remove(0) calls move
				// them into mDeviceInfos in that order.
				if (mDeviceInfos.size() < 2) {
					mDeviceInfos.clear();
					addLocalDevice();
					mDeviceInfos.add(mUserInfos.remove(0));
					mDeviceInfos.add(mUserInfos.remove(0));
				}
				// If the page has used the data of this device then
				// notifyDataSetChanged
				if (dev.getDeviceID() == mSelectedDeviceID) {
					mSelectedDeviceID = LOCAL_DEVICE_ID;
					mDeviceInfos.get(0).isSelected = true;
					mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
				}
				mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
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
		// Losing Wi-Fi selects the local device, broadcasts it, and then lets
		// REMOVE_DEVICE_NOTIFY_UI_CHANGED reset the title and refresh the menu.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSelectedDeviceID = LOCAL_DEVICE_ID;
				if (null != mDeviceInfos && mDeviceInfos.size() > 0) {
					mDeviceInfos.get(0).isSelected = true;
				}
				// notify fragment to load local content
				mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
				mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
			}
		});
	}

	@Override
	public void wifiChanged() {
		// A network change is handled exactly like wifiLost: the local device is selected and the
		// id is broadcast.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSelectedDeviceID = LOCAL_DEVICE_ID;
				if (null != mDeviceInfos && mDeviceInfos.size() > 0) {
					mDeviceInfos.get(0).isSelected = true;
				}
				// notify fragment to load local content
				mHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE_FROM_DEVICED_ID);
				mHandler.sendEmptyMessage(REMOVE_DEVICE_NOTIFY_UI_CHANGED);
			}
		});
	}

	@Override
	@TargetApi(11)
	public void onDispatchTouchEvent(MotionEvent event) {
		// Once a vertical drag is marked, and while the menu is not touched and the page is in
		// normal mode, this branch only waits for the finger to lift. The title is re-enabled
		// 500ms after ACTION_UP.
		if (mCanScrolled
				&& !hasViewFloat()
				&& ((MagicBaseFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem()))
						.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
			// Allow moving status when scrolling viewpager
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mCanScrolled = false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
				mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
		} else {
			// When viewpager didn't scroll status scrolling gridview
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch cancels any pending SET_TITLE_STATE and records the raw start point.
				mHandler.removeMessages(SET_TITLE_STATE);
				mStartY = (int) event.getRawY();
				mStartX = (int) event.getRawX();
				// getTranslationY needs API 11. A header moved at least its full height upward is
				// made invisible.
				if (Build.VERSION.SDK_INT >= 11
						&& mToolsBarHeader.getTranslationY() <= -mHeaderViewHeight) {
					mToolsBarHeader.setVisibility(View.INVISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				mHandler.sendEmptyMessageDelayed(SET_TITLE_STATE, 500);
				break;
			case MotionEvent.ACTION_MOVE:
				int delayY = (int) (event.getRawY() - mStartY);
				// A move is marked as vertical when |dy| > |dx| and |dy| > slop. With slop 16, dx
				// 5 and dy 30 it is marked, and with dx 40 and dy 30 it is not.
				if (Math.abs(event.getRawX() - mStartX) < Math.abs(delayY)
						&& Math.abs(delayY) > mTouchSlop) {
					mCanScrolled = true;// Marks scrolling viewpager
				}
				// Any move makes a header hidden on ACTION_DOWN visible again.
				if (mToolsBarHeader.getVisibility() == View.INVISIBLE) {
					mToolsBarHeader.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Adapter of the drop-down user/device list.
	 */
	public static class DropMenuAdapter extends BaseAdapter {

		final Context mContext;
		/**
		 * This is the same list instance as mUserInfos, so outside changes show after
		 * notifyDataSetChanged.
		 */
		final List<DeviceInfo> mUsers;
		

		/**
		 * Selects the first entry when none of the entries is selected.
		 */
		public DropMenuAdapter(Context context, List<DeviceInfo> users, int selectedDeviceId) {
			mContext = context;
			mUsers = users;
			// Stops at the first selected entry. If none is selected, it selects entry 0, so
			// [false, false] becomes [true, false]. An empty list leaves nothing selected.
			for (int i = 0; i < mUsers.size(); i++) {
				if (mUsers.get(i).isSelected) {
					break;
				}
				if (i == mUsers.size() - 1) {
					mUsers.get(0).isSelected = true;
				}
			}
		}

		@Override
		public int getCount() {
			return mUsers == null ? 0 : mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so callers must index the backing list by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A position equal to the list size is clamped to the last entry.
			if(mUsers.size() == position){
				position = position - 1;
			} 
			
			DeviceInfo deviceInfo = mUsers.get(position);
			Holder holder;
			// View holder pattern: the row is inflated once and its child views are cached in the
			// tag for recycled rows.
			if (convertView == null) {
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
			// The placeholder row is drawn grey and real devices are drawn black.
			if (deviceInfo.device.getDeviceID() == -2) {
				holder.deviceName.setTextColor(convertView.getResources().getColor(R.color.grey));
			} else {
				holder.deviceName.setTextColor(convertView.getResources().getColor(R.color.black));
			}
			return convertView;
		}

		/**
		 * Fields are package-private and are mutated directly by the activity, for example
		 * isSelected in resetItemCheckState.
		 */
		final static class DeviceInfo {
			/** Qualified equipment */
			Device device;
			/** Device is selected */
			boolean isSelected;

			public DeviceInfo(Device device, boolean isSelected) {
				this.device = device;
				this.isSelected = isSelected;
			}

			public Device getDevice() {
				return device;
			}
		}

		final static class Holder {
			TextView deviceName;
			ImageView checkBox;
		}

	}

	/**
	 * Given to all four fragments in onCreate. It swaps between the title bar and the selector bar
	 * as multi-select starts, counts and ends.
	 */
	MagicBaseFragment.onCancelMultipleChoiceClickListener onCancelMultipleChoiceClickListenr = new MagicBaseFragment.onCancelMultipleChoiceClickListener() {
		/**
		 * Cancel the selected mode
		 */
		@Override
		public void onCancelMultipleChoiceClick() {
			mSelectorBar.setVisibility(View.GONE);
			mTitleBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Open multiple-choice mode
		 */
		@Override
		public void onMultipleChoiceClick() {
			// Multi-select always starts on the fragment at mLastSelectPageId, not necessarily the
			// one being touched.
			MagicBaseFragment fragmentBase = (MagicBaseFragment) mViewPager
					.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
			fragmentBase.onSlectButtonClick();
			// On page 3, the file page, the push button is hidden.
			if (mLastSelectPageId == 3) {
				mSelectorPush.setVisibility(View.INVISIBLE);
			} else {
				mSelectorPush.setVisibility(View.VISIBLE);
			}
			mTitleBar.setVisibility(View.GONE);
			mSelectorBar.setVisibility(View.VISIBLE);
			// The counter starts at 0. onMultipleChoiceNumClick updates it as items are picked.
			mSelectorNum.setText(mActivity.getString(R.string.select_file)
					+ " (0)");
		}

		/**
		 * TextView Show selected
		 */
		@Override
		public void onMultipleChoiceNumClick(int number) {
			mSelectorNum.setText(mActivity.getString(R.string.select_file)
					+ " (" + String.valueOf(number) + ")");
		}
	};
	
	/**
	 * Backs the ViewPager with fragments created from each TabInfo's class. Since
	 * FragmentStatePagerAdapter can rebuild pages, this adapter holds classes and arguments rather
	 * than fragment instances.
	 */
	public static class TabsAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
		private final Context mContext;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private boolean mIsShowTitleIcon = true;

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

		public TabsAdapter(FragmentActivity activity) {
			// Uses the activity's support FragmentManager, so the host must be a FragmentActivity.
			super(activity.getSupportFragmentManager());
			mContext = activity;
		}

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
			// Creates a fresh fragment by class name with its arguments. The pager calls this only
			// when no fragment exists yet for the position.
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
			
		}

		@Override
		public int getPageIconResId(int position) {
			// Returns the value passed as the first argument of addTab, which onCreate sets to the
			// page index.
			return mTabs.get(position).resId;
		}

		@Override
		public boolean isShowPageIcon() {
			return mIsShowTitleIcon;
		}

		public void setIsShowTitleIcon(boolean mIsShowTitleIcon) {
			this.mIsShowTitleIcon = mIsShowTitleIcon;
		}

		/**
		 * Pages are kept; nothing is destroyed here.
		 *
		 * @param position
		 * @param object
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight follows getCurrentItem(), while the fragment lookup below uses the
		// position parameter. Photo and file pages show the public/own switch row, and video and
		// music show the plain label.
		int currty = mViewPager.getCurrentItem();
		if (currty == 0) {
			tl.setSelected(true);
			tab_vedio.setSelected(false);
			tab_music.setSelected(false);
			tab_file.setSelected(false);
			tab_icon.setTextColor(Color.WHITE);
			tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
			tab_music.setTextColor(Color.parseColor("#AFffffff"));
			tab_file.setTextColor(Color.parseColor("#AFffffff"));
			// Each page sends a distinct screen name to Google Analytics.
			GoogleAnalyticsParser.sendTrackerView(mActivity, "MagicBox-Photo");
			showMutiviewTitle();
		} else if (currty == 1) {
			tab_vedio.setSelected(true);
			tl.setSelected(false);
			tab_music.setSelected(false);
			tab_file.setSelected(false);
			tab_vedio.setTextColor(Color.WHITE);
			tab_icon.setTextColor(Color.parseColor("#AFffffff"));
			tab_music.setTextColor(Color.parseColor("#AFffffff"));
			tab_file.setTextColor(Color.parseColor("#AFffffff"));
			GoogleAnalyticsParser.sendTrackerView(mActivity, "MagicBox-Video");
			dissmisMutiviewTile();
		} else if (currty == 2) {
			tab_music.setSelected(true);
			tl.setSelected(false);
			tab_vedio.setSelected(false);
			tab_file.setSelected(false);
			tab_music.setTextColor(Color.WHITE);
			tab_icon.setTextColor(Color.parseColor("#AFffffff"));
			tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
			tab_file.setTextColor(Color.parseColor("#AFffffff"));
			GoogleAnalyticsParser.sendTrackerView(mActivity, "MagicBox-Music");
			dissmisMutiviewTile();
		} else if (currty == 3) {
			tab_file.setSelected(true);
			tl.setSelected(false);
			tab_vedio.setSelected(false);
			tab_music.setSelected(false);
			tab_file.setTextColor(Color.WHITE);
			tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
			tab_music.setTextColor(Color.parseColor("#AFffffff"));
			tab_icon.setTextColor(Color.parseColor("#AFffffff"));
			GoogleAnalyticsParser.sendTrackerView(mActivity, "MagicBox-File");
			showMutiviewTitle();
		}
		MagicBaseFragment framgent = ((MagicBaseFragment) mViewPager
				.getAdapter().instantiateItem(mViewPager, position));
		// Records the selected page before loading, so edit-mode, push and back-key handling
		// target the page now shown.
		mLastSelectPageId = position;
		// 当前为多选模式时不需要刷新页面
		if (framgent.mFragmentContentHelper != null
				&& framgent.mFragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE) {
			// A page in edit mode keeps its data and selection, so it is not reloaded.
			framgent.loadData();
		}
		setChangeModelUiUpdate();
	}

	private void showMutiviewTitle() {
		// Shows the row with the public/own choice and hides the single public label.
		// dissmisMutiviewTile does the opposite.
		mMutiviewTitleLine.setVisibility(View.VISIBLE);
		mTitlePublic.setVisibility(View.GONE);
	}

	private void dissmisMutiviewTile() {
		mMutiviewTitleLine.setVisibility(View.GONE);
		mTitlePublic.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		LogUtil.d(TAG, "MagicBoxClient --- > onPageScrolled");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.d(TAG, "MagicBoxClient --- > onPageScrollStateChanged");
	}

	// reset the check mark of all shown items except the clicked one
	private void resetItemCheckState(AdapterView<?> parent, View itemView, int position) {
		// Updates only the rows currently attached to the list. The loop over mUserInfos then sets
		// the model flags, so rows drawn later show the right mark.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child != null && child == itemView) {
				child.findViewById(R.id.item_check).setVisibility(View.VISIBLE);
			} else if (child != null) {
				child.findViewById(R.id.item_check).setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < mUserInfos.size(); i++) {
			if (i == position) {
				mUserInfos.get(i).isSelected = true;
			} else {
				mUserInfos.get(i).isSelected = false;
			}
		}
	}
	
	
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the saved page, then queues HANDLE_ON_PAGE_SELECTED_DELAY so that
			// onPageSelected runs after the pager has switched.
			mViewPager.setCurrentItem(savedInstanceState.getInt("tab"));
			mHandler.sendEmptyMessage(HANDLE_ON_PAGE_SELECTED_DELAY);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("tab", mViewPager.getCurrentItem());
		// The device id is always saved as the local id.
		outState.putInt(SELECTED_DEVICE_ID, LOCAL_DEVICE_ID);
	}
	
	protected void release(){
	    
	}

	protected void onDestroy() {
		// release() runs first, before caches and listeners are cleared.
		release();
		Util.setVideoPlayingToOtherDevice(false);
		mHandler.removeMessages(NOTIFY_DATA_CHANGE);
		ImageDownloadManager imgDownloadManager = ImageDownloadManager
				.getInstance();
		// The image caches are cleared only when the IS_CHANGE_LANGUAGE flag is not set.
		if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && imgDownloadManager != null) {
			imgDownloadManager.clearCahceFiles();
			imgDownloadManager.clearCache();
		}
		MediaPlayerManager mediaPlayerManager = MediaPlayerManager
				.getInstance();
		if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && mediaPlayerManager != null) {
		}
		NotificationMgr notificationMgr = NotificationMgr
				.getInstance(mActivity);
		if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && notificationMgr != null) {
			notificationMgr.cancelMusicNotification();
		}
		// All three listeners are removed here, matching the registrations made in onCreate.
		ListenerManager.getInstance().removeWifiStateListener(this);
		ListenerManager.getInstance().removeDeviceChangeListener(this);
		ListenerManager.getInstance().removeDLNAServiceStateListener(this);
		ListenerManager manager = ListenerManager.getInstance();
		if (!GlobalVariables.isIS_CHANGE_LANGUAGE() && manager != null) {
		}
		LogUtil.i(TAG, "onDestroy....");
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key is handled in priority order: first the photo fragment's own handling on
		// page 0, then leaving edit mode, then hiding the tip or drop menu. Any other key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLastSelectPageId == 0) {
				MagicPhotoFragment fragment = (MagicPhotoFragment) mViewPager
						.getAdapter().instantiateItem(mViewPager, 0);
				b = fragment.onkeyDown();
				if (b) {
					return b;
				}
			}
			
			MagicBaseFragment BaseFragment = ((MagicBaseFragment) mViewPager
					.getAdapter().instantiateItem(mViewPager, mLastSelectPageId));
			if (BaseFragment.mFragmentContentHelper != null
					&& BaseFragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
				BaseFragment.cancelEditMode();
				b = true;
			} else {
				b = hidePushTVHelpOrDropMenuLayout();
			}
		}

		if (b) {
			return true;
		}
		return false;
	}
	
	protected boolean hidePushTVHelpOrDropMenuLayout() {
		boolean result = false;
		// The tip counts only when it is both visible and still flagged in preferences. It takes
		// precedence over the drop menu.
		boolean isShow = mPushTvTipView.getVisibility() == View.VISIBLE && PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(PUSH_TV_HELP_TIP_VISIBLE, true);
		if (isShow) {
			PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(PUSH_TV_HELP_TIP_VISIBLE, false).commit();
			mPushTvTipView.setVisibility(View.GONE);
			ImageView imgView = (ImageView) mPushTvTipView.findViewById(R.id.push_tv_anim_magicbox);
			AnimationDrawable animDrawable = (AnimationDrawable) imgView.getDrawable();
			animDrawable.stop();
			Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.videoplayer_alpha_out);
			mPushTvTipView.startAnimation(animation);
			result = true;
		} else if (mDropMenuLayout.getVisibility() == View.VISIBLE) {
			// performClick on the title runs the onClick branch that hides a visible drop menu.
			mTitleTv.performClick();
			result = true;
		}
		return result;
	}

	@TargetApi(11)
	public boolean isTitleHide() {
		// getY() below 0 means the header has been moved above the top edge. It requires API 11.
		return mToolsBarHeader != null	&& mToolsBarHeader.getY() < 0;
	}

	protected void showToast(int resId, int duration) {
		if (mToast != null) {
			mToast.setText(resId);
			mToast.setDuration(duration);
		} else {
			// Toast.makeText needs a Looper on the calling thread, so one is prepared when called
			// from a thread that has none.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			mToast = Toast.makeText(mActivity, resId, duration);
		}
		mToast.show();
	}

	@Override
	public void onDLNAServiceStarted() {

	}

	@Override
	public void onDLNAServiceStopped() {

	}

	@Override
	public void onDLNAServiceChanging() {

	}

	/**
	 * Reload the current page data
	 */
	public void reLoadData() {
		String currentType = "upload_image_number";
		// Get upload quantity
		switch (mLastSelectPageId) {
		case 0:
			currentType = "upload_image_number";
			break;
		case 1:
			currentType = "upload_video_number";
			break;
		case 2:
			currentType = "upload_music_number";
			break;
		case 3:
			currentType = "upload_file_number";
			break;

		default:
			break;
		}
		int upLoadFileCount = SharedPreferenceManager.getInstance().getInt(
				currentType, 0);
		LogUtil.d(TAG, "upLoadFileCount=" + upLoadFileCount);
		// Reloads only when uploads were recorded and the page is not in edit mode. For example,
		// page 2 with "upload_music_number" = 3 reloads the music page.
		if (upLoadFileCount > 0) {
			// Need to refresh the page
			MagicBaseFragment fragment = (MagicBaseFragment) mViewPager
					.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
			if (fragment != null && fragment.mFragmentContentHelper != null
					&& fragment.mFragmentContentHelper.getCurrentModel() != FragmentContentHelper.EDIT_MODE) {
				fragment.loadData();
			}
		}
	}
	
	public void refreshCurrentTabData() {
		// getChildCount counts the page views attached to the pager. Edit mode is cancelled on
		// pages 0 to 2 when at least three are attached, and on page 3 only when all four are.
		if(mViewPager.getChildCount() >= 3) {
			MagicPhotoFragment fragment = (MagicPhotoFragment)mViewPager.getAdapter().instantiateItem(mViewPager, 0);
			if(fragment != null && fragment.mFragmentContentHelper != null && fragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
				fragment.cancelEditMode();
			}
			MagicVideoFragment vfragment = (MagicVideoFragment)mViewPager.getAdapter().instantiateItem(mViewPager, 1);
			if(vfragment != null && vfragment.mFragmentContentHelper != null && vfragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
				vfragment.cancelEditMode();
			}
			MagicMusicFragment mfragment = (MagicMusicFragment)mViewPager.getAdapter().instantiateItem(mViewPager, 2);
			if(mfragment != null && mfragment.mFragmentContentHelper != null && mfragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
				mfragment.cancelEditMode();
			}
		}
		if(mViewPager.getChildCount() == 4) {
			MagicFileFragment ffragment = (MagicFileFragment)mViewPager.getAdapter().instantiateItem(mViewPager, 3);
			if(ffragment != null && ffragment.mFragmentContentHelper != null && ffragment.mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
				ffragment.cancelEditMode();
			}
		}
		// After edit mode is cancelled, the page at mLastSelectPageId is reloaded.
		MagicBaseFragment fragment = (MagicBaseFragment)mViewPager.getAdapter().instantiateItem(mViewPager, mLastSelectPageId);
		if (fragment != null && fragment.mFragmentContentHelper != null) {
			fragment.loadData();
		}
	}
	
	/**
	 * Each tab label carries its page index and moves the pager to that page after updating the
	 * highlight.
	 */
	private class TabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (index == 0) {
				tl.setSelected(true);
				tab_vedio.setSelected(false);
				tab_music.setSelected(false);
				tab_file.setSelected(false);
				tab_icon.setTextColor(Color.WHITE);
				tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
				tab_music.setTextColor(Color.parseColor("#AFffffff"));
				tab_file.setTextColor(Color.parseColor("#AFffffff"));
				// Tapping the photo tab while already on page 0 is treated like the double tap: it
				// is forwarded to the photo fragment without switching pages.
				if (mLastSelectPageId == index) {
					MagicPhotoFragment fragment = (MagicPhotoFragment) mViewPager
							.getAdapter().instantiateItem(mViewPager, 0);
					 fragment.onTabDoubleClick();
					 return;
				}
			} else if (index == 1) {
				tab_vedio.setSelected(true);
				tl.setSelected(false);
				tab_music.setSelected(false);
				tab_file.setSelected(false);
				tab_vedio.setTextColor(Color.WHITE);
				tab_icon.setTextColor(Color.parseColor("#AFffffff"));
				tab_music.setTextColor(Color.parseColor("#AFffffff"));
				tab_file.setTextColor(Color.parseColor("#AFffffff"));
			} else if (index == 2) {
				tab_music.setSelected(true);
				tl.setSelected(false);
				tab_vedio.setSelected(false);
				tab_file.setSelected(false);
				tab_music.setTextColor(Color.WHITE);
				tab_icon.setTextColor(Color.parseColor("#AFffffff"));
				tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
				tab_file.setTextColor(Color.parseColor("#AFffffff"));
			} else if (index == 3) {
				tab_file.setSelected(true);
				tl.setSelected(false);
				tab_vedio.setSelected(false);
				tab_music.setSelected(false);
				tab_file.setTextColor(Color.WHITE);
				tab_icon.setTextColor(Color.parseColor("#AFffffff"));
				tab_vedio.setTextColor(Color.parseColor("#AFffffff"));
				tab_music.setTextColor(Color.parseColor("#AFffffff"));
			}

			// Moves the pager to the tapped page, with the highlight already updated above.
			mViewPager.setCurrentItem(index);
		}
	}

}
