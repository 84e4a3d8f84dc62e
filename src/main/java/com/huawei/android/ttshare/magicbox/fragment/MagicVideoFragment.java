/*
 * Shows the videos held on a remote box as a scrolling list, plays one through an external viewer,
 * and in an edit mode selects several for pushing to a renderer, downloading or deleting. loadData
 * asks M660XmlParser for folder counts. The reply fills mDatas with empty placeholders, and
 * mDataGetRunnable, run whenever scrolling stops, requests pages of at most 51 positions around
 * the visible rows, whose replies are copied into the placeholders. Every request carries the
 * uiCallBackListener built in onCreate, whose success and error branches dispatch on the command
 * number to the refresh and delete-chain methods. Deletion runs one file at a time: each reply
 * sends the next request until the chain ends, then the list, counters and dialogs are reset
 * together, and the adapter and helper read the same mDatas list the fragment changes.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.AsyncLoadImageCache;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.info.VideoDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.util.EncodeConversion;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List fragment for the video category that serves as click listener for the operation bar and as
 * item click listener for the list. It switches between NORMAL_MODE and EDIT_MODE, which are held
 * in mVideoHelper. The list also gets this object as its long-click listener.
 */
@SuppressLint("NewApi")
public class MagicVideoFragment extends MagicBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MagicVideoFragment";

    /**
     * Positions paired index by index with lstView; changeListPosition removes and shifts the two
     * together, and refreshDatesOfPublic clears both. Being static, they are shared by every
     * instance of the fragment.
     */
    private static final List<Integer> lstPosition = new ArrayList<Integer>();

    /**
     * Views stored at the same index as their position in lstPosition, so the two lists must only
     * be changed together.
     */
    private static final List<View> lstView = new ArrayList<View>();

    private View mMainView;

    private CustomListView mListView;

    /**
     * Created once in onResume; the fragment sets its isPlaying and isNeedToRefresh flags
     * directly.
     */
    private ListViewAdapter mListViewAdapter;

    /**
     * Built from the inherited mDatas when the field is initialised, so it counts the same list
     * the adapter shows; in this class mDatas is cleared and refilled, not reassigned, which keeps
     * that reference valid.
     */
    private MagicVideoFragmentContentHelper mVideoHelper = new MagicVideoFragmentContentHelper(mDatas);

    /**
     * Direction of the last scroll, true when the first visible position did not go down; it picks
     * which page window mDataGetRunnable requests, and is reset to true when the placeholders are
     * rebuilt.
     */
    private static boolean gridDerector = true;

    /**
     * Previous and current first visible positions, moved only when the first visible row changes,
     * so their difference keeps the direction of the last movement.
     */
    private static int oldfirst = 0;

    private static int newfirst = 0;

    /**
     * Bottom operation bar, shown only in edit mode; mOpLayoutCopy is shown and hidden together
     * with it.
     */
    private LinearLayout mOpLayout;

    private TextView mOpLayoutCopy;

    private Button mCancelEditBtn;

    private RelativeLayout mShareBtn;

    private RelativeLayout mDownLoadBtn;

    private RelativeLayout mDeleteBtn;

    private Button mPushEditBtn;

    /**
     * Handed to showReChooseUserDialog when an error reply carries errorInfo 2.
     */
    private EspeciallyAlertDialog mReChooseUserDialog;

    private M660XmlParser mXmlParser;

    /**
     * True while a delete batch runs; deleteNextVideoOfPublic does nothing unless it is set, and
     * setBtnEnable clears it at the end of the batch.
     */
    private boolean isShowToast = false;

    /**
     * Index in mSelectedItemInfos of the file whose delete request is currently in flight.
     */
    private int deleteIndex = 0;

    /**
     * Counts for the result toast; filled when a batch ends and reset to zero after the toast is
     * shown.
     */
    private int successsFile = 0;

    private int failedFile = 0;

    /**
     * Indexes into mSelectedItemInfos whose delete replies succeeded; they decide which items
     * leave mDatas.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();

    /**
     * Pending page requests keyed by command sequence number, each holding its 1-based begin and
     * end index. An entry is removed when its reply is applied or its error arrives, and all are
     * dropped when the placeholders are rebuilt.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();

    /**
     * Folder list from the last folder reply; its type 3 entries give the total video count, and
     * the count of a single folder is lowered after deletes.
     */
    private List<DataBaseInfo> mDirInfo = new ArrayList<DataBaseInfo>();

    /**
     * Items of the last page reply, copied into mDatas by position.
     */
    private List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();

    /**
     * Non-cancelable progress dialog shown while a delete batch runs.
     */
    private AlertDialog deleteDialog;

    /**
     * Latest first visible position, the centre of the window mDataGetRunnable checks for
     * placeholders.
     */
    private int mFirstItem = 0;

    /**
     * Tracks scroll direction and position so that paging starts only when the list comes to rest.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // When scrolling stops, equal positions count as forward: newfirst 20 and oldfirst
                // 20 give true.
                gridDerector = newfirst - oldfirst >= 0;
                mFirstItem = view.getFirstVisiblePosition();
                galleryStopSroll();
                break;
            }
            // Any change of scroll state, including the start of a fling, lets the following
            // getView calls load thumbnails again.
            mListViewAdapter.isNeedToRefresh = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only a changed first row moves newfirst into oldfirst; otherwise repeated callbacks
            // for the same row would make the difference zero and lose the direction.
            if (newfirst != firstVisibleItem) {
                oldfirst = newfirst;
                newfirst = firstVisibleItem;
            }
            mFirstItem = firstVisibleItem;
        }
    };

    /**
     * Scans a window around mFirstItem for a placeholder and, on the first one found, requests one
     * page and stops, so each run sends at most one request.
     */
    private Runnable mDataGetRunnable = new Runnable() {
        public void run() {
            int currentIndex = mFirstItem;

            LogUtil.d(TAG, "galleryStopSroll,currentItem=" + currentIndex + ",gridDerector=" + gridDerector);

            if (gridDerector) {
                // Scrolling forward: request a page starting just above the visible position
                int intCheckStartIndex = currentIndex - 8;
                int intCheckEndIndex = currentIndex + 16;

                // Window of 8 rows before and 16 after, clamped to the list: mFirstItem 20 with
                // 100 items checks rows 12 to 36. An empty list gives an end of -1, so the loop
                // does not run.
                intCheckStartIndex = intCheckStartIndex <= 0 ? 0 : intCheckStartIndex;
                intCheckEndIndex = intCheckEndIndex >= mDatas.size() - 1 ? mDatas.size() - 1 : intCheckEndIndex;
                for (int i = intCheckStartIndex; i <= intCheckEndIndex; i++) {
                    PlayListItemInfo info = mDatas.get(i);
                    // Only rows whose node has no data are placeholders; loaded rows and rows
                    // without a node are skipped.
                    if (info == null || info.getItemNode() == null
                            || !TextUtils.isEmpty(info.getItemNode().getData())) {
                        continue;
                    }
                    // The page is 1-based and starts one past the window start, not at the
                    // placeholder: for the window 12 to 36, iStart is 13 and iEnd 63, so inData is
                    // "13#63", which names 51 positions.
                    int iStart = intCheckStartIndex + 1;
                    int iEnd = iStart + 50;
                    // Near the end the page is moved back to finish at the list size: with 40
                    // items and mFirstItem 30, iStart 23 and iEnd 73 become iEnd 40 and iStart
                    // -10, then 1, giving "1#40".
                    if (iEnd > mDatas.size()) {
                        iEnd = mDatas.size();
                        iStart = iEnd - 50;
                        iStart = iStart <= 0 ? 1 : iStart;
                    }
                    String inData = String.valueOf(iStart) + "#" + String.valueOf(iEnd);
                    mXmlParser.getVideosInfo(MagicBoxClientActivityEvent.increaseCommandId(), DlnaApplication.getUID(),
                            MagicBoxClientActivityEvent.getmSelectedUserName(false), inData, uiCallBackListener);
                    LogUtil.d(TAG, "mXmlParser getAudiosInfo :::::--> " + inData);
                    // Records the page under the command id read right after increaseCommandId, so
                    // refreshFileOfPublic can map the reply of that sequence number back to rows.
                    mDataMap.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(iStart, iEnd));
                    break;
                }
            } else {
                // Scrolling backward: request a page ending just below the visible position
                int intCheckStartIndex = currentIndex - 15;
                // Window of 15 rows before and 10 after the visible position, clamped like the
                // forward case.
                int intCheckEndIndex = currentIndex + 10;
                intCheckStartIndex = intCheckStartIndex <= 0 ? 0 : intCheckStartIndex;
                intCheckEndIndex = intCheckEndIndex >= mDatas.size() - 1 ? mDatas.size() - 1 : intCheckEndIndex;
                for (int i = intCheckStartIndex; i <= intCheckEndIndex; i++) {
                    PlayListItemInfo info = mDatas.get(i);
                    if (info == null || info.getItemNode() == null
                            || !TextUtils.isEmpty(info.getItemNode().getData())) {
                        continue;
                    }
                    // The page ends one past the window end: mFirstItem 60 with 100 items gives
                    // the window 45 to 70 and the page "21#71".
                    int iEnd = intCheckEndIndex + 1;
                    int iStart = iEnd - 50;
                    // Near the top the page restarts at 1 and runs 50 further, capped at the list
                    // size: mFirstItem 10 gives the window 0 to 20, then iStart 1 and iEnd 51.
                    if (iStart <= 0) {
                        iStart = 1;
                        iEnd = iStart + 50;
                        iEnd = iEnd >= mDatas.size() ? mDatas.size() : iEnd;
                    }
                    String inData = String.valueOf(iStart) + "#" + String.valueOf(iEnd);
                    mXmlParser.getVideosInfo(MagicBoxClientActivityEvent.increaseCommandId(), DlnaApplication.getUID(),
                            MagicBoxClientActivityEvent.getmSelectedUserName(false), inData, uiCallBackListener);
                    LogUtil.d(TAG, "mXmlParser getAudiosInfo :::::--> " + inData + ",mDatas.size=" + mDatas.size());
                    mDataMap.put(MagicBoxClientActivityEvent.getCommandId(), new CommandPageInfo(iStart, iEnd));
                    break;
                }
            }
        }
    };

    /**
     * Inflates the shared content layout, points the empty view at the video icon and text, and
     * wires the list and the operation bar to this fragment; the adapter is attached later, in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_content_layout, container, false);

        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        ((ImageView) mMainView.findViewById(R.id.fragment_empty_iv)).setImageResource(R.drawable.no_video_default);
        ((TextView) mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_video);

        mOpLayout = (LinearLayout) mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView) mMainView.findViewById(R.id.fragment_list_bottom_space);

        mCancelEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        mPushEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);
        mShareBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_share_rl);
        mDownLoadBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_download_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_delete_rl);
        mDownLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        // The download icon is made fully opaque only when the application reports a disk;
        // otherwise it keeps the alpha from the layout.
        if (DlnaApplication.getbHasDisk()) {
            ((ImageView) mMainView.findViewById(R.id.fragment_op_download_iv)).setAlpha(1f);
        }
        mShareBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mDownLoadBtn.setOnClickListener(this);

        return mMainView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mVideoHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            // isPlaying blocks further launches until onResume clears it on return from the
            // player.
            if (!mListViewAdapter.isPlaying) {
                if (mDatas.size() > position) {
                    // Placeholders without a data URL cannot be played.
                    if (mDatas.get(position).getItemNode() == null
                            || TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
                        DlnaApplication.showToast(R.string.player_error_unurl, Toast.LENGTH_SHORT);
                        return;
                    }

                    String mUrl = mDatas.get(position).getItemNode().getData();
                    if (null != mUrl) {
                        // Only URLs containing "/sd" are converted, and
                        // EncodeConversion.convertToUTF8 is given the index where that part
                        // starts.
                        int sd_index = mUrl.indexOf("/sd");
                        if (-1 != sd_index) {
                            mUrl = EncodeConversion.convertToUTF8(mUrl, sd_index);
                        }
                    }
                    String mTitle = mDatas.get(position).getItemNode().getName();
                    // The cast requires the played node to be a VideoDataInfo.
                    int mMediaDuration = ((VideoDataInfo) mDatas.get(position).getItemNode()).getmDuration();
                    if (mUrl != null && !"".equals(mUrl)) {
                        Uri uri = Uri.parse(mUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setDataAndType(uri, "video/*");
                        intent.putExtra("FILE_TITLE", mTitle);
                        intent.putExtra("FILE_MEDIA_DURATION", mMediaDuration);
                        LogUtil.d(TAG, "mUrl=" + mUrl + ",mTitle=" + mTitle + ",mMediaDuration=" + mMediaDuration);
                        startActivity(intent);

                    } else {
                        DlnaApplication.showToast(R.string.player_error_unurl, Toast.LENGTH_SHORT);
                    }

                    // The adapter keeps the played URL so that refreshItemView gives the highlight
                    // color to that row when it is drawn again, including recycled rows.
                    mListViewAdapter.setPlayState(2);
                    mListViewAdapter.setPlayUrl(mUrl);
                    mListViewAdapter.isPlaying = true;
                    // Recolors only the rows currently on screen; other rows get their color from
                    // refreshItemView.
                    setItemVideoPlayFlag(parent, view);
                } else {
                    DlnaApplication.showToast(R.string.player_error_unurl, Toast.LENGTH_SHORT);
                }
            }
        } else if (mVideoHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
            // A click toggles the row's check mark; mCheckBox is the checked image and mCheckBox2
            // the unchecked one, so one of them is visible and the other hidden.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            if (item.getChecked()) {
                item.setChecked(false);
                this.mSelectedFiles.remove(item.getItemNode().getData());
                this.mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            } else {
                // Rows with no data URL can't be checked, so a placeholder never enters the
                // selection.
                if (mDatas.size() > position) {
                    if (mDatas.get(position).getItemNode() == null
                            || TextUtils.isEmpty(mDatas.get(position).getItemNode().getData())) {
                        return;
                    }

                    item.setChecked(true);
                    this.mSelectedFiles.add(item.getItemNode().getData());
                    this.mSelectedItemInfos.add(item);
                    itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                    itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                }

            }
            // Reports the new number of selected URLs to the listener.
            onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
        }
    }

    /**
     * Sets the clicked row's file name to the accent color and resets the name and author colors
     * of every other visible row.
     */
    private void setItemVideoPlayFlag(AdapterView<?> parent, View view) {
        int pressColor = Color.parseColor("#27bec6");
        int color = Color.parseColor("#d8000000");
        int authorColor = Color.parseColor("#a5000000");

        View tempView = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            tempView = parent.getChildAt(i);
            if (tempView != null && tempView == view) {
                ((TextView) tempView.findViewById(R.id.fragment_list_item_filename)).setTextColor(pressColor);
            } else if (tempView != null) {
                ((TextView) tempView.findViewById(R.id.fragment_list_item_filename)).setTextColor(color);
                ((TextView) tempView.findViewById(R.id.fragment_list_item_author)).setTextColor(authorColor);
            }
        }
    }

    /**
     * Selects or clears every row that has a non-null data URL, then redraws without reloading
     * thumbnails, because isNeedToRefresh is set to false first.
     */
    private void setSelectAllOrCancel(boolean isSelectedAll) {
        List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();
        for (PlayListItemInfo dlnaListItemInfo : mDatas) {
            if (dlnaListItemInfo.getItemNode().getData() != null) {
                datas.add(dlnaListItemInfo);
            }
        }

        // Select-all refills only mSelectedItemInfos; the clear branch empties mSelectedFiles as
        // well.
        if (isSelectedAll) {
            setAllItemState(datas, true);
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
        } else {
            setAllItemState(datas, false);
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    /**
     * Enters edit mode with an empty selection and shows the operation bar as a 55 dp strip pinned
     * to the bottom.
     */
    @Override
    public void onSlectButtonClick() {
        mVideoHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        setSelectAllOrCancel(false);
        mDownLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(getActivity(), 55f));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mOpLayout.setLayoutParams(params);
        mOpLayout.setVisibility(View.VISIBLE);
        mOpLayoutCopy.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the operation bar; each action works on mSelectedItemInfos and, with an empty
     * selection, only shows a toast.
     */
    @Override
    public void onClick(View v) {
        // Cancel returns to normal mode, hides the bar, tells the listener and clears all checks;
        // cancelEditMode reaches this branch through performClick.
        if (v == mCancelEditBtn) {
            mVideoHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
            mOpLayout.setVisibility(View.GONE);
            mOpLayoutCopy.setVisibility(View.GONE);
            if (null != onCancelMultipleChoiceClickListenr) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);
        } else if (v == mPushEditBtn) {
            if (mSelectedItemInfos.size() > 0) {
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "video", null, null);
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        } else if (v == mDownLoadBtn) {
            // Downloads need a network; startInitDownloads gets the selection and the value 4, and
            // edit mode ends only when it returns true.
            if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
            } else if (mSelectedItemInfos.size() > 0) {
                boolean startdown = DownloadManager.getInstance().startInitDownloads(mSelectedItemInfos, 4);
                if (startdown) {
                    cancelEditMode();
                    DlnaApplication.showToast(String.format(getResources().getString(R.string.add_load_list_message),
                            FusionField.getM_sDOWNLOAD_PATH_SD()), Toast.LENGTH_SHORT);
                }

            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        } else if (v == mDeleteBtn) {
            // Delete needs a network and refuses the whole selection if any selected item has an
            // empty data URL.
            if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                DlnaApplication.showToast(R.string.alert_message, Toast.LENGTH_SHORT);
                return;
            } else if (checkSelectedItemInfos()) {
                DlnaApplication.showToast(R.string.delete_error_file, Toast.LENGTH_SHORT);
                return;
            }
            if (mSelectedItemInfos.size() > 0) {
                EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                deleteDialog.setDefaultText(R.string.alert_dialog_title, R.string.comfirm_delete, R.string.msg_cancel,
                        R.string.msg_delete);
                deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    // On confirm the first file is deleted on a worker thread, and the rest follow
                    // one by one from the reply handler through deleteNextVideoOfPublic. The
                    // delete button stays disabled until setBtnEnable runs.
                    @Override
                    public void rigntClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        deleteIndex = 0;
                        showDeleteDialog();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                String filePath = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                                deleteFile(filePath);

                            }
                        }).start();
                        // deleteNextVideoOfPublic ignores replies while this flag is false.
                        isShowToast = true;
                        mDeleteBtn.setEnabled(false);
                    }

                    @Override
                    public void leftClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
                deleteDialog.show();
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns true as soon as one selected item has an empty data URL, and false for an empty
     * selection.
     */
    private boolean checkSelectedItemInfos() {

        if (mSelectedItemInfos.size() > 0) {
            for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                if (TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shows a full-width, vertically centred, non-cancelable dialog whose window content is the
     * progress bar layout; setBtnEnable dismisses it.
     */
    private void showDeleteDialog() {
        deleteDialog = new AlertDialog.Builder(getActivity()).create();

        deleteDialog.setCancelable(false);
        deleteDialog.show();

        Window window = deleteDialog.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.progressbar);
    }

    /**
     * Turns a row's URL into a box path and sends one deleteItem request, whose reply arrives on
     * uiCallBackListener.
     */
    private void deleteFile(String fileurl) {

        String filePath = fileurl.substring(fileurl.indexOf("/", 10));
        filePath = CommErrorStringUtil.deletePathConvert(filePath);
        // The converted path is wrapped in square brackets to form the deleteItem parameter.
        String param = new StringBuilder("[").append(filePath).append("]").toString();

        M660XmlParser.getInstance(getActivity()).deleteItem(MagicBoxClientActivityEvent.increaseCommandId(),
                DlnaApplication.getUID(), MagicBoxClientActivityEvent.getmSelectedUserName(false), param,
                uiCallBackListener);
    }

    /**
     * Sets the helper and assigns the inherited uiCallBackListener, which every request in this
     * class passes, before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFragmentContentHelper(mVideoHelper);
        uiCallBackListener = new M660XmlParser.UICallBackListener() {

            @Override
            public void onError(int command, int cmdseq, int errorType) {
                LogUtil.d(TAG, TAG + "------command=" + command + ",cmdseq=" + cmdseq + ",errorType=" + errorType);
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                        new CommErrorStringUtil.UICallBackErrorListener() {

                    @Override
                    public void onError(int command, int cmdseq, int errorType, int errorInfo) {

                        // For command 21 the delete chain goes on only when errorInfo is 0, and
                        // the file is not counted as deleted; any other errorInfo ends the batch
                        // and tallies the results.
                        switch (command) {
                        case 21:
                            boolean isSendNext = false;
                            if (errorInfo == 0) {
                                isSendNext = true;
                            }
                            deleteNextVideoOfPublic(isSendNext);
                            break;
                        // A failed page request is forgotten, so its rows stay placeholders and
                        // can be requested again the next time scrolling stops.
                        case 15:
                            if (mDataMap.containsKey(cmdseq)) {
                                mDataMap.remove(cmdseq);
                            }
                            loadingView(false);
                            break;
                        // An error on command 12 only hides the loading view; the list keeps its
                        // rows.
                        case 12:
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingView(false);
                                }
                            });
                            break;
                        default:
                            break;
                        }
                        // Apart from the command, errorInfo 1, 2 and 3 each show their own UI on
                        // the main thread; other values add nothing more.
                        if (errorInfo == 1) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    DlnaApplication.showToast(R.string.comm_error_unknown, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                        if (errorInfo == 3) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    CommErrorStringUtil.showReLogin(getActivity(), uiCallBackListener);
                                }
                            });
                        }
                        if (errorInfo == 2) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // The redirect casts the host activity to HomeActivity and
                                    // calls gotoMainLoginActivity.
                                    CommErrorStringUtil.showReChooseUserDialog(getActivity(), mReChooseUserDialog,
                                            new CommErrorStringUtil.ReDirectListener() {

                                                @Override
                                                public void reDirectToLoginActivity() {
                                                    ((HomeActivity) getActivity()).gotoMainLoginActivity();
                                                }
                                            });
                                }
                            });
                        }

                    }
                });
            }

            @Override
            public void onSuccessedSeq(int command, int cmdseq, int status) {
                switch (command) {
                // Stores the parser's uid in the application and in shared preferences under
                // "uid", then calls clearBackUpDir on the parser.
                case 4:
                    DlnaApplication.setUID(M660XmlParser.getInstance(getActivity()).getUid());
                    SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.getUID());
                    M660XmlParser.getInstance(getActivity()).clearBackUpDir();
                    break;
                case 12:
                    refreshDatesOfPublic();
                    break;
                case 15:
                    refreshFileOfPublic(cmdseq);
                    break;
                // A successful delete records its index before the next file is sent, so the tally
                // at the end includes it.
                case 21:
                    deleteSuccessIndex.add(deleteIndex);
                    deleteNextVideoOfPublic(true);
                    break;
                default:
                    break;
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    /**
     * Totals the video count from the folder reply and, when it differs from the rows held,
     * replaces mDatas with that many placeholders and starts paging from the top.
     */
    private void refreshDatesOfPublic() {

        LogUtil.d("dd", ".....refreshDatesOfPublic() enter.");
        if (mDirInfo == null) {
            mDirInfo = new ArrayList<DataBaseInfo>();
        }
        mDirInfo.clear();
        SharedPreferenceManager.getInstance().putInt("upload_video_number", 0);
        int dirFileCount = 0;
        mDirInfo.addAll(mXmlParser.getlistinfo());
        // Sums getmCount over folder entries of type 3; the first folder of any other type sets
        // the total to 0 and stops. Types 3 and 3 with counts 10 and 12 give 22, but 3 followed by
        // another type gives 0.
        if (mDirInfo != null && mDirInfo.size() > 0) {
            for (int i = 0; i < mDirInfo.size(); i++) {
                DataBaseInfo dataBaseInfo = mDirInfo.get(i);
                if (dataBaseInfo instanceof FloderDataInfo) {
                    if (((FloderDataInfo) dataBaseInfo).getmFloderType() != 3) {
                        dirFileCount = 0;
                        break;
                    } else {
                        dirFileCount += ((FloderDataInfo) dataBaseInfo).getmCount();
                    }
                }
            }
        }
        LogUtil.d(TAG, TAG + ",dirFileCount=" + dirFileCount + ",mDatas.size()=" + mDatas.size() + ",mDirinfo.size()="
                + mDirInfo.size());
        // A matching total keeps the rows already loaded. Otherwise all paging state, including
        // the static direction fields and lstPosition and lstView, is reset before the list is
        // rebuilt.
        if (dirFileCount != mDatas.size()) {
            mDataMap.clear();
            mMediaInfo.clear();
            lstPosition.clear();
            lstView.clear();
            oldfirst = 0;
            newfirst = 0;
            mFirstItem = 0;
            gridDerector = true;
            mDatas.clear();
            if (dirFileCount > 0) {
                // Fill with empty placeholders; the real items are requested page by page
                for (int i = 0; i < dirFileCount; i++) {
                    DataBaseInfo info = new VideoDataInfo();
                    mDatas.add(DLNAInfoUtil.convert(info));
                }
                // Requests the first page at once, since mFirstItem was reset to 0 and
                // gridDerector to true.
                galleryStopSroll();
            } else {
                mDatas.clear();
                loadingView(false);
            }
        } else {
            loadingView(false);
        }

    }

    /**
     * Copies one page reply into the rows recorded for cmdseq in mDataMap, then redraws the list
     * with thumbnail loading on.
     */
    private void refreshFileOfPublic(int cmdseq) {

        if (mMediaInfo == null) {
            mMediaInfo = new ArrayList<DataBaseInfo>();
        }
        mMediaInfo.clear();
        mMediaInfo.addAll(mXmlParser.getlistinfo());
        LogUtil.d(TAG, "COMMAND_VIDEO :::::--> " + "11 " + mDirInfo.size());

        CommandPageInfo indexInfo = mDataMap.get(cmdseq);
        // A reply whose cmdseq has no pending page, or that carries no items, changes no rows.
        if (indexInfo != null && mMediaInfo != null && mMediaInfo.size() > 0) {
            int startIndex = indexInfo.getmBeginIndex();
            int endIndex = indexInfo.getmEndIndex();

            int mDataStartIndex = startIndex - 1;
            int mDataEndIndex = endIndex - 1;
            LogUtil.d(TAG, "COMMAND_VIDEO :::::--> " + "22 " + mDataStartIndex + " :: " + mDataEndIndex);
            // Rows are written only when the page lies inside mDatas and the reply holds exactly
            // one item per requested position: for the page 13 to 63 that means rows 12 to 62 and
            // 51 items.
            if (mDataStartIndex >= 0 && mDataEndIndex >= 0 && mDataStartIndex < mDatas.size()
                    && mDataEndIndex < mDatas.size() && mDataStartIndex <= mDataEndIndex
                    && (endIndex - startIndex + 1 == mMediaInfo.size())) {
                int j = 0;
                for (int i = mDataStartIndex; i <= mDataEndIndex; i++) {
                    PlayListItemInfo info = mDatas.get(i);
                    // Null rows get a newly converted item, and rows whose node has no title yet
                    // get the reply node. Rows already loaded are kept, but j still advances, so
                    // the reply items stay aligned with the rows.
                    if (info == null) {
                        if (mMediaInfo.size() > j) {
                            mDatas.set(i, DLNAInfoUtil.convert(mMediaInfo.get(j)));
                            LogUtil.d(TAG, "COMMAND_VIDEO " + mDatas.get(i).getItemNode().getData() + " ::: " + j
                                    + " mDatas :::::--> " + mDatas.get(i).getItemNode().getAlbumArtUri());
                        }
                    } else if (info.getItemNode().getTitle() == null) {
                        if (mMediaInfo.size() > j) {
                            info.setItemNode(mMediaInfo.get(j));
                            LogUtil.d(TAG, "COMMAND_VIDEO " + info.getItemNode().getTitle() + " :: "
                                    + info.getItemNode().getData() + " ::: " + j + " mDatas :::::--> "
                                    + info.getItemNode().getAlbumArtUri());
                        }
                    }
                    j++;
                }
            }
            // The page entry is dropped once handled, even when the size check skipped the copy.
            mDataMap.remove(cmdseq);
        }
        // A reply that comes after the fragment has left its activity has no list to redraw.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingView(false);
                mListViewAdapter.isNeedToRefresh = true;
                mListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Advances or ends a delete batch; called after every delete reply, success or error.
     */
    private void deleteNextVideoOfPublic(boolean isSendNext) {
        LogUtil.d(TAG, "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex=" + deleteIndex);
        if (isShowToast && mSelectedItemInfos != null && mSelectedItemInfos.size() > 0) {
            // Goes on while the last reply allowed it and files remain; deleteIndex then names the
            // file whose request is being sent.
            if (isSendNext && (mSelectedItemInfos != null) && (deleteIndex < mSelectedItemInfos.size() - 1)) {
                deleteIndex++;
                String filePath = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                deleteFile(filePath);
                return;
            } else {
                // Files never sent because the chain stopped early count as failed: with 5
                // selected and 3 successes, failedFile is 2.
                successsFile = deleteSuccessIndex.size();
                failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size();
                // sort holds each deleted item's row in mDatas, and the entries of failed items
                // stay 0. The cached images of the deleted items are removed as well.
                int sort[] = new int[mSelectedItemInfos.size()];
                for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                    if (deleteSuccessIndex.contains(i)) {
                        sort[i] = mDatas.indexOf(mSelectedItemInfos.get(i));
                        AsyncLoadImageCache.getInstance(getActivity()).deleteCacheFiles(
                                mSelectedItemInfos.get(i).getItemNode().getData());
                    }
                }
                // Rows are processed from the highest down, so each shift in lstPosition leaves
                // the rows still to process unchanged.
                sortAndChangeListPosition(sort);
                final List<PlayListItemInfo> deleted = new ArrayList<PlayListItemInfo>();
                for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                    if (deleteSuccessIndex.contains(i)) {
                        deleted.add(mSelectedItemInfos.get(i));
                    }
                }
                // The deleted items leave mDatas through the inherited removeOnUiThread, which is
                // also given the adapter.
                removeOnUiThread(mDatas, deleted, mListViewAdapter);

                // Batch state is reset before the UI calls, so the next batch starts from index 0
                // with no earlier successes.
                deleteIndex = 0;
                mSelectedItemInfos.clear();
                deleteSuccessIndex.clear();
                deleteFolderInfoCount(successsFile);
                setBtnEnable();
                loadingView(false);
                notifiedUIChange(true, true);
            }
        }
    }

    /**
     * When exactly one folder is known, its count drops by the number deleted, or the entry is
     * removed once the deletions reach its count: count 10 with 3 deleted leaves 7, while count 3
     * with 3 deleted removes it.
     */
    private void deleteFolderInfoCount(int deleteCount) {
        if (mDirInfo.size() == 1 && (FloderDataInfo) mDirInfo.get(0) != null) {
            FloderDataInfo folderInfo = (FloderDataInfo) mDirInfo.get(0);
            LogUtil.d(TAG, "MagicVideoFragment,begin,  Count=" + folderInfo.getmCount() + ",deleteCount=" + deleteCount);
            if (folderInfo.getmCount() > deleteCount) {
                folderInfo.setmCount(folderInfo.getmCount() - deleteCount);
            } else {
                mDirInfo.remove(folderInfo);
            }
        }
    }

    /**
     * Runs on the UI thread after a batch: re-enables delete, dismisses the progress dialog if it
     * is showing, shows the success and failure counts, then resets them and isShowToast.
     */
    private void setBtnEnable() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDeleteBtn.setEnabled(true);
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                DlnaApplication.showToast(
                        String.format(getResources().getString(R.string.delete_file_info, successsFile, failedFile)),
                        Toast.LENGTH_SHORT);
                failedFile = 0;
                successsFile = 0;
                isShowToast = false;
            }
        });
    }

    /**
     * Removing the pending run before posting collapses bursts of calls into a single run of
     * mDataGetRunnable on mHandler.
     */
    private void galleryStopSroll() {
        mHandler.removeCallbacks(mDataGetRunnable);
        mHandler.postDelayed(mDataGetRunnable, 0);
    }

    /**
     * The adapter is created on the first resume only, once onCreateView has made mListView. Each
     * resume clears isPlaying so that rows can be played again, and sets isNeedToRefresh to false
     * until the next scroll.
     */
    @Override
    public void onResume() {
        if (null == mListViewAdapter) {
            mListViewAdapter = new ListViewAdapter(getActivity(), mVideoHelper, mDatas);
            mListView.setAdapter(mListViewAdapter);
        }
        if (null != mListViewAdapter) {
            mListViewAdapter.isPlaying = false;
            mListViewAdapter.isNeedToRefresh = false;
        }
        mListView.setOnScrollListener(scrollListener);
        super.onResume();
    }

    /**
     * Without a device IP the loading view is hidden and nothing is requested. Otherwise the
     * folder request is sent on a new thread and the loading view is shown; the reply comes back
     * through uiCallBackListener.
     */
    @Override
    public void loadData() {
        super.loadData();
        String ip = DeviceFinderByATP.getInstance().getDeviceIp();
        if (ip == null || ip.equals("")) {
            loadingView(false);
            return;
        }
        mXmlParser = M660XmlParser.getInstance(getActivity());
        new Thread() {
            public void run() {
                mXmlParser.getVideosDateInfo(MagicBoxClientActivityEvent.increaseCommandId(), DlnaApplication.getUID(),
                        MagicBoxClientActivityEvent.getmSelectedUserName(false), "1",
                        uiCallBackListener);

            }
        }.start();
        loadingView(true);
    }

    /**
     * With true, the spinner replaces both the list and the empty view; with false, the spinner
     * goes away and the list is shown if mDatas has rows, otherwise the empty view. The body is
     * posted to the UI thread, so worker-thread callbacks can call this method.
     */
    @Override
    public void loadingView(final boolean listEmpty) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listEmpty) {
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                    if (mListView.getVisibility() != View.GONE) {
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                    if (mDatas.size() > 0) {
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                        if (mListView.getVisibility() != View.VISIBLE) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.VISIBLE);
                        if (mListView.getVisibility() != View.GONE) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Bubble-sorts the rows into descending order, then applies changeListPosition to each,
     * highest first: [4, 0, 9] becomes [9, 4, 0]. The zeros left by failed deletes come last and
     * call changeListPosition(0).
     */
    private void sortAndChangeListPosition(int score[]) {
        int i;
        for (i = 0; i < score.length - 1; i++) {
            for (int j = 0; j < score.length - i - 1; j++) {
                if (score[j] < score[j + 1]) {
                    int temp = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = temp;
                }
            }
        }
        for (i = 0; i < score.length; i++) {
            changeListPosition(score[i]);
        }
    }

    /**
     * Searches upward from position for the first row listed in lstPosition, and returns if there
     * is none. If that row is position itself, its entry leaves both lists. Every listed row above
     * it then moves down by one: with lstPosition [3, 7, 9] and position 3, the 3 is removed and 7
     * and 9 become 6 and 8.
     */
    private void changeListPosition(int position) {
        int size = (null != mDatas) ? mDatas.size() : 0;
        int i;
        int indexOfPosition;
        for (i = position; i < size; i++) {
            Integer number = Integer.valueOf(i);
            if (lstPosition.indexOf(number) >= 0) {
                break;
            }
        }

        if (i != position) {
            if (i == size)
                return;
        } else {
            indexOfPosition = lstPosition.indexOf(Integer.valueOf(position));
            lstPosition.remove(indexOfPosition);
            lstView.remove(indexOfPosition);
        }
        for (int j = i + 1; j < size; j++) {
            indexOfPosition = lstPosition.indexOf(Integer.valueOf(j));
            if (indexOfPosition >= 0) {
                lstPosition.set(indexOfPosition, j - 1);
            }
        }
    }

    /**
     * Posted to mHandler, and both branches leave edit mode; only with needToRefresh does the
     * adapter redraw, loading thumbnails when dataSetChanged is true.
     */
    @Override
    protected void notifiedUIChange(final boolean needToRefresh, final boolean dataSetChanged) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (needToRefresh) {
                    cancelEditMode();
                    mListViewAdapter.isNeedToRefresh = dataSetChanged;
                    mListViewAdapter.notifyDataSetChanged();
                } else {
                    cancelEditMode();
                }
            }
        });

    }

    /**
     * Reuses the cancel branch of onClick, so edit mode ends with the same steps as a tap on the
     * button.
     */
    @Override
    public void cancelEditMode() {
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        mPushEditBtn.performClick();
    }

    /**
     * The scroll listener is detached while paused and attached again in onResume, so scrolling
     * starts no page requests in between.
     */
    @Override
    public void onPause() {
        mListView.setOnScrollListener(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row adapter over the fragment's list; it draws titles, durations, alternating backgrounds,
     * the last-row divider, thumbnails, the highlight of the played row and the edit check marks.
     */
    private static class ListViewAdapter extends BaseAdapter {

        private final Context mContext;

        /**
         * The same list object the fragment fills and empties, stored by reference.
         */
        private final List<PlayListItemInfo> mDatas;

        private String mPlayUrl;

        /**
         * Set by the fragment when a video is launched and cleared in onResume.
         */
        private boolean isPlaying = false;

        /**
         * When false, getView leaves the row icons untouched; the fragment sets it false for
         * check-mark redraws and true after scrolling or page replies.
         */
        private boolean isNeedToRefresh = true;

        private Bitmap defaultIcon;

        /**
         * Starts at -1, and refreshItemView checks it only for -1.
         */
        private int mPlalyState = -1;

        private final MagicVideoFragmentContentHelper mFragmentContentHelper;

        public ListViewAdapter(Context context, MagicVideoFragmentContentHelper fragmentContentHelper,
                List<PlayListItemInfo> datas) {
            mContext = context;
            mDatas = datas;
            mFragmentContentHelper = fragmentContentHelper;
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_icon_video))
                    .getBitmap();
        }

        @Override
        public int getCount() {
            return null == mDatas ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a new row or reuses a recycled one, then sets the parts that depend on the
         * position, the thumbnail and the play and edit state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = null;
            // New rows build a holder and start with the default icon; on KITKAT and later their
            // checkbox margins come from a dimension resource.
            if (convertView == null) {
                itemHolder = new ViewItemHolder();
                convertView = View.inflate(mContext, R.layout.fragment_list_view_item, null);
                itemHolder.mImageIcon = (ImageView) convertView.findViewById(R.id.fragment_list_item_icon);
                itemHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.fragment_list_item_checked);
                itemHolder.mCheckBox2 = (ImageView) convertView.findViewById(R.id.fragment_list_item_unchecked);
                itemHolder.mFilename = (TextView) convertView.findViewById(R.id.fragment_list_item_filename);
                itemHolder.mAuthor = (TextView) convertView.findViewById(R.id.fragment_list_item_author);
                itemHolder.mBelowDivider = (ImageView) convertView.findViewById(R.id.fragment_list_item_below_devider);
                convertView.setTag(itemHolder);

                itemHolder.position = position;

                if (itemHolder.mImageIcon.getVisibility() != View.VISIBLE) {
                    itemHolder.mImageIcon.setVisibility(View.VISIBLE);
                }

                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                itemHolder.mFilename.setText(item.getItemNode().getTitle());
                // Duration text is shown only for nodes that are not DLNA, and only VideoDataInfo
                // nodes supply one; other nodes show an empty string.
                if (!item.getItemNode().isDlna()) {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String duration = "";
                    if (item.getItemNode() instanceof VideoDataInfo) {
                        duration = Utils.formatTime(((VideoDataInfo) item.getItemNode()).getmDuration());
                    }
                    itemHolder.mAuthor.setText(duration);
                } else {
                    itemHolder.mAuthor.setVisibility(View.GONE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0,
                            mContext.getResources().getDimensionPixelSize(R.dimen.fileshare_list_item_margin_right), 0);
                    itemHolder.mCheckBox.setLayoutParams(params);
                    itemHolder.mCheckBox2.setLayoutParams(params);
                }
            } else {
                itemHolder = (ViewItemHolder) convertView.getTag();
                itemHolder.mFilename.setText(item.getItemNode().getTitle());
                if (!item.getItemNode().isDlna()) {
                    if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String duration = "";
                    if (item.getItemNode() instanceof VideoDataInfo) {
                        duration = Utils.formatTime(((VideoDataInfo) item.getItemNode()).getmDuration());
                    }
                    itemHolder.mAuthor.setText(duration);
                } else {
                    itemHolder.mAuthor.setVisibility(View.GONE);
                }

            }
            // Background and last-row divider follow the position, for new and recycled rows alike.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }
            if (position == mDatas.size() - 1) {
                itemHolder.mBelowDivider.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mBelowDivider.setVisibility(View.GONE);
            }
            String url = mDatas.get(position).getItemNode().getAlbumArtUri();
            // Thumbnails are reloaded only when isNeedToRefresh is set. The icon is reset to the
            // default first, so a recycled row does not keep the previous item's picture, and a
            // row without album art gets a null tag.
            if (isNeedToRefresh) {
                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                if (!TextUtils.isEmpty(url)) {
                    itemHolder.mImageIcon.setTag(url);
                    ImageLoad.getInstance(mContext).refreshImageUI(itemHolder.mImageIcon, url);
                } else {
                    itemHolder.mImageIcon.setTag(null);
                }
            }
            itemHolder.position = position;

            // Errors while coloring or setting checkboxes are logged, and the row is still
            // returned.
            try {
                refreshItemView(itemHolder, item);
            } catch (Throwable e) {
                LogUtil.w(TAG, e);
            }
            return convertView;
        }

        /**
         * Colors and checkboxes are set on every getView call, so recycled rows do not keep the
         * state of another item.
         */
        private void refreshItemView(ViewItemHolder holder, PlayListItemInfo item) throws Throwable {
            String filePath = item.getItemNode().getData();

            // Highlights the row whose data URL equals the played URL; every other case gets the
            // normal name color, and the author color is the same in all cases.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl)) {
                int color = Color.parseColor("#27bec6");
                int authorColor = Color.parseColor("#a5000000");
                holder.mFilename.setTextColor(color);
                holder.mAuthor.setTextColor(authorColor);
            } else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && !filePath.equals(mPlayUrl)) {
                int color = Color.parseColor("#d8000000");
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mFilename.setTextColor(color);
            } else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1) {
                int color = Color.parseColor("#d8000000");
                int authorColor = Color.parseColor("#a5000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mFilename.setTextColor(color);
            }

            switch (mFragmentContentHelper.getCurrentModel()) {
            case FragmentContentHelper.EDIT_MODE:
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);
                // A null checked flag counts as unchecked.
                if (item.getChecked() != null && item.getChecked()) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                } else {
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.VISIBLE);
                }

                break;
            case FragmentContentHelper.NORMAL_MODE:
                holder.mCheckBox.setVisibility(View.INVISIBLE);
                holder.mCheckBox2.setVisibility(View.INVISIBLE);
                break;
            }
        }

        /**
         * Stores the play state; refreshItemView compares it only against -1.
         */
        public void setPlayState(int playState) {
            mPlalyState = playState;
        }

        public void setPlayUrl(String playUrl) {
            mPlayUrl = playUrl;
        }
    }

    /**
     * Holds the current mode for the fragment and adapter, and answers the media queries of the
     * base helper from the shared mDatas list.
     */
    private static class MagicVideoFragmentContentHelper extends MagicBaseFragment.MagicMediaFragmentContentHelper {
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;

        private final List<PlayListItemInfo> mDatas;

        private String mQueryDir = null;

        public MagicVideoFragmentContentHelper(List<PlayListItemInfo> datas) {
            mDatas = datas;
        }

        public void setCurrentMode(int mode) {
            mCurrentMode = mode;
        }

        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }

        /**
         * Returns the fixed flag 1; the list-loading methods below return null or 0, because the
         * rows come from the box through the fragment.
         */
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
            return "video";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.video);
        }

        /**
         * For 22 rows this builds the localized title followed by "( 22 )".
         */
        @Override
        public String getMediaFileCountTitle() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle()).append("( ");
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

        /**
         * Clears the inherited bitmap manager when there is one.
         */
        @Override
        public void clear() {
            if (null != mBitmapManager) {
                mBitmapManager.clear();
            }
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate() {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByStoreDir(String storeDir) {
            return null;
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
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start, int limit) {
            return null;
        }

        @Override
        public int getLoadDatasPage() {
            return 0;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int type) {
            return null;
        }

        @Override
        public String getStoreDir() {
            return mQueryDir;
        }
    }
}
