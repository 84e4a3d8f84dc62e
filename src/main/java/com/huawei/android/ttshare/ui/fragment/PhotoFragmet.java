/*
 * Shows a grid of photos from the local device or a remote device and lets the user select some of
 * them to push, upload, share or delete. Data arrives through the async loader callback
 * onLoaderFinish, which refills the fragment's mDatas list and builds the adapter once. The nested
 * helper keeps a reference to that same list, plus the current mode and device id, and answers
 * size and title queries from them. In normal mode a tap plays an item; in edit mode it toggles
 * the item in both selection lists (mSelectedFiles holds paths, mSelectedItemInfos holds items),
 * and the bottom operation bar acts on those lists. A content observer on external images triggers
 * a reload through mRefreshHandler after a 500 ms delay.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.MediaRecordDBManager;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.ui.adapter.PhotoGridViewAdapter;
import com.huawei.android.ttshare.ui.view.CustomGridView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.OversrollGridView;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * fragment of photo
 */
@SuppressLint("NewApi")
public class PhotoFragmet extends MediaBaseFragment implements OversrollGridView.OnScrollListner, View.OnClickListener,
        BaseFragment.OnAsyncTaskLoader<List<PlayListItemInfo>>, AdapterView.OnItemClickListener {

    /** Instance state key: device flag */
    private static final String DEVICE_FLAG = "photo_device_flag";

    /**
     * Message code that mRefreshHandler turns into loadDatas(); the observer only queues it when
     * none is already pending.
     */
    private static final int DATA_RELOAD = 1;

    /** Instance state key: first visible item position */
    private static final String FIRST_VISIBLE_ITEM = "photo_first_visible_item";

    /**
     * Request code passed both to the share chooser's startActivityForResult and to
     * uploadFileByLocalFragment.
     */
    public static final int SHARE_TO_OTHER_REQUEST_CODE = 6;

    /** Content helper for media fragments */
    private PhotoFragmentContentHelper mFragmentContentHelper;

    /** Grid view to display photo items */
    private CustomGridView mGridView;

    /** Adapter to display grid view */
    private PhotoGridViewAdapter mGridViewAdapter;

    /** Device id of the last loaded data */
    private int mLastDeviceId = -1;

    /** Restored item position to scroll to after loading */
    private int mFirstSelectedItem = 0;

    /** Item position of the first visible item */
    private int mFirstVisibleItem = 0;

    /** Operation layout */
    private LinearLayout mOpLayout;

    /**
     * Spacer text view that is shown and hidden together with mOpLayout.
     */
    private TextView mOpLayoutCopy;

    /** Cancel button */
    private Button mCancelEditBtn;

    /** Push button */
    private Button mPushEditBtn;

    /**
     * Root view inflated in onCreateView; passed to loadingView and to pushMultiMediaToDMR.
     */
    private View mMainView;

    /**
     * Share entry of the operation bar; onSelectButtonClick hides it when a remote device is shown
     * (deviceId != -1).
     */
    private RelativeLayout mShareBtn;

    /**
     * Upload entry; stays visible for both local and remote devices.
     */
    private RelativeLayout mUpLoadBtn;

    /**
     * Delete entry; hidden for remote devices in the same way as the share entry.
     */
    private RelativeLayout mDeleteBtn;

    /**
     * Toggles between selecting every loaded item and clearing the selection, based on
     * mIsSelectedAll.
     */
    private RelativeLayout mSelectAllBtn;

    /**
     * True when the selection count equals the loaded item count; onClick flips it for the
     * select-all button.
     */
    private boolean mIsSelectedAll = false;

    /** Blocks repeated share clicks until the delay has passed */
    private boolean defer_time = true;

    /**
     * Milliseconds the background thread waits before setting defer_time back to true after a
     * share.
     */
    private int defer_sleep_time = 2000;

    /**
     * Select on item
     * 
     * @param parent
     *            Adapter view
     * @param view
     *            Selected view
     * @param position
     *            Position of item that is selected
     * @param id
     *            Id of the item that is selected
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In normal mode a second tap is ignored while the adapter's isPlaying flag is set;
        // onResume clears the flag when the user comes back.
        if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            if (!mGridViewAdapter.isPlaying) { // 当前无视频处于播放状态时
                itemClick(parent, view, position, id);
                mGridViewAdapter.isPlaying = true;
            }
        } else if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
            // Edit mode: the tapped item is toggled, and its checkbox view is shown or hidden
            // directly through the holder stored in the view tag.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();

            if (!item.getChecked()) {
                item.setChecked(true);
                // The item info is added only when its path is not already selected, so a path
                // already present does not add a second info entry.
                if (!mSelectedFiles.contains(item.getItemNode().getData())) {
                    mSelectedItemInfos.add(item);
                }
                mSelectedFiles.add(item.getItemNode().getData());
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
            } else {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
            }

            // Recomputes mIsSelectedAll; e.g. with 20 loaded items, checking the 20th sets it
            // true, so the next select-all click clears everything instead.
            setSelectedNum(mSelectedFiles.size());
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialize data
        mFragmentContentHelper = new PhotoFragmentContentHelper(deviceId, mLoader, mDatas);
        // The helper is created before super.onCreate and shares mDatas with this fragment, so its
        // size queries follow the list this fragment fills.
        setFragmentContentHelper(mFragmentContentHelper);
        setOnAsyncTaskLoader(this);
        // Restores the scroll position and device flag saved by onSaveInstanceState;
        // onLoaderFinish uses both to scroll back once.
        if (savedInstanceState != null) {
            mFirstSelectedItem = savedInstanceState.getInt(FIRST_VISIBLE_ITEM);
            mFragmentContentHelper.mDeviceFlag = savedInstanceState.getInt(DEVICE_FLAG, -1);
        }
        // Registered on the activity's resolver here and unregistered in onDestroy; changes under
        // any image URI notify the observer.
        getActivity().getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageMediaCob);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);

        // Initialize grid view
        mGridView = (CustomGridView) mMainView.findViewById(R.id.fragment_grid);
        mGridView.setVisibility(View.VISIBLE);
        mGridView.setOnItemClickListener(this);
        // The long-click listener is this fragment as well, handled by the base class.
        mGridView.setOnItemLongClickListener(this);
        ImageView emptyView = (ImageView) mMainView.findViewById(R.id.fragment_empty_iv);
        emptyView.setImageResource(R.drawable.no_photo_default);
        TextView emptyText = (TextView) mMainView.findViewById(R.id.fragment_empty_tv);
        emptyText.setText(R.string.no_photo);
        // The grid shows the "no photo" image and text when the adapter has no items.
        mGridView.setEmptyView(mMainView.findViewById(R.id.fragment_empty));

        mOpLayout = (LinearLayout) mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView) mMainView.findViewById(R.id.fragment_list_bottom_space);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        mPushEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);

        mShareBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_share_rl);
        mUpLoadBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_upload_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_delete_rl);
        mSelectAllBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_selectall_rl);

        mShareBtn.setVisibility(View.VISIBLE);
        mUpLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        mSelectAllBtn.setVisibility(View.VISIBLE);

        // The upload icon is made fully opaque only when a disk is present and loading by name is
        // on.
        if (DlnaApplication.getbHasDisk() && DlnaApplication.getbLoadingByName()) {
            ImageView upload_iv = (ImageView) mMainView.findViewById(R.id.fragment_op_upload_iv);
            upload_iv.setAlpha(1.0f);
        }

        mShareBtn.setOnClickListener(this);
        mUpLoadBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);

        // Refresh UI
        loadingView(true, null, mMainView, mGridView);

        return mMainView;
    }

    @Override
    public void onResume() {
        // Reloads only when the device changed since the last finished load; onLoaderFinish
        // records mLastDeviceId, so returning to the same device does not reload.
        if (mFragmentContentHelper != null && mLastDeviceId != deviceId && asyncTaskLoader != null) {
            loadDatas();
        }

        // Clears the play guard set in onItemClick so items can be opened again.
        if (mGridViewAdapter != null) {
            mGridViewAdapter.isPlaying = false;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (imageMediaCob != null) {
            getActivity().getContentResolver().unregisterContentObserver(imageMediaCob);
        }

        super.onDestroy();
    }

    /**
     * Save instance state
     * 
     * @param outState
     *            out state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save instance state
        outState.putInt(FIRST_VISIBLE_ITEM, mFirstVisibleItem);
        // Stores 0 for the local device and 1 for a remote one (see getDeviceFlag).
        if (mFragmentContentHelper != null) {
            outState.putInt(DEVICE_FLAG, mFragmentContentHelper.getDeviceFlag());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Watches the external image store so local deletions or additions refresh the grid.
     */
    private ContentObserver imageMediaCob = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // 本地媒体资源发生变化时更新全部媒体资源列表
            super.onChange(selfChange);
            // Debounces bursts: ten notifications within 500 ms queue only one DATA_RELOAD, so
            // loadDatas runs once.
            if (!mRefreshHandler.hasMessages(DATA_RELOAD)) {
                mRefreshHandler.sendEmptyMessageDelayed(DATA_RELOAD, 500);
            }
        }
    };

    /**
     * Runs the delayed reload queued by imageMediaCob.
     */
    @SuppressLint("HandlerLeak")
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DATA_RELOAD) {
                loadDatas();
            }

        }
    };

    private void setSelectedNum(int selected) {
        // Marks the selection as complete when every loaded item is selected.
        if (selected == mDatas.size()) {
            mIsSelectedAll = true;
        } else {
            mIsSelectedAll = false;
        }
    }

    @Override
    protected void notifiedUIChange(boolean needToRefresh) {
        // Posted through mHandler so the list and adapter are changed from that handler's thread
        // rather than the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // After a successful operation the selected items are removed from the list, both
                // selection lists are emptied and edit mode is left; otherwise edit mode is only
                // left.
                if (needToRefresh) {
                    mDatas.removeAll(mSelectedItemInfos);
                    mGridViewAdapter.isNeedToRefresh = needToRefresh;
                    mGridViewAdapter.notifyDataSetChanged();
                    mSelectedFiles.clear();
                    mSelectedItemInfos.clear();
                    cancelEditMode();
                } else {
                    cancelEditMode();
                }
            }
        });
    }

    /**
     * Cancel edit state.
     */
    @Override
    public void cancelEditMode() {
        // Goes through onClick's cancel branch so mode, bar visibility, listener and selection are
        // reset in one place.
        mCancelEditBtn.performClick();
    }

    /**
     * Open push state.
     */
    @Override
    public void pushEditMode() {
        // Triggers the push branch of onClick with the current selection.
        mPushEditBtn.performClick();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDeviceId(int deviceId) {
        // The helper keeps its own device id for getDataSize and getDeviceFlag, so it is updated
        // too; an open edit mode is cancelled so a selection from the previous device is cleared.
        super.setDeviceId(deviceId);
        if (mFragmentContentHelper != null) {
            mFragmentContentHelper.setDeviceId(deviceId);

            if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                mCancelEditBtn.performClick();
            }
        }
    }

    @Override
    protected int getLoaderId() {
        // Loader id used by the base class for this fragment's loader.
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            if (view.getAdapter() != null) {
                int totalCount = view.getAdapter().getCount();
                // Paging: when the last adapter item is visible and fewer items are shown than the
                // helper's total, the next page is requested; e.g. 60 shown of 150 with last
                // visible position 59 fetches more.
                if (!mLoader.isAbandoned() && totalCount > 0 && view.getLastVisiblePosition() == totalCount - 1
                        && mGridViewAdapter.getCount() < mFragmentContentHelper.getDataSize()) {
                    getRemoteDataByPager();
                }
            }
            break;

        default:
            break;
        }

        // Set on every scroll state change, after the paging check.
        mGridViewAdapter.isNeedToRefresh = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Save first visible position
        mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onSelectButtonClick() {
        // Enters edit mode with an empty selection.
        mFragmentContentHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        setSelectAllOrCancel(false);
        // Remote device: share and delete are hidden and the bar is centred at half the screen
        // width and 55 dp high (e.g. 1080 px screen gives 540 px); local device uses full width.
        if (deviceId != -1) {
            mShareBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    GlobalVariables.getSCREEN_WIDTH() / 2, DensityUtils.dip2px(getActivity(), 55.0F));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mOpLayout.setLayoutParams(layoutParams);
        } else {
            mShareBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 55.0F));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mOpLayout.setLayoutParams(layoutParams);
        }
        mOpLayout.setVisibility(View.VISIBLE);
        mOpLayoutCopy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Leaves edit mode, hides the bar and spacer, tells the listener and clears the selection.
        if (v == mCancelEditBtn) {
            // Exit operation mode
            mFragmentContentHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
            mOpLayout.setVisibility(View.GONE);
            mOpLayoutCopy.setVisibility(View.GONE);
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);
        } else if (v == mPushEditBtn) {
            // Pushes the selected items as "image" to a renderer, or shows a toast when nothing is
            // selected.
            if (mSelectedItemInfos.size() > 0) {
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "image");

            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        } else if (v == mUpLoadBtn) {
            // With no saved backup account and the file-backup menu selected, a dialog is shown
            // instead of uploading.
            String account = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
            if ("".equals(account) && CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) {
                promptAlertDialog();
            } else {
                uploadFileByLocalFragment(SHARE_TO_OTHER_REQUEST_CODE);
            }
        } else if (v == mShareBtn) {
            // Throttles sharing: defer_time stays false until a background thread has slept
            // defer_sleep_time, so taps in that window are ignored.
            if (defer_time) {
                defer_time = false;
                if (mSelectedItemInfos.size() > 0) {
                    Intent imageSendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    imageSendIntent.setType("image/*");
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    for (PlayListItemInfo itemTem : mSelectedItemInfos) {
                        // Each selected path becomes a file Uri in the ACTION_SEND_MULTIPLE stream
                        // list.
                        imageUris.add(Uri.fromFile(new File(itemTem.getItemNode().getData())));
                    }
                    imageSendIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
                    imageSendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_button));
                    getActivity().startActivityForResult(
                            Intent.createChooser(imageSendIntent, getResources().getString(R.string.share_button)),
                            SHARE_TO_OTHER_REQUEST_CODE);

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
                } else {
                    DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
                    // Re-armed at once when nothing is selected, so the next tap is not blocked.
                    defer_time = true;
                }
            }
        } else if (v == mDeleteBtn) {
            // Asks for confirmation; the right button starts DeleteFilesThread with this fragment
            // and the current selection list, and the left button or cancel only dismisses.
            if (mSelectedItemInfos.size() > 0) {
                // delete dialog.
                final EspeciallyAlertDialog dialog = new EspeciallyAlertDialog(getActivity());
                dialog.setDefaultText(R.string.alert_dialog_title, R.string.comfirm_delete, R.string.msg_cancel,
                        R.string.msg_delete);

                dialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                    @Override
                    public void rigntClick(Dialog alertDialog, View view) {
                        LocalBaseFragment.DeleteFilesThread mDeleteFilesThread = new LocalBaseFragment.DeleteFilesThread(
                                PhotoFragmet.this, mSelectedItemInfos, 3);
                        mDeleteFilesThread.start();
                        alertDialog.dismiss();

                    }

                    @Override
                    public void leftClick(Dialog alertDialog, View view) {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                });
                dialog.show();
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        } else if (v == mSelectAllBtn) {
            // Flips between select-all and clear based on the current state.
            setSelectAllOrCancel(!mIsSelectedAll);
        }
    }

    /**
     * Select-all fills both selection lists. Cancel clears both selection lists.
     */
    private void setSelectAllOrCancel(boolean isAllSelected) {
        // Select-all checks every item and replaces mSelectedItemInfos with all of mDatas;
        // mSelectedFiles is not touched in that branch. Cancel unchecks every item and empties
        // both lists.
        if (isAllSelected) {
            setAllItemState(mDatas, true);
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(mDatas);
        } else {
            setAllItemState(mDatas, false);
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isAllSelected;

        // The count reported to the listener is taken from mSelectedFiles.
        if (onCancelMultipleChoiceClickListenr != null) {
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
        // Refresh flag is cleared before notifying so the grid redraws its check marks.
        mGridViewAdapter.isNeedToRefresh = false;
        mGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderFinish(List<PlayListItemInfo> datas) {
        // Records the device so onResume skips a reload while it stays the same.
        if (mLastDeviceId != deviceId) {
            mLastDeviceId = deviceId;
        }
        // The list is emptied before loadingView, and new data is added only if datas is non-null
        // and mDatas is still empty afterwards.
        mDatas.clear();
        loadingView(false, datas, mMainView, mGridView);
        if (datas != null && mDatas.isEmpty()) {
            // An empty result hides the grid; a non-empty one shows it.
            if (datas.size() == 0) {
                mGridView.setVisibility(View.INVISIBLE);
            } else {
                mGridView.setVisibility(View.VISIBLE);
            }
            mDatas.addAll(datas);

            // The adapter is built once around mDatas; later loads reuse it because the same list
            // object is refilled.
            if (mGridViewAdapter == null) {
                mGridViewAdapter = new PhotoGridViewAdapter(getActivity(), mDatas, mGridView);
                mGridView.setAdapter(mGridViewAdapter);
            }
            mGridViewAdapter.notifyDataSetChanged();
            // Restore the first visible item position
            if (mFirstSelectedItem != 0 && mFragmentContentHelper.mDeviceFlag != -1) {
                mGridView.smoothScrollToPosition(mFirstSelectedItem);
                mFirstSelectedItem = 0;
            }
        }
    }

    /**
     * Content helper for photo fragments
     */
    private static class PhotoFragmentContentHelper extends MediaBaseFragment.MediaFragmentContentHelper {

        /** Current mode: Display or edit mode */
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;

        /** Device flag */
        private int mDeviceFlag = -1;

        /** Data of photo */
        private final List<PlayListItemInfo> mDatas;

        /**
         * Constructor
         * 
         * @param loader
         *            Photo data loader
         */
        public PhotoFragmentContentHelper(int deviceId, BaseFragment.DatasLoader loader, List<PlayListItemInfo> datas) {
            // Keeps a reference to the fragment's list rather than a copy, so size queries see the
            // fragment's changes.
            super(deviceId, loader);
            mDatas = datas;
        }

        /**
         * Set device id
         * 
         * @param deviceId
         *            Device id
         */
        public void setDeviceId(int deviceId) {
            // Changes only the device id; it does not reload data itself.
            mDeviceId = deviceId;
        }

        /**
         * Set current model
         * 
         * @param mode
         *            Current mode
         */
        public void setCurrentMode(int mode) {
            // Read by the fragment to choose between playback and selection on tap.
            mCurrentMode = mode;
        }

        @Override
        public int getCurrentModel() {
            // Returns the mode set by setCurrentMode.
            return mCurrentMode;
        }

        /**
         * Get device flag
         * 
         * @return Device flag
         */
        @Override
        public int getDeviceFlag() {
            // 0 for the local device (id -1), 1 for any remote device id.
            return mDeviceId == -1 ? 0 : 1;
        }

        @Override
        public int getMediaSortType() {
            // Returns the sort type held by the base helper.
            return mSortType;
        }

        @Override
        public String getMediaType() {
            // Media type string used for this content.
            return "image";
        }

        @Override
        public String getTitle() {
            // Localized title resource read through the base helper's context.
            return mContext.getString(R.string.photo);
        }

        @Override
        public String getMediaFileCountTitle() {
            // Builds the title followed by the count in brackets, e.g. a count of 12 gives the
            // title then "( 12 )".
            StringBuffer builder = new StringBuffer();
            builder.append(getTitle());
            builder.append("( ");
            builder.append(getDataSize());
            builder.append(" )");
            return builder.toString();
        }

        @Override
        public int getDataSize() {
            // Local device: number of loaded items. Remote device: total images recorded for that
            // device, which can exceed the loaded items and drives the paging check in
            // onScrollStateChanged.
            return mDeviceId == -1 ? mDatas.size() : MediaRecordDBManager
                    .getTotalImageByDeviceId(mDeviceId);
        }

        @Override
        public int getCurrentDataSize() {
            // Number of items currently loaded, whatever the device.
            return mDatas.size();
        }

        @Override
        public String getStoreDir() {
            // No store directory for photo content.
            return null;
        }

        @Override
        public void clear() {
            // Releases cached bitmaps when the base helper holds a manager.
            if (mBitmapManager != null) {
                mBitmapManager.clear();
            }
        }

    }

    @Override
    public int getSelectorFileNumber() {
        // Count of selected paths, not of selected item infos.
        return mSelectedFiles.size();
    }

    @Override
    public byte getInterestedEvents() {
        // Fixed event value passed to the base class; it does not depend on any state.
        return 2;
    }
}
