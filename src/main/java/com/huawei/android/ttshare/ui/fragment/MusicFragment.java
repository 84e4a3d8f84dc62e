/*
 * Shows a list of audio items, either local or from another device, and lets the user play one or
 * select several to push, share, upload or delete. The loader's results arrive in onLoaderFinish
 * and go into the inherited mDatas list, which is then sorted by the pinyin of each title. The
 * same mDatas list object is held by the fragment, by AudioFragmentContentHelper and by
 * ListViewAdapter, so changes made through one are seen by the others. Player callbacks store the
 * playing path and state, pass them to the adapter, which recolors the matching row, and update
 * the music notification. Changes in the MediaStore audio table schedule a delayed reload through
 * mRefreshHandler.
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

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.db.MediaRecordDBManager;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives list scroll, click and loader callbacks, as well as delete and playing-item events,
 * which are registered in onCreate through registerObervers(this, this).
 */
@SuppressLint("NewApi")
public class MusicFragment extends MediaBaseFragment implements OversrollListView.OnScrollListner, View.OnClickListener, BaseFragment.OnAsyncTaskLoader<List<PlayListItemInfo>>, AdapterView.OnItemClickListener,
        LocalBaseFragment.DataDeleteObserver<String[]>, LocalBaseFragment.PlayingItemChangedObserver<Integer> {

    private static final String TAG = "MusicFragment";
    /**
     * Bundle key for the helper's getDeviceFlag value, which is 0 for local content and 1 for a
     * device; onCreate reads it back into mDeviceFlag with -1 as the default.
     */
    private static final String DEVICE_FLAG = "music_device_flag";
    /**
     * Bundle key under which mFirstVisibleItem is saved; onCreate restores it into
     * mFirstSelectedItem so the list can scroll back there after the next load.
     */
    private static final String FIRST_VISIBLE_ITEM = "music_first_visible_item";

    // play state
    public static final String PLAY_STATE = "play_state";

    public static final String PLAYING_ITEM_EXRTA = "playing_item_extra";

    // 上传请求码
    public static final int MUSIC_REQUEST_CODE = 5;

    /**
     * Compares the strings that Utils.getPinYin returns for the two titles, ignoring case; the
     * conversion runs on every comparison, so sorting n items converts titles about n log n times.
     */
    private static final Comparator<PlayListItemInfo> NAME_COMPARATOR = new Comparator<PlayListItemInfo>() {

        @Override
        public int compare(PlayListItemInfo lhs, PlayListItemInfo rhs) {
            String lhsPinyin = Utils.getPinYin(lhs.getItemNode().getTitle());
            String rhsPinyin = Utils.getPinYin(rhs.getItemNode().getTitle());
            return lhsPinyin.compareToIgnoreCase(rhsPinyin);
        }

    };

    private View mMainView;
    private CustomListView mListView;
    /**
     * Created by the first onLoaderFinish and kept from then on; later loads reuse it and only
     * notify it of changes.
     */
    private ListViewAdapter mListViewAdapter;
    private AudioFragmentContentHelper mFragmentContentHelper;

    /**
     * Device id of the most recent finished load; onResume reloads only when this differs from the
     * current deviceId.
     */
    private int mLastDeviceId = -1;
    /**
     * List position restored from saved state; onLoaderFinish scrolls to it once and then sets it
     * back to 0.
     */
    private int mFirstSelectedItem = 0;
    /**
     * Updated by onScroll on every scroll and written into the saved state.
     */
    private int mFirstVisibleItem = 0;

    // 底部操作栏
    private LinearLayout mOpLayout;
    /**
     * Bottom spacer that is shown and hidden together with mOpLayout.
     */
    private TextView mOpLayoutCopy;
    /**
     * cancelEditMode calls performClick on this button, so leaving edit mode always goes through
     * the same onClick branch.
     */
    private Button mCancelEditBtn;
    private Button mPushEditBtn;
    private RelativeLayout mShareBtn;
    private RelativeLayout mUpLoadBtn;
    private RelativeLayout mDeleteBtn;
    private RelativeLayout mSelectAllBtn;

    // 全选 状态
    private boolean mIsSelectedAll = false;

    /**
     * Set when the user confirms a delete in this fragment, so the next onDelete callback only
     * resets the flag; a delete with the flag false triggers a full loadDatas.
     */
    private boolean mClickDeleteFlag = false;

    /**
     * Watches the external audio table. Each change schedules DATA_RELOAD 500 ms later, but only
     * when none is already pending, so a burst of changes within that window causes a single
     * reload.
     */
    private ContentObserver audioMediaCob = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The hasMessages check prevents reloads from stacking; without it, every change
            // notification would queue its own loadDatas.
            if (!mRefreshHandler.hasMessages(DATA_RELOAD)) {
                mRefreshHandler.sendEmptyMessageDelayed(DATA_RELOAD, 500);
            }
        }
    };

    /**
     * The only message code mRefreshHandler handles; other codes are ignored.
     */
    private static final int DATA_RELOAD = 1;

    /** 媒体库数据变化后，重新reload数据 */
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
        // The helper gets the inherited loader and the same mDatas list object, and both it and
        // the loader callback are set before super.onCreate runs.
        mFragmentContentHelper = new AudioFragmentContentHelper(deviceId, mLoader, mDatas);
        setFragmentContentHelper(mFragmentContentHelper);
        setOnAsyncTaskLoader(this);
        if (savedInstanceState != null) {
            mFirstSelectedItem = savedInstanceState.getInt(FIRST_VISIBLE_ITEM);
            // -1 means no flag was saved; onLoaderFinish restores the scroll position only when
            // this is not -1.
            mFragmentContentHelper.mDeviceFlag = savedInstanceState.getInt(DEVICE_FLAG, -1);
        }

        // Registers this fragment for delete and playing-item callbacks; onDestroy undoes this
        // with unRegisterObservers.
        registerObervers(this, this);

        // notifyForDescendants is true, so changes to single item URIs under the audio table also
        // reach audioMediaCob.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioMediaCob);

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

        ((ImageView) mMainView.findViewById(R.id.fragment_empty_iv)).setImageResource(R.drawable.no_music_default);
        ((TextView) mMainView.findViewById(R.id.fragment_empty_tv)).setText(R.string.no_music);
        // The empty view (no-music image and text) appears whenever the adapter has no rows.
        mListView.setEmptyView(mMainView.findViewById(R.id.fragment_empty));

        // 底部操作button
        mOpLayout = (LinearLayout) mMainView.findViewById(R.id.fragment_op_layout);
        mOpLayoutCopy = (TextView) mMainView.findViewById(R.id.fragment_list_bottom_space);
        mCancelEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_left);
        mCancelEditBtn.setOnClickListener(this);
        mPushEditBtn = (Button) mMainView.findViewById(R.id.fragment_op_right);
        mPushEditBtn.setOnClickListener(this);

        // 分享按钮
        mShareBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_share_rl);
        // 上传
        mUpLoadBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_upload_rl);
        // 删除
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_delete_rl);
        // 全选
        mSelectAllBtn = (RelativeLayout) mMainView.findViewById(R.id.fragment_op_selectall_rl);

        // These three actions are always shown here; onSelectButtonClick later hides delete when a
        // device other than local (-1) is chosen.
        mUpLoadBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
        mSelectAllBtn.setVisibility(View.VISIBLE);

        // 有磁盘且按名称加载时上传图标不透明
        if (DlnaApplication.getbHasDisk() && DlnaApplication.getbLoadingByName()) {
            ((ImageView) mMainView.findViewById(R.id.fragment_op_upload_iv)).setAlpha(1.0f);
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
        // Reloads only when the helper and loader callback exist and the device has changed since
        // the last finished load.
        if (mFragmentContentHelper != null && mLastDeviceId != deviceId && asyncTaskLoader != null) {
            loadDatas();
        }

        if (mListViewAdapter != null) {
            // Clears the adapter's play guard. onItemClick sets it after starting playback, so in
            // normal mode only the first tap after each resume starts playback and later taps are
            // ignored.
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
        // Unregisters the event callbacks and the MediaStore observer before super.onDestroy,
        // matching the registrations made in onCreate.
        unRegisterObservers();
        if (audioMediaCob != null) {
            getActivity().getContentResolver().unregisterContentObserver(audioMediaCob);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(FIRST_VISIBLE_ITEM, mFirstVisibleItem);
        outState.putInt(DEVICE_FLAG, mFragmentContentHelper.getDeviceFlag());
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the select-all flag only when the count equals the full list size; for example, 5 of 5
     * makes it true and 4 of 5 makes it false, which decides what the select-all button does next.
     */
    private void setSelectedNum(int num) {
        if (num == mDatas.size()) {
            mIsSelectedAll = true;
        } else {
            mIsSelectedAll = false;
        }
    }

    /**
     * Recolors the visible rows at once after a tap: the tapped row's filename becomes teal, and
     * the other rows get the normal filename and author colors. The loop starts at child index 1,
     * so child 0 keeps its colors, and the tapped row's author color is not changed.
     */
    private void setItemAudioPlayFlag(AdapterView<?> parent, View itemView) {

        int pressColor = Color.parseColor("#27bec6");
        int color = Color.parseColor("#d8000000");
        int authorColor = Color.parseColor("#a5000000");
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            View viewFileName = null;
            View viewAuthor = null;
            if (child != null && child == itemView) {
                viewFileName = child.findViewById(R.id.fragment_list_item_filename);
                ((TextView) viewFileName).setTextColor(pressColor);
            } else if (child != null) {
                viewFileName = child.findViewById(R.id.fragment_list_item_filename);
                ((TextView) viewFileName).setTextColor(color);
                viewAuthor = child.findViewById(R.id.fragment_list_item_author);
                ((TextView) viewAuthor).setTextColor(authorColor);
            }
        }
    }

    @Override
    protected void notifiedUIChange(final boolean needToRefresh) {
        // Runs on the thread of the inherited mHandler so that list and adapter changes happen on
        // that handler's looper.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (needToRefresh) {
                    // Removes the selected rows before the selection lists are cleared; in the
                    // reverse order, removeAll would get an empty list and remove nothing.
                    mDatas.removeAll(mSelectedItemInfos);
                    mListViewAdapter.notifyDataSetChanged();
                    mSelectedFiles.clear();
                    mSelectedItemInfos.clear();

                    cancelEditMode();
                } else {
                    cancelEditMode();
                }
            }
        });
    }

    @Override
    public void cancelEditMode() {
        // Goes through onClick, so edit mode is left exactly as if the user had pressed cancel.
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        // Goes through onClick, so it shows the same toast when nothing is selected.
        mPushEditBtn.performClick();
    }

    /**
     * The helper may be null if this is called before onCreate; in that case only the superclass
     * stores the id.
     */
    @Override
    public void setDeviceId(int deviceId) {
        super.setDeviceId(deviceId);
        if (mFragmentContentHelper != null) {
            mFragmentContentHelper.setDeviceId(deviceId);
            // 更新类型
            mFragmentContentHelper.mBitmapManager.setMediaType(deviceId == -1 ? 1 : 0);
            // Switching devices while in edit mode leaves edit mode, which resets the selection.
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
        // In normal mode a tap plays the item only while the adapter's isPlaying guard is false;
        // the adapter then gets the play state and path that itemClick left in the inherited
        // fields.
        if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.NORMAL_MODE) {
            if (!mListViewAdapter.isPlaying) {
                itemClick(parent, view, position, id);
                mListViewAdapter.setPlayState(mPlayState);
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.isPlaying = true;

                setItemAudioPlayFlag(parent, view);
            }
        } else if (mFragmentContentHelper.getCurrentModel() == FragmentContentHelper.EDIT_MODE) {
            // The position indexes mDatas directly, which relies on the list rows being in the
            // same order as mDatas.
            PlayListItemInfo item = mDatas.get(position);
            ViewItemHolder itemHolder = (ViewItemHolder) view.getTag();
            // Toggles the item. Selecting adds its file path to mSelectedFiles and the item to
            // mSelectedItemInfos and shows the checked icon; deselecting removes both and shows
            // the unchecked icon.
            if (!item.getChecked()) {
                item.setChecked(true);
                mSelectedFiles.add(item.getItemNode().getData());
                mSelectedItemInfos.add(item);
                itemHolder.mCheckBox.setVisibility(View.VISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.INVISIBLE);
            } else {
                item.setChecked(false);
                mSelectedFiles.remove(item.getItemNode().getData());
                mSelectedItemInfos.remove(item);
                itemHolder.mCheckBox.setVisibility(View.INVISIBLE);
                itemHolder.mCheckBox2.setVisibility(View.VISIBLE);
            }
            setSelectedNum(mSelectedFiles.size());
            // notify update select num
            if (onCancelMultipleChoiceClickListenr != null) {
                // The listener gets the new count of selected paths, for example 3 after a third
                // row is checked.
                onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
            }
        }
    }

    @Override
    public void onLoaderFinish(List<PlayListItemInfo> datas) {
        // Records which device this load belongs to, so onResume does not reload it again.
        if (mLastDeviceId != deviceId) {
            mLastDeviceId = deviceId;
        }

        // Clears the old rows first, so each load fully replaces the list; a null result leaves it
        // empty.
        mDatas.clear();

        loadingView(false, datas, mMainView, mListView);

        if (datas != null && mDatas.isEmpty()) {
            // An empty result hides the list with INVISIBLE rather than GONE.
            if (datas.size() == 0) {
                mListView.setVisibility(View.INVISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
            }

            mDatas.addAll(datas);
            if (mListViewAdapter == null) {
                mListViewAdapter = new ListViewAdapter(getActivity(), mFragmentContentHelper, mDatas);
                mListView.setAdapter(mListViewAdapter);
            }
            mListViewAdapter.notifyDataSetChanged();

            // Runs only when a position was restored and a device flag was saved; the position is
            // set back to 0 so the scroll happens once.
            if (mFirstSelectedItem != 0 && mFragmentContentHelper.mDeviceFlag != -1) {
                mListView.smoothScrollToPosition(mFirstSelectedItem);
                mFirstSelectedItem = 0;
            }
        }

        // Sorts the list in place after it is filled; the adapter holds the same list, so rows
        // show the sorted order when they are next drawn.
        Collections.sort(mDatas, NAME_COMPARATOR);
    }

    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    @Override
    public void onSelectButtonClick() {

        // Enters edit mode and clears any earlier selection before the action bar appears.
        mFragmentContentHelper.setCurrentMode(FragmentContentHelper.EDIT_MODE);
        // 清空选中项
        setSelectAllOrCancel(false);

        // For a device other than local, delete is hidden and the bar is half the screen width and
        // centered; for the local list it spans the full width. Either way its height is 55 dp
        // converted to pixels.
        if (deviceId != -1) {
            mDeleteBtn.setVisibility(View.GONE);
            // set layoutparams
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GlobalVariables.getSCREEN_WIDTH() / 2, DensityUtils
                    .dip2px(getActivity(), 55.0f));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mOpLayout.setLayoutParams(params);
        } else {
            mDeleteBtn.setVisibility(View.VISIBLE);
            // set layoutparams
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(),
                    55.0f));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mOpLayout.setLayoutParams(params);
        }
        mOpLayout.setVisibility(View.VISIBLE);
        mOpLayoutCopy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Cancel returns to normal mode, hides the bar and spacer, tells the listener, and clears
        // every checked item.
        if (v == mCancelEditBtn) {
            mFragmentContentHelper.setCurrentMode(FragmentContentHelper.NORMAL_MODE);
            mOpLayout.setVisibility(View.GONE);
            mOpLayoutCopy.setVisibility(View.GONE);
            if (onCancelMultipleChoiceClickListenr != null) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
            // 复位全选
            setSelectAllOrCancel(false);
        } else if (v == mPushEditBtn) {
            if (mSelectedItemInfos.size() > 0) {
                // Pushes the selected items as "audio" to a renderer; with nothing selected, a
                // toast is shown instead.
                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "audio");
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, 0);
            }
        } else if (v == mUpLoadBtn) {
            // When no backup account is stored and the backup menu capability is on, a prompt is
            // shown; otherwise the upload starts with MUSIC_REQUEST_CODE (5).
            String appointUserShared = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
            if ("".equals(appointUserShared) && CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) {
                promptAlertDialog();
            } else {
                uploadFileByLocalFragment(MUSIC_REQUEST_CODE);
            }
        } else if (v == mShareBtn) {
            if (mSelectedItemInfos.size() > 0) {

                // Builds one multi-item send intent, with a file URI from each selected item's
                // data path, and shows it in a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");

                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (PlayListItemInfo item : mSelectedItemInfos) {
                    uris.add(Uri.fromFile(new File(item.getItemNode().getData())));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_button));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_button)));
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, 0);
            }
        } else if (v == mDeleteBtn) {
            if (mSelectedItemInfos.size() > 0) {
                // 删除
                EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
                deleteDialog.setDefaultText(R.string.alert_dialog_title, R.string.comfirm_delete, R.string.msg_cancel, R.string.msg_delete);
                deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {

                    @Override
                    public void rigntClick(Dialog dialog, View rigntView) {
                        // Set before the thread starts, so the onDelete callback caused by this
                        // delete does not reload the list.
                        mClickDeleteFlag = true;

                        // The delete runs on a separate thread with the selected items and the
                        // argument 1, so the UI thread is not blocked; the dialog is dismissed
                        // right after the thread starts.
                        LocalBaseFragment.DeleteFilesThread deleteFilesThread = new LocalBaseFragment.DeleteFilesThread(MusicFragment.this, mSelectedItemInfos, 1);
                        deleteFilesThread.start();
                        dialog.dismiss();
                    }

                    @Override
                    public void leftClick(Dialog dialog, View leftView) {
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
        } else if (v == mSelectAllBtn) {
            // Toggles between checking every row and clearing the selection, based on
            // mIsSelectedAll.
            setSelectAllOrCancel(!mIsSelectedAll ? true : false);
        }
    }

    /**
     * Selecting all marks every row checked and copies all rows into mSelectedItemInfos; clearing
     * unchecks all rows and empties both selection lists. In both cases it then reports
     * mSelectedFiles.size() to the listener and redraws the list.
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

    /**
     * Draws the rows from the same list object the fragment fills, and colors the row whose path
     * matches mPlayUrl.
     */
    private static class ListViewAdapter extends BaseAdapter {

        private final List<PlayListItemInfo> mDatas;
        private final AudioFragmentContentHelper mFragmentContentHelper;
        private final Context mContext;
        /**
         * Play guard read and written by the fragment: true after a tap has started playback, and
         * reset in onResume.
         */
        private boolean isPlaying = false;
        /**
         * -1 until the fragment passes a play state.
         */
        private int mPlalyState = -1;
        private String mPlayUrl;

        /**
         * Decoded once per adapter and handed to the helper as the placeholder image for each row.
         */
        private final Bitmap defaultIcon;

        public ListViewAdapter(Context context, AudioFragmentContentHelper fragmentContentHelper, List<PlayListItemInfo> datas) {
            mContext = context;
            this.mDatas = datas;
            this.mFragmentContentHelper = fragmentContentHelper;
            defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_icon_music)).getBitmap();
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItemHolder itemHolder = null;
            PlayListItemInfo item = mDatas.get(position);

            // Inflates and caches the child views in a ViewItemHolder the first time; recycled
            // views reuse the holder stored in the tag.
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

                // On KitKat and later, both check icons get wrap-content params with a right
                // margin from resources; both icons share one params object.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.fileshare_list_item_margin_right), 0);

                    itemHolder.mCheckBox.setLayoutParams(params);
                    itemHolder.mCheckBox2.setLayoutParams(params);
                }
            } else {
                itemHolder = (ViewItemHolder) convertView.getTag();
            }
            itemHolder.position = position;

            // Alternates backgrounds, for example the even rows 0 and 2 use bg_01 and the odd row
            // 1 uses bg_02.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_item_bg_01);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_bg_02);
            }

            // Shows the bottom divider only under the last row, so recycled views must reset it
            // for every other row.
            if (position == mDatas.size() - 1) {
                itemHolder.mBelowDivider.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mBelowDivider.setVisibility(View.GONE);
            }

            // An icon that is not visible becomes GONE, so it takes no space; a visible icon is
            // left as it is.
            if (itemHolder.mImageIcon.getVisibility() != View.VISIBLE) {
                itemHolder.mImageIcon.setVisibility(View.GONE);
            }

            itemHolder.mFilename.setText(item.getItemNode().getName());

            if (itemHolder.mAuthor.getVisibility() != View.VISIBLE) {
                itemHolder.mAuthor.setVisibility(View.VISIBLE);
            }
            // The cast requires each item node to be a DLNAAudioInfo, and it runs outside the try
            // block below.
            itemHolder.mAuthor.setText(((DLNAAudioInfo) item.getItemNode()).getArtist());

            // Errors from loading the icon or refreshing the row are logged and not rethrown, so
            // one bad row does not stop the list from drawing.
            try {
                mFragmentContentHelper.setIconBitmap(item, itemHolder.mImageIcon, mContext.getResources(), defaultIcon);
                refreshItemView(itemHolder, item);
            } catch (Throwable e) {
                LogUtil.w(TAG, e);
            }
            return convertView;
        }

        private void refreshItemView(ViewItemHolder holder, PlayListItemInfo item) throws Throwable {
            int color;
            int authorColor;
            String filePath = item.getItemNode().getData();
            // Highlights the row whose file path equals mPlayUrl: teal filename and normal author
            // color. Non-matching rows, and rows where either string is empty, get the normal
            // colors, so a recycled view never keeps an old highlight.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && filePath.equals(mPlayUrl)) {
                color = Color.parseColor("#27bec6");
                authorColor = Color.parseColor("#a5000000");
                holder.mFilename.setTextColor(color);
                holder.mAuthor.setTextColor(authorColor);
            } else if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(mPlayUrl) && !filePath.equals(mPlayUrl)) {
                authorColor = Color.parseColor("#a5000000");
                color = Color.parseColor("#d8000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mFilename.setTextColor(color);
            } else if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mPlayUrl) || mPlalyState == -1) {
                authorColor = Color.parseColor("#a5000000");
                color = Color.parseColor("#d8000000");
                holder.mAuthor.setTextColor(authorColor);
                holder.mFilename.setTextColor(color);
            }

            // mCheckBox is the checked icon and mCheckBox2 the unchecked one. Normal mode hides
            // both; edit mode shows exactly one, and a null checked value counts as unchecked.
            switch (mFragmentContentHelper.getCurrentModel()) {
                case FragmentContentHelper.NORMAL_MODE:
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    break;
                case FragmentContentHelper.EDIT_MODE:
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    if (item.getChecked() == null || !item.getChecked()) {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                        holder.mCheckBox2.setVisibility(View.VISIBLE);
                    } else {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                        holder.mCheckBox2.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }

        private void setPlayState(int playState) {
            this.mPlalyState = playState;
        }

        private void setPlayUrl(String playUrl) {
            this.mPlayUrl = playUrl;
        }
    }

    /**
     * 音乐列表的内容辅助类，记录编辑模式与数据数量
     */
    private static class AudioFragmentContentHelper extends MediaBaseFragment.MediaFragmentContentHelper {

        /**
         * Saved-state flag restored in onCreate; -1 means none was restored, and onLoaderFinish
         * uses it to decide whether to scroll back.
         */
        private int mDeviceFlag = -1;
        private int mCurrentMode = FragmentContentHelper.NORMAL_MODE;

        /**
         * The same list object the fragment fills, used for the local count.
         */
        private final List<PlayListItemInfo> mDatas;

        public AudioFragmentContentHelper(int deviceId, BaseFragment.DatasLoader loader, List<PlayListItemInfo> datas) {
            super(deviceId, loader);
            mDatas = datas;
            // Starts with media type 1; setDeviceId on the fragment switches it to 0 for a device
            // other than local.
            mBitmapManager.setMediaType(1);
        }

        public void setDeviceId(int deviceId) {
            this.mDeviceId = deviceId;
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
            // 0 for the local list (-1) and 1 for any other device; this is the value saved under
            // DEVICE_FLAG.
            return mDeviceId == -1 ? 0 : 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "audio";
        }

        @Override
        public String getStoreDir() {
            return null;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.music);
        }

        @Override
        public String getMediaFileCountTitle() {
            // Joins the title and the count, giving text such as the title followed by "( 12 )".
            final StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        @Override
        public int getDataSize() {
            // For the local list this is the loaded count; for a device it is that device's total
            // audio count from the database, which can be larger than what is loaded and drives
            // paging in onScrollStateChanged.
            return mDeviceId == -1 ? mDatas.size() : MediaRecordDBManager.getTotalAudioByDeviceId(mDeviceId);
        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public void clear() {
            // Releases the bitmap manager's cached images if one exists.
            if (mBitmapManager != null) {
                mBitmapManager.clear();
            }
        }
    }

    @Override
    public byte getInterestedEvents() {
        return 8;
    }

    /**
     * Stores the playing path and state, then redraws so the matching row is highlighted; this
     * requires the adapter to have been created by a finished load.
     */
    public void setPlayingData(String playingUrl, int playState) {
        this.mPlayingUrl = playingUrl;
        this.mPlayState = playState;
        mListViewAdapter.setPlayUrl(mPlayingUrl);
        mListViewAdapter.setPlayState(mPlayState);
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(String[] datas) {
        // A delete started in this fragment only resets the flag; any other delete reloads the
        // list.
        if (!mClickDeleteFlag) {
            loadDatas();
        } else {
            mClickDeleteFlag = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When the list becomes idle or is touch-scrolled with the last row visible, and fewer
        // rows are loaded than getDataSize reports, the next page is requested. For example, with
        // 20 of 50 loaded and row 19 visible, a fetch starts; flings are not handled.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
                if (view.getAdapter() != null) {
                    int totalItemCount = view.getAdapter().getCount();
                    if (!mLoader.isAbandoned() && totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1
                            && mListViewAdapter.getCount() < mFragmentContentHelper.getDataSize()) {
                        getRemoteDataByPager();
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records the first visible row, for saving in onSaveInstanceState.
        this.mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onPlayingItemChanged(String action, Integer extraInfo) {
        LogUtil.i(TAG, " onPlayingItemChanged : extraInfo " + extraInfo);

        // extraInfo is an index into the player's playlist for the audio push device; it is used
        // only when 0 <= extraInfo < size. For example, with a 3-item playlist an index of 3 is
        // skipped.
        if ("PLAY_ITEM_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_ITEM_CHANGE_REMOTE_AUDIO".equals(action)) {
            List<PlayListItemInfo> infos = MediaPlayerManager.getInstance().getPlaylist(getPushDeviceId("audio"), 2);
            if (infos != null && infos.size() > extraInfo && extraInfo >= 0 && mListViewAdapter != null) {
                // 刷新播放的文件
                mPlayingUrl = infos.get(extraInfo).getItemNode().getData();
                mListViewAdapter.setPlayUrl(mPlayingUrl);
                mListViewAdapter.notifyDataSetChanged();

                LogUtil.i(TAG, " onPlayingItemChanged : mPlayingUrl " + mPlayingUrl);
            }

            // 更新Notification
            if (mPlayState == 1) {
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true, getPushDeviceId("audio"), true);
            } else {
                NotificationMgr.getInstance(getActivity()).updateMusicNotification(true, getPushDeviceId("audio"), false);
            }

        }
    }

    @Override
    public void onPlayingItemStateChanged(String action, Integer extraInfo) {
        LogUtil.i(TAG, " onPlayingItemStateChanged : extraInfo " + extraInfo);

        if ("PLAY_STATE_CHANGE_LOCAL_AUDIO".equals(action) || "PLAY_STATE_CHANGE_REMOTE_AUDIO".equals(action)) {
            // The play state is stored only when the adapter exists, so before the first load the
            // notification below uses the previous mPlayState.
            if (mListViewAdapter != null) {
                mPlayState = extraInfo;
                mListViewAdapter.setPlayState(extraInfo);
                mListViewAdapter.notifyDataSetChanged();
            }
            boolean isPlaying = false;
            // The notification shows playing only for states 2 or 3 when the player reports
            // non-empty playing info.
            if ((mPlayState == 2 || mPlayState == 3)
                    && MediaPlayerManager.getInstance().getPlayingInfo() != null && !MediaPlayerManager.getInstance().getPlayingInfo().isEmpty()) {
                isPlaying = true;
            }
            // 更新Notification
            NotificationMgr.getInstance(getActivity()).updateMusicNotification(isPlaying, getPushDeviceId("audio"), false);

        }
    }

    @Override
    public void onPlayerPreempted(String action) {
        // A preempted remote renderer resets the state to 0, redraws the rows, and removes the
        // music notification.
        if ("AUDIO_DMR_PREEMPTED".equals(action)) {
            LogUtil.i(TAG, "remote dmr Stop. ");
            mPlayState = 0;
            if (mListViewAdapter != null) {
                mListViewAdapter.setPlayState(mPlayState);
                mListViewAdapter.notifyDataSetChanged();
            }
            // 取消音乐Notification
            NotificationMgr.getInstance(getActivity()).cancelMusicNotification();
        }
    }

}
