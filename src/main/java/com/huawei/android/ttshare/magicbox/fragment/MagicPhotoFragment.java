/*
 * Shows a device's photos as a vertical timeline of rows of up to three thumbnails, grouped by
 * day, month or year, with select, push, share, download and delete. Loading has two stages
 * through M660XmlParser: loadData asks for date folders and their counts, and that reply fills the
 * active list with empty placeholders. Later, each scroll stop requests a window of thirty real
 * items, and that reply copies them into the placeholders before the visible rows redraw. Every
 * public-space structure has a user-space twin, and mDisPlayPublic picks which one each step uses.
 * Requests run on background threads, and uiCallBackListener routes each reply by its command
 * sequence.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.fragment.photodateframent.PhotoDateShowActivity;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.info.ImageDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.PhotoImageView;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MagicPhotoFragment extends MagicBaseFragment implements
		View.OnClickListener {

	private static final String TAG = "MagicPhotoFragment";
	/**
	 * Set to the newest fragment by onCreate; it stays null until then and nothing in this class
	 * clears it.
	 */
	private static MagicPhotoFragment mInstance = null;
	/**
	 * Created in onCreate around whichever list is active at that moment. Its mode (normal,
	 * multiple or big picture) decides what a tap on a thumbnail does and whether check boxes are
	 * drawn.
	 */
	private MagicPhotoFragmentContentHelper mPhotoHelper = null;
	/**
	 * Thumbnails per timeline row. splitPage cuts the lists into rows of this size, and the
	 * adapter has exactly three image slots per row.
	 */
	private static final int PERITEMSIZE = 3;
	/**
	 * Size of each window of items requested after a scroll stop. If the first item without album
	 * art is at index 41, the window covers items 42 to 72, counted from 1.
	 */
	private static final int IMAGES_SIZE = 30;
	/**
	 * True only while a delete run is in progress. The confirm button sets it, setBtnEnable clears
	 * it, and the deleteNext methods ignore delete replies while it is false.
	 */
	private boolean isShowToast = false;

	private View mMainView;
	private TimeListAdapter mTimeListAdapter;
	private ListView mTimeListView;
	private Button mCancelEditBtn;
	private Button mPushEditBtn;
	private RelativeLayout mDeleteBtn;
	private RelativeLayout mShareBtn;
	private RelativeLayout mDownLoadBtn;
	private LinearLayout mOpLayout;
	private TextView mOpLayoutCopy;
	private LinearLayout mTimePopWindow;
	private RelativeLayout mTimeShowBar;
	private TextView mTimeShowBarDateYView;
	private TextView mTimeShowBarDateDView;
	/**
	 * Adapter position of the top visible row. onScroll and date jumps update it, and
	 * galleryStopSroll starts its search there.
	 */
	private int mFirstVisibleItem = 0;
	/**
	 * Index into mSelectedItemInfos of the file being deleted now. Deletes are sent one at a time,
	 * and each reply moves this forward.
	 */
	private int deleteIndex = 0;
	/**
	 * Tallies for the result toast; setBtnEnable shows them and then resets both to zero.
	 */
	private int successsFile = 0;
	private int failedFile = 0;
	/**
	 * Indexes into mSelectedItemInfos whose delete the device confirmed. After the run they decide
	 * which items leave the list.
	 */
	private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();
	/**
	 * Progress window shown during a delete run and closed only by setBtnEnable.
	 */
	private AlertDialog deleteDialog;
	/**
	 * Progress window shown while thumbnails are copied for sharing; mShareFile closes it on both
	 * success and failure.
	 */
	private AlertDialog shareDialog;
	/**
	 * Passed to CommErrorStringUtil when a reply asks for another user to be chosen.
	 */
	private EspeciallyAlertDialog mReChooseUserDialog;

	/**
	 * Folder that receives copies of the selected thumbnails for sharing. mShareFile builds one
	 * file URI per item from this path plus the tail of the item's album-art URI.
	 */
	private static final String mStoragePath = FusionField.getPath()
			+ "/MyTime/sharetmp/";
	/**
	 * Static, so it is shared by every instance. It is cleared whenever the date folders are
	 * rebuilt.
	 */
	private static final List<Integer> lstPosition = new ArrayList<Integer>();
	private static final List<View> lstView = new ArrayList<View>();
	/**
	 * Direction of the last scroll: true after a downward move or no move, false after an upward
	 * one. galleryStopSroll scans forward or backward to match. Like oldfirst and newfirst it is
	 * static and shared by all instances.
	 */
	private static boolean gridDerector = true;
	/**
	 * Previous and current distinct top positions seen by onScroll; their difference gives the
	 * scroll direction.
	 */
	private static int oldfirst = 0, newfirst = 0;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, CommandPageInfo> mDataMapUser = new HashMap<Integer, CommandPageInfo>();
	/**
	 * Raw folder list from the latest date reply; it is used only to count items.
	 */
	private List<DataBaseInfo> mDirInfo = new ArrayList<DataBaseInfo>();
	private List<DataBaseInfo> mDirInfoUser = new ArrayList<DataBaseInfo>();
	/**
	 * Items of the latest public page reply, held until they are copied into the placeholders of
	 * mDatas.
	 */
	private List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
	private List<DataBaseInfo> mMediaInfoUser = new ArrayList<DataBaseInfo>();
	/**
	 * Date folders in display order with their item counts. Their counts add up to the size of
	 * mDatas, and both splitPageOfPublic and reloadData walk this list in step with mDatas.
	 */
	public List<FloderDataInfo> mFolderInfo = new ArrayList<FloderDataInfo>();
	public List<FloderDataInfo> mFolderInfoUser = new ArrayList<FloderDataInfo>();
	/**
	 * Folders collected while counting a date reply. They move into mFolderInfo only when the list
	 * is rebuilt.
	 */
	private List<FloderDataInfo> mFolderCheckInfo = new ArrayList<FloderDataInfo>();
	private List<FloderDataInfo> mFolderCheckInfoUser = new ArrayList<FloderDataInfo>();
	/**
	 * Sequence of the newest page request. A page reply with any other sequence is not applied.
	 */
	private int mCommandId = 0;
	/**
	 * Lock for mRecordPhoto, which request threads write and the reply callback reads.
	 */
	private byte[] mRecordLock = new byte[] {};

	/**
	 * Gives MagicBaseFragment the fixed facts of the image view: mode, media type, title and
	 * counts. The fragment does its own paging, so the load methods here return null.
	 */
	private static class MagicPhotoFragmentContentHelper extends
			MagicBaseFragment.MagicMediaFragmentContentHelper {
		private int mCurrentMode = NORMAL_MODE;
		private String mQueryDir = null;
		private final List<PlayListItemInfo> mDatas;

		/**
		 * Keeps a reference to the given list, so the counts it reports follow later changes to
		 * that list.
		 */
		public MagicPhotoFragmentContentHelper(List<PlayListItemInfo> datas) {
			super();
			mDatas = datas;
		}

		public void setCurrentMode(int mode) {
			mCurrentMode = mode;

		}

		@Override
		public int getCurrentModel() {
			return mCurrentMode;
		}

		@Override
		public int getDeviceFlag() {
			return 1;
		}

		@Override
		public int getMediaSortType() {
			return mSortType;
		}

		@Override
		public String getMediaType() {
			return "image";
		}

		@Override
		public String getTitle() {
			return mContext.getString(R.string.photo);
		}

		@Override
		public String getMediaFileCountTitle() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(getTitle());
			buffer.append("( ");
			buffer.append(getDataSize());
			buffer.append(" )");
			return buffer.toString();
		}

		@Override
		public int getDataSize() {
			return mDatas.size();
		}

		@Override
		public int getCurrentDataSize() {
			return mDatas.size();
		}

		@Override
		public void clear() {
			// delete the invalid image from cache
			if (mBitmapManager != null) {
				mBitmapManager.clear();
			}
		}

		@Override
		public String getStoreDir() {
			return mQueryDir;
		}

		@Override
		public int getLoadDatasPage() {
			return 0;
		}

		@Override
		public List<PlayListItemInfo> loadItemListByPage(int page) {
			return null;
		}

		@Override
		public List<PlayListItemInfo> loadItemListToPage(int page) {

			return null;
		}

		@Override
		public List<PlayListItemInfo> loadItemListWithStartAndLimit(
				int startPage, int itemNum) {
			return null;
		}

		@Override
		public List<PlayListItemInfo> loadItemListByDate(int position) {
			return null;
		}

		@Override
		public List<PlayListItemInfo> loadItemListByDate() {
			return null;
		}

		@Override
		public List<PlayListItemInfo> loadItemListByStoreDir(String directory) {
			return null;
		}
	}

	/**
	 * Returns the fragment registered by the latest onCreate, or null if there is none yet.
	 */
	public static MagicPhotoFragment getInstance() {
		return mInstance;
	}

	public static void setInstance(MagicPhotoFragment mInstance) {
		MagicPhotoFragment.mInstance = mInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.fragment_content_layout,
				container, false);
		mTimeListView = (ListView) mMainView
				.findViewById(R.id.fragment_list_photo);// 图片
		// Starts visible; loadingView later switches it against the loading spinner and the empty
		// view.
		mTimeListView.setVisibility(View.VISIBLE);
		// set empty view
		((ImageView) mMainView.findViewById(R.id.fragment_empty_iv))
				.setImageResource(R.drawable.no_photo_default);
		((TextView) mMainView.findViewById(R.id.fragment_empty_tv))
				.setText(R.string.no_photo);
		mOpLayout = (LinearLayout) mMainView
				.findViewById(R.id.fragment_op_layout);
		mOpLayoutCopy = (TextView) mMainView
				.findViewById(R.id.fragment_list_bottom_space);
		mCancelEditBtn = (Button) mMainView
				.findViewById(R.id.fragment_op_left);
		mCancelEditBtn.setOnClickListener(this);
		mPushEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_right);
		mPushEditBtn.setOnClickListener(this);
		mShareBtn = (RelativeLayout) mMainView
				.findViewById(R.id.fragment_op_share_rl);
		mDownLoadBtn = (RelativeLayout) mMainView
				.findViewById(R.id.fragment_op_download_rl);
		mDeleteBtn = (RelativeLayout) mMainView
				.findViewById(R.id.fragment_op_delete_rl);
		mShareBtn.setVisibility(View.VISIBLE);
		mDownLoadBtn.setVisibility(View.VISIBLE);
		mDeleteBtn.setVisibility(View.VISIBLE);
		// The download icon is made fully opaque only when the application reports a disk;
		// otherwise it keeps the alpha set in the layout.
		if (DlnaApplication.getbHasDisk()) {
			((ImageView) mMainView.findViewById(R.id.fragment_op_download_iv))
					.setAlpha(1.0F);
		}
		mShareBtn.setOnClickListener(this);
		mDownLoadBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		// Both init methods look up views in mMainView, so they must run after the inflate above.
		initDateSelectPop();
		initTimeShowBar();
		return mMainView;
	}

	/**
	 * Wires the pop-up that changes grouping: year sets type "3", month "2" and day "1". Picking a
	 * new type sets isChangeType so the next date reply rebuilds the list even if the item total
	 * is unchanged. It then reloads and scrolls to the top.
	 */
	private void initDateSelectPop() {
		mTimePopWindow = (LinearLayout) mMainView
				.findViewById(R.id.fragment_time_pop_win);
		mTimePopWindow
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Losing focus closes the pop-up.
						if (!hasFocus) {
							mTimePopWindow.setVisibility(View.GONE);
						}

					}
				});
		TextView yearTextView = (TextView) mMainView
				.findViewById(R.id.fragment_year_tv);
		TextView monthTextView = (TextView) mMainView
				.findViewById(R.id.fragment_month_tv);
		TextView dayTextView = (TextView) mMainView
				.findViewById(R.id.fragment_day_tv);

		yearTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking the type already shown only closes the pop-up.
				if (!"3".equals(currentPhotoType)) {
					isChangeType = true;
					currentPhotoType = "3";
					loadData(currentPhotoType);
					// Offset -2 puts the first row two pixels above the top edge; every jump in
					// this class uses the same offset.
					mTimeListView.setSelectionFromTop(0, -2);
				}
				mTimePopWindow.setVisibility(View.GONE);

			}
		});

		monthTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"2".equals(currentPhotoType)) {
					isChangeType = true;
					currentPhotoType = "2";
					loadData(currentPhotoType);
					mTimeListView.setSelectionFromTop(0, -2);
				}
				mTimePopWindow.setVisibility(View.GONE);
			}
		});

		dayTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"1".equals(currentPhotoType)) {
					isChangeType = true;
					currentPhotoType = "1";
					loadData(currentPhotoType);
					mTimeListView.setSelectionFromTop(0, -2);
				}
				mTimePopWindow.setVisibility(View.GONE);
			}
		});
		// Colours the pop-up for the type in effect when the views are built; loadData repaints it
		// on each change.
		setTimePopWindowBg();
	}

	/**
	 * The floating bar shows the date of the row at the top while scrolling. Tapping either label
	 * opens PhotoDateShowActivity with that date and type under request code 100, which
	 * onActivityResult handles.
	 */
	private void initTimeShowBar() {
		mTimeShowBar = (RelativeLayout) mMainView
				.findViewById(R.id.fragment_time_show_bar);
		// The value 8 is View.GONE. The bar stays hidden until onScroll first shows it.
		mTimeShowBar.setVisibility(8);
		mTimeShowBarDateYView = (TextView) mMainView
				.findViewById(R.id.fragment_grid_date2);
		mTimeShowBarDateDView = (TextView) mMainView
				.findViewById(R.id.fragment_grid_date1);
		mTimeShowBarDateYView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoIntent = new Intent(getActivity(),
						PhotoDateShowActivity.class);
				photoIntent.putExtra("DATE", showBarTime);
				photoIntent.putExtra("TYPE", currentPhotoType);
				startActivityForResult(photoIntent, 100);
			}
		});

		mTimeShowBarDateDView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoIntent = new Intent(getActivity(),
						PhotoDateShowActivity.class);
				photoIntent.putExtra("DATE", showBarTime);
				photoIntent.putExtra("TYPE", currentPhotoType);
				startActivityForResult(photoIntent, 100);
			}
		});
	}

	private void setTimePopWindowBg() {
		if (currentPhotoType.equals("1")) {
			mTimePopWindow.setBackgroundResource(R.drawable.time_pop_bg_day);
		} else if (currentPhotoType.equals("2")) {
			mTimePopWindow.setBackgroundResource(R.drawable.time_pop_bg_month);
		} else if (currentPhotoType.equals("3")) {
			mTimePopWindow.setBackgroundResource(R.drawable.time_pop_bg_year);
		}
	}

	/**
	 * Collects the items of the active list whose node data is set and checks or unchecks all of
	 * them. Placeholders have null data and are left out. Selecting replaces mSelectedItemInfos
	 * with the collected items; cancelling clears both mSelectedFiles and mSelectedItemInfos.
	 */
	private void setSelectAllOrCancel(boolean isSelectedAll) {
		List<PlayListItemInfo> mselect = new ArrayList<PlayListItemInfo>();
		if (mDisPlayPublic) {
			for (PlayListItemInfo dlnaListItemInfo : mDatas) {
				if (dlnaListItemInfo.getItemNode().getData() != null) {
					mselect.add(dlnaListItemInfo);
				}
			}
		} else {
			for (PlayListItemInfo dlnaListItemInfo : mDatasOfUser) {
				if (dlnaListItemInfo.getItemNode().getData() != null) {
					mselect.add(dlnaListItemInfo);
				}
			}
		}
		if (isSelectedAll) {
			setAllItemState(mselect, true);
			mSelectedItemInfos.clear();
			mSelectedItemInfos.addAll(mselect);
		} else {
			setAllItemState(mselect, false);
			mSelectedFiles.clear();
			mSelectedItemInfos.clear();
		}
		// Cleared so the following redraw only changes check boxes and keeps loaded thumbnails;
		// any scroll state change sets it again.
		isNeedToRefresh = false;
	}

	@Override
	public int getSelectorFileNumber() {
		return mSelectedFiles.size();
	}

	@Override
	public void onSlectButtonClick() {
		mPhotoHelper.setCurrentMode(MULTIPLE_MODE);
		setSelectAllOrCancel(false);
		mShareBtn.setVisibility(View.VISIBLE);
		mDownLoadBtn.setVisibility(View.VISIBLE);
		mDeleteBtn.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(getActivity(), 55.0F));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mOpLayout.setLayoutParams(lp);
		mOpLayout.setVisibility(View.VISIBLE);
		mOpLayoutCopy.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mCancelEditBtn) {
			// Back to normal mode: the bar and spacer are hidden, the host listener is told, and
			// every check is cleared.
			mPhotoHelper.setCurrentMode(NORMAL_MODE);
			mOpLayout.setVisibility(View.GONE);
			mOpLayoutCopy.setVisibility(View.GONE);
			if (null != onCancelMultipleChoiceClickListenr) {
				onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
			}
			setSelectAllOrCancel(false);
		} else if (v == mPushEditBtn) {
			if (mSelectedItemInfos.size() > 0) {
				// Sends the selected items, the public folder list and the current grouping to
				// pushMultiMediaToDMR.
				pushMultiMediaToDMR(mSelectedItemInfos, mMainView,
						"image", mFolderInfo, currentPhotoType);
			} else {
				DlnaApplication.showToast(R.string.no_selected_file, 0);
			}
		} else if (v == mShareBtn) {
			// Sharing needs at least one selected item.
			if (mSelectedItemInfos.size() == 0) {
				DlnaApplication.showToast(R.string.select_share_file, 0);
			} else {
				// downLoadIcon copies the thumbnails into mStoragePath and reports to mShareFile,
				// which opens the share chooser. The dialog stays up until that message arrives.
				downLoadIcon(mSelectedItemInfos, mStoragePath, mShareFile);
				showShareDialog();// 显示提示框
			}
		} else if (v == mDownLoadBtn) {
			// Download and delete both need a network; without one, only a toast appears.
			if (!Utils.hasNetwork(getActivity().getBaseContext())) {
				DlnaApplication.showToast(R.string.alert_message, 0);
			} else {
				if (mSelectedItemInfos.size() > 0) {

					// Edit mode ends only when the download manager accepts the batch. The value 6
					// is passed through unchanged.
					if (DownloadManager.getInstance().startInitDownloads(
							mSelectedItemInfos, 6)) {
						cancelEditMode();
						// The toast names the local download folder given by FusionField.
						DlnaApplication.showToast(String.format(getResources()
								.getString(R.string.add_load_list_message),
								FusionField.getM_sDOWNLOAD_PATH_SD()), 0);
					}
				} else {
					DlnaApplication.showToast(R.string.no_selected_file, 0);
				}
			}
		} else if (v == mDeleteBtn) {
			if (!Utils.hasNetwork(getActivity().getBaseContext())) {
				DlnaApplication.showToast(R.string.alert_message, 0);
			} else {
				// 排除已删除的图片
				if (checkSelectedItemInfos()) {
					DlnaApplication.showToast(R.string.delete_error_file, 0);
					return;
				}
				if (mSelectedItemInfos.size() > 0) {
					EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(
							getActivity());
					deleteDialog.setDefaultText(R.string.alert_dialog_title,
							R.string.comfirm_delete, R.string.msg_cancel,
							R.string.msg_delete);
					deleteDialog
							.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

								@Override
								public void rigntClick(final Dialog dialog,
										View view) {
									// A run always starts at the first selected item. Later items
									// are sent one at a time from the reply handler, through
									// deleteNextPhotoOfPublic or deleteNextPhotoOfUser.
									dialog.dismiss();
									deleteIndex = 0;
									showDeleteDialog();// 显示提示框
									// The request is sent off the main thread; its reply comes
									// back to uiCallBackListener as command 21.
									new Thread(new Runnable() {

										@Override
										public void run() {

											String fileData = mSelectedItemInfos
													.get(deleteIndex)
													.getItemNode().getData();
											m660deleteFile(fileData);
										}
									}).start();
									// Opens the gate that the deleteNext methods check. The delete
									// button stays disabled until setBtnEnable turns it back on.
									isShowToast = true;
									mDeleteBtn.setEnabled(false);

								}

								@Override
								public void leftClick(Dialog dialog, View view) {
									dialog.dismiss();
								}

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
					deleteDialog.show();
				} else {
					DlnaApplication.showToast(R.string.no_selected_file, 0);
				}
			}
		}

	}

	/**
	 * Returns true when any selected item has empty data, meaning its placeholder was never filled
	 * with a real item. An empty selection gives false.
	 */
	private boolean checkSelectedItemInfos() {
		if (mSelectedItemInfos.size() > 0) {
			for (int i = 0; i < mSelectedItemInfos.size(); i++) {
				if (TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode()
						.getData())) {
					return true;
				}
			}
		}
		return false;
	}

	private void showDeleteDialog() {

		// Cannot be dismissed by the back key, so a delete run ends only through setBtnEnable. The
		// layout is set on the window after show, so the dialog's own content does not replace it.
		deleteDialog = new AlertDialog.Builder(getActivity()).create();
		deleteDialog.setCancelable(false);
		deleteDialog.show();
		Window window = deleteDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(R.layout.progressbar);

	}

	/**
	 * 显示分享等待提示框
	 */
	private void showShareDialog() {

		shareDialog = new AlertDialog.Builder(getActivity()).create();
		// Unlike the delete dialog, the user can cancel this one; mShareFile still dismisses it
		// when the copy finishes.
		shareDialog.setCancelable(true);
		shareDialog.show();
		Window window = shareDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(R.layout.share_progressbar);
		// The text view is looked up in the inflated layout; if it is missing, only the progress
		// bar shows.
		TextView tv = (TextView) window.findViewById(R.id.pro_bar_text);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.share_media_busy);
		}
	}

	/**
	 * 删除指定的单个文件
	 * 
	 * @param fileurl
	 */
	private void m660deleteFile(String fileurl) {
		String filePath = fileurl.substring(fileurl.indexOf("/", 10));
		filePath = CommErrorStringUtil.deletePathConvert(filePath);
		String param = "[" + filePath + "]";
		// Each delete gets a fresh command id and uses the shared callback, so every reply arrives
		// as command 21.
		M660XmlParser.getInstance(getActivity()).deleteItem(
				MagicBoxClientActivityEvent.increaseCommandId(),
				DlnaApplication.getUID(),
				MagicBoxClientActivityEvent.getmSelectedUserName(true), param,
				uiCallBackListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (mDisPlayPublic) {
			mPhotoHelper = new MagicPhotoFragmentContentHelper(mDatas);
		} else {
			mPhotoHelper = new MagicPhotoFragmentContentHelper(mDatasOfUser);
		}
		// Replaced under the lock, because request threads write to this map.
		synchronized (mRecordLock) {
			mRecordPhoto = new HashMap<Integer, Boolean>();
		}
		setFragmentContentHelper(mPhotoHelper);
		// The listener may be called off the main thread. Its view changes go through
		// runOnUiThread or mHandler, either directly or inside the methods it calls.
		uiCallBackListener = new M660XmlParser.UICallBackListener() {

			@Override
			public void onError(int CMDKey, int CMDSeq, int errorType) {
				LogUtil.d("MagicPhotoFragment", "MagicPhotoFragment---------"
						+ "command=" + CMDKey + ",cmdseq=" + CMDSeq
						+ ",errorType=" + errorType);
				// CommErrorStringUtil turns the raw error into errorInfo and calls back. The
				// command switch runs first, and the errorInfo checks follow.
				CommErrorStringUtil.getCommErrorWhat(CMDKey, CMDSeq,
						errorType, new CommErrorStringUtil.UICallBackErrorListener() {

							@Override
							public void onError(int command, int cmdseq,
									int errorType, final int errorInfo) {
								// Reads and removes the space recorded for this sequence, so each
								// reply may read it only once.
								boolean isPublic = isPublicCmd(cmdseq);
								switch (command) {
								case 10:
									// A failed date request drops any pending date jump and only
									// removes the spinner.
									resultType = "";
									resultDate = "";
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											loadingView(false);
										}
									});
									break;
								case 13:
									// A failed page request removes its pending entry only when it
									// belongs to the space on screen. It then starts any range
									// queued while the request was running.
									if (mDisPlayPublic && isPublic) {
										if (mDataMap.containsKey(cmdseq)) {
											mDataMap.remove(cmdseq);
										}
									} else if (!mDisPlayPublic && !isPublic) {
										if (mDataMapUser.containsKey(cmdseq)) {
											mDataMapUser.remove(cmdseq);
										}
									}
									reloadDataOfPublicOrUser();
									break;
								case 21:
									// A failed delete goes on to the next file only when errorInfo
									// is 0; any other value ends the run and reports the tallies.
									boolean isSendNext = true;
									if (errorInfo == 0) {
										isSendNext = true;
									} else {
										isSendNext = false;
									}
									if (mDisPlayPublic) {// 当前正在公共空间
										deleteNextPhotoOfPublic(isSendNext);
									} else {// 当前正在用户空间
										deleteNextPhotoOfUser(isSendNext);
									}
									break;
								}
								// errorInfo 1 adds a generic error toast, 3 asks the user to log
								// in again, and 2 asks for another user, with a redirect to the
								// login screen through HomeActivity.
								if (errorInfo == 1) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DlnaApplication
													.showToast(R.string.comm_error_unknown, 0);
										}
									});
								}
								// 重新登录
								if (errorInfo == 3) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											CommErrorStringUtil.showReLogin(
													getActivity(),
													uiCallBackListener);
										}

									});
								}
								// 重新选择用户
								if (errorInfo == 2) {

									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											CommErrorStringUtil
													.showReChooseUserDialog(
															getActivity(),
															mReChooseUserDialog,
															new CommErrorStringUtil.ReDirectListener() {

																@Override
																public void reDirectToLoginActivity() {
																	((HomeActivity) getActivity())
																			.gotoMainLoginActivity();
																}
															});
										}
									});

								}
							}

						});

			}

			@Override
			public void onSuccessedSeq(int command, int Seq, int status) {
				boolean isPublic = isPublicCmd(Seq);
				switch (command) {
				case 4:
					// The uid is read from the parser rather than from the callback arguments,
					// saved under the key "uid", and the parser's backup directory is cleared.
					DlnaApplication
							.setUID(M660XmlParser.getInstance(getActivity())
									.getUid());
					SharedPreferenceManager.getInstance().putString(
							"uid", DlnaApplication.getUID());
					M660XmlParser.getInstance(getActivity()).clearBackUpDir();
					break;
				case 10:
					if (mDisPlayPublic && isPublic) {// 当前正在公共空间且为公共命令
						refreshDatesOfPublic();

					} else if (!mDisPlayPublic && !isPublic) {// 当前正在用户空间且为用户命令
						refreshDatesOfUser();
					}
					break;
				case 13:
					if (mDisPlayPublic && isPublic) {
						refreshPhotoOfPublic(Seq);
					} else if (!mDisPlayPublic && !isPublic) {
						refreshPhotoOfUser(Seq);
					}
					break;
				case 21:
					// Success is recorded before moving on, so the final tally includes this file.
					deleteSuccessIndex.add(deleteIndex);
					if (mDisPlayPublic) {// 当前正在公共空间
						deleteNextPhotoOfPublic(true);
					} else {// 当前正在用户空间
						deleteNextPhotoOfUser(true);
					}
					break;
				}
			}
		};

		super.onCreate(savedInstanceState);
		setInstance(this);

	}

	/**
	 * 公共空间日期文件夹列表解析
	 */
	private void refreshDatesOfPublic() {
		LogUtil.d("dd", ".....refreshDatesOfPublic() enter.");
		// Sums the counts of the folders in the reply. A folder whose type is not 1 resets the sum
		// to zero and stops the scan, so the whole reply is then treated as empty. Folders of 4
		// and 2 give 6 placeholders.
		int dirFileCount = 0;
		if (null == mDirInfo) {
			mDirInfo = new ArrayList<DataBaseInfo>();
		}
		mFolderCheckInfo.clear();
		mDirInfo.clear();
		// Each date reply resets the stored upload counter to zero.
		SharedPreferenceManager.getInstance().putInt(
				"upload_image_number", 0);
		// The folder list comes from the parser's latest parsed reply, not from the callback
		// arguments.
		mDirInfo.addAll(mXmlParser.getlistinfo());
		int i = 0;
		if (mDirInfo != null && mDirInfo.size() > 0) {

			for (i = 0; i < mDirInfo.size(); i++) {
				DataBaseInfo dataBaseInfo = mDirInfo.get(i);
				if (dataBaseInfo instanceof FloderDataInfo) {
					if (((FloderDataInfo) dataBaseInfo).getmFloderType() != 1) {
						dirFileCount = 0;
						break;
					}
					mFolderCheckInfo.add((FloderDataInfo) dataBaseInfo);
					dirFileCount += ((FloderDataInfo) dataBaseInfo).getmCount();
				}
			}
		}
		LogUtil.d(TAG, "MagicPhotoFragment,dirFileCount=" + dirFileCount
				+ ",mDatas.size()=" + mDatas.size() + ",mDirInfo.size()="
				+ mDirInfo.size());
		// The same total and no grouping change mean the filled list is still valid. Only the
		// adapter is switched to public rows if it was showing user rows.
		if (dirFileCount == mDatas.size() && !isChangeType) {
			// 已经有数据，不需要重新加载更新数据
			boolean isPublic = mTimeListAdapter.getIsPublic();
			if (!isPublic) {
				showPublicListView(true);
			}
			loadingView(false);
		} else {
			// Otherwise everything built from the old list is reset: pending pages, scroll
			// tracking and placeholders.
			isChangeType = false;
			mDataMap.clear();
			mMediaInfo.clear();
			lstPosition.clear();
			lstView.clear();
			oldfirst = 0;
			newfirst = 0;
			mFirstItem = 0;
			gridDerector = true;
			mDatas.clear();
			mFolderInfo.clear();
			if (null != mDirInfo) {
				mDirInfo.addAll(mXmlParser.getlistinfo());
			}
			// Each placeholder is an empty ImageDataInfo. Other methods recognise it by its empty
			// data and missing album-art URI until a page reply fills it.
			if (dirFileCount > 0) {
				for (i = 0; i < dirFileCount; i++) {
					DataBaseInfo baseInfo = new ImageDataInfo();
					mDatas.add(DLNAInfoUtil.convert(baseInfo));
				}
				mFolderInfo.addAll(mFolderCheckInfo);
				mFolderCheckInfo.clear();
				showPublicListView(true);
			}
			// With a total of zero the list stays cleared, and loadingView shows the empty view.
			loadingView(false);
		}
	}

	/**
	 * 用户空间日期文件夹列表解析
	 */
	private void refreshDatesOfUser() {
		// User-space twin of refreshDatesOfPublic. When the total is unchanged, it switches the
		// adapter to user rows.
		LogUtil.d("dd", ".....refreshDatesOfUser() enter.");
		int dirFileCount = 0;
		if (null == mDirInfoUser) {
			mDirInfoUser = new ArrayList<DataBaseInfo>();
		}
		mFolderCheckInfoUser.clear();
		mDirInfoUser.clear();
		SharedPreferenceManager.getInstance().putInt(
				"upload_image_number", 0);
		mDirInfoUser.addAll(mXmlParser.getlistinfo());
		int i = 0;
		if (mDirInfoUser != null && mDirInfoUser.size() > 0) {

			for (i = 0; i < mDirInfoUser.size(); i++) {
				DataBaseInfo dataBaseInfo = mDirInfoUser.get(i);
				if (dataBaseInfo instanceof FloderDataInfo) {
					if (((FloderDataInfo) dataBaseInfo).getmFloderType() != 1) {
						dirFileCount = 0;
						break;
					}
					mFolderCheckInfoUser.add((FloderDataInfo) dataBaseInfo);
					dirFileCount += ((FloderDataInfo) dataBaseInfo).getmCount();
				}
			}
		}
		LogUtil.d(TAG, "MagicPhotoFragment,dirFileCount = " + dirFileCount
				+ ", mDatasOfUser.size() = " + mDatasOfUser.size()
				+ ", mDirInfoUser.size() = " + mDirInfoUser.size());
		if (dirFileCount == mDatasOfUser.size() && !isChangeType) {
			// 已经有数据，不需要重新加载更新数据
			boolean isPublic = mTimeListAdapter.getIsPublic();
			if (isPublic) {
				showPublicListView(false);
			}
			loadingView(false);
		} else {
			isChangeType = false;
			mDataMapUser.clear();
			mMediaInfoUser.clear();
			lstPosition.clear();
			lstView.clear();
			oldfirst = 0;
			newfirst = 0;
			mFirstItem = 0;
			gridDerector = true;
			mDatasOfUser.clear();
			mFolderInfoUser.clear();
			if (null != mDirInfoUser) {
				mDirInfoUser.addAll(mXmlParser.getlistinfo());
			}
			if (dirFileCount > 0) {
				for (i = 0; i < dirFileCount; i++) {
					DataBaseInfo baseInfo = new ImageDataInfo();
					mDatasOfUser.add(DLNAInfoUtil.convert(baseInfo));
				}
				mFolderInfoUser.addAll(mFolderCheckInfoUser);
				mFolderCheckInfoUser.clear();
				showPublicListView(false);
			}
			loadingView(false);
		}
	}

	private void reloadDataOfPublicOrUser() {
		// Runs the range that a scroll stop queued during the last request and clears the queue.
		// With nothing queued, it marks loading as finished so the next stop can send its request
		// directly.
		if (mStartItem != -1 && mEndItem != -1) {
			if (mDisPlayPublic) {// 当前正在公共空间
				reloadData(mFolderInfo, mStartItem, mEndItem, true);
			} else {
				reloadData(mFolderInfoUser, mStartItem, mEndItem, false);
			}
			mStartItem = -1;
			mEndItem = -1;
		} else {
			mIsLoadingData = false;
		}
	}

	/**
	 * 公共空间图片列表解析
	 */
	private void refreshPhotoOfPublic(int cmdSeq) {
		if (null == mMediaInfo) {
			mMediaInfo = new ArrayList<DataBaseInfo>();
		}
		mMediaInfo.clear();
		// Only the newest page request is applied. An older reply still empties mMediaInfo, but it
		// leaves mDatas alone and starts no queued work.
		if (mCommandId == cmdSeq) {
			mMediaInfo.addAll(mXmlParser.getlistinfo());
			sortMediaInfoOfPublic(cmdSeq);
			reloadDataOfPublicOrUser();
		}
	}

	/**
	 * 用户空间图片列表解析
	 */
	private void refreshPhotoOfUser(int cmdSeq) {
		LogUtil.d("dd", ".....refreshPhotoOfUser() enter");
		if (mMediaInfoUser == null) {
			mMediaInfoUser = new ArrayList<DataBaseInfo>();
		}
		mMediaInfoUser.clear();
		if (mCommandId == cmdSeq) {
			// As for the public space, only the reply to the newest request reaches the sort and
			// any queued range.
			mMediaInfoUser.addAll(mXmlParser.getlistinfo());
			sortMediaInfoOfUser(cmdSeq);
			reloadDataOfPublicOrUser();
		}
	}

	/**
	 * 公共空间图片列表排序
	 */
	private void sortMediaInfoOfPublic(int cmdseq) {
		// Finds the request through the page map and compares the number of items asked for with
		// the number returned.
		if (mMediaInfo != null && mMediaInfo.size() > 0) {
			CommandPageInfo info = mDataMap.get(cmdseq);
			if (info != null) {
				int beginLoad = info.getmBeginIndex();
				int endLoad = info.getmEndIndex();
				// Request bounds count from 1 and include both ends, so asking for 42 to 72
				// expects 31 items.
				int reqLength = endLoad - beginLoad + 1;
				int resLength = mMediaInfo.size();
				if (reqLength == resLength) {
					// Both bounds must fall inside the list. They are then shifted to count from
					// 0, and the j-th returned item goes into the j-th slot of the range. Slots
					// that already have data are skipped, but j still advances, so items stay
					// aligned with their slots.
					if (beginLoad > 0 && endLoad > 0
							&& beginLoad <= mDatas.size()
							&& endLoad <= mDatas.size()) {
						beginLoad -= 1;
						endLoad -= 1;
						int j = 0;
						synchronized (mDatas) {
							for (int i = beginLoad; i <= endLoad; i++) {
								PlayListItemInfo pItem = mDatas.get(i);
								if (pItem != null
										&& pItem.getItemNode() != null
										&& TextUtils.isEmpty(pItem
												.getItemNode().getData())) {
									DLNAInfoUtil.convert(mMediaInfo.get(j),
											mDatas.get(i));
								}
								j++;
							}
						}
					}
					// The request is finished once applied, so its entry leaves the page map.
					mDataMap.remove(cmdseq);
					// A reply that comes after the fragment has left its activity has no list to
					// redraw.
					if (getActivity() == null) {
						return;
					}
					// Only the visible rows are refreshed now; other rows load their images in
					// getView when they scroll into view.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshImages();
						}
					});
				} else if (reqLength > resLength) {
					// Fewer items than asked: the params string from reloadData, such as
					// "[A:1:5][B:1:3]", is split on "[" and the closing "]" is cut from each part.
					// That leaves a title, a first index and a last index for each folder.
					String params = info.getParams();

					if (!TextUtils.isEmpty(params)) {
						String[] timeparas = params.split("\\[");
						if (timeparas != null && timeparas.length >= 1) {
							for (int i = 1; i < timeparas.length; i++) {
								timeparas[i] = timeparas[i].substring(0,
										timeparas[i].length() - 1);
								String[] dateInfo = timeparas[i].split(":");
								if (dateInfo != null && dateInfo.length == 3) {
									String title = dateInfo[0];
									// The number missing for a folder is the count asked for minus
									// the returned items with that date name. For "[B:1:3]" with
									// two B items returned, one is missing.
									int length = Integer.valueOf(dateInfo[2])
											- Integer.valueOf(dateInfo[1]) + 1;// 请求暂缺数量
									int tmpLength = 0;// 本次补偿数量
									for (int j = 0; j < mMediaInfo.size(); j++) {
										DataBaseInfo image = mMediaInfo.get(j);
										if (image.getmDateName().equals(title)) {
											tmpLength++;
										}
									}
									if ((length - tmpLength) == 0) {
										continue;
									} else if ((length - tmpLength) > 0) {
										for (int j = 0; j < (length - tmpLength); j++) {
											// Each missing item lowers that folder's count by one
											// and removes one entry at the range's start, counted
											// from 0. That keeps the folder counts adding up to
											// the list size.
											deleteFolderInfoCount(title);
											mDatas.remove(beginLoad - 1);
										}
									} else {
										LogUtil.d(TAG, "title: " + title
												+ ", length = " + length
												+ ", tmpLength = "
												+ tmpLength);
									}
								}
							}
							// Rows are rebuilt only when the adapter is currently showing public
							// rows.
							if (mTimeListAdapter.getIsPublic()) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mTimeListAdapter
												.setmDateList(splitPageOfPublic());
										isNeedToRefresh = true;
										mTimeListAdapter.notifyDataSetChanged();
									}
								});
							}
							return;
						}
					}
				} else if (reqLength < resLength) {
					// error
					LogUtil.d("MagicPhotoFragment",
							"error reqLength < resLength");
				}
			}
		}
	}

	/**
	 * 用户空间图片列表排序
	 */
	private void sortMediaInfoOfUser(int cmdseq) {
		// Same matching as sortMediaInfoOfPublic, applied to the user list, the user page map and
		// deleteFolderInfoCountOfUser.
		LogUtil.d("dd", ".....sortMediaInfoUser enter");
		if (mMediaInfoUser != null && mMediaInfoUser.size() > 0) {
			CommandPageInfo info = mDataMapUser.get(cmdseq);
			if (info == null) {
				LogUtil.d("dd", ".....info = null");
			} else {
				int beginLoad = info.getmBeginIndex();
				int endLoad = info.getmEndIndex();
				int reqLength = endLoad - beginLoad + 1;
				int resLength = mMediaInfoUser.size();
				LogUtil.d("dd", ".....beginLoad = " + beginLoad + ", endLoad = "
						+ endLoad + ", reqLength = " + reqLength
						+ ", resLength = " + resLength);
				if (reqLength == resLength) {
					if (beginLoad > 0 && endLoad > 0
							&& beginLoad <= mDatasOfUser.size()
							&& endLoad <= mDatasOfUser.size()) {
						beginLoad -= 1;
						endLoad -= 1;
						int j = 0;
						synchronized (mDatasOfUser) {
							for (int i = beginLoad; i <= endLoad; i++) {
								PlayListItemInfo pItem = mDatasOfUser.get(i);
								if (pItem != null
										&& pItem.getItemNode() != null
										&& TextUtils.isEmpty(pItem
												.getItemNode().getData())) {
									DLNAInfoUtil.convert(mMediaInfoUser.get(j),
											mDatasOfUser.get(i));
								}
								j++;
							}
						}
					}
					mDataMapUser.remove(cmdseq);
					// A reply that comes after the fragment has left its activity has no list to
					// redraw.
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshImages();
						}
					});
				} else if (reqLength > resLength) {
					String params = info.getParams();

					if (!TextUtils.isEmpty(params)) {
						String[] timeparas = params.split("\\[");
						if (timeparas != null && timeparas.length >= 1) {
							for (int i = 1; i < timeparas.length; i++) {
								timeparas[i] = timeparas[i].substring(0,
										timeparas[i].length() - 1);
								String[] dateInfo = timeparas[i].split(":");
								if (dateInfo != null && dateInfo.length == 3) {
									String title = dateInfo[0];
									int length = Integer.valueOf(dateInfo[2])
											- Integer.valueOf(dateInfo[1]) + 1;// 请求暂缺数量
									int tmpLength = 0;// 本次补偿数量
									for (int j = 0; j < mMediaInfoUser.size(); j++) {
										DataBaseInfo image = mMediaInfoUser.get(j);
										if (image.getmDateName().equals(title)) {
											tmpLength++;
										}
									}
									if ((length - tmpLength) == 0) {
										continue;
									} else if ((length - tmpLength) > 0) {
										for (int j = 0; j < (length - tmpLength); j++) {
											deleteFolderInfoCountOfUser(title);
											mDatasOfUser.remove(beginLoad - 1);
										}
									} else {
										LogUtil.d(TAG, "title: " + title
												+ ", length = " + length
												+ ", tmpLength = "
												+ tmpLength);
									}
								}
							}
							boolean isPublic = mTimeListAdapter.getIsPublic();
							LogUtil.d("dd",
									".....sortMediaInfoUser, mTimeListAdapter.getIsPublic() = "
											+ isPublic);
							if (!isPublic) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mTimeListAdapter
												.setmDateList(splitPageOfUser());
										isNeedToRefresh = true;
										mTimeListAdapter.notifyDataSetChanged();
									}
								});
							}
							return;
						}
					}
				} else if (reqLength < resLength) {
					// error
					LogUtil.d("MagicPhotoFragment",
							"error reqLength < resLength");
				}
			}
		}
	}

	/**
	 * Consumes the entry for a sequence. A second lookup, or a sequence never recorded, yields
	 * false, which callers treat as a user-space command.
	 */
	private boolean isPublicCmd(int cmdseq) {
		boolean result = false;
		synchronized (mRecordLock) {
			if (null != mRecordPhoto) {
				int size = mRecordPhoto.size();
				// An empty map gives false without any lookup.
				if (size > 0) {
					Boolean isPublic = mRecordPhoto.get(cmdseq);
					mRecordPhoto.remove(cmdseq);
					if (null != isPublic && isPublic) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		LogUtil.d("dd", ".....isPublicCmd, cmdseq = " + cmdseq + ", isPublic = "
				+ result);
		return result;
	}

	/**
	 * Called before each request is sent, so its reply can find the space it belongs to.
	 */
	private void putCmdSeqToPublic(int cmdseq, boolean isPublic) {
		synchronized (mRecordLock) {
			if (null == mRecordPhoto) {
				mRecordPhoto = new HashMap<Integer, Boolean>();
			}
			mRecordPhoto.put(cmdseq, isPublic);
		}
	}

	/**
	 * Moves a one-at-a-time delete forward: while the reply allows it and items remain, it sends
	 * the next one; otherwise it ends the run. With three selected where the second fails with
	 * errorInfo 0, the third is still sent, giving two successes and one failure.
	 */
	private void deleteNextPhotoOfPublic(boolean isSendNext) {
		LogUtil.d(TAG, "deleteSuccessIndex.size()="
				+ deleteSuccessIndex.size() + ",deleteIndex=" + deleteIndex);
		if (isShowToast) {
			if (mSelectedItemInfos != null && mSelectedItemInfos.size() > 0) {
				// deleteIndex stops at size minus one, which is the last item.
				if (isSendNext && mSelectedItemInfos != null
						&& deleteIndex < mSelectedItemInfos.size() - 1) {
					deleteIndex++;
					String fileData = mSelectedItemInfos.get(deleteIndex)
							.getItemNode().getData();
					m660deleteFile(fileData);
				} else {
					// Failures are all items not confirmed, including those never sent because the
					// run stopped early.
					successsFile = deleteSuccessIndex.size();
					failedFile = mSelectedItemInfos.size()
							- deleteSuccessIndex.size();
					int arr[] = new int[mSelectedItemInfos.size()];
					final List<PlayListItemInfo> deleted = new ArrayList<PlayListItemInfo>();
					for (int i = 0; i < mSelectedItemInfos.size(); i++) {
						if (deleteSuccessIndex.contains(i)) {
							arr[i] = mDatas.indexOf(mSelectedItemInfos.get(i));
							deleted.add(mSelectedItemInfos.get(i));
							LogUtil.d(TAG,
									"deleteNextPhotoFile delete -------------");
						}
					}
					// Folder counts are decremented before the items leave mDatas, one count per
					// removed item, so the sum of counts stays equal to the size of mDatas. Both,
					// and the rows made from them, change on the UI thread in the same step as the
					// list hears of it. Removal is by object, so it does not depend on positions
					// shifting as earlier items go.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							for (PlayListItemInfo item : deleted) {
								deleteFolderInfoCount((ImageDataInfo) item.getItemNode());
							}
							mDatas.removeAll(deleted);
							mTimeListAdapter.setmDateList(splitPageOfPublic());
							mTimeListAdapter.notifyDataSetChanged();
						}
					});
					// The selection is cleared at once on this thread, while the removal runs
					// later on mHandler. The list named deleted holds its own references, so
					// clearing the selection does not affect it.
					deleteIndex = 0;
					mSelectedItemInfos.clear();
					deleteSuccessIndex.clear();
					setBtnEnable();
					loadingView(false);

					// Ends edit mode and asks for a full redraw through mHandler.
					notifiedUIChange(true, true);
				}
			}
		}
	}

	private void deleteNextPhotoOfUser(boolean isSendNext) {
		// User-space twin of deleteNextPhotoOfPublic, removing from mDatasOfUser and the user
		// folders.
		LogUtil.d(TAG, "deleteSuccessIndex.size()="
				+ deleteSuccessIndex.size() + ",deleteIndex=" + deleteIndex);
		if (isShowToast) {
			if (mSelectedItemInfos != null && mSelectedItemInfos.size() > 0) {
				if (isSendNext && mSelectedItemInfos != null
						&& deleteIndex < mSelectedItemInfos.size() - 1) {
					deleteIndex++;
					String fileData = mSelectedItemInfos.get(deleteIndex)
							.getItemNode().getData();
					m660deleteFile(fileData);
				} else {

					successsFile = deleteSuccessIndex.size();
					failedFile = mSelectedItemInfos.size()
							- deleteSuccessIndex.size();
					int arr[] = new int[mSelectedItemInfos.size()];
					final List<PlayListItemInfo> deleted = new ArrayList<PlayListItemInfo>();

					for (int i = 0; i < mSelectedItemInfos.size(); i++) {
						if (deleteSuccessIndex.contains(i)) {
							arr[i] = mDatasOfUser.indexOf(mSelectedItemInfos
									.get(i));
							deleted.add(mSelectedItemInfos.get(i));
							LogUtil.d(TAG,
									"deleteNextPhotoFile delete -------------");
						}
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							for (PlayListItemInfo item : deleted) {
								deleteFolderInfoCountOfUser((ImageDataInfo) item.getItemNode());
							}
							mDatasOfUser.removeAll(deleted);
							mTimeListAdapter.setmDateList(splitPageOfUser());
							mTimeListAdapter.notifyDataSetChanged();
						}
					});
					deleteIndex = 0;
					mSelectedItemInfos.clear();
					deleteSuccessIndex.clear();
					setBtnEnable();
					loadingView(false);

					notifiedUIChange(true, true);

				}
			}
		}
	}

	private void deleteFolderInfoCount(ImageDataInfo info) {
		// Uses the date name of the removed item to find its folder.
		String dateInfo = info.getmDateName();
		deleteFolderInfoCount(dateInfo);
	}

	private void deleteFolderInfoCount(String dateInfo) {
		// Lowers by one the count of each folder titled dateInfo; a folder whose count is 1 is
		// removed instead. An empty name changes nothing.
		LogUtil.d(TAG, "deleteFolderInfoCount,begin,  dateInfo=" + dateInfo);
		if (!TextUtils.isEmpty(dateInfo)) {
			for (int k = 0; k < mFolderInfo.size(); k++) {
				FloderDataInfo folderInfo = mFolderInfo.get(k);
				String folderdate = folderInfo.getTitle();
				if (!TextUtils.isEmpty(folderdate)
						&& folderdate.equals(dateInfo)) {
					if (folderInfo.getmCount() > 1) {
						folderInfo.setmCount(folderInfo.getmCount() - 1);
					} else {
						mFolderInfo.remove(folderInfo);
					}
				}
			}
		}
	}

	private void deleteFolderInfoCountOfUser(ImageDataInfo info) {
		String dateInfo = info.getmDateName();
		deleteFolderInfoCountOfUser(dateInfo);
	}

	private void deleteFolderInfoCountOfUser(String dateInfo) {
		// User-space twin of the folder count update above, working on mFolderInfoUser.
		LogUtil.d(TAG, "deleteFolderInfoCount,begin,  dateInfo=" + dateInfo);
		if (!TextUtils.isEmpty(dateInfo)) {
			for (int k = 0; k < mFolderInfoUser.size(); k++) {
				FloderDataInfo folderInfo = mFolderInfoUser.get(k);
				String folderdate = folderInfo.getTitle();
				if (!TextUtils.isEmpty(folderdate)
						&& folderdate.equals(dateInfo)) {
					if (folderInfo.getmCount() > 1) {
						folderInfo.setmCount(folderInfo.getmCount() - 1);
					} else {
						mFolderInfoUser.remove(folderInfo);
					}
				}
			}
		}
	}

	private void setBtnEnable() {
		// On the UI thread, re-enables delete, closes the progress dialog if it is still showing,
		// and shows the success and failure counts. It then resets the tallies and closes the
		// gate, so further delete replies are ignored.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDeleteBtn.setEnabled(true);
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
				// The message template receives the success count first and then the failure
				// count.
				DlnaApplication.showToast(String.format(getResources()
						.getString(R.string.delete_file_info, successsFile,
								failedFile)), 0);
				failedFile = 0;
				successsFile = 0;
				isShowToast = false;
			}
		});
	}

	private void showPublicListView(boolean isPublic) {
		// Rebuilds the rows from the chosen space, marks the adapter with that space, and redraws
		// with a full image reload. A date picked earlier in PhotoDateShowActivity is applied
		// here: the first row with that date, or the first secret-date row when the pick is a
		// secret date, is moved to the top.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isPublic) {
					mTimeListAdapter.setmDateList(splitPageOfPublic());
				} else {
					mTimeListAdapter.setmDateList(splitPageOfUser());
				}

				mTimeListAdapter.setIsPublic(isPublic);
				isNeedToRefresh = true;
				mTimeListAdapter.notifyDataSetChanged();
				// The jump happens only when both type and date are set. The type is cleared in
				// either case; the date is cleared only when a row matched it.
				if (!TextUtils.isEmpty(resultType)) {
					if (!TextUtils.isEmpty(resultDate)) {
						List<ListItem> mDateList = mTimeListAdapter
								.getmDateList();
						boolean isSecretDate = Util.isSecretDate(resultDate,
								resultType);
						for (int i = 0; i < mDateList.size(); i++) {
							if (isSecretDate) {
								if (mDateList.get(i).isSecretDate()) {
									mTimeListView.setSelectionFromTop(i, -2);
									mFirstVisibleItem = i;
									resultDate = "";
									break;
								}
							} else if (mDateList.get(i).getTime()
									.equals(resultDate)) {
								mTimeListView.setSelectionFromTop(i, -2);
								mFirstVisibleItem = i;
								resultDate = "";
								break;
							}
						}
					}
					resultType = "";
				}
				// Loading ends here, so the scheduled stop handler can send the first page request
				// for the visible rows.
				mIsLoadingData = false;
				if (isPublic) {
					galleryStopSroll();
				} else {
					galleryStopSrollOfUser();
				}
			}
		});
	}

	private void reloadDataForUserOrPublic(int startItem, int endItem) {
		// Only one page request runs at a time. A later call overwrites the queued range, so only
		// the last stop made during a request is fetched afterwards.
		if (!mIsLoadingData) {
			mIsLoadingData = true;
			if (mDisPlayPublic) {
				reloadData(mFolderInfo, startItem, endItem, true);
			} else {
				reloadData(mFolderInfoUser, startItem, endItem, false);
			}
		} else {
			mStartItem = startItem;
			mEndItem = endItem;
		}

	}

	/**
	 * After 150 ms, looks at the rows from the top visible one to six rows below it and finds the
	 * first item without album art. It scans forward after a downward scroll and backward after an
	 * upward one, then requests a thirty-item window around that item. Any queued range is cleared
	 * first.
	 */
	private void galleryStopSroll() {
		mStartItem = -1;
		mEndItem = -1;
		// new Handler() uses the calling thread's looper; every caller shown here runs on the UI
		// thread.
		Handler handle = new Handler();
		Runnable run = new Runnable() {

			@Override
			public void run() {
				int start, end;
				if (gridDerector) {
					int itemStartIndex = mFirstVisibleItem;
					if (itemStartIndex < 0) {
						itemStartIndex = 0;
					}
					ListItem iteminfo = (ListItem) mTimeListAdapter
							.getItem(itemStartIndex);
					if (iteminfo != null) {
						start = iteminfo.getMdataStart();
						// Six rows below the top, clamped to the last row: with 10 rows and the
						// top at 7, row 9 is checked.
						int checkEndItemIndex = mFirstVisibleItem + 6;
						if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
							checkEndItemIndex = mTimeListAdapter.getCount() - 1;
						}
						ListItem endItemInfo = (ListItem) mTimeListAdapter
								.getItem(checkEndItemIndex);
						if (endItemInfo != null) {
							// The end is exclusive: the first data index of the end row plus its
							// item count.
							end = endItemInfo.getMdataStart()
									+ endItemInfo.getIteminfoList().size();
							PlayListItemInfo singleItemInfo = null;
							for (int i = start; i < end; i++) {
								singleItemInfo = mDatas.get(i);
								if (!TextUtils.isEmpty(singleItemInfo
										.getItemNode().getAlbumArtUri())) {
									continue;
								} else {
									// Request indexes count from 1, hence i + 1.
									int startItem = i + 1;
									int endItem = startItem + IMAGES_SIZE;
									// Near the end, the window slides back so it still holds
									// thirty items, but it never starts before item 1. With 50
									// items and a gap at index 40, it asks for 20 to 50.
									if (endItem > mDatas.size()) {
										endItem = mDatas.size();
										startItem = endItem - IMAGES_SIZE;
										if (startItem <= 0) {
											startItem = 1;
										}
									}
									reloadDataForUserOrPublic(startItem,
											endItem);
									break;
								}
							}
						}
					}
				} else {
					int itemStartIndex = mFirstVisibleItem;
					if (itemStartIndex < 0) {
						itemStartIndex = 0;
					}
					ListItem iteminfo = (ListItem) mTimeListAdapter
							.getItem(itemStartIndex);
					if (iteminfo != null) {
						start = iteminfo.getMdataStart();
						int checkEndItemIndex = mFirstVisibleItem + 6;
						if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
							checkEndItemIndex = mTimeListAdapter.getCount() - 1;
						}
						ListItem endItemInfo = (ListItem) mTimeListAdapter
								.getItem(checkEndItemIndex);
						if (endItemInfo != null) {
							end = endItemInfo.getMdataStart()
									+ endItemInfo.getIteminfoList().size();
							PlayListItemInfo singleItemInfo = null;
							for (int i = end - 1; i >= start; i--) {
								singleItemInfo = mDatas.get(i);
								if (!TextUtils.isEmpty(singleItemInfo
										.getItemNode().getAlbumArtUri())) {
									continue;
								} else {
									// In the backward scan, the window ends at the gap and reaches
									// thirty items up. At the top it starts at 1 and ends at 31,
									// or at the list size if that is smaller.
									int endItem = i + 1;
									int startItem = endItem - IMAGES_SIZE;
									if (startItem <= 0) {
										startItem = 1;
										endItem = startItem + IMAGES_SIZE;
										if (endItem >= mDatas.size()) {
											endItem = mDatas.size();
										}
									}
									reloadDataForUserOrPublic(startItem,
											endItem);
									break;
								}
							}
						}
					}
				}
			}
		};
		handle.postDelayed(run, 150);
	}

	/**
	 * User-space twin of galleryStopSroll, reading mDatasOfUser. An IndexOutOfBoundsException ends
	 * the attempt without sending a request.
	 */
	private void galleryStopSrollOfUser() {
		mStartItem = -1;
		mEndItem = -1;
		Handler handle = new Handler();
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					int start, end;
					if (gridDerector) {
						int itemStartIndex = mFirstVisibleItem;
						if (itemStartIndex < 0) {
							itemStartIndex = 0;
						}
						ListItem iteminfo = (ListItem) mTimeListAdapter
								.getItem(itemStartIndex);
						if (iteminfo != null) {
							start = iteminfo.getMdataStart();
							int checkEndItemIndex = mFirstVisibleItem + 6;
							if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
								checkEndItemIndex = mTimeListAdapter.getCount() - 1;
							}
							ListItem endItemInfo = (ListItem) mTimeListAdapter
									.getItem(checkEndItemIndex);
							if (endItemInfo != null) {
								end = endItemInfo.getMdataStart()
										+ endItemInfo.getIteminfoList().size();
								PlayListItemInfo singleItemInfo = null;
								for (int i = start; i < end; i++) {
									singleItemInfo = mDatasOfUser.get(i);
									if (!TextUtils.isEmpty(singleItemInfo
											.getItemNode().getAlbumArtUri())) {
										continue;
									} else {
										int startItem = i + 1;
										int endItem = startItem + IMAGES_SIZE;
										if (endItem > mDatasOfUser.size()) {
											endItem = mDatasOfUser.size();
											startItem = endItem - IMAGES_SIZE;
											if (startItem <= 0) {
												startItem = 1;
											}
										}
										reloadDataForUserOrPublic(startItem,
												endItem);
										break;
									}
								}
							}
						}
					} else {
						int itemStartIndex = mFirstVisibleItem;
						if (itemStartIndex < 0) {
							itemStartIndex = 0;
						}
						ListItem iteminfo = (ListItem) mTimeListAdapter
								.getItem(itemStartIndex);
						if (iteminfo != null) {
							start = iteminfo.getMdataStart();
							int checkEndItemIndex = mFirstVisibleItem + 6;
							if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
								checkEndItemIndex = mTimeListAdapter.getCount() - 1;
							}
							ListItem endItemInfo = (ListItem) mTimeListAdapter
									.getItem(checkEndItemIndex);
							if (endItemInfo != null) {
								end = endItemInfo.getMdataStart()
										+ endItemInfo.getIteminfoList().size();
								PlayListItemInfo singleItemInfo = null;
								for (int i = end - 1; i >= start; i--) {
									singleItemInfo = mDatasOfUser.get(i);
									if (!TextUtils.isEmpty(singleItemInfo
											.getItemNode().getAlbumArtUri())) {
										continue;
									} else {
										int endItem = i + 1;
										int startItem = endItem - IMAGES_SIZE;
										if (startItem <= 0) {
											startItem = 1;
											endItem = startItem + IMAGES_SIZE;
											if (endItem >= mDatasOfUser.size()) {
												endItem = mDatasOfUser.size();
											}
										}
										reloadDataForUserOrPublic(startItem,
												endItem);
										break;
									}
								}
							}
						}
					}
				} catch (IndexOutOfBoundsException e) {
					return;
				}
			}
		};
		handle.postDelayed(run, 150);
	}

	/**
	 * Thumbnail loading stops while the finger drags or the list flings. When the list comes to
	 * rest, loading resumes, visible rows are refilled, and the next page is requested.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change of scroll state turns full redraws back on.
			isNeedToRefresh = true;
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止
				ImageLoad.setM_bAllowLoad(true);
				ImageLoad.getInstance(getActivity()).cancelAllTask();
				refreshImages();
				// The direction comes from the last two distinct top positions; equal positions
				// count as downward.
				gridDerector = (newfirst - oldfirst) >= 0;
				if (mDisPlayPublic) {// 当前正在公共空间
					galleryStopSroll();
				} else {
					galleryStopSrollOfUser();
				}

				if (!gridDerector) {
					// After an upward scroll, the timeline marks of the visible rows are reset.
					listViewItemColorReset();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 滚动做出了抛的动作
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚动
				ImageLoad.setM_bAllowLoad(false);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Also stored as mFirstItem, which refreshImages uses to match children to rows.
			mFirstVisibleItem = firstVisibleItem;
			if (newfirst != firstVisibleItem) {
				oldfirst = newfirst;
				newfirst = firstVisibleItem;
			}
			mFirstItem = firstVisibleItem;
			LogUtil.d(TAG, "newfirst " + newfirst + " oldfirst " + oldfirst);
			if (newfirst > oldfirst) {
				View convertView = mTimeListView.getChildAt(0);
				if (convertView != null) {
					PhotoItemHold photoItemHold = (PhotoItemHold) convertView
							.getTag();
					// A row that is not the last of its date gives its date to the bar. The last
					// row of a date hides the bar and shows its own marks with the blue dot.
					if (!photoItemHold.isLast) {
						String date = photoItemHold.date;
						showBarTime = date;
						if (mTimeShowBar.getVisibility() == View.GONE) {
							mTimeShowBar.setVisibility(View.VISIBLE);
						}

						if (date != null) {
							if (photoItemHold.isSecretDate) {
								mTimeShowBarDateDView.setText(getResources()
										.getString(R.string.photo_secret_date));
								mTimeShowBarDateYView.setVisibility(View.GONE);
							} else {
								// The date is split on "-". Day grouping turns "A-B-C" into C
								// shown large with "A/B" beside it, month grouping shows B with A,
								// and year grouping shows A alone.
								String[] datelist = date.split("-");
								if (currentPhotoType
										.equals("1")) {
									if (datelist.length >= 3) {
										mTimeShowBarDateYView
												.setVisibility(View.VISIBLE);
										mTimeShowBarDateDView
												.setText(datelist[2]);
										mTimeShowBarDateYView
												.setText(datelist[0] + "/"
														+ datelist[1]);
									}
								} else if (currentPhotoType
										.equals("2")) {
									if (datelist.length >= 2) {
										mTimeShowBarDateYView
												.setVisibility(View.VISIBLE);
										mTimeShowBarDateDView
												.setText(datelist[1]);
										mTimeShowBarDateYView
												.setText(datelist[0]);
									}
								} else if (currentPhotoType
										.equals("3")) {
									if (datelist.length >= 1) {
										mTimeShowBarDateDView
												.setText(datelist[0]);
										mTimeShowBarDateYView
												.setVisibility(View.GONE);
									}
								}
							}
						}
					} else if (photoItemHold.isLast) {
						mTimeShowBar.setVisibility(View.GONE);
						LogUtil.d(TAG, "isLast===" + currentPhotoType
								+ ",isSecretDate=" + photoItemHold.isSecretDate
								+ ",isShowSecretDate="
								+ photoItemHold.isShowSecretDate);
						// A secret-date row shows only the label and the dot; the second date line
						// is removed.
						if (photoItemHold.isSecretDate) {
							photoItemHold.mGridDate1
									.setVisibility(View.VISIBLE);
							photoItemHold.cirCleView.setVisibility(View.VISIBLE);
							photoItemHold.mGridDate2.setVisibility(View.GONE);
							photoItemHold.cirCleView
									.setImageResource(R.drawable.time_shaft_blue);
						} else {
							if (currentPhotoType.equals("3")) {
								photoItemHold.mGridDate1
										.setVisibility(View.VISIBLE);
								photoItemHold.cirCleView
										.setVisibility(View.VISIBLE);
							} else {
								photoItemHold.mGridDate1
										.setVisibility(View.VISIBLE);
								photoItemHold.mGridDate2
										.setVisibility(View.VISIBLE);
								photoItemHold.cirCleView
										.setVisibility(View.VISIBLE);
							}

							photoItemHold.cirCleView
									.setImageResource(R.drawable.time_shaft_blue);
						}
					}
				}
			} else if (newfirst < oldfirst) {
				// When moving up, the second visible child decides what the bar shows.
				View convertView = mTimeListView.getChildAt(1);
				if (convertView != null) {
					PhotoItemHold photoItemHold = (PhotoItemHold) convertView
							.getTag();

					if (!photoItemHold.isFirst) {
						String date = photoItemHold.date;
						showBarTime = date;
						if (mTimeShowBar.getVisibility() == View.GONE) {
							mTimeShowBar.setVisibility(View.VISIBLE);
						}
						if (date != null) {
							if (photoItemHold.isSecretDate) {
								mTimeShowBarDateYView.setVisibility(View.GONE);
								mTimeShowBarDateDView.setText(getResources()
										.getString(R.string.photo_secret_date));
							} else {
								String[] datelist = date.split("-");
								if (currentPhotoType
										.equals("1")) {
									if (datelist.length >= 3) {
										mTimeShowBarDateYView
												.setVisibility(View.VISIBLE);
										mTimeShowBarDateDView
												.setText(datelist[2]);
										mTimeShowBarDateYView
												.setText(datelist[0] + "/"
														+ datelist[1]);
									}
								} else if (currentPhotoType
										.equals("2")) {
									if (datelist.length >= 2) {
										mTimeShowBarDateYView
												.setVisibility(View.VISIBLE);
										mTimeShowBarDateDView
												.setText(datelist[1]);
										mTimeShowBarDateYView
												.setText(datelist[0]);
									}
								} else if (currentPhotoType
										.equals("3")) {
									if (datelist.length >= 1) {
										mTimeShowBarDateYView
												.setVisibility(View.GONE);
										mTimeShowBarDateDView
												.setText(datelist[0]);
									}
								}
							}
						}
						// While the bar shows this row's date, the row's own marks are hidden.
						photoItemHold.mGridDate1.setVisibility(View.INVISIBLE);
						photoItemHold.mGridDate2.setVisibility(View.INVISIBLE);
						photoItemHold.cirCleView.setVisibility(View.INVISIBLE);
					} else if (photoItemHold.isFirst) {// 第一项逻辑
						LogUtil.d(TAG, "newfirst < oldfirst !First"
								+ currentPhotoType + ",isSecretDate="
								+ photoItemHold.isSecretDate
								+ ",isShowSecretDate="
								+ photoItemHold.isShowSecretDate);
						mTimeShowBar.setVisibility(View.GONE);
						if (photoItemHold.isSecretDate) {
							photoItemHold.mGridDate1
									.setVisibility(View.VISIBLE);
							photoItemHold.cirCleView.setVisibility(View.VISIBLE);
							photoItemHold.mGridDate2.setVisibility(View.GONE);
							photoItemHold.cirCleView
									.setImageResource(R.drawable.time_shaft_gray);
						} else {

							if (currentPhotoType.equals("3")) {
								photoItemHold.mGridDate1
										.setVisibility(View.VISIBLE);
								photoItemHold.cirCleView
										.setVisibility(View.VISIBLE);
							} else {
								photoItemHold.mGridDate1
										.setVisibility(View.VISIBLE);
								photoItemHold.mGridDate2
										.setVisibility(View.VISIBLE);
								photoItemHold.cirCleView
										.setVisibility(View.VISIBLE);
							}
							photoItemHold.cirCleView
									.setImageResource(R.drawable.time_shaft_gray);

							// This local mFirstItem is the top child view, not the field with the
							// same name.
							View mFirstItem = mTimeListView.getChildAt(0);
							if (mFirstItem != null) {
								PhotoItemHold itemHold = (PhotoItemHold) mFirstItem
										.getTag();
								if (currentPhotoType
										.equals("3")) {
									itemHold.mGridDate1
											.setVisibility(View.VISIBLE);
									itemHold.cirCleView
											.setVisibility(View.VISIBLE);
								} else {
									itemHold.mGridDate1
											.setVisibility(View.VISIBLE);
									itemHold.mGridDate2
											.setVisibility(View.VISIBLE);
									itemHold.cirCleView
											.setVisibility(View.VISIBLE);
								}
								itemHold.cirCleView
										.setImageResource(R.drawable.time_shaft_blue);
							}
						}
					}
				}
			} else {
				// Reached only at the very top when no movement has been recorded.
				if (newfirst == 0 && oldfirst == 0) {
					mTimeShowBar.setVisibility(View.GONE);
					View Item = mTimeListView.getChildAt(0);
					if (Item != null) {
						PhotoItemHold itemHold = (PhotoItemHold) Item.getTag();
						if (itemHold.isSecretDate) {
							itemHold.mGridDate1.setVisibility(View.VISIBLE);
							itemHold.cirCleView.setVisibility(View.VISIBLE);
							itemHold.mGridDate2.setVisibility(View.GONE);
							itemHold.cirCleView
									.setImageResource(R.drawable.time_shaft_blue);
						} else {
							if (currentPhotoType.equals("3")) {
								itemHold.mGridDate1
										.setVisibility(View.VISIBLE);
								itemHold.cirCleView
										.setVisibility(View.VISIBLE);
							} else {
								itemHold.mGridDate1
										.setVisibility(View.VISIBLE);
								itemHold.mGridDate2
										.setVisibility(View.VISIBLE);
								itemHold.cirCleView
										.setVisibility(View.VISIBLE);
							}
							itemHold.cirCleView
									.setImageResource(R.drawable.time_shaft_blue);
						}
					}
				}
			}

		}
	};

	// 重设可见列表项的时间轴显示
	private void listViewItemColorReset() {
		// Starts at the second child. First rows of a date get the gray dot; last rows lose their
		// marks.
		for (int i = 1; i < mTimeListView.getChildCount(); i++) {
			View convertView = mTimeListView.getChildAt(i);
			if (convertView != null) {
				PhotoItemHold photoItemHold = (PhotoItemHold) convertView
						.getTag();
				if (photoItemHold != null && photoItemHold.isFirst) {
					photoItemHold.cirCleView
							.setImageResource(R.drawable.time_shaft_gray);
				} else if (photoItemHold != null && photoItemHold.isLast) {
					photoItemHold.mGridDate1.setVisibility(View.INVISIBLE);
					photoItemHold.mGridDate2.setVisibility(View.INVISIBLE);
					photoItemHold.cirCleView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Adapter position of the first visible child; refreshImages adds the child index to it to
	 * find each row.
	 */
	private int mFirstItem = 0;
	/**
	 * Lets only one share chooser open per wait period. Opening a chooser clears it, and a
	 * sleeping thread sets it again after defer_sleep_time milliseconds.
	 */
	private boolean defer_time = true;
	private int defer_sleep_time = 2000;
	/**
	 * When true, getView resets every thumbnail to the default picture and loads it again.
	 * Select-all and cancel clear it, so those redraws keep the images already loaded.
	 */
	private boolean isNeedToRefresh = true;

	private void refreshImages() {
		// Walks the visible children and starts loading any of their up to three images not marked
		// as loaded, using the row at mFirstItem plus the child index.
		for (int i = 0; i < mTimeListView.getChildCount(); i++) {
			View rlt = mTimeListView.getChildAt(i);
			if (rlt != null) {
				ListItem listItem = (ListItem) mTimeListAdapter
						.getItem(mFirstItem + i);
				LogUtil.d("refresh", "refresh " + listItem.getMdataStart());
				List<PlayListItemInfo> iteminfoList = listItem
						.getIteminfoList();
				PhotoImageView imageView1 = (PhotoImageView) rlt
						.findViewById(R.id.imgdetail1);
				if (imageView1 != null && !imageView1.isLoaded()) {
					if (iteminfoList.size() >= 1) {
						String imageUrl1 = iteminfoList.get(0).getItemNode()
								.getAlbumArtUri();
						imageView1.setTag(imageUrl1);
						imageView1.loadPhoto(imageUrl1, iteminfoList.get(0)
								.getItemNode().getOrientation());
					}
				}
				PhotoImageView imageView2 = (PhotoImageView) rlt
						.findViewById(R.id.imgdetail2);
				if (imageView2 != null && !imageView2.isLoaded()) {
					if (iteminfoList.size() >= 2) {
						String imageUrl2 = iteminfoList.get(1).getItemNode()
								.getAlbumArtUri();
						imageView2.setTag(imageUrl2);
						imageView2.loadPhoto(imageUrl2, iteminfoList.get(1)
								.getItemNode().getOrientation());
					}
				}
				PhotoImageView imageView3 = (PhotoImageView) rlt
						.findViewById(R.id.imgdetail3);
				if (imageView3 != null && !imageView3.isLoaded()) {
					if (iteminfoList.size() >= 3) {
						String imageUrl3 = iteminfoList.get(2).getItemNode()
								.getAlbumArtUri();
						imageView3.setTag(imageUrl3);
						imageView3.loadPhoto(imageUrl3, iteminfoList.get(2)
								.getItemNode().getOrientation());
					}
				}
			}
		}
	}

	@Override
	public void loadData() {
		mFirstVisibleItem = 0;
		loadData(currentPhotoType);
	}

	private M660XmlParser mXmlParser;

	/**
	 * Requests the date folders for the given grouping. The new sequence is recorded against the
	 * current space before the request goes out, so the reply can be routed. Without a device
	 * address, only the spinner is removed.
	 */
	private void loadData(final String type) {
		// super.loadData runs first; the type change then repaints the pop-up background.
		super.loadData();
		currentPhotoType = type;
		setTimePopWindowBg();
		String ip = DeviceFinderByATP.getInstance().getDeviceIp();
		if (ip != null && !ip.equals("")) {
			mXmlParser = M660XmlParser.getInstance(getActivity());
			(new Thread() {
				@Override
				public void run() {
					int cmdseq = MagicBoxClientActivityEvent.increaseCommandId();
					putCmdSeqToPublic(cmdseq, mDisPlayPublic);
					mXmlParser
							.getPhotosDateInfo(
									cmdseq,
									DlnaApplication.getUID(),
									MagicBoxClientActivityEvent
											.getmSelectedUserName(true), type,
									uiCallBackListener);
				}
			}).start();
			loadingView(true);
		} else {
			loadingView(false);
		}
	}

	@Override
	public void loadingView(final boolean listEmpty) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (listEmpty) {
					mMainView.findViewById(R.id.fragment_loading).setVisibility(
							View.VISIBLE);
					mMainView.findViewById(R.id.fragment_empty).setVisibility(
							View.GONE);
					if (mTimeListView.getVisibility() != View.GONE) {
						mTimeListView.setVisibility(View.GONE);
					}
					mTimeShowBar.setVisibility(View.GONE);
				} else {
					mMainView.findViewById(R.id.fragment_loading).setVisibility(
							View.GONE);
					int size = 0;
					if (mDisPlayPublic) {
						size = mDatas.size();
					} else {
						size = mDatasOfUser.size();
					}
					if (size > 0) {
						mMainView.findViewById(R.id.fragment_empty).setVisibility(
								View.GONE);
						if (mTimeListView.getVisibility() != View.VISIBLE) {
							mTimeListView.setVisibility(View.VISIBLE);
						}
					} else {
						mMainView.findViewById(R.id.fragment_empty).setVisibility(
								View.VISIBLE);
						if (mTimeListView.getVisibility() != View.GONE) {
							mTimeListView.setVisibility(View.GONE);
						}
						if (mTimeShowBar.getVisibility() != View.GONE) {
							mTimeShowBar.setVisibility(View.GONE);
						}
					}
				}
			}

		});

	}

	/**
	 * Helper modes: in normal mode a tap opens a photo, in multiple mode it toggles the selection.
	 * GOTO_BIG_PICTURE_MODE marks that a photo was opened, so onResume can go back to normal.
	 */
	private static final int NORMAL_MODE = 0;
	private static final int MULTIPLE_MODE = 1;
	// use for the user want to go into big picture view
	private static final int GOTO_BIG_PICTURE_MODE = 3;

	@Override
	protected void notifiedUIChange(final boolean needToRefresh,
			final boolean dataSetChanged) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (needToRefresh) {
					cancelEditMode();
					isNeedToRefresh = dataSetChanged;
					mTimeListAdapter.notifyDataSetChanged();
				} else {
					cancelEditMode();
				}

			}
		});

	}

	@Override
	public void cancelEditMode() {
		mCancelEditBtn.performClick();
	}

	@Override
	public void pushEditMode() {
		mPushEditBtn.performClick();
	}

	/**
	 * Views of one recycled row plus the flags of the row last bound to it. onScroll reads these
	 * flags from the child views' tags to drive the date bar.
	 */
	private class PhotoItemHold {
		PhotoImageView imageView1, imageView2, imageView3;
		ImageView cirCleView;
		TextView mGridDate1;
		TextView mGridDate2;
		ImageView mCheckBox1;
		ImageView mCheckBox2;
		ImageView mCheckBox3;
		boolean isFirst;
		boolean isLast;
		boolean isSecretDate;
		boolean isShowSecretDate;
		String date;
	}

	/**
	 * Maps each command sequence to whether it was sent for the public space. Every read and write
	 * here happens under mRecordLock.
	 */
	private Map<Integer, Boolean> mRecordPhoto;

	/**
	 * Shows the ListItem rows built by splitPage. mIsPublic records which space the rows came
	 * from, so replies can tell whether a rebuild concerns the rows on screen.
	 */
	private class TimeListAdapter extends BaseAdapter {
		private List<ListItem> mDateList = null;

		private Context mContext;
		private boolean mIsPublic;

		public TimeListAdapter(Context context) {
			mContext = context;
		}

		public void setIsPublic(boolean isPublic) {
			this.mIsPublic = isPublic;
		}

		public boolean getIsPublic() {
			return mIsPublic;
		}

		public void setmDateList(List<ListItem> list) {
			mDateList = list;
		}

		public List<ListItem> getmDateList() {
			return mDateList;
		}

		@Override
		public int getCount() {
			return mDateList != null ? mDateList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the list is missing or empty.
			return mDateList != null && mDateList.size() > 0 ? mDateList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PhotoItemHold photoItemHold = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.fragment_photo_list, null);
				photoItemHold = new PhotoItemHold();
				photoItemHold.mGridDate1 = (TextView) convertView
						.findViewById(R.id.grid_date1);
				photoItemHold.mGridDate2 = (TextView) convertView
						.findViewById(R.id.grid_date2);
				photoItemHold.cirCleView = (ImageView) convertView
						.findViewById(R.id.circle);
				photoItemHold.imageView1 = (PhotoImageView) convertView
						.findViewById(R.id.imgdetail1);
				photoItemHold.imageView2 = (PhotoImageView) convertView
						.findViewById(R.id.imgdetail2);
				photoItemHold.imageView3 = (PhotoImageView) convertView
						.findViewById(R.id.imgdetail3);
				photoItemHold.mCheckBox1 = (ImageView) convertView
						.findViewById(R.id.imageCheckbox1);
				photoItemHold.mCheckBox2 = (ImageView) convertView
						.findViewById(R.id.imageCheckbox2);
				photoItemHold.mCheckBox3 = (ImageView) convertView
						.findViewById(R.id.imageCheckbox3);
				convertView.setTag(photoItemHold);
			} else {
				photoItemHold = (PhotoItemHold) convertView.getTag();
			}

			boolean currentItemSecrectDate = mDateList.get(position)
					.isSecretDate();
			boolean showSecrectDate = mDateList.get(position)
					.isShowSecretDate();
			// Date marks show on the first row, on a row whose date differs from the row above,
			// and on a row that starts a secret-date group. Otherwise they are hidden, so each
			// date heads its own block only once.
			if (position == 0) {
				photoItemHold.cirCleView.setVisibility(View.VISIBLE);
				photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
				photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
			} else if (mDateList.get(position).getTime()
					.equals(mDateList.get(position - 1).getTime())
					&& !showSecrectDate) {
				photoItemHold.cirCleView.setVisibility(View.INVISIBLE);
				photoItemHold.mGridDate1.setVisibility(View.INVISIBLE);
				photoItemHold.mGridDate2.setVisibility(View.INVISIBLE);
			} else {
				photoItemHold.cirCleView.setVisibility(View.VISIBLE);
				photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
				photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
			}

			String date = mDateList.get(position).getTime();
			photoItemHold.date = date;
			photoItemHold.isSecretDate = currentItemSecrectDate;
			photoItemHold.isShowSecretDate = showSecrectDate;
			if (date != null) {
				// A secret-date row shows a fixed label instead of the parsed date.
				if (currentItemSecrectDate) {
					photoItemHold.mGridDate1.setText(getResources().getString(
							R.string.photo_secret_date));
					photoItemHold.mGridDate2.setVisibility(View.GONE);
				} else {
					String[] datelist = date.split("-");
					if (currentPhotoType.equals("1")) {
						if (datelist.length >= 3) {
							photoItemHold.mGridDate1.setText(datelist[2]);
							photoItemHold.mGridDate2.setText(datelist[0] + "/"
									+ datelist[1]);
						}
					} else if (currentPhotoType.equals("2")) {
						if (datelist.length >= 2) {
							photoItemHold.mGridDate1.setText(datelist[1]);
							photoItemHold.mGridDate2.setText(datelist[0]);
						}
					} else if (currentPhotoType.equals("3")) {
						if (datelist.length >= 1) {
							photoItemHold.mGridDate1.setText(datelist[0]);
							photoItemHold.mGridDate2.setVisibility(View.GONE);
						}
					}
				}
			}
			// Tapping a date opens PhotoDateShowActivity with request code 100; the result may
			// jump within the list or switch the grouping.
			photoItemHold.mGridDate1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent photoIntent = new Intent(mContext,
							PhotoDateShowActivity.class);
					photoIntent.putExtra("DATE", date);
					photoIntent.putExtra("TYPE", currentPhotoType);
					startActivityForResult(photoIntent, 100);
				}
			});
			photoItemHold.mGridDate2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent photoIntent = new Intent(mContext,
							PhotoDateShowActivity.class);
					photoIntent.putExtra("DATE", date);
					photoIntent.putExtra("TYPE", currentPhotoType);
					startActivityForResult(photoIntent, 100);
				}
			});
			// Every bind resets the dot to gray; onScroll turns it blue for the row at the top.
			photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft_gray);
			// Only full redraws reset the images; other redraws keep what is already loaded.
			if (isNeedToRefresh) {
				photoItemHold.imageView1
						.setImageResource(R.drawable.default_icon_image_grid);
				photoItemHold.imageView2
						.setImageResource(R.drawable.default_icon_image_grid);
				photoItemHold.imageView3
						.setImageResource(R.drawable.default_icon_image_grid);
				photoItemHold.imageView1.setLoaded(false);
				photoItemHold.imageView2.setLoaded(false);
				photoItemHold.imageView3.setLoaded(false);
			}
			ListItem listItem = mDateList.get(position);
			List<PlayListItemInfo> iteminfoList = listItem.getIteminfoList();
			LogUtil.d(TAG, "getView " + position + "uri "
					+ (iteminfoList.isEmpty() ? null : iteminfoList.get(0)
							.getItemNode().getAlbumArtUri()));
			// The number of items in the row decides which slots show; empty slots are hidden but
			// keep their space. In multiple mode, a check box shows when its item is checked;
			// other modes leave the boxes as last set.
			switch (iteminfoList.size()) {
			case 0:
				photoItemHold.imageView1.setVisibility(View.INVISIBLE);
				photoItemHold.imageView2.setVisibility(View.INVISIBLE);
				photoItemHold.imageView3.setVisibility(View.INVISIBLE);
				photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
				photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
				photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);

				break;
			case 1:
				photoItemHold.imageView1.setVisibility(View.VISIBLE);
				if (isNeedToRefresh) {
					String imageUrl1 = iteminfoList.get(0).getItemNode()
							.getAlbumArtUri();
					photoItemHold.imageView1.setTag(imageUrl1);
					photoItemHold.imageView1.loadPhoto(imageUrl1, iteminfoList
							.get(0).getItemNode().getOrientation());
				}
				photoItemHold.imageView2.setVisibility(View.INVISIBLE);
				photoItemHold.imageView3.setVisibility(View.INVISIBLE);
				switch (mFragmentContentHelper.getCurrentModel()) {
				case NORMAL_MODE:
					photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
					break;
				case MULTIPLE_MODE:
					photoItemHold.mCheckBox1.setVisibility(iteminfoList.get(0)
							.getChecked() ? View.VISIBLE : View.INVISIBLE);
					break;
				}
				photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
				photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				photoItemHold.imageView1.setVisibility(View.VISIBLE);
				if (isNeedToRefresh) {
					String imageUrl1 = iteminfoList.get(0).getItemNode()
							.getAlbumArtUri();
					photoItemHold.imageView1.setTag(imageUrl1);
					photoItemHold.imageView1.loadPhoto(imageUrl1, iteminfoList
							.get(0).getItemNode().getOrientation());
				}
				photoItemHold.imageView2.setVisibility(View.VISIBLE);
				if (isNeedToRefresh) {
					String imageUrl2 = iteminfoList.get(1).getItemNode()
							.getAlbumArtUri();
					photoItemHold.imageView2.setTag(imageUrl2);
					photoItemHold.imageView2.loadPhoto(imageUrl2, iteminfoList
							.get(1).getItemNode().getOrientation());
				}
				photoItemHold.imageView3.setVisibility(View.INVISIBLE);
				switch (mFragmentContentHelper.getCurrentModel()) {
				case NORMAL_MODE:
					photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
					photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
					break;
				case MULTIPLE_MODE:
					photoItemHold.mCheckBox1.setVisibility(iteminfoList.get(0)
							.getChecked() ? View.VISIBLE : View.INVISIBLE);
					photoItemHold.mCheckBox2.setVisibility(iteminfoList.get(1)
							.getChecked() ? View.VISIBLE : View.INVISIBLE);
					break;
				}
				photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);
				break;
			case 3:
				photoItemHold.imageView1.setVisibility(View.VISIBLE);
				if (isNeedToRefresh) {
					String imageUrl1 = iteminfoList.get(0).getItemNode()
							.getAlbumArtUri();
					photoItemHold.imageView1.setTag(imageUrl1);
					photoItemHold.imageView1.loadPhoto(imageUrl1, iteminfoList
							.get(0).getItemNode().getOrientation());
				}
				photoItemHold.imageView2.setVisibility(View.VISIBLE);
				if (isNeedToRefresh) {
					String imageUrl2 = iteminfoList.get(1).getItemNode()
							.getAlbumArtUri();
					photoItemHold.imageView2.setTag(imageUrl2);
					photoItemHold.imageView2.loadPhoto(imageUrl2, iteminfoList
							.get(1).getItemNode().getOrientation());
				}
				photoItemHold.imageView3.setVisibility(View.VISIBLE);
				if (isNeedToRefresh) {
					String imageUrl3 = iteminfoList.get(2).getItemNode()
							.getAlbumArtUri();
					photoItemHold.imageView3.setTag(imageUrl3);
					photoItemHold.imageView3.loadPhoto(imageUrl3, iteminfoList
							.get(2).getItemNode().getOrientation());
				}
				switch (mFragmentContentHelper.getCurrentModel()) {
				case NORMAL_MODE:
					photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
					photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
					photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);
					break;
				case MULTIPLE_MODE:
					photoItemHold.mCheckBox1.setVisibility(iteminfoList.get(0)
							.getChecked() ? View.VISIBLE : View.INVISIBLE);
					photoItemHold.mCheckBox2.setVisibility(iteminfoList.get(1)
							.getChecked() ? View.VISIBLE : View.INVISIBLE);
					photoItemHold.mCheckBox3.setVisibility(iteminfoList.get(2)
							.getChecked() ? View.VISIBLE : View.INVISIBLE);
					break;
				}
				break;
			default:
				break;
			}
			// Slot k of a row maps to data index getMdataStart() + k in the active list.
			photoItemHold.imageView1.setOnClickListener(new ImageViewClickListener(
					listItem.getMdataStart(), photoItemHold.mCheckBox1));
			photoItemHold.imageView2.setOnClickListener(new ImageViewClickListener(
					listItem.getMdataStart() + 1, photoItemHold.mCheckBox2));
			photoItemHold.imageView3.setOnClickListener(new ImageViewClickListener(
					listItem.getMdataStart() + 2, photoItemHold.mCheckBox3));
			// for change to edit mode
			photoItemHold.imageView1
					.setOnLongClickListener(new ImageViewLongClickListener(
							photoItemHold.imageView1));
			photoItemHold.imageView2
					.setOnLongClickListener(new ImageViewLongClickListener(
							photoItemHold.imageView2));
			photoItemHold.imageView3
					.setOnLongClickListener(new ImageViewLongClickListener(
							photoItemHold.imageView3));
			photoItemHold.isFirst = listItem.isFirst;
			photoItemHold.isLast = listItem.isLast;
			return convertView;
		}

		/**
		 * In normal mode, a long press asks the host listener for multiple choice and then clicks
		 * the image. That click checks the item if the mode has already switched.
		 */
		private class ImageViewLongClickListener implements View.OnLongClickListener {
			ImageView mImageView;

			public ImageViewLongClickListener(ImageView imageView) {
				mImageView = imageView;
			}

			@Override
			public boolean onLongClick(View v) {
				if (mPhotoHelper.getCurrentModel() == NORMAL_MODE) {
					onCancelMultipleChoiceClickListenr
							.onMultipleChoiceClick();
					mImageView.performClick();
					return true;
				}
				return false;
			}
		}

		private class ImageViewClickListener implements View.OnClickListener {
			/**
			 * In normal mode, opens the item only once its placeholder has data and sets
			 * GOTO_BIG_PICTURE_MODE. In multiple mode, toggles the check, keeps mSelectedFiles and
			 * mSelectedItemInfos in step, and reports the new count.
			 */
			int dataPosition;
			ImageView mCheckBox;

			public ImageViewClickListener(int dataPosition, ImageView checkBox) {
				this.dataPosition = dataPosition;
				mCheckBox = checkBox;
			}

			@Override
			public void onClick(View v) {
				if (mPhotoHelper.getCurrentModel() == NORMAL_MODE) {
					if (mDisPlayPublic) {
						// A tap on a slot past the end of the list, or on a placeholder, only
						// shows a still-loading toast.
						if (mDatas.size() > dataPosition
								&& mDatas.get(dataPosition).getItemNode() != null
								&& !(TextUtils.isEmpty(mDatas.get(dataPosition)
										.getItemNode().getData()))) {
							itemClick(null, null, dataPosition, -1L, mFolderInfo,
									currentPhotoType);
							mPhotoHelper.setCurrentMode(GOTO_BIG_PICTURE_MODE);
						} else {
							DlnaApplication.showToast(R.string.change_data_progressbar, 0);
						}
					} else {
						if (mDatasOfUser.size() > dataPosition
								&& mDatasOfUser.get(dataPosition).getItemNode() != null
								&& !(TextUtils.isEmpty(mDatasOfUser
										.get(dataPosition).getItemNode()
										.getData()))) {
							itemClick(null, null, dataPosition, -1L,
									mFolderInfoUser, currentPhotoType);
							mPhotoHelper.setCurrentMode(GOTO_BIG_PICTURE_MODE);
						} else {
							DlnaApplication.showToast(R.string.change_data_progressbar, 0);
						}
					}
				} else if (mPhotoHelper.getCurrentModel() == MULTIPLE_MODE) {
					if (mDisPlayPublic) {
						PlayListItemInfo item = mDatas
								.get(dataPosition);
						if (!item.getChecked()) {

							if (mDatas.size() <= dataPosition
									|| mDatas.get(dataPosition).getItemNode() == null
									|| TextUtils.isEmpty(mDatas
											.get(dataPosition).getItemNode()
											.getData())) {
								DlnaApplication.showToast(R.string.change_data_progressbar, 0);
								return;
							} else {
								item.setChecked(true);
								// The item joins mSelectedItemInfos only if its data path is not
								// already in mSelectedFiles; the path is added in both cases.
								if (!mSelectedFiles.contains(item.getItemNode()
										.getData())) {
									mSelectedItemInfos.add(item);
								}
								mSelectedFiles.add(item.getItemNode().getData());
								mCheckBox.setVisibility(View.VISIBLE);
							}

						} else {
							// Unchecking removes the path and the item and hides the check box.
							item.setChecked(false);
							mSelectedFiles.remove(item.getItemNode().getData());
							mSelectedItemInfos.remove(item);
							mCheckBox.setVisibility(View.GONE);
						}
						// The host receives the number of selected paths after each toggle.
						onCancelMultipleChoiceClickListenr
								.onMultipleChoiceNumClick(mSelectedFiles.size());
					} else {
						PlayListItemInfo item = mDatasOfUser
								.get(dataPosition);
						if (!item.getChecked()) {
							if (mDatasOfUser.size() <= dataPosition
									|| mDatasOfUser.get(dataPosition)
											.getItemNode() == null
									|| TextUtils.isEmpty(mDatasOfUser
											.get(dataPosition).getItemNode()
											.getData())) {
								DlnaApplication.showToast(R.string.change_data_progressbar, 0);
								return;
							} else {
								item.setChecked(true);
								if (!mSelectedFiles.contains(item.getItemNode()
										.getData())) {
									mSelectedItemInfos.add(item);
								}
								mSelectedFiles.add(item.getItemNode().getData());
								mCheckBox.setVisibility(View.VISIBLE);
							}

						} else {
							item.setChecked(false);
							mSelectedFiles.remove(item.getItemNode().getData());
							mSelectedItemInfos.remove(item);
							mCheckBox.setVisibility(View.GONE);
						}
						onCancelMultipleChoiceClickListenr
								.onMultipleChoiceNumClick(mSelectedFiles.size());
					}
				}

			}
		}
	}

	/**
	 * Gives other screens the folder used for share copies.
	 */
	public static String getShareTmpStoragePath() {
		return mStoragePath;
	}

	/**
	 * Receives the result of downLoadIcon: what 523 opens a share chooser with one file URI per
	 * selected item, and what 524 reports failure. Both close the share dialog.
	 */
	private final Handler mShareFile = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 523: {
				ArrayList<Uri> imageUris = new ArrayList<Uri>();
				for (int i = 0; i < mSelectedItemInfos.size(); ++i) {
					String fileData = mSelectedItemInfos.get(i).getItemNode()
							.getAlbumArtUri();
					// Takes the album-art URI from its last slash on, so ".../x/y.jpg" gives
					// mStoragePath followed by "/y.jpg".
					String IconName = fileData.substring(fileData
							.lastIndexOf('/'));
					Uri uri = Uri.fromFile(new File(mStoragePath + IconName));
					imageUris.add(uri);
				}
				shareDialog.dismiss();
				// 延迟时间
				if (defer_time) {
					defer_time = false;
					Intent shareIntent = new Intent(
							Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("image/*");
					shareIntent
							.putExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntent
							.putExtra(
									Intent.EXTRA_SUBJECT,
									getResources().getString(R.string.share_button));
					startActivityForResult(Intent.createChooser(shareIntent,
							getActivity().getTitle()),
							257);
					// The reset waits on its own thread, so the handler is not blocked.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(defer_sleep_time);
								defer_time = true;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

				break;
			}
			case 524: {
				shareDialog.dismiss();
				DlnaApplication.showToast("分享失败", 1);
				break;
			}
			}
		}
	};

	private void reloadData(List<FloderDataInfo> fdi, int firstItem,
			int lastItem, boolean isPublic) {
		int firstIndex = 0;
		boolean firstFlag = false;
		int count = 0;
		int countSum = 0;
		final int defaultBeginNum = 1;// 开始条数
		int lastIndex = 0;
		// The shared buffer is emptied first; initLoadData reads the finished text from it.
		param.setLength(0);
		for (int i = 0; i < fdi.size(); i++) {
			FloderDataInfo currentInfo = fdi.get(i);
			count = countSum;
			if (currentInfo.getmCount() > 0) {
				countSum += currentInfo.getmCount();
				// count holds the items before this folder, so subtracting it turns a list-wide
				// index into one counted within the folder.
				if (firstItem <= countSum && !firstFlag) {
					String firstDate = currentInfo.getTitle();
					firstIndex = i;
					if (lastItem <= countSum) {
						String lastDate = currentInfo.getTitle();
						int f = firstItem - count;
						int e = lastItem - count;
						param.append("[").append(firstDate).append(":")
								.append(f).append(":").append(e).append("]");
						break;
					}
					int f = firstItem - count;
					int e = currentInfo.getmCount();
					param.append("[").append(firstDate).append(":")
							.append(f).append(":").append(e).append("]");
					firstFlag = true;
				} else if (lastItem <= countSum) {
					String lastDate = currentInfo.getTitle();
					lastIndex = i;
					// Folders lying wholly inside the range are added whole, from 1 to their
					// count.
					if (lastIndex - 1 > firstIndex) {
						for (int k = firstIndex + 1; k < lastIndex; k++) {
							FloderDataInfo info = fdi.get(k);
							int infoCount = info.getmCount();
							param.append("[").append(info.getTitle()).append(":")
									.append(defaultBeginNum).append(":")
									.append(infoCount).append("]");
						}

						int e = lastItem - count;
						param.append("[").append(lastDate).append(":")
								.append(defaultBeginNum).append(":").append(e).append("]");
						break;
					} else if ((lastIndex - 1) == firstIndex) {
						int e = lastItem - count;
						param.append("[").append(lastDate).append(":")
								.append(defaultBeginNum).append(":").append(e).append("]");
						break;
					}
					break;
				}
			}
		}
		// From here mCommandId names this request, and replies to earlier page requests are no
		// longer applied.
		mCommandId = MagicBoxClientActivityEvent.increaseCommandId();
		CommandPageInfo info = new CommandPageInfo(firstItem, lastItem,
				param.toString());
		if (isPublic) {
			mDataMap.put(mCommandId, info);
		} else {
			mDataMapUser.put(mCommandId, info);
		}
		initLoadData();
	}

	private void initLoadData() {
		// Records the space for mCommandId, then sends the current param text on a background
		// thread. Nothing is sent without a device address.
		String ip = DeviceFinderByATP.getInstance().getDeviceIp();
		if (ip != null && !ip.equals("")) {
			putCmdSeqToPublic(mCommandId, mDisPlayPublic);
			new Thread() {
				@Override
				public void run() {
					mXmlParser = M660XmlParser.getInstance(getActivity());
					mXmlParser.getPhotosInfo(mCommandId, DlnaApplication.getUID(),
							MagicBoxClientActivityEvent
									.getmSelectedUserName(true),
							currentPhotoType, param.toString(), uiCallBackListener);
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		if (GOTO_BIG_PICTURE_MODE == mPhotoHelper.getCurrentModel()) {
			mPhotoHelper.setCurrentMode(NORMAL_MODE);

		}
		if (mDisPlayPublic) {
			if (mDatas != null && mDatas.size() <= 0) {
				loadData(currentPhotoType);
			}
		} else {
			if (mDatasOfUser != null && mDatasOfUser.size() <= 0) {
				loadData(currentPhotoType);
			}
		}
		if (mTimeListAdapter == null) {
			mTimeListAdapter = new TimeListAdapter(getActivity()
					.getBaseContext());
			mTimeListView.setAdapter(mTimeListAdapter);
		}
		mTimeListView.setOnScrollListener(scrollListener);
		mTimeListView.setOnTouchListener(touchListener);
		// TextUtils.isEmpty takes the param buffer as a CharSequence; once any page request has
		// been built, it is no longer empty.
		if (!(TextUtils.isEmpty(param))) {
			if (mTimeListAdapter != null) {
				mTimeListAdapter.notifyDataSetChanged();
			}
		}
		if (selection != -1) {
			mFirstVisibleItem = selection;
			mTimeListView.setSelectionFromTop(selection, -2);
			if (mDisPlayPublic) {
				galleryStopSroll();
			} else {
				galleryStopSrollOfUser();
			}
			selection = -1;
		}
		super.onResume();
	}

	/**
	 * Row to jump to on the next resume, or -1 for none.
	 */
	private int selection = -1;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (resultCode == 200) {
			if (requestCode == 100) {
				resultDate = data.getStringExtra("DATE");
				resultType = data.getStringExtra("TYPE");
				if (resultType.equals(currentPhotoType)) {
					if (!TextUtils.isEmpty(resultDate)) {
						boolean isSecretDate = Util.isSecretDate(resultDate,
								resultType);
						List<ListItem> mDateList = mTimeListAdapter
								.getmDateList();
						for (int i = 0; i < mDateList.size(); i++) {
							if (isSecretDate) {
								if (mDateList.get(i).isSecretDate()) {
									selection = i;
									resultDate = "";
									break;
								}
							} else if (mDateList.get(i).getTime()
									.equals(resultDate)) {
								selection = i;
								resultDate = "";
								break;
							}
						}
					}
					resultType = "";
				} else {
					isChangeType = true;
					if (mDisPlayPublic) {
						mDatas.clear();
					} else {
						mDatasOfUser.clear();
					}
					loadData(resultType);
				}
			} else if (requestCode == 101) {
				LogUtil.d(TAG, "requestCode == 101,isRefresh="
						+ data.getBooleanExtra("isRefresh", false));
				if (data.getBooleanExtra("isRefresh", false)) {
					loadData(currentPhotoType);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pending jump from PhotoDateShowActivity; showPublicListView applies it once rows exist and
	 * clears it after use.
	 */
	private String resultDate;
	private String resultType;
	/**
	 * Date of the row under the floating bar, passed on when the bar is tapped.
	 */
	private String showBarTime;
	/**
	 * Grouping sent to the device: "1" day, "2" month, "3" year, as the pop-up buttons and the
	 * date formatting in getView show.
	 */
	private String currentPhotoType = "1";
	/**
	 * Makes the next date reply rebuild the list even when the item total is unchanged.
	 */
	private boolean isChangeType = false;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch allows image loading again, before the scroll state callbacks run.
			ImageLoad.setM_bAllowLoad(true);
			return false;

		}
	};

	/**
	 * True while a page request is outstanding; reloadDataForUserOrPublic queues a range instead
	 * of sending while it is set.
	 */
	private boolean mIsLoadingData = false;
	/**
	 * Range queued during an outstanding request, or -1 when there is none.
	 */
	private int mStartItem = -1;
	private int mEndItem = -1;
	/**
	 * Shared buffer holding the params of the latest page request; each reloadData rewrites it.
	 */
	private StringBuffer param = new StringBuffer("");

	/**
	 * One timeline row: the date title, up to three items, and the index in the active list of its
	 * first item. Flags mark the first and last rows of a date group and rows of secret-date
	 * groups.
	 */
	private class ListItem {
		private String time;
		/**
		 * Capacity three matches PERITEMSIZE.
		 */
		private List<PlayListItemInfo> iteminfoList = new ArrayList<PlayListItemInfo>(
				3);
		private int mdataStart;

		private boolean isFirst;
		private boolean isLast;
		private boolean isSecretDate;
		private boolean isShowSecretDate;

		public boolean isSecretDate() {
			return isSecretDate;
		}

		public void setSecretDate(boolean isSecretDate) {
			this.isSecretDate = isSecretDate;
		}

		public boolean isShowSecretDate() {
			return isShowSecretDate;
		}

		public void setShowSecretDate(boolean isShowSecretDate) {
			this.isShowSecretDate = isShowSecretDate;
		}

		public ListItem(String time) {
			super();
			this.time = time;
		}

		public void setFirst(boolean b) {
			isFirst = b;
		}

		public void setLast(boolean b) {
			isLast = b;
		}

		public String getTime() {
			return time;
		}

		public List<PlayListItemInfo> getIteminfoList() {
			return iteminfoList;
		}

		public int getMdataStart() {
			return mdataStart;
		}

		public void setMdataStart(int mDataStart) {
			this.mdataStart = mDataStart;
		}

	}

	/**
	 * 公共空间日期文件夹列表分页
	 */
	private List<ListItem> splitPageOfPublic() {
		// Walks the folders and cuts the active list into rows of three in order, so folder order
		// must match list order. A folder of 7 gives rows of 3, 3 and 1, the first marked first
		// and the last marked last. A folder of 2 gives one row marked both. Secret-date folders
		// other than the last add their count to the next folder that closes a group.
		List<ListItem> listItemList = new ArrayList<ListItem>();
		int mdataStart = 0;
		int mCount = 0;
		boolean isSecretDate, lastSecretDate = false;
		for (int k = 0; k < mFolderInfo.size(); k++) {
			FloderDataInfo mFolder = mFolderInfo.get(k);
			mCount += mFolder.getmCount();
			isSecretDate = Util
					.isSecretDate(mFolder.getTitle(), currentPhotoType);
			// A group closes at a folder that is not a secret date, or at the final folder; the
			// rows take that folder's title and secret flag.
			if ((k == mFolderInfo.size() - 1) || !isSecretDate) {
				if (mCount <= PERITEMSIZE) {
					ListItem listItem = new ListItem(mFolder.getTitle());
					listItem.setMdataStart(mdataStart);
					for (int i = 0; i < mCount; i++) {
						listItem.getIteminfoList().add(mDatas.get(mdataStart));
						mdataStart++;
					}
					listItem.setFirst(true);
					listItem.setLast(true);
					listItem.setSecretDate(isSecretDate);
					// The secret-date label shows only on a secret group that follows a group that
					// was not secret.
					listItem.setShowSecretDate(isSecretDate && !lastSecretDate);
					listItemList.add(listItem);
				} else {
					// Rows needed: ceil(count / 3). For 7 that is 3, and the loop below makes the
					// first two as full rows.
					int length = (int) Math.ceil(mCount / (PERITEMSIZE * 1.0));
					for (int i = 0; i < length - 1; i++) {
						ListItem listItem = new ListItem(mFolder.getTitle());
						listItem.setMdataStart(mdataStart);
						int temp = mdataStart;
						for (int j = temp; j < temp + PERITEMSIZE; j++) {
							listItem.getIteminfoList()
									.add(mDatas.get(mdataStart));
							mdataStart++;
						}
						if (i == 0) {
							listItem.setFirst(true);
						}
						listItem.setSecretDate(isSecretDate);
						listItem.setShowSecretDate(isSecretDate
								&& !lastSecretDate);
						listItemList.add(listItem);
						lastSecretDate = isSecretDate;
					}
					ListItem listItem = new ListItem(mFolder.getTitle());
					listItem.setMdataStart(mdataStart);
					// The last row takes the remainder, from (length - 1) * 3 up to the count.
					for (int i = (length - 1) * PERITEMSIZE; i < mCount; i++) {
						listItem.getIteminfoList().add(mDatas.get(mdataStart));
						mdataStart++;
					}
					listItem.setLast(true);
					listItem.setSecretDate(isSecretDate);
					listItem.setShowSecretDate(isSecretDate && !lastSecretDate);
					listItemList.add(listItem);
				}
				mCount = 0;
				lastSecretDate = isSecretDate;
			}
		}
		return listItemList;
	}

	/**
	 * 用户空间日期文件夹列表分页
	 */
	private List<ListItem> splitPageOfUser() {
		// User-space twin of splitPageOfPublic; it also logs the album-art URI of every item in
		// every row.
		List<ListItem> listItemList = new ArrayList<ListItem>();
		int mdataStart = 0;
		int mCount = 0;
		boolean isSecretDate, lastSecretDate = false;
		for (int k = 0; k < mFolderInfoUser.size(); k++) {
			FloderDataInfo mFolder = mFolderInfoUser.get(k);
			mCount += mFolder.getmCount();
			isSecretDate = Util
					.isSecretDate(mFolder.getTitle(), currentPhotoType);
			if ((k == mFolderInfoUser.size() - 1) || !isSecretDate) {
				if (mCount <= PERITEMSIZE) {
					ListItem listItem = new ListItem(mFolder.getTitle());
					listItem.setMdataStart(mdataStart);
					for (int i = 0; i < mCount; i++) {
						listItem.getIteminfoList()
								.add(mDatasOfUser.get(mdataStart));
						mdataStart++;
					}
					listItem.setFirst(true);
					listItem.setLast(true);
					listItem.setSecretDate(isSecretDate);
					listItem.setShowSecretDate(isSecretDate && !lastSecretDate);
					listItemList.add(listItem);
				} else {
					int length = (int) Math.ceil(mCount / (PERITEMSIZE * 1.0));
					for (int i = 0; i < length - 1; i++) {
						ListItem listItem = new ListItem(mFolder.getTitle());
						listItem.setMdataStart(mdataStart);
						int temp = mdataStart;
						for (int j = temp; j < temp + PERITEMSIZE; j++) {
							listItem.getIteminfoList().add(
									mDatasOfUser.get(mdataStart));
							mdataStart++;
						}
						if (i == 0) {
							listItem.setFirst(true);
						}
						listItem.setSecretDate(isSecretDate);
						listItem.setShowSecretDate(isSecretDate
								&& !lastSecretDate);
						listItemList.add(listItem);
						lastSecretDate = isSecretDate;
					}
					ListItem listItem = new ListItem(mFolder.getTitle());
					listItem.setMdataStart(mdataStart);
					for (int i = (length - 1) * PERITEMSIZE; i < mCount; i++) {
						listItem.getIteminfoList().add(
								mDatasOfUser.get(mdataStart));
						mdataStart++;
					}
					listItem.setLast(true);
					listItem.setSecretDate(isSecretDate);
					listItem.setShowSecretDate(isSecretDate && !lastSecretDate);
					listItemList.add(listItem);
				}
				mCount = 0;
				lastSecretDate = isSecretDate;
			}
		}
		LogUtil.d("dd", ".....size = " + listItemList.size());
		for (ListItem l : listItemList) {
			for (PlayListItemInfo p : l.getIteminfoList()) {
				LogUtil.d("dd", ".....p = " + p.getItemNode().getAlbumArtUri());
			}
		}
		return listItemList;
	}

	@Override
	public void onPause() {
		// Detaches scroll handling while the fragment is paused; onResume attaches it again.
		mTimeListView.setOnScrollListener(null);
		LogUtil.d("MagicPhotoFragment", "MagicPhotoFragment ----> onPause ");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onTabDoubleClick() {
		// A double tap on the tab opens or closes the grouping pop-up.
		if (mTimePopWindow != null) {
			if (mTimePopWindow.getVisibility() == View.VISIBLE) {
				mTimePopWindow.setVisibility(View.GONE);
			} else {
				mTimePopWindow.setVisibility(View.VISIBLE);
			}
		}

	}

	public boolean onkeyDown() {
		// Lets a back key press close the pop-up first; returns true only when it did so.
		boolean result = false;
		if (mTimePopWindow != null
				&& mTimePopWindow.getVisibility() == View.VISIBLE) {
			mTimePopWindow.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}
}
