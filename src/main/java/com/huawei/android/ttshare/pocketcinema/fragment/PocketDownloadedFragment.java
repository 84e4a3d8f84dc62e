/*
 * Lists the video files in each external storage's PocketCinema/download folder, plays a tapped
 * file in a video player through an ACTION_VIEW intent, and lets the user select several files and
 * delete them. loadData scans the folders on a worker thread, drops files that the DownloadManager
 * still lists as downloading, sorts the rest newest first and swaps them into mDatas on the UI
 * thread. The fragment, its content helper and ListViewAdapter all hold the same mDatas list, so
 * that list must be changed in place. The helper's mode, normal or edit, decides what a row tap
 * does and how rows draw their check images. Deletion runs on a worker thread, then returns to the
 * UI thread to drop the rows, clear the selection and leave edit mode.
 */
package com.huawei.android.ttshare.pocketcinema.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.SdCardDirUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.pocketcinema.info.PocketDownloadableInfo;
import com.huawei.android.ttshare.ui.fragment.FragmentContentHelper;
import com.huawei.android.ttshare.ui.view.CustomListView;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Clicks on the bottom bar and on the confirm dialog all go through onClick, which compares the
 * clicked view with the stored button fields; taps on list rows go through onItemClick.
 */
public class PocketDownloadedFragment extends PocketBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final String TAG = "PocketDownloadedFragment";
    /**
     * Built in a field initializer, which runs after the base constructor, so it captures the
     * inherited mDatas list by reference. The helper and later the adapter read that same list, so
     * mDatas must be cleared and refilled in place, never reassigned.
     */
    private PocketDownloadedFragmentContentHelper mVideoHelper = new PocketDownloadedFragmentContentHelper(mDatas);
    private ListViewAdapter mListViewAdapter;
    private LinearLayout mOpLayout;
    private TextView mOpLayoutCopy;
    private Button mPushEditBtn,mCancelEditBtn;
    private RelativeLayout mDeleteBtn,mSelectAllBtn;
    private CustomListView mListView;
    private View mMainView;
    /**
     * True when every row counts as selected; the select-all button toggles it and setSelectedNum
     * recomputes it after each single toggle.
     */
    private boolean mIsSelectedAll = false;
    /**
     * Fetched in loadData before the scan thread starts, because getDownloadedFileList reads it on
     * that thread.
     */
    private DownloadManager mDownloadManager = null;
    /**
     * The confirm dialog's cancel and delete buttons; they are replaced each time a new dialog is
     * built, and onClick tells them apart by identity.
     */
    private Button mLeftButton, mRightButton;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        // Set before super.onCreate, so any use of the helper during the base class's onCreate
        // sees this instance.
        setFragmentContentHelper(mVideoHelper);
        super.onCreate(aSavedInstanceState);
    }

    public View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, final Bundle aSavedInstanceState)
    {
        // Kept in mMainView so loadingView can later switch the loading, empty and list views
        // inside it from any thread.
        mMainView = aInflater.inflate(R.layout.fragment_content_layout, aContainer, false);
        mListView = (CustomListView) mMainView.findViewById(R.id.fragment_list);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        
        ImageView iv = (ImageView) mMainView.findViewById(R.id.fragment_empty_iv);
        iv.setImageResource(R.drawable.no_video_default);
        TextView tv = (TextView) mMainView.findViewById(R.id.fragment_empty_tv);
        tv.setText(R.string.no_pocket_phone);
        
        // Bottom bar holding the cancel, delete and select-all controls; it stays hidden until
        // onSlectButtonClick enters edit mode.
        mOpLayout = (LinearLayout) mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView) mMainView.findViewById(R.id.fragment_list_bottom_space);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        mPushEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_delete_rl);
        mSelectAllBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_selectall_rl);
        mDeleteBtn.setVisibility(View.VISIBLE);
        mSelectAllBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setOnClickListener(this);
        mSelectAllBtn.setOnClickListener(this);
        return mMainView;
    }

    // 列表点击逻辑
    public void onItemClick(final AdapterView<?> aAdapterView, final View aView, final int aPosition, final long arg3)
    {
        // Normal mode launches the tapped file in a player; edit mode toggles the row's selection.
        // Both read mDatas at aPosition, the same list the adapter draws.
        if (mVideoHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE)
        {
            // 非多选模式，点击打开当前选中文件
            if (!mListViewAdapter.isPlaying)
            {
                // Reached only while isPlaying is false. It is set after a launch and cleared only
                // in onResume, so later taps do nothing until the fragment resumes after the
                // player returns.
                String mUrl = null;
                String mTitle = null;
                int mMediaDuration = 0;

                // Checks the index and requires a node with a non-empty path; otherwise the user
                // gets the unplayable-file toast instead of an intent.
                if (mDatas.size() > aPosition
                        && mDatas.get(aPosition).getItemNode() != null
                        && !TextUtils.isEmpty(mDatas.get(aPosition)
                                .getItemNode().getData()))
                {
                    mUrl = mDatas.get(aPosition).getItemNode().getData();
                    // The list's nodes carry the file name as their title.
                    mTitle = mDatas.get(aPosition).getItemNode().getTitle();
                    // The cast requires the node to be a PocketDownloadableInfo; any other node
                    // type throws ClassCastException here.
                    mMediaDuration = ((PocketDownloadableInfo) mDatas.get(aPosition)
                            .getItemNode()).getmDuration();
                    if (mUrl != null && !"".equals(mUrl))
                    {
                        // The path becomes a file Uri. setDataAndType sets that same Uri together
                        // with the generic video MIME type so a video player can take it, and the
                        // title and duration travel as extras.
                        Uri uri = Uri.fromFile(new File(mUrl));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setDataAndType(uri, "video/*");
                        intent.putExtra("FILE_TITLE",mTitle);
                        intent.putExtra("FILE_MEDIA_DURATION",mMediaDuration);
                        Log.d(TAG, "mUrl=" + mUrl + ",mTitle=" + mTitle + ",mMediaDuration=" + mMediaDuration);
                        startActivity(intent);
                    }
                    // Records the launched path and passes 2 as the play state, so refreshItemView
                    // paints this row in the play color on later redraws; setItemVideoPlayFlag
                    // recolors the rows already on screen right away.
                    mListViewAdapter.setPlayState(2);
                    mListViewAdapter.setPlayUrl(mUrl);
                    mListViewAdapter.isPlaying = true;
                    setItemVideoPlayFlag(aAdapterView, aView);
                }
                else
                {
                    DlnaApplication.showToast(R.string.player_error_unurl,Toast.LENGTH_SHORT);
                }
            }
            else
            {
                return;
            }

        }
        else if (mVideoHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE)
        {
            // 多选模式，点击选择文件
            PlayListItemInfo mVideoItemInfo = mDatas.get(aPosition);
            // The row's holder gives direct access to its two check images, so the new selection
            // shows without waiting for a redraw.
            ViewItemHolder itemHolder = (ViewItemHolder) aView.getTag();
            // Selecting requires a non-empty path, so a row without one can never join the
            // selection; deselecting needs no such check because only rows that passed it were
            // added.
            if (!mVideoItemInfo.getChecked())
            {
                if (mDatas.size() > aPosition
                        && mDatas.get(aPosition).getItemNode() != null
                        && !TextUtils.isEmpty(mDatas.get(aPosition)
                                .getItemNode().getData()))
                {
                    mVideoItemInfo.setChecked(true);
                }
                else
                {
                    return;
                }
                // mSelectedFiles keeps paths and mSelectedItemInfos keeps the items. Both change
                // together here so the count and the later deletion stay in step.
                mSelectedFiles.add(mVideoItemInfo.getItemNode().getData());
                mSelectedItemInfos.add(mVideoItemInfo);
                // mCheckBox is the checked image and mCheckBox2 the unchecked one; in edit mode
                // exactly one of them is visible per row.
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
            }
            else
            {
                mVideoItemInfo.setChecked(false);
                mSelectedFiles.remove(mVideoItemInfo.getItemNode().getData());
                mSelectedItemInfos.remove(mVideoItemInfo);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            // Example: with 4 rows, selecting the fourth makes the count 4, so mIsSelectedAll
            // turns true and the next select-all press deselects everything.
            setSelectedNum(mSelectedFiles.size());
            // 为Activity设置已选item个数
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
            }
        }
    }

    /**
     * Recolors only the rows currently attached to the list. The tapped row's file name gets the
     * play color, and every other visible row gets the normal name and size colors. Rows drawn
     * later take their colors from refreshItemView through the adapter's play path.
     */
    private void setItemVideoPlayFlag(final AdapterView<?> aAdapterView, final View view)
    {
        int mPlayColor = Color.parseColor("#27bec6");
        int mNormalColor = Color.parseColor("#d8000000");
        int mNormalColor2 = Color.parseColor("#a5000000");
        for (int i = 0; i < aAdapterView.getChildCount(); i++)
        {
            View mView = aAdapterView.getChildAt(i);
            // Rows are matched by view identity, not by position, because the adapter reuses row
            // views as the list scrolls.
            if (mView != null && mView == view)
            {
                ((TextView) mView
                        .findViewById(R.id.fragment_list_item_filename))
                        .setTextColor(mPlayColor);
            }
            else if (mView != null)
            {
                ((TextView) mView
                        .findViewById(R.id.fragment_list_item_filename))
                        .setTextColor(mNormalColor);
                ((TextView) mView
                        .findViewById(R.id.fragment_list_item_author))
                        .setTextColor(mNormalColor2);
            }
        }
    }

    /**
     * True only on an exact match with the row count: 2 of 3 selected gives false, 3 of 3 gives
     * true.
     */
    private void setSelectedNum(final int mSelectedNum)
    {
        if (mSelectedNum == mDatas.size())
        {
            mIsSelectedAll = true;
        }
        else
        {
            mIsSelectedAll = false;
        }
    }

    /**
     * Counts selected paths, which single taps add and remove and deselect-all empties.
     */
    public int getSelectorFileNumber()
    {
        return mSelectedFiles.size();
    }

    /**
     * Enters edit mode. The selection is cleared first, then the helper switches mode so the
     * adapter redraws rows with check images, and the bottom bar is laid out full width and 55dp
     * tall along the bottom edge.
     */
    public void onSlectButtonClick()
    {
        mOpLayoutCopy.setVisibility(View.VISIBLE);
        setSelectAllOrCancel(false);
        mVideoHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutPara = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(getActivity(), 55));
        // The -1 passed to addRule is the value of RelativeLayout.TRUE, which switches the rule
        // on.
        layoutPara.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        layoutPara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        mOpLayout.setLayoutParams(layoutPara);
        mOpLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // Leaving edit mode. The mode switches back before setSelectAllOrCancel(false) redraws, so
        // rows lose their check images. The listener hears of the exit before that call reports a
        // count of 0.
        if (v == mCancelEditBtn)
        {
            mOpLayoutCopy.setVisibility(View.GONE);
            mVideoHelper
                    .setCurrentMode(FragmentContentHelper.NORMAL_MODE);
            mOpLayout.setVisibility(View.GONE);
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr
                        .onCancelMultipleChoiceClick();
            }
            setSelectAllOrCancel(false);
        }
        else if (v == mPushEditBtn)
        {
        }
        else if (v == mDeleteBtn)
        {
            //执行删除操作
            if(checkSelectedItemInfos())
            {
                // Any selected item with a null or empty path blocks the whole delete with an
                // error toast, so deleteSelectFile never receives such a path.
                DlnaApplication.showToast(R.string.delete_error_file, Toast.LENGTH_SHORT);
            }
            else
            {
                // With at least one valid selection, a confirmation dialog is built. Its buttons
                // use this same listener, so the answer comes back through the mLeftButton and
                // mRightButton branches below.
                if (mSelectedItemInfos.size() > 0)
                {
                    View popView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.transferrecord_upload_dialog, null);
                    // A fresh dialog is built for every delete press, and a touch outside it does
                    // not close it.
                    dialog = new Dialog(getActivity(), R.style.ott_process_dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(popView);
                    if (!dialog.isShowing())
                    {
                        dialog.show();
                    }
                    mLeftButton = (Button) popView.findViewById(R.id.transferrecord_dialog_cancel_bt);
                    mRightButton = (Button) popView
                            .findViewById(R.id.transferrecord_dialog_delete_bt);
                    mLeftButton.setOnClickListener(this);
                    mRightButton.setOnClickListener(this);
                }
                else
                {
                    DlnaApplication.showToast(R.string.no_selected_file,Toast.LENGTH_SHORT);
                }
            }

        }
        else if (v == mSelectAllBtn)
        {
            // Toggles from the current flag. After every row has been selected by hand, which sets
            // the flag to true, this press deselects all.
            mIsSelectedAll = !mIsSelectedAll;
            setSelectAllOrCancel(mIsSelectedAll);
        }
        else if (v == mLeftButton)
        {
            dialog.dismiss();
        }
        else if (v == mRightButton)
        {
            // The dialog is closed before the worker starts, so it is not left on screen while
            // files are deleted.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }

            // File deletion and the provider update run off the UI thread; deleteSelectFile
            // returns to the UI thread itself to update the list.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    deleteSelectFile();
                }
            }).start();
            // Disabled so a second delete cannot start while this one runs; setBtnEnable turns it
            // back on once deleteItemFromList has updated the list.
            mDeleteBtn.setEnabled(false);
        }
    }

    /**
     * Returns true at the first selected item whose path is null or empty. It returns false for an
     * empty selection or when every path is present. Each selected item must have a non-null node.
     */
    private boolean checkSelectedItemInfos()
    {
        boolean delete_file_params_null_flag = false;
        if(mSelectedItemInfos.size() > 0)
        {
            for(int i=0;i < mSelectedItemInfos.size(); i++)
            {
                if(TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData()))
                {
                    return true;
                }
            }
        }
        return delete_file_params_null_flag;
    }

    /**
     * 全选或取消操作处理
     */
    private void setSelectAllOrCancel(boolean isSelectAll)
    {
        // mDatasNull collects the rows whose path is not null; an empty but non-null path still
        // counts. Only these rows take part in selecting or deselecting all.
        List<PlayListItemInfo> mDatasNull = new ArrayList<PlayListItemInfo>();
        for(PlayListItemInfo mVideoItemInfo : mDatas)
        {
            if(mVideoItemInfo.getItemNode().getData() != null)//过滤url为空的文件
            {
                mDatasNull.add(mVideoItemInfo);
            }
        }
        // Example: with 5 rows where one has a null path, select-all passes 4 rows to
        // setAllItemState, reports 4 to the listener and leaves exactly those 4 in
        // mSelectedItemInfos.
        if (isSelectAll)
        {
            setAllItemState(mDatasNull, isSelectAll);

            /** 为Activity设置已选item个数 **/
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr
                        .onMultipleChoiceNumClick(mDatasNull.size());
            }
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(mDatasNull);
        }
        else
        {
            setAllItemState(mDatasNull, isSelectAll);
            if (onCancelMultipleChoiceClickListenr != null)
            {
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(0);
            }
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        // The flag follows the argument on every call, including calls from the cancel button and
        // onSlectButtonClick, so the select-all toggle matches what was just applied.
        mIsSelectedAll = isSelectAll;
        // With isNeedToRefresh false, the redraw updates check images and colors without asking
        // ImageLoad to load each thumbnail again.
        mListViewAdapter.isNeedToRefresh = false;
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "PocketDownloadedFragment onResume");
        // The adapter is created on the first resume only, so any code that touches
        // mListViewAdapter assumes onResume has run at least once. The adapter is bound to the
        // same mDatas list that the helper holds.
        if (mListViewAdapter == null)
        {
            mListViewAdapter = new ListViewAdapter(getActivity(), mVideoHelper,mDatas);
            mListView.setAdapter(mListViewAdapter);
        }
        if (mListViewAdapter != null)
        {
            // Clearing isPlaying lets taps start the player again after returning from it;
            // isNeedToRefresh false keeps this resume from reloading thumbnails.
            mListViewAdapter.isPlaying = false;
            mListViewAdapter.isNeedToRefresh = false;
        }
        // 设置空的滚动监听事件
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(final AbsListView aView, final int aScrollState)
            {
            }

            @Override
            public void onScroll(final AbsListView aView, final int aFirstVisibleItem, final int aVisibleItemCount, final int aTotalItemCount)
            {
            }
        });
        super.onResume();
    }

    @Override
    public void loadData()
    {
        Log.d(TAG, "PocketDownloadedFragment loadData");
        // Shows the loading view at once; getDownloadedFileList later replaces mDatas, and
        // refreshUI hides the loading view again.
        loadingView(true);

        mDownloadManager = DownloadManager.getInstance();

        // The directory scan touches storage, so it runs on its own thread; its results reach the
        // UI through runOnUiThread inside getDownloadedFileList.
        new Thread()
        {

            @Override
            public void run()
            {
                getDownloadedFileList();
            }

        }.start();

    }

    /**
     * Every change goes through runOnUiThread, so callers on any thread can use this. true shows
     * only the loading view. false hides it and shows the list when mDatas has rows, or the empty
     * view when it has none, so call it after mDatas has been updated.
     */
    private void loadingView(final boolean isLoadingFiles)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // 正在数据加载
                if (isLoadingFiles)
                {
                    // 加载中显示---正在加载提示
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                    // 空文件表的提示不显示
                    mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                    // 列表内容全部隐藏
                    if (mListView.getVisibility() != View.GONE)
                    {
                        mListView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // 加载完成或者被打断隐藏---正在加载提示
                    mMainView.findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                    if (mDatas.size() > 0)
                    {
                        // 空列表的提示不显示
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.GONE);
                        // 列表内容显示
                        if (mListView.getVisibility() != View.VISIBLE)
                        {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // 空列表的提示显示
                        mMainView.findViewById(R.id.fragment_empty).setVisibility(View.VISIBLE);
                        // 列表内容隐藏
                        if (mListView.getVisibility() != View.GONE)
                        {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Posted through mHandler rather than run inline. Both branches leave edit mode; only the
     * refresh branch also sets the adapter's thumbnail flag and redraws.
     */
    protected void notifiedUIChange(final boolean aIsNeedToRefresh, final boolean aRefreshView)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (aIsNeedToRefresh)
                {
                    // cancelEditMode must run first: its setSelectAllOrCancel sets isNeedToRefresh
                    // to false, and the next line then overrides it with aRefreshView.
                    cancelEditMode();
                    mListViewAdapter.isNeedToRefresh = aRefreshView;
                    mListViewAdapter.notifyDataSetChanged();
                }
                else
                {
                    cancelEditMode();
                }
            }
        });
    }

    /**
     * performClick runs the cancel branch of onClick at once: normal mode, bar hidden, listener
     * told, selection cleared.
     */
    public void cancelEditMode()
    {
        mCancelEditBtn.performClick();
    }

    public void pushEditMode()
    {
        mPushEditBtn.performClick();
    }

    @Override
    public void onPause()
    {
        // Removes the empty scroll listener that onResume installs each time.
        mListView.setOnScrollListener(null);
        super.onPause();
    }

    /**
     * Static, so it holds no reference to the fragment. It reads rows from the shared list, the
     * play path from setPlayUrl, and the current mode from the helper it was given.
     */
    protected static class ListViewAdapter extends BaseAdapter
    {
        public ListViewAdapter(final Context aContext,
                               final PocketDownloadedFragmentContentHelper aFragmentContentHelper,
                               final List<PlayListItemInfo> aDatas)
        {
            mContext = aContext;
            mDatas = aDatas;
            mFragmentContentHelper = aFragmentContentHelper;
            // The placeholder bitmap is taken from the resource once here and shown by every new
            // row until a thumbnail is loaded.
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_icon_video)).getBitmap();
        }

        public int getCount()
        {
            // A null list counts as empty rather than failing.
            return mDatas == null ? 0 : mDatas.size();
        }

        public Object getItem(final int aPosition)
        {
            return mDatas.get(aPosition);
        }

        public long getItemId(final int aPosition)
        {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        /**
         * Uses the holder pattern. A new row inflates the layout, stores its views in a
         * ViewItemHolder tag, and sets background, divider and default icon; a reused row only has
         * its name and size text refreshed. Both paths then load the thumbnail when allowed and
         * apply colors and check images in refreshItemView.
         */
        public View getView(final int aPosition, View aConvertView, final ViewGroup aParent)
        {
            PlayListItemInfo mVideoItemInfo = mDatas.get(aPosition);
            ViewItemHolder itemHolder = null;
            if (aConvertView == null)
            {
                itemHolder = new ViewItemHolder();
                View itemView = View.inflate(mContext,
                        R.layout.fragment_list_view_item, null);
                itemHolder.mImageIcon = (ImageView) itemView
                        .findViewById(R.id.fragment_list_item_icon);
                itemHolder.mCheckBox = (ImageView) itemView
                        .findViewById(R.id.fragment_list_item_checked);
                itemHolder.mCheckBox2 = (ImageView) itemView
                        .findViewById(R.id.fragment_list_item_unchecked);
                itemHolder.mFilename = (TextView) itemView
                        .findViewById(R.id.fragment_list_item_filename);
                itemHolder.mAuthor= (TextView) itemView
                        .findViewById(R.id.fragment_list_item_author);
                itemHolder.mBelowDivider = (ImageView) itemView.findViewById(R.id.fragment_list_item_below_devider);
                itemView.setTag(itemHolder);
                itemHolder.position = aPosition;

                // Alternates backgrounds by position: even rows get the first drawable and odd
                // rows the second, so position 3 gets list_item_bg_02.
                if (aPosition%2==0) {
                    itemView.setBackgroundResource(R.drawable.list_item_bg_01);
                } else {
                    itemView.setBackgroundResource(R.drawable.list_item_bg_02);
                }

                // Only the last row shows the lower divider; with 5 rows, position 4 shows it.
                if (aPosition == mDatas.size()-1) {
                    itemHolder.mBelowDivider.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.mBelowDivider.setVisibility(View.GONE);
                }

                itemHolder.mImageIcon.setVisibility(View.VISIBLE);
                itemHolder.mImageIcon.setImageBitmap(defaultIcon);
                // The tag starts as false and is replaced by the thumbnail url when a load is
                // requested below.
                itemHolder.mImageIcon.setTag(false);
                itemHolder.mFilename.setText(mVideoItemInfo.getItemNode().getTitle());
                // Rows not marked as DLNA show a size line. For PocketDownloadableInfo nodes,
                // FileUtil.getFileSize formats the byte count; for any other node the line is left
                // empty.
                if(!mVideoItemInfo.getItemNode().isDlna()){
                    if(itemHolder.mAuthor.getVisibility() != View.VISIBLE){
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String fileSize = "";
                    if(mVideoItemInfo.getItemNode() instanceof PocketDownloadableInfo)
                    {
                        fileSize = FileUtil.getFileSize(((PocketDownloadableInfo) mVideoItemInfo.getItemNode()).getFileSize());
                    }
                    itemHolder.mAuthor.setText(fileSize);
                }else{
                    itemHolder.mAuthor.setVisibility(View.GONE);
                }
                aConvertView = itemView;
            }
            else
            {
                itemHolder = (ViewItemHolder) aConvertView.getTag();
                itemHolder.mFilename.setText(mVideoItemInfo.getItemNode().getTitle());
                if(!mVideoItemInfo.getItemNode().isDlna()){
                    if(itemHolder.mAuthor.getVisibility() != View.VISIBLE){
                        itemHolder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    String fileSize = "";
                    if(mVideoItemInfo.getItemNode() instanceof PocketDownloadableInfo)
                    {
                        fileSize = FileUtil.getFileSize(((PocketDownloadableInfo) mVideoItemInfo.getItemNode()).getFileSize());
                    }
                    itemHolder.mAuthor.setText(fileSize);
                }
            }

            // 显示图片
            String url = mDatas.get(aPosition).getItemNode().getAlbumArtUri();
            // Thumbnails load only while isNeedToRefresh is true and the row has an album art uri.
            // The fragment turns the flag off for selection redraws and on resume, and on after a
            // data load.
            if(isNeedToRefresh && !TextUtils.isEmpty(url))
            {
                itemHolder.mImageIcon.setTag(url);
                ImageLoad.getInstance(mContext).refreshImageUI(
                        itemHolder.mImageIcon, url);
            }

            itemHolder.position = aPosition;
            // Errors while styling a row are logged and swallowed, so getView still returns the
            // row.
            try
            {
                refreshItemView(itemHolder, mVideoItemInfo);
            }
            catch (Throwable e)
            {
                LogUtil.w(TAG, e);
            }
            return aConvertView;
        }

        /**
         * Chooses text colors by whether this row's path equals mPlayUrl. A match gives the play
         * color on the name; any other case, including an empty row path or no play path yet,
         * gives the normal colors. It then sets check images by mode: none in normal mode, and the
         * checked or unchecked image in edit mode.
         */
        private void refreshItemView(final ViewItemHolder aViewItemHolder,
                                     final PlayListItemInfo aPlayListItemInfo)
                throws Throwable
        {
            String url = aPlayListItemInfo.getItemNode().getData();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mPlayUrl)
                    && url.equals(mPlayUrl))
            {
                int mPlayColor = Color.parseColor("#27bec6");
                int mNormalColor = Color.parseColor("#a5000000");
                aViewItemHolder.mFilename.setTextColor(mPlayColor);
                aViewItemHolder.mAuthor.setTextColor(mNormalColor);
            }
            else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mPlayUrl)
                    && !url.equals(mPlayUrl))
            {
                // 正常视频文件名显示灰色
                int mNormalColor = Color.parseColor("#d8000000");
                int mNormalColor2 = Color.parseColor("#a5000000");
                aViewItemHolder.mAuthor.setTextColor(mNormalColor2);
                aViewItemHolder.mFilename.setTextColor(mNormalColor);
            }
            else if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1)
            {
                // 正常视频文件名显示灰色
                int mNormalColor = Color.parseColor("#d8000000");
                int mNormalColor2 = Color.parseColor("#a5000000");
                aViewItemHolder.mAuthor.setTextColor(mNormalColor2);
                aViewItemHolder.mFilename.setTextColor(mNormalColor);
            }
            switch (mFragmentContentHelper.getCurrentModel())
            {
                // 普通状态下隐藏选择图片
                case FragmentContentHelper.NORMAL_MODE:
                    aViewItemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                    aViewItemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                    break;
                // 多选状态下设置多选图片
                case FragmentContentHelper.EDIT_MODE:
                    aViewItemHolder.mCheckBox.setVisibility(View.VISIBLE);
                    aViewItemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                    // getChecked returns a Boolean that may be null; null counts as unchecked.
                    if (aPlayListItemInfo.getChecked() != null
                            && aPlayListItemInfo.getChecked())
                    {
                        aViewItemHolder.mCheckBox.setVisibility(View.VISIBLE);
                        aViewItemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        aViewItemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                        aViewItemHolder.mCheckBox2.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Stores the state that the last color branch of refreshItemView tests; the fragment
         * passes 2 when it launches a player.
         */
        public void setPlayState(final int aPlayState)
        {
            mPlalyState = aPlayState;
        }

        /**
         * The path that refreshItemView compares with each row's path; set when a file is
         * launched.
         */
        public void setPlayUrl(final String aPlayUrl)
        {
            mPlayUrl = aPlayUrl;
        }

        private final Context mContext;
        private final List<PlayListItemInfo> mDatas;
        private String mPlayUrl;
        private Bitmap defaultIcon;
        /**
         * Set by the fragment on launch and cleared in onResume; onItemClick ignores taps in
         * normal mode while it is true.
         */
        private boolean isPlaying = false;
        /**
         * Starts true so the first draws load thumbnails.
         */
        private boolean isNeedToRefresh = true;
        /**
         * Holds -1 until setPlayState is called.
         */
        private int mPlalyState = -1;
        private final PocketDownloadedFragmentContentHelper mFragmentContentHelper;
    }

    /**
     * Gives the base fragment this screen's settings and holds the current mode. The fragment
     * changes the mode, and both the fragment and the adapter read it through getCurrentModel.
     */
    private static class PocketDownloadedFragmentContentHelper extends PocketBaseFragmentContentHelper
    {
        private final List<PlayListItemInfo> mDatas;

        private String mQueryDir = null;

        /**
         * Starts in normal mode; only setCurrentMode changes it.
         */
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;

        public void setCurrentMode(final int aCurrentMode)
        {
            mCurrentMode = aCurrentMode;
        }

        public PocketDownloadedFragmentContentHelper(final List<PlayListItemInfo> aDatas)
        {
            mDatas = aDatas;
        }

        @Override
        public int getCurrentModel()
        {
            return mCurrentMode;
        }

        @Override
        public void clear()
        {
            // mBitmapManager may be null, so it is cleared only when present.
            if (mBitmapManager != null)
            {
                mBitmapManager.clear();
            }
        }

        @Override
        public int getDeviceFlag()
        {
            return 1;
        }

        @Override
        public int getLoadDatasPage()
        {
            return 0;
        }

        @Override
        public int getMediaSortType()
        {
            return mSortType;
        }

        @Override
        public String getMediaType()
        {
            return "video";
        }

        @Override
        public String getTitle()
        {
            return mContext.getString(R.string.video);
        }

        @Override
        public String getMediaFileCountTitle()
        {
            // Appends the row count to the title, so a title T with 3 rows gives "T( 3 )".
            StringBuffer title = new StringBuffer();
            title.append(getTitle());
            title.append("( ");
            title.append(getDataSize());
            title.append(" )");
            return title.toString();
        }

        @Override
        public int getDataSize()
        {
            // Counts the shared list, so it reflects rows added by the scan and rows removed by
            // deletion.
            return mDatas.size();
        }

        public int getCurrentDataSize()
        {
            return mDatas.size();
        }

        @Override
        public List<PlayListItemInfo> loadItemListByPage(final int page)
        {
            // Each paged, dated and directory loader in this helper returns null; rows for this
            // screen come from getDownloadedFileList instead.
            return null;
        }

        public List<PlayListItemInfo> loadItemListToPage(final int page)
        {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(final int type)
        {
            return null;
        }

        public List<PlayListItemInfo> loadItemListByStoreDir(final String dir)
        {
            return null;
        }

        @Override
        public String getStoreDir()
        {
            return mQueryDir;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate()
        {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(
                final int startIndex, final int limit)
        {
            return null;
        }
    }

    /**
     * Runs on the loadData worker thread. For each external storage path it lists
     * PocketCinema/download and keeps readable files with an extension other than .td. It then
     * sorts them newest first, drops files that are still downloading, converts the rest, and
     * swaps them into mDatas on the UI thread.
     */
    private void getDownloadedFileList() {
        List<String> mListSdCardPaths = SdCardDirUtil.getAllExterSdcardPath();
        ArrayList<PocketDownloadableInfo> downloadedData = new ArrayList<PocketDownloadableInfo>();
        // A null path list leaves downloadedData empty, so the screen ends up showing its empty
        // view.
        if (mListSdCardPaths != null) {
            Log.d(TAG, "sdcard list size:" + mListSdCardPaths.size());
            for (int index = 0; index < mListSdCardPaths.size(); index++) {
                File f = new File(mListSdCardPaths.get(index) + "/PocketCinema/download");
                // An unreadable folder or a null listing skips that storage and moves on to the
                // next one.
                if (!f.canRead()) {
                    Log.e(TAG, "file cannot be read");
                    continue;
                }
                File[] files = f.listFiles();
                if (files == null) {
                    Log.e(TAG, "files is null");
                    continue;
                }
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    File file = files[i];
                    if (!file.canRead()) {
                        continue;
                    }
                    String fileName = file.getName();
                    // pos <= 0 skips names with no dot, such as "movie", and names whose only dot
                    // comes first, such as ".nomedia". "clip.mp4" gives pos 4 and the extension
                    // ".mp4".
                    int pos = fileName.lastIndexOf(".");
                    if (pos <= 0) {
                        continue;
                    }

                    String str = fileName.substring(pos);
                    // The comparison is case-sensitive, so only an exact ".td" extension is
                    // dropped.
                    if(".td".equals(str)){
                        continue;
                    }
                    Log.d(TAG, "get filepath:" + file.getAbsolutePath());
                    Log.d(TAG, "get modifiedtime:" + file.lastModified());
                    // Each file becomes a PocketDownloadableInfo holding its name and byte length;
                    // the absolute path and modification time are then stored for the downloading
                    // filter and the sort.
                    PocketDownloadableInfo curDataBaseInfo = new PocketDownloadableInfo(
                            fileName, null, null, 0, null, file.length());
                    curDataBaseInfo.setImageUrl(file.getAbsolutePath());
                    curDataBaseInfo.setLastModifiedTime(file.lastModified());
                    downloadedData.add(curDataBaseInfo);
                }
            }
        }

        // Sorts by last-modified time, newest first: times 100 and 200 compare as 1, which puts
        // 200 before 100. Equal times return 0 and keep their order, since Collections.sort is
        // stable.
        Collections.sort(downloadedData, new Comparator<PocketDownloadableInfo>() {

            @Override
            public int compare(PocketDownloadableInfo lhs, PocketDownloadableInfo rhs) {
                if (lhs.getLastModifiedTime() < rhs.getLastModifiedTime())
                {
                    return 1;
                }
                if (lhs.getLastModifiedTime() > rhs.getLastModifiedTime())
                {
                    return -1;
                }
                return 0;
            }
        });
        // A file is left out when its getData() equals the savePath of any download the
        // DownloadManager still lists, so partly written files do not appear. Each file is checked
        // against every download.
        List<DownloadItem> mPocketDownloadingPath = mDownloadManager.getPocketCinemaDownloadingData();
        final List<PlayListItemInfo> items = new ArrayList<PlayListItemInfo>();
        boolean isdownloading = false;
        for (int i = 0; i < downloadedData.size(); i++) {
            isdownloading = false;
            for (int j = 0; j < mPocketDownloadingPath.size(); j++) {
                if (downloadedData.get(i).getData() != null &&
                        downloadedData.get(i).getData()
                        .equals(mPocketDownloadingPath.get(j).savePath)) {
                    // 加载文件列表这里需要过滤下载中文件
                    Log.d(TAG, "downloading filepath:" + mPocketDownloadingPath.get(j).savePath);
                    isdownloading = true;
                }
            }
            // The remaining files are converted to list items in sorted order.
            if (isdownloading == false) {
                items.add(DLNAInfoUtil.convert(downloadedData.get(i)));
            }
        }
        // mDatas changes on the UI thread, in the same step as the list hears of it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDatas.clear();
                mDatas.addAll(items);
                refreshUI();
            }
        });
    }

    /**
     * Called on the UI thread from getDownloadedFileList. loadingView runs at once, because
     * runOnUiThread on the UI thread executes immediately, and picks the list or empty view from
     * the new mDatas. The last runnable also runs at once and redraws with thumbnail loading on.
     * notifiedUIChange is posted through mHandler and leaves edit mode, then redraws again.
     */
    private void refreshUI() {

        loadingView(false);
        notifiedUIChange(true,true);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListViewAdapter.isNeedToRefresh = true;
                mListViewAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 删除所选文件
     */
    private void deleteSelectFile()
    {
        // Runs on the worker thread started by the delete confirmation; paths were checked
        // non-empty by checkSelectedItemInfos when delete was pressed. Only files that exist and
        // are regular files are deleted, and a failed delete is logged while the loop continues.
        // Every selected path then goes to DLNAProvider.deleteMediaFiles, and the list update
        // returns to the UI thread.
        String[] data = new String[mSelectedItemInfos.size()];
        for (int i = 0; i < mSelectedItemInfos.size(); i++)
        {
            PlayListItemInfo item = mSelectedItemInfos.get(i);
            data[i] = item.getItemNode().getData();
            File mDeleteFile = new File(data[i]);
            if (mDeleteFile.isFile() && mDeleteFile.exists())
            {
                Boolean mFlag = mDeleteFile.delete();
                if (!mFlag)
                {
                    Log.e(TAG, mDeleteFile.getPath() + " is delete failed!");
                }
            }
        }
        DLNAProvider.deleteMediaFiles(getActivity(),data, 2);
        // The list's data changes on the UI thread, in the same step as the list hears of it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteItemFromList();
            }
        });
    }

    /**
     * Runs on the UI thread. Rows are removed from mDatas with List.remove, which matches by
     * equals. The selection is then cleared, the delete button turned back on, and the list or
     * empty view chosen for the new size. Last, notifiedUIChange leaves edit mode and redraws with
     * thumbnails.
     */
    private void deleteItemFromList() {
        Log.d(TAG, "delete success ");
        for (int i = 0; i < mSelectedItemInfos.size(); i++) {
            mDatas.remove(mSelectedItemInfos.get(i));
        }
        mListViewAdapter.notifyDataSetChanged();

        mSelectedItemInfos.clear();

        setBtnEnable();

        loadingView(false);
        notifiedUIChange(true, true);
    }

    /**
     * Posts the re-enable to the UI thread; when called from deleteItemFromList, which is already
     * on the UI thread, it runs immediately.
     */
    private void setBtnEnable(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeleteBtn.setEnabled(true);
            }
        });
    }

}
