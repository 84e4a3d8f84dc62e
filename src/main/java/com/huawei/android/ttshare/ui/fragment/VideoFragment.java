/*
 * Shows a list of videos, either local ones or those recorded for a remote device, and lets the
 * user play, select, share, upload, delete or push them. An async loader delivers the items to
 * onLoaderFinish. That method refills the shared mDatas list, which both the adapter and the
 * content helper read. A tap in normal mode opens the file in an external viewer. A tap in edit
 * mode toggles the item in mSelectedFiles and mSelectedItemInfos, which the bottom operation bar's
 * buttons then act on. A MediaStore observer schedules reloads, and player callbacks update the
 * adapter's playing URL and state so rows are recolored.
 */
package com.huawei.android.ttshare.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.OversrollListView;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.android.ttshare.util.notification.NotificationMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is its own scroll, click, loader and playing-item listener, so every listener
 * registered in onCreate and onCreateView calls back into this instance.
 */
@SuppressLint("NewApi")
public class VideoFragment extends MediaBaseFragment implements OversrollListView.OnScrollListner, View.OnClickListener,
        BaseFragment.OnAsyncTaskLoader<List<PlayListItemInfo>>, AdapterView.OnItemClickListener,
        LocalBaseFragment.PlayingItemChangedObserver<Integer> {
    private static final String TAG = "VideoFragment";

    public static final String PLAY_DATA_INDEX = "play_data_index";
    /**
     * Bundle key for the first visible row. It is saved from mFirstVisibleItem and read back into
     * mFirstSelectedItem when the fragment is recreated.
     */
    private static final String FIRST_VISIBLE_ITEM = "video_first_visible_item";
    /**
     * Bundle key for the helper's device flag: 0 when deviceId is -1, otherwise 1. On restore it
     * is read with -1 as the default when absent.
     */
    private static final String DEVICE_FLAG = "video_device_flag";
    private CustomListView mListView;
    private View mMainView;
    private LinearLayout mOpLayout;
    private Button mCancelEditBtn;
    private Button mPushEditBtn;
    private RelativeLayout mShareBtn;
    private RelativeLayout mUpLoadBtn;
    private RelativeLayout mDeleteBtn;
    private RelativeLayout mSelectAllBtn;
    private TextView mOpLayoutCopy;
    /**
     * Device whose data was last delivered to onLoaderFinish. It starts at -1, so if deviceId is
     * also -1 on the first resume, onResume does not trigger an extra load.
     */
    private int mLastDeviceId = -1;
    private ListViewAdapter mListViewAdapter;
    private VideoFragmentContentHelper mFragmentContentHelper;
    /**
     * Row restored from saved state. onLoaderFinish scrolls to it once and then resets it to 0, so
     * later loads do not scroll again.
     */
    private int mFirstSelectedItem = 0;
    /**
     * Updated on every onScroll callback and written out in onSaveInstanceState.
     */
    private int mFirstVisibleItem = 0;
    /**
     * Whether every loaded row is currently selected. The select-all button passes its negation to
     * setSelectAllOrCancel, so each press toggles between all and none.
     */
    private boolean mIsSelectedAll = false;
    private static final int DATA_RELOAD = 1;
    
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so onChange
     * runs there and can post to mRefreshHandler directly.
     */
    private ContentObserver videoMediaCob = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // While a reload message is still queued, further notifications are dropped. A burst
            // of changes therefore yields one loadDatas call, made 500 ms after the first change.
            if(!mRefreshHandler.hasMessages(DATA_RELOAD)){
                mRefreshHandler
                        .sendEmptyMessageDelayed(DATA_RELOAD, 500);// 500毫秒内的多次通知只刷新一次
            }
        }

    };
    
    @SuppressLint("HandlerLeak")
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DATA_RELOAD) {
                loadDatas();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper gets the same mDatas list the adapter will later receive. This list must be
        // changed in place, never reassigned, or the helper's counts and the adapter's rows would
        // drift apart.
        mFragmentContentHelper = new VideoFragmentContentHelper(deviceId, mLoader, mDatas);
        setFragmentContentHelper(mFragmentContentHelper);
        setOnAsyncTaskLoader(this);
        // Restores the scroll target and the device flag only when the fragment is recreated. On a
        // fresh start both keep their defaults of 0 and -1.
        if (savedInstanceState != null) {
            mFirstSelectedItem = savedInstanceState.getInt(FIRST_VISIBLE_ITEM);
            mFragmentContentHelper.mDeviceFlag = savedInstanceState.getInt(DEVICE_FLAG, -1);
        }

        //注册播放项变化通知
        registerObervers(null, this);

        //注册视频观察者
        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true, videoMediaCob);
        
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);

        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnScrollListner(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        ImageView emptyImageView = (ImageView) mMainView.findViewById(R.id.fragment_empty_iv);
        emptyImageView.setImageResource(R.drawable.no_video_default);

        TextView emptyTextView = (TextView) mMainView.findViewById(R.id.fragment_empty_tv);
        emptyTextView.setText(R.string.no_video);

        // With the empty view attached, the list shows the no-video image and text whenever the
        // adapter reports zero rows.
        mListView.setEmptyView(mMainView.findViewById(R.id.fragment_empty));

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

        // Upload, delete and select-all are forced visible here. onSelectButtonClick later hides
        // delete again for remote devices.
        mUpLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        mSelectAllBtn.setVisibility(View.VISIBLE);
        
        // The upload icon is made fully opaque only when both application flags are set. Otherwise
        // it keeps the alpha from the layout.
        if (DlnaApplication.getbHasDisk()) {
            if (DlnaApplication.getbLoadingByName()) {
                ImageView uploadIcon = (ImageView) mMainView.findViewById(R.id.fragment_op_upload_iv);
                uploadIcon.setAlpha(1.0f);
            }
        } 
        mShareBtn.setOnClickListener(this);
        mUpLoadBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        // Shows the loading state until onLoaderFinish calls loadingView with false.
        loadingView(true, null, mMainView, mListView);
        return mMainView;
    }

    @Override
    public void onResume() {
        // Reloads only when the device changed since the last finished load and a loader callback
        // exists. onLoaderFinish then records the new device in mLastDeviceId.
        if (mFragmentContentHelper != null) {
            if (mLastDeviceId != deviceId) {
                if (asyncTaskLoader != null) {
                    loadDatas();
                }
            }
        }
        // onItemClick ignores taps while isPlaying is true. That flag is set after launching the
        // viewer, so resetting it here re-enables taps once the user returns.
        if (mListViewAdapter != null) {
            mListViewAdapter.isPlaying = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both the playing-item observers and the MediaStore observer are removed here, mirroring
        // the registrations made in onCreate.
        unRegisterObservers();
        if(videoMediaCob != null){
            getActivity().getContentResolver().unregisterContentObserver(videoMediaCob);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last scroll position reported by onScroll and the helper's 0/1 device flag.
        outState.putInt(FIRST_VISIBLE_ITEM, mFirstVisibleItem);
        outState.putInt(DEVICE_FLAG, mFragmentContentHelper.getDeviceFlag());
        super.onSaveInstanceState(outState);
    }

     /**
      * Compares the selection count with the loaded row count. For example, 3 selected of 3 loaded
      * sets the flag, so the next select-all press clears everything.
      */
     private void setSelectedNum(int selectedCount) {
        if (selectedCount == mDatas.size())
        {
            mIsSelectedAll = true;
        }
        else
        {
            mIsSelectedAll = false;
        }
     }

    /**
     * Walks only the row views currently attached to the list. It gives the tapped row's title the
     * highlight color and resets the title and author colors of the others. Rows scrolled out of
     * view are recolored later by the adapter's refreshItemView from mPlayUrl.
     */
    private void setItemVideoPlayFlag(AdapterView<?> parent, View view) {
        int color1 = Color.parseColor("#27bec6");
        int color2 = Color.parseColor("#d8000000");
        int color3 = Color.parseColor("#a5000000");
        for (int i = 0; i < parent.getChildCount(); i++) {
            View itemView = parent.getChildAt(i);
            if (itemView != null && itemView == view) {
                TextView fileNameTv = (TextView) itemView.findViewById(R.id.fragment_list_item_filename);
                fileNameTv.setTextColor(color1);
            } else if(itemView != null) {
                TextView fileNameTv = (TextView) itemView.findViewById(R.id.fragment_list_item_filename);
                fileNameTv.setTextColor(color2);
                TextView artistTv = (TextView) itemView.findViewById(R.id.fragment_list_item_author);
                artistTv.setTextColor(color3);
            }
        }
    }

    @Override
    public void notifiedUIChange(final boolean needToRefresh) {
        // Posted to mHandler so the list and adapter changes run on that handler's thread,
        // whichever thread reports the result.
        mHandler.post(new Runnable() {
            public void run() {
                if (needToRefresh) {
                    // The deleted items are removed from mDatas before the selection lists are
                    // cleared, because removeAll needs mSelectedItemInfos to know what to drop.
                    mDatas.removeAll(mSelectedItemInfos);
                    mListViewAdapter.notifyDataSetChanged();

                    mSelectedFiles.clear();
                    mSelectedItemInfos.clear();

                    // 删除成功即关闭批量模式
                    cancelEditMode();
                } else {
                    cancelEditMode();
                }
            }
        });
    }

    @Override
    public void cancelEditMode() {
        // Simulating the cancel button sends the exit through onClick. That hides the bar, tells
        // the listener and clears the selection in one place.
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        mPushEditBtn.performClick();
    }

    @Override
    public void setDeviceId(int deviceId) {
        super.setDeviceId(deviceId);
        if (mFragmentContentHelper != null) {
            mFragmentContentHelper.setDeviceId(deviceId);
            // The bitmap media type is 2 for device -1 and 0 otherwise. Switching devices while
            // selecting also leaves edit mode, so no stale selection carries over.
            mFragmentContentHelper.mBitmapManager.setMediaType(deviceId == -1 ? 2 : 0);
            if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
                mCancelEditBtn.performClick();
            }
        }
    }

    @Override
    protected int getLoaderId() {
        return 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            //若正在播放，点击时不响应
            if (mListViewAdapter.isPlaying){
                return;
            }
            List<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
            list.addAll(mDatas);

            // The tapped position indexes a copy of mDatas, and the item's data string is used as
            // the file path.
            mPlayingUrl = list.get(position).getItemNode().getData();
            String deviceId = this.getPushDeviceId("video");
            int state = MediaPlayerManager.getInstance().getPlayState(this.getplayBackType("video"), deviceId);
            // A state of -101 from the player manager is stored as 2 before it reaches mPlayState
            // and the adapter.
            if (state == -101) {
                state = 2;
            }
            mPlayState = state;
            if (null != mPlayingUrl && !"".equals(mPlayingUrl)) {
                File videoFile = new File(mPlayingUrl);
                Uri uri = Uri.fromFile(videoFile);
                Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "video/*");
                startToActivity(intent);

                // The adapter stores the same state and URL so rows rebound later keep the
                // highlight. isPlaying then blocks further taps until onResume.
                mListViewAdapter.setPlayState(mPlayState);
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.isPlaying = true;
                setItemVideoPlayFlag(parent, view);
            }
        } else if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
            // In edit mode a tap flips the item's checked flag and keeps both selection lists in
            // step: the path string in mSelectedFiles and the item in mSelectedItemInfos. The
            // tapped row's two check images are swapped directly, without a full adapter refresh.
            PlayListItemInfo itemInfo = mDatas.get(position);
            ViewItemHolder holder = (ViewItemHolder) view.getTag();
            if (!itemInfo.getChecked()) {
                itemInfo.setChecked(true);

                mSelectedFiles.add(itemInfo.getItemNode().getData());
                mSelectedItemInfos.add(itemInfo);

                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);
            } else {
                itemInfo.setChecked(false);

                mSelectedFiles.remove(itemInfo.getItemNode().getData());
                mSelectedItemInfos.remove(itemInfo);

                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            // Recomputes the select-all flag and reports the new count. For example, selecting a
            // second item reports 2.
            setSelectedNum(mSelectedFiles.size());
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
            }
        }
    }

    @Override
    public void onLoaderFinish(List<PlayListItemInfo> datas) {
        // Records which device this result belongs to, so onResume can tell whether a reload is
        // needed.
        if (mLastDeviceId != deviceId) {
            mLastDeviceId = deviceId;
        }
        // mDatas is emptied before the result is examined, so a null result leaves the list with
        // no rows.
        mDatas.clear();
        loadingView(false, datas, mMainView, mListView);
        if (datas != null && mDatas.isEmpty()) {
            // An empty result hides the list; a non-empty one shows it.
            if (datas.size() == 0) {
                mListView.setVisibility(View.INVISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
            }
            mDatas.addAll(datas);

            // The adapter is built once, on the first non-null result, and reused afterwards.
            // Because it holds the same mDatas list, notifyDataSetChanged is enough to show new
            // data.
            if (mListViewAdapter == null) {
                mListViewAdapter = new ListViewAdapter(getActivity(), mFragmentContentHelper, mDatas);
                mListView.setAdapter(mListViewAdapter);
            }
            mListViewAdapter.notifyDataSetChanged();

            // The restored scroll happens only when a non-zero row and a restored device flag are
            // both present. The row is then reset so later loads stay where the user is.
            if (mFirstSelectedItem != 0 && mFragmentContentHelper.mDeviceFlag != -1) {
                mListView.smoothScrollToPosition(mFirstSelectedItem);
                mFirstSelectedItem = 0;
            }
        }
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    @Override
    public void onSelectButtonClick() {
        // Entering edit mode starts with an empty selection. For a remote device (deviceId not
        // -1), delete is hidden and the bar is half the screen width, centered; for example, 1080
        // px gives 540 px. Locally, delete is shown and the bar spans the full width. The height
        // is 55 dp in both cases.
        mFragmentContentHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        setSelectAllOrCancel(false);

        if (deviceId != -1) {
            int screenWith = GlobalVariables.getSCREEN_WIDTH() / 2;
            mDeleteBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWith,
                    DensityUtils.dip2px(getActivity(), 55));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mOpLayout.setLayoutParams(params);
        } else {
            mDeleteBtn.setVisibility(View.VISIBLE);
            int screenWith = RelativeLayout.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWith,
                    DensityUtils.dip2px(getActivity(), 55));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mOpLayout.setLayoutParams(params);
        }
        mOpLayout.setVisibility(View.VISIBLE);
        mOpLayoutCopy.setVisibility(View.VISIBLE);
    }

     @Override
     public void onClick(View v) {
     // Buttons are matched by identity against the stored views. Only the six buttons that
     // registered this listener reach a branch.
     if (v == mCancelEditBtn) {
     mFragmentContentHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
     mOpLayout.setVisibility(View.GONE);
     mOpLayoutCopy.setVisibility(View.GONE);
     if (onCancelMultipleChoiceClickListenr != null) {
     onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
     }
     setSelectAllOrCancel(false);
     } else if (v == mPushEditBtn) {
     // Pushes the selected items to the renderer, or shows a toast when nothing is selected.
     if (mSelectedItemInfos.size() > 0) {
     pushMultiMediaToDMR(mSelectedItemInfos, mMainView,
     "video");
     } else {
     DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
     }
     } else if (v == mUpLoadBtn) {
     // 上传按钮
         String appointAccount = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
         // If no backup account is stored and the file-backup menu capability is on, the user is
         // prompted first. Otherwise the upload starts right away with argument 4.
         if("".equals(appointAccount) && CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()){
             promptAlertDialog();
         }else{
             uploadFileByLocalFragment(4);
         }
     } else if (v == mShareBtn) {
     if (mSelectedItemInfos.size() > 0) {
     // Builds a multi-share intent from a file Uri for each selected path and opens the system
     // chooser titled with the share string.
     Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
     intent.setType("video/*");
     ArrayList<Uri> uris = new ArrayList<Uri>();

     Iterator<PlayListItemInfo> iterator = mSelectedItemInfos.iterator();
     while(iterator.hasNext()){
         PlayListItemInfo itemInfo = iterator.next();
         Uri uri = Uri.fromFile(new File(itemInfo.getItemNode().getData()));
         uris.add(uri);
     }
     intent.putExtra(Intent.EXTRA_STREAM, uris);
     intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_button));
     startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_button)));
     } else {
     DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
     }
     } else if (v == mDeleteBtn) {
     if (mSelectedItemInfos.size() > 0) {
     // The right button starts a DeleteFilesThread with the selected items and 2. The left button
     // and cancel only dismiss the dialog. The thread receives the same mSelectedItemInfos list
     // that notifiedUIChange later removes from mDatas and clears.
     EspeciallyAlertDialog mDialog = new EspeciallyAlertDialog(getActivity());
     mDialog.setDefaultText(R.string.alert_dialog_title, R.string.comfirm_delete, R.string.msg_cancel, R.string.msg_delete);
     mDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
        @Override
        public void rigntClick(Dialog dialog, View view) {
            LocalBaseFragment.DeleteFilesThread dt = new LocalBaseFragment.DeleteFilesThread(VideoFragment.this, mSelectedItemInfos, 2);
            dt.start();
            dialog.dismiss();
        }
        
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
        
        @Override
        public void leftClick(Dialog dialog, View view) {
            dialog.dismiss();
        }
    });
     mDialog.show();
     } else {
     DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
     }
     } else if (v == mSelectAllBtn) {
     // Toggles between selecting everything and selecting nothing.
     setSelectAllOrCancel(!mIsSelectedAll);
     }
     }

    /**
     * With true, every row is marked checked and mSelectedItemInfos becomes a copy of mDatas. With
     * false, every row is unchecked and both selection lists are emptied. The listener then
     * receives mSelectedFiles.size(), and the adapter redraws so the check images match the flags.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll) {
        if (isSelectedAll) {
            setAllItemState(mDatas, true);
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(mDatas);
        } else {
            setAllItemState(mDatas, false);
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isSelectedAll;
        if (onCancelMultipleChoiceClickListenr != null) {
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging happens when scrolling stops or is touch-driven, the loader is not abandoned, and
        // the last visible row is the adapter's final row. It also requires the adapter to hold
        // fewer rows than the helper's total. For example, 20 shown of 50 recorded for a device
        // fetches the next page. For device -1 the total equals mDatas.size(), so no page is ever
        // requested.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                if (view.getAdapter() != null) {
                    int itemsLastIndex = view.getAdapter().getCount();
                    if (!mLoader.isAbandoned()) {
                        if (itemsLastIndex > 0 && view.getLastVisiblePosition() == (itemsLastIndex -1)) {
                            if (mListViewAdapter.getCount() < mFragmentContentHelper.getDataSize()) {
                                getRemoteDataByPager();
                            }
                        }
                    }
                }
                break;
            }
        default:
            break;
        }
    }

    @Override
    public byte getInterestedEvents() {
        return 4;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible row is kept; onSaveInstanceState writes it out.
        mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onPlayingItemChanged(String event, Integer extra) {
        LogUtil.i(TAG," onPlayingItemChanged : extraInfo " + extra);
        // extra is an index into the playlist returned for the push device. For example, with 5
        // entries an extra of 4 is used, while 5 or more is ignored. The adapter is refreshed so
        // the matching row is highlighted.
        if ("PLAY_ITEM_CHANGE_REMOTE_VIDEO".equals(event)
                || "PLAY_ITEM_CHANGE_LOCAL_VIDEO".equals(event)) {
            List<PlayListItemInfo> data = MediaPlayerManager.getInstance().
                    getPlaylist(this.getPushDeviceId("video"), 3);
            if (data != null && data.size() > extra && mListViewAdapter != null) {
                mPlayingUrl = data.get(extra).getItemNode().getData();
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.notifyDataSetChanged();
                LogUtil.i(TAG," onPlayingItemChanged : mPlayingUrl " + mPlayingUrl);
            }

        }
    }

    @Override
    public void onPlayingItemStateChanged(String event, Integer extra) {
        LogUtil.i(TAG," onPlayingItemStateChanged : extraInfo " + extra);
        // Both local and remote video state events update the fragment's copy of the state and the
        // adapter's.
        if (("PLAY_STATE_CHANGE_LOCAL_VIDEO".equals(event) || "PLAY_STATE_CHANGE_REMOTE_VIDEO".equals(event))
                && mListViewAdapter != null) {
            mPlayState = extra;
            mListViewAdapter.setPlayState(extra);
            mListViewAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 视频被抢占停止播放
     * @param event
     */
    @Override
    public void onPlayerPreempted(String event) {
        // Preemption sets the state to 0, redraws the rows and cancels the notification through
        // NotificationMgr.
        if("VIDEO_DMR_PREEMPTED".equals(event)) {
            LogUtil.i(TAG, "remote dmr Stop. ");
            mPlayState = 0;
            if (mListViewAdapter != null) {
                mListViewAdapter.setPlayState(mPlayState);
                mListViewAdapter.notifyDataSetChanged();
            }
            NotificationMgr.getInstance(getActivity()).cancelMusicNotification();
        }
        
    }

    /**
     * Static nested adapter that renders rows from the fragment's shared mDatas list. It reads the
     * helper's mode to choose which check image to show. The fragment writes isPlaying, the play
     * state and the play URL directly.
     */
    private static class ListViewAdapter extends BaseAdapter {
        private boolean isPlaying = false;
        /**
         * Stays -1 until the fragment reports a state. refreshItemView tests for -1 in its last
         * color branch.
         */
        private int mPlalyState = -1;
        private String mPlayUrl;
        private final Context mContext;
        private final List<PlayListItemInfo> mDatas;
        private final VideoFragmentContentHelper mFragmentContentHelper;
        private Bitmap defaultIcon;
        
        public ListViewAdapter(Context context, VideoFragmentContentHelper helper,
                List<PlayListItemInfo> datas) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = helper;
            // The placeholder bitmap is decoded once per adapter and passed to every setIconBitmap
            // call.
            defaultIcon = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_icon_video)).getBitmap();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are addressed by position only.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final PlayListItemInfo itemInfo = mDatas.get(position);
            ViewItemHolder holder;
            // Views are recycled through a ViewItemHolder stored as the tag. On SDK 19 and above,
            // the check images get a right margin from a dimension resource, but only when a view
            // is first inflated.
            if (view == null) {
                holder = new ViewItemHolder();
                view = View.inflate(mContext, R.layout.fragment_list_view_item, null);
                holder.mImageIcon = (ImageView) view.findViewById(R.id.fragment_list_item_icon);
                holder.mCheckBox = (ImageView) view.findViewById(R.id.fragment_list_item_checked);
                holder.mCheckBox2 = (ImageView) view.findViewById(R.id.fragment_list_item_unchecked);
                holder.mFilename = (TextView)view.findViewById(R.id.fragment_list_item_filename);
                holder.mAuthor = (TextView)view.findViewById(R.id.fragment_list_item_author);
                holder.mBelowDivider = (ImageView)view.findViewById(R.id.fragment_list_item_below_devider);
                
                view.setTag(holder);
                
                if( Build.VERSION.SDK_INT >= 19){ 
                    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.fileshare_list_item_margin_right), 0);
                    holder.mCheckBox.setLayoutParams(llp);
                    holder.mCheckBox2.setLayoutParams(llp);
                }
            } else {
                holder = (ViewItemHolder) view.getTag();
            }
            holder.position = position;
            
            // Rows alternate backgrounds: even positions use bg_01 and odd positions bg_02.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_item_bg_01);
            } else {
                view.setBackgroundResource(R.drawable.list_item_bg_02);
            }
            
            // Only the final row shows the divider below it. For example, with 10 rows that is
            // position 9.
            if (position == (mDatas.size()-1)) {
                holder.mBelowDivider.setVisibility(View.VISIBLE);
            } else {
                holder.mBelowDivider.setVisibility(View.GONE);
            }

            if (holder.mImageIcon.getVisibility() != View.VISIBLE) {
                holder.mImageIcon.setVisibility(View.VISIBLE);
            }
            holder.mFilename.setText(itemInfo.getItemNode().getTitle());

            // For non-DLNA items, the node is cast to DLNAVideoInfo and its duration string is
            // parsed and formatted. A null duration is formatted as 0. DLNA items hide the second
            // line entirely.
            if (!itemInfo.getItemNode().isDlna()) {
                if (holder.mAuthor.getVisibility() != View.VISIBLE) {
                    holder.mAuthor.setVisibility(View.VISIBLE);
                }

                String duration = null;
                if (((DLNAVideoInfo)itemInfo.getItemNode()).getDuration() == null) {
                    duration= Utils.formatTime(Integer.parseInt("" + "0"));
                } else {
                    duration= Utils.formatTime(Integer.parseInt(((DLNAVideoInfo)itemInfo.getItemNode()).getDuration()));
                }
                holder.mAuthor.setText(duration);
            } else {
                holder.mAuthor.setVisibility(View.GONE);
            }

            // Any Throwable from loading the icon or recoloring is logged, so one bad row still
            // returns a view.
            try {
                mFragmentContentHelper.setIconBitmap(itemInfo, holder.mImageIcon,
                        mContext.getResources(), defaultIcon);

                refreshItemView(holder, itemInfo);
            } catch (Throwable e) {
                LogUtil.w(TAG, e);
            }

            return view;
        }

        /**
         * The title is highlighted when the item's path equals mPlayUrl. The first two branches
         * cover the case where both paths are non-empty, so the third applies whenever either one
         * is empty. Check images depend on the mode: normal hides both, and edit shows the checked
         * or unchecked image, with a null checked flag treated as unchecked.
         */
        private void refreshItemView(ViewItemHolder holder, PlayListItemInfo itemInfo) throws Throwable {
            int color1 = Color.parseColor("#27bec6");
            int color3 = Color.parseColor("#a5000000");
            int color2 = Color.parseColor("#d8000000");
            String url = itemInfo.getItemNode().getData();

            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mPlayUrl)
                    && url.equals(mPlayUrl)) {
                holder.mFilename.setTextColor(color1);
                holder.mAuthor.setTextColor(color3);
            } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mPlayUrl)
                    && !url.equals(mPlayUrl)) {
                holder.mAuthor.setTextColor(color3);
                holder.mFilename.setTextColor(color2);
            } else if(TextUtils.isEmpty(url) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1){
                holder.mAuthor.setTextColor(color3);
                holder.mFilename.setTextColor(color2);
            }

            switch (mFragmentContentHelper.getCurrentModel()) {
                case FragmentContentHelper.NORMAL_MODE: {
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    break;
                }
                case FragmentContentHelper.EDIT_MODE: {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    if (itemInfo.getChecked() != null && itemInfo.getChecked()) {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                        holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                        holder.mCheckBox2.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        private void setPlayState(int state) {
            mPlalyState = state;
        }

        private void setPlayUrl(String url) {
            mPlayUrl = url;
        }
    }

    /**
     * Holds the list mode and the device for the fragment. mDeviceFlag is filled only from saved
     * state, and mCurrentMode starts in normal mode.
     */
    private static class VideoFragmentContentHelper extends MediaBaseFragment.MediaFragmentContentHelper {
        private int mDeviceFlag = -1;
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;
        private final List<PlayListItemInfo> mDatas;

        public VideoFragmentContentHelper(int deviceId, BaseFragment.DatasLoader loader,
                List<PlayListItemInfo> datas) {
            super(deviceId, loader);
            mDatas = datas;
            // Starts with media type 2; the fragment's setDeviceId resets it whenever the device
            // changes.
            mBitmapManager.setMediaType(2);
        }

        public void setDeviceId(int deviceId) {
            mDeviceId = deviceId;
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
            // Returns 0 for device -1 and 1 for any other device; onSaveInstanceState stores this
            // value.
            return mDeviceId == -1 ? 0 : 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "video";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.video);
        }

        @Override
        public String getStoreDir() {
            return null;
        }

        @Override
        public String getMediaFileCountTitle() {
            // Produces the title followed by the count in parentheses. For example, 12 items give
            // the title, then "( 12 )".
            StringBuffer sb = new StringBuffer();
            sb.append(getTitle());
            sb.append("( ");
            sb.append(getDataSize());
            sb.append(" )");
            return sb.toString();
        }

        @Override
        public int getDataSize() {
            // For device -1 the total is the loaded list size. For other devices it is the count
            // recorded in MediaRecordDBManager, which drives paging in onScrollStateChanged.
            return mDeviceId == -1 ? mDatas.size() : MediaRecordDBManager.getTotalVideoByDeviceId(mDeviceId);
        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public void clear() {
            // Releases only the bitmap manager's resources; the shared data list is left as it is.
            if (mBitmapManager != null) {
                mBitmapManager.clear();
            }
        }
    }
}
