/*
 * Shows the shared download list, keeps visible rows current from handler messages, and runs a
 * two-step delete: a checkbox mode, then a confirmation dialog. The list and delete selection live
 * in DownloadManager and the selection count in FusionCode, so the adapter and the hosting
 * TransferRecordActivity read the same state, and each selection change updates all three. A
 * confirmed delete drops items from the list on the UI thread, then a CancelTaskRunnable on a new
 * thread clears database rows, cancels tasks, optionally deletes files and media records, and
 * posts back through mHandler. onResume calls loadData, which fills an empty list in an AsyncTask.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadAdapter;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends BaseFragment implements
        View.OnClickListener, Handler.Callback, AdapterView.OnItemClickListener {
    private static final String TAG = "DownloadFragment";
    /**
     * Starts as a separately built object, but onCreate replaces it with the fragment being
     * created, so getInstance returns the most recently created fragment, not necessarily one that
     * is attached.
     */
    private static DownloadFragment instance = new DownloadFragment();

    /**
     * Created once in loadData and bound directly to downloadManager.list, so removing items from
     * that list and calling notifyDataSetChanged is enough to change the rows.
     */
    private DownloadAdapter adapter;

    private TextView tvDownloadInfo;

    private ListView listView;

    private DownloadManager downloadManager;

    /**
     * Built in onCreate with this fragment as its callback, so messages posted from the delete
     * thread are handled by handleMessage on the thread that ran onCreate; onDestroy sets it to
     * null so late posts are dropped.
     */
    private Handler mHandler;

    private Context mContext;

    private RelativeLayout all_check_rl;

    private RelativeLayout delete_rl_child, delete_rl_parent;

    private RelativeLayout empty_rl;

    private RelativeLayout rl_download_content;

    private RelativeLayout cancel_rl;

    private RelativeLayout bottom_rl_child;

    private RelativeLayout bottom_rl_parent;

    /**
     * Recounted from scratch by getDownloadNum on each call; it holds the items with status 1 or
     * 2, and totalNum holds those with status 5.
     */
    private int runningNum;

    private int totalNum;

    private View view;

    /**
     * These dialog fields point at the latest dialog built in onClick, and onClick identifies its
     * buttons by comparing the clicked view against them.
     */
    private Dialog dialog;

    private Button mLeftButton, mRightButton;

    private ImageView mCheckBox;

    /**
     * The dialog checkbox's answer; when true at confirmation, the background delete also removes
     * saved files and media store entries.
     */
    private Boolean isChecked = false;

    /**
     * Records whether delete mode is on, so loadViews can bring back the checkbox bottom bar
     * rather than the normal one after the list reloads.
     */
    private boolean isDelete = false;

    protected View mMainView;

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public static DownloadFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate()-------->");
        // Replaces the object created for the static field, so other classes calling getInstance
        // reach this fragment and its handler.
        instance = this;
        downloadManager = DownloadManager.getInstance();
        mContext = DlnaApplication.getContext();
        // Must exist before any list rows or the delete thread post to it; Handler(Callback) binds
        // to the looper of the current thread, which during onCreate is the main thread.
        mHandler = new Handler(this);
        // Rows may load images from the start; the scroll listener turns this off while the list
        // moves.
        FusionField.setDownloadIsLoadImage(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView()-------->");
        mMainView = inflater.inflate(
                R.layout.fragment_download_layout, container,
                false);
        listView = (ListView) mMainView
                .findViewById(R.id.lv_download_content);
        // Scroll state controls the FusionField image flag that both the adapter and handleMessage
        // check before touching rows.
        listView.setOnScrollListener(scrollListner);
        listView.setOnItemClickListener(this);
        tvDownloadInfo = (TextView) mMainView
                .findViewById(R.id.tv_download_info);
        rl_download_content = (RelativeLayout) mMainView
                .findViewById(R.id.rl_download_content);
        cancel_rl = (RelativeLayout) mMainView.findViewById(R.id.cancel_rl);
        delete_rl_child = (RelativeLayout) mMainView
                .findViewById(R.id.rl_delete_child);
        all_check_rl = (RelativeLayout) mMainView
                .findViewById(R.id.all_checked_rl);
        bottom_rl_parent = (RelativeLayout) mMainView
                .findViewById(R.id.bottom_rl_parent);
        empty_rl = (RelativeLayout) mMainView.findViewById(R.id.empty);
        bottom_rl_child = (RelativeLayout) mMainView
                .findViewById(R.id.bottom_rl_child);
        delete_rl_parent = (RelativeLayout) mMainView
                .findViewById(R.id.rl_delete_parent);

        // All four bars share this fragment's onClick, which tells them apart by identity; the
        // dialog's views are added to the same listener later.
        cancel_rl.setOnClickListener(this);
        delete_rl_child.setOnClickListener(this);
        all_check_rl.setOnClickListener(this);
        delete_rl_parent.setOnClickListener(this);

        return mMainView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Leaving delete mode: swap the bottom bars back, untick every item, empty the shared
        // delete list, zero the count, and tell the activity with message 3001 so its view of the
        // selection matches.
        if (v == cancel_rl) {
            isDelete = false;
            bottom_rl_parent.setVisibility(View.VISIBLE);
            bottom_rl_child.setVisibility(View.GONE);
            if (null != adapter) {
                adapter.notifyDataSetChanged(false);
            }
            downloadManager.downloadDeleteList.clear();
            ArrayList<DownloadItem> list = downloadManager.list;
            if (null != list) {
                for (int i = 0; i < list.size(); i++) {
                    DownloadItem item = list.get(i);
                    item.setIsChecked(false);
                }
            }
            FusionCode.setDownloadSelectNum(0);
            TransferRecordActivity activity = (TransferRecordActivity) getActivity();
            activity.getmHandler().sendEmptyMessage(3001);
        } else if (v == delete_rl_child) {
            // A count of zero means nothing is ticked, so a toast is shown and no dialog is built.
            if (0 == FusionCode.getDownloadSelectNum()) {
                Toast.makeText(getActivity(), R.string.no_selected_file,
                        Toast.LENGTH_LONG).show();
            } else {
                // A new dialog and new buttons are inflated on every click. The fields always
                // point at the latest dialog, and onClick compares against them. Its checkbox
                // shows unticked, so the answer starts unticked too.
                isChecked = false;
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.transferrecord_download_dialog, null);
                dialog = new Dialog(getActivity(), R.style.ott_process_dialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(view);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                mLeftButton = (Button) view
                        .findViewById(R.id.transferrecord_dialog_cancel_bt);
                mRightButton = (Button) view
                        .findViewById(R.id.transferrecord_dialog_delete_bt);
                mCheckBox = (ImageView) view
                        .findViewById(R.id.transferrecord_dialog_delete_checkbox);
                mLeftButton.setOnClickListener(this);
                mRightButton.setOnClickListener(this);
                mCheckBox.setOnClickListener(this);
            }
        } else if (v == all_check_rl) {
            // Counts items ticked in the select-all branch; it stays 0 when the current selection
            // is cleared instead.
            int index = 0;
            // Acts as a toggle. With 3 items of which 1 is ticked, sizes differ, so the delete
            // list is cleared and all 3 are re-added, giving a count of 3; a second click finds 3
            // equals 3 and unticks everything.
            if (getIsAllSelect()) {
                ArrayList<DownloadItem> list = downloadManager.list;
                downloadManager.downloadDeleteList.clear();
                if (null != list) {
                    for (int i = 0; i < list.size(); i++) {
                        DownloadItem item = list.get(i);
                        item.setIsChecked(false);
                    }
                }
                FusionCode.setDownloadSelectNum(0);
            } else {
                ArrayList<DownloadItem> list = downloadManager.list;
                downloadManager.downloadDeleteList.clear();
                if (null != list) {
                    for (int i = 0; i < list.size(); i++) {
                        DownloadItem item = list.get(i);
                        item.setIsChecked(true);
                        index++;
                        downloadManager.downloadDeleteList.add(item);
                    }
                }
                FusionCode.setDownloadSelectNum(index);
            }
            // The rows redraw from each item's isChecked flag, and message 3001 lets the activity
            // refresh from the new count.
            this.updateDownloadUI();
            TransferRecordActivity activity = (TransferRecordActivity) getActivity();
            activity.getmHandler().sendEmptyMessage(3001);
        } else if (v == mLeftButton) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (v == mRightButton) {
            // Removing from the shared list first makes the rows vanish at once, before the slow
            // database and file work starts on the other thread.
            downloadManager.list
                    .removeAll(downloadManager.downloadDeleteList);
            this.updateDownloadUI();
            TransferRecordActivity activity = (TransferRecordActivity) getActivity();
            activity.getmHandler().sendEmptyMessage(3003);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            ArrayList<DownloadItem> deleteList = downloadManager.downloadDeleteList;
            // The runnable gets its own copy because downloadManager.downloadDeleteList is cleared
            // right after the thread starts; handing over the shared list would leave the thread
            // with nothing or a list changing under it.
            ArrayList<DownloadItem> cancelList = new ArrayList<DownloadItem>();
            for (int i = 0; i < deleteList.size(); i++) {
                cancelList.add(deleteList.get(i));
            }
            // isChecked is read here, at confirmation, so later taps on a new dialog cannot change
            // what this delete does.
            CancelTaskRunnable runnable = new CancelTaskRunnable(cancelList,
                    isChecked, mContext);
            Thread myThread = new Thread(runnable);
            myThread.setPriority(Thread.MAX_PRIORITY);
            myThread.start();
            downloadManager.downloadDeleteList.clear();
            FusionCode.setDownloadSelectNum(0);
            ArrayList<DownloadItem> list = downloadManager.list;
            // When the last item is removed, the empty view replaces the list and both bottom
            // bars; otherwise the normal bar is shown even if delete mode was on, while isDelete
            // itself is left unchanged.
            if (null != list) {
                if (list.size() == 0) {
                    empty_rl.setVisibility(View.VISIBLE);
                    bottom_rl_parent.setVisibility(View.GONE);
                    bottom_rl_child.setVisibility(View.GONE);
                    tvDownloadInfo.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    empty_rl.setVisibility(View.GONE);
                    bottom_rl_parent.setVisibility(View.VISIBLE);
                    tvDownloadInfo.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == mCheckBox) {
            // Flips the dialog's answer and its drawable together, so the image always matches the
            // value sent to the delete thread.
            if (isChecked) {
                isChecked = false;
                mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
            } else {
                isChecked = true;
                mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
            }
        } else if (v == delete_rl_parent) {
            // Entering delete mode: the checkbox bar replaces the normal bar and the adapter is
            // told with true, the opposite flag from the one the cancel bar passes.
            isDelete = true;
            bottom_rl_parent.setVisibility(View.GONE);
            bottom_rl_child.setVisibility(View.VISIBLE);
            if (null != adapter) {
                adapter.notifyDataSetChanged(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated()-------->");
    }

    /**
     * Redraws from the shared list; does nothing until loadData has created the adapter.
     */
    public void updateDownloadUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to the fragment re-checks whether the list still needs
        // loading.
        loadData();
        LogUtil.d(TAG, "onResume()-------->");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause()-------->");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy()-------->");
        // Selection state lives in shared objects that outlive this fragment, so it is reset here;
        // otherwise a later fragment would open with items already ticked and a nonzero count.
        downloadManager.downloadDeleteList.clear();
        ArrayList<DownloadItem> list = downloadManager.list;
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                item.setIsChecked(false);
            }
        }
        FusionCode.setDownloadSelectNum(0);
        // A delete thread still running checks mHandler before posting its 3008 message, so with
        // null it posts nothing to this destroyed fragment.
        setmHandler(null);
    }

    /**
     * Called after the background load; it refreshes views and counts only when the load produced
     * items, leaving the empty view up otherwise.
     */
    public void setAdapter() {
        if (downloadManager.list.size() != 0) {
            loadViews(false);
            updateDownloadUI();
            getDownloadNum();
        }
    }

    public void getDownloadNum() {
        if (downloadManager != null) {
            ArrayList<DownloadItem> list = downloadManager.list;
            runningNum = 0;
            totalNum = 0;
            // Both counters are reset before the loop, so repeated calls never accumulate; an item
            // with any other status counts in neither total.
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                // 1 and 2 count as running, 5 as finished
                if (item.status == 1
                        || item.status == 2) {
                    runningNum++;
                } else if (item.status == 5) {
                    totalNum++;
                }
            }
            // The counts are still computed when detached, but getResources needs an attached
            // fragment, so the text is only set while added.
            if (isAdded()) {
                tvDownloadInfo.setText(String.format(getResources().getString(
                        R.string.download_info), runningNum, totalNum));
            }
        }
    }

    /**
     * Compares only the two list sizes, not their contents. Two empty lists count as all selected,
     * so the select-all toggle on an empty list takes the clearing branch.
     */
    public boolean getIsAllSelect() {
        boolean flag = false;
        if (downloadManager != null) {
            ArrayList<DownloadItem> allDatas = downloadManager.list;
            ArrayList<DownloadItem> selectDatas = downloadManager.downloadDeleteList;
            if (null != allDatas && null != selectDatas
                    && allDatas.size() == selectDatas.size()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Runs the slow part of a confirmed delete off the UI thread; it owns its list copy and a
     * context captured at confirmation.
     */
    class CancelTaskRunnable implements Runnable {
        private ArrayList<DownloadItem> cancelTaskList;

        private boolean isChecked;

        private Context context;

        public CancelTaskRunnable(ArrayList<DownloadItem> list, boolean flag,
                Context context) {
            this.cancelTaskList = list;
            this.isChecked = flag;
            this.context = context;
        }

        @Override
        public void run() {
            if (null != cancelTaskList) {
                // Database rows go first, then running tasks are cancelled, and files and media
                // entries are removed only when the dialog box was ticked; message 3008 then asks
                // handleMessage to recount and redraw.
                deleteDownloadDB(cancelTaskList);
                cancelTasks(cancelTaskList);
                if (isChecked) {
                    deleteFiles(cancelTaskList);
                    deleteMediaDB(cancelTaskList, context);
                }
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(3008);
                }
            }
        }
    }

    /**
     * Deletes each non-null item's savePath through FileHelper; null entries are skipped rather
     * than stopping the loop.
     */
    public void deleteFiles(ArrayList<DownloadItem> list) {
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                if (null != item) {
                    FileHelper.deleteFile(item.savePath);
                }
            }
        }
    }

    /**
     * Only items whose status is 1, 2 or 3 are handed to the manager for cancelling; items in any
     * other status, such as 5, are left alone.
     */
    public void cancelTasks(ArrayList<DownloadItem> list) {
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                if (item.getStatus() == 1
                        || item.getStatus() == 2
                        || item.getStatus() == 3) {
                    DownloadManager.getInstance().cancelTask(item);
                }
            }
        }
    }

    /**
     * Removes the stored record of every item in the list, with no per-item null check.
     */
    public void deleteDownloadDB(ArrayList<DownloadItem> list) {
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                DownloadManager.getInstance().deleteItemInDB(item);
            }
        }
    }

    /**
     * Removes media store data only for items with status 5, grouped by file type: type 4 paths go
     * to the audio list and type 6 to the image list, while other types are ignored.
     */
    public void deleteMediaDB(ArrayList<DownloadItem> list, Context context) {
        if (null != list) {
            ArrayList<String> imagePathList = new ArrayList<String>();
            ArrayList<String> audioPathList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                if (null != item
                        && item.status == 5) {
                    switch (item.getFileType()) {
                    case 4:
                        audioPathList.add(item.savePath);
                        break;
                    case 6:
                        imagePathList.add(item.savePath);
                        break;
                    default:
                        break;
                    }
                }
            }

            // The lists are copied into arrays because the provider and query calls below take
            // String arrays.
            String[] imagePaths = new String[imagePathList.size()];
            for (int i = 0; i < imagePathList.size(); i++) {
                imagePaths[i] = imagePathList.get(i);
            }

            String[] audioPaths = new String[audioPathList.size()];
            for (int i = 0; i < audioPathList.size(); i++) {
                audioPaths[i] = audioPathList.get(i);
            }

            // delete source data
            if (imagePaths.length > 0) {
                // The provider is called with 3 for image paths and 2 for audio paths; an empty
                // group skips its call.
                DLNAProvider.deleteMediaFiles(context, imagePaths, 3);
            }
            if (audioPaths.length > 0) {
                DLNAProvider.deleteMediaFiles(context, audioPaths, 2);
            }

            // delete thumbnail data
            int[] thumbnailsID;
            // Thumbnails are found by querying media store IDs for the same paths, so each group
            // needs at least one path before querying.
            String[] thumbnailPaths;
            File thumbnail;
            if (imagePaths.length > 0) {
                // Thumbnail paths must be read while their records still exist; the records are
                // removed only after the files on disk have been deleted.
                thumbnailsID = queryThumbnailsID(context, imagePaths, 6);
                if (thumbnailsID.length > 0) {
                    thumbnailPaths = DLNAProvider
                            .getMediaFilesThumbnailPath(
                                    context,
                                    thumbnailsID,
                                    3);

                    // Empty paths are skipped, and a file that exists but cannot be deleted is
                    // only logged, so one failure does not stop the rest or the record removal.
                    for (int i = 0; i < thumbnailPaths.length; i++) {
                        if (!TextUtils.isEmpty(thumbnailPaths[i])) {
                            thumbnail = new File(thumbnailPaths[i]);
                            if (null != thumbnail && thumbnail.exists()
                                    && !thumbnail.delete()) {
                                LogUtil.e(TAG, thumbnail.getPath()
                                        + " is delete failed!");
                            }
                        }
                    }

                    // delete thumbnail records
                    DLNAProvider.deleteMediaThumbnails(context, thumbnailsID, 3);
                }
            }

            if (audioPaths.length > 0) {
                // Same steps as for images: look up IDs, delete thumbnail files on disk, then drop
                // their records, here using type 2 for the provider calls.
                thumbnailsID = queryThumbnailsID(context, audioPaths, 4);
                if (thumbnailsID.length > 0) {
                    thumbnailPaths = DLNAProvider
                            .getMediaFilesThumbnailPath(
                                    context,
                                    thumbnailsID,
                                    2);

                    for (int i = 0; i < thumbnailPaths.length; i++) {
                        if (!TextUtils.isEmpty(thumbnailPaths[i])) {
                            thumbnail = new File(thumbnailPaths[i]);
                            if (null != thumbnail && thumbnail.exists()
                                    && !thumbnail.delete()) {
                                LogUtil.e(TAG, thumbnail.getPath()
                                        + " is delete failed!");
                            }
                        }
                    }

                    // delete thumbnail records
                    DLNAProvider.deleteMediaThumbnails(context, thumbnailsID, 2);
                }
            }
        }
    }

    /**
     * Returns media store _ID values for rows whose data path is in paths; type 4 queries the
     * video table and type 6 the images table.
     */
    public int[] queryThumbnailsID(Context context, String[] paths, int type) {
        StringBuffer buffer = new StringBuffer();
        ArrayList<Integer> IDList = new ArrayList<Integer>();
        // one placeholder per path; the paths are bound as selection arguments
        for (int i = 0; i < paths.length; i++) {
            // Builds one placeholder per path, so three paths give "(?,?,?)" and a selection like
            // "_data IN(?,?,?)", with the paths bound as arguments rather than spliced into the
            // text.
            if (i == 0) {
                buffer.append("(");
            }
            buffer.append("?");
            if (i != paths.length - 1) {
                buffer.append(",");
            } else {
                buffer.append(")");
            }
        }
        // Other type values leave uri null and the selection empty; both callers pass only 4 or 6.
        String selection = "";
        Uri uri = null;
        switch (type) {
        case 4:
            selection = MediaStore.Video.Media.DATA + " IN" + buffer.toString();
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;

        case 6:
            selection = MediaStore.Images.Media.DATA + " IN" + buffer.toString();
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;

        default:
            break;
        }
        String[] projection = { MediaStore.MediaColumns._ID };
        Cursor cursor = null;
        // Any exception from the query is printed and swallowed, so a failed lookup returns an
        // empty array and callers skip thumbnail cleanup.
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, paths, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    IDList.add(cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Unboxes the collected IDs into the int array that the DLNAProvider thumbnail calls take.
        int[] IDs = new int[IDList.size()];
        for (int i = 0; i < IDList.size(); i++) {
            IDs[i] = IDList.get(i);
        }

        return IDs;
    }

    /**
     * Rows are not refreshed while the list moves: image loading and in-place row updates pause
     * during fling or touch scroll, and on idle the flag is restored and the adapter redraws so
     * skipped rows catch up.
     */
    AbsListView.OnScrollListener scrollListner = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                FusionField.setDownloadIsLoadImage(true);
                updateDownloadUI();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                FusionField.setDownloadIsLoadImage(false);
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        DownloadItem item = null;
        // Messages may carry no DownloadItem, as message 3008 from the delete thread does; those
        // only trigger the recount and redraw.
        if (msg.obj instanceof DownloadItem) {
            item = (DownloadItem) msg.obj;
        }
        // Message 1 is handled only by the in-place row update below; any other code also recounts
        // and redraws the whole adapter.
        if (msg.what != 1) {
            getDownloadNum();
            updateDownloadUI();
        }
        if (null != item) {
            String filePath = item.filePath;
            ProgressBar par;
            TextView mProgressText;
            ImageView mStatus;
            ImageView mCheckBox;
            TextView mFileInfo;
            // Only rows currently laid out are searched, and nothing is updated while scrolling;
            // rows off screen get fresh values when the adapter rebinds them.
            if (listView != null && FusionField.getDownloadIsLoadImage()) {
                for (int i = 0; i < listView.getChildCount(); i++) {

                    View view = listView.getChildAt(i);
                    if (null != view) {
                        DownloadAdapter.ViewHolder viewHolder = (DownloadAdapter.ViewHolder) view.getTag();
                        // A row is matched by comparing the item's filePath with the path stored
                        // in the row's ViewHolder; an empty path matches nothing.
                        if (!TextUtils.isEmpty(filePath)
                                && filePath.equals(viewHolder.filePath)) {
                            mFileInfo = (TextView) view
                                    .findViewById(R.id.file_info);
                            par = (ProgressBar) view
                                    .findViewById(R.id.progress_all);
                            mProgressText = (TextView) view
                                    .findViewById(R.id.progress_text);
                            mStatus = (ImageView) view
                                    .findViewById(R.id.status_iv);
                            mCheckBox = (ImageView) view
                                    .findViewById(R.id.checkbox_image);

                            // The row checkbox is only touched while the delete-mode bar is
                            // showing.
                            if (bottom_rl_child.getVisibility() == View.VISIBLE) {
                                mCheckBox.setVisibility(View.VISIBLE);
                                if (item.isChecked) {
                                    mCheckBox
                                            .setBackgroundResource(R.drawable.ic_checkbox_checked);
                                } else {
                                    mCheckBox
                                            .setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                                }
                            }

                            // Codes 0, 3, 505, 1014, 1016 and any unlisted code show the failure
                            // state in opaque red with the last progress; 1 shows live progress
                            // and sizes; 5 shows just the file size.
                            switch (msg.what) {
                            case 0:
                            case 3:
                            case 505:
                            case 1014:
                            case 1016:
                                par.setVisibility(View.VISIBLE);
                                mProgressText.setVisibility(View.GONE);
                                mStatus.setVisibility(View.VISIBLE);
                                mStatus.setBackgroundResource(R.drawable.no_download_default);
                                mFileInfo.setTextColor(0xFFFF0000);
                                mFileInfo
                                        .setText(R.string.download_fail);
                                par.setProgress(Util.getProgress(item.downLen,
                                        item.fileSize));
                                break;
                            case 1:
                                par.setVisibility(View.VISIBLE);
                                mProgressText.setVisibility(View.VISIBLE);
                                mStatus.setVisibility(View.GONE);
                                mFileInfo
                                        .setTextColor(getResources()
                                                .getColor(
                                                        R.color.photo_other_album_count_num_color));
                                mFileInfo
                                        .setText(mContext
                                                .getString(
                                                        R.string.backup_translate_uisize,
                                                        Util.humanReadableFilesize(item.downLen),
                                                                Util.humanReadableFilesize(item.fileSize)
                                                        ));
                                // Keeps the bar moving and never claims completion early: if
                                // getProgress gives 0 while some bytes are in, 1% is shown, and a
                                // result of 100 is shown as 99% until a code-5 message arrives.
                                int downloadPercent = 0;
                                if (Util.getProgress(item.downLen,
                                        item.fileSize) == 0) {
                                    if (item.downLen == 0) {
                                        downloadPercent = 0;
                                    } else {
                                        downloadPercent = 1;
                                    }
                                } else {
                                    downloadPercent = Util.getProgress(
                                            item.downLen, item.fileSize);
                                }
                                if (downloadPercent == 100) {
                                    downloadPercent = 99;
                                }
                                mProgressText.setText(downloadPercent
                                        + "%");
                                par.setProgress(downloadPercent);
                                break;
                            case 5:
                                par.setVisibility(View.GONE);
                                mProgressText.setVisibility(View.GONE);
                                mStatus.setVisibility(View.GONE);
                                mFileInfo
                                        .setTextColor(getResources()
                                                .getColor(
                                                        R.color.photo_other_album_count_num_color));
                                mFileInfo.setText(Util
                                        .humanReadableFilesize(item.fileSize));
                                break;

                            // Any code not listed gets the same failure display as the explicit
                            // failure codes.
                            default:
                                par.setVisibility(View.VISIBLE);
                                mProgressText.setVisibility(View.GONE);
                                mStatus.setVisibility(View.VISIBLE);
                                mFileInfo
                                        .setTextColor(0xFFFF0000);
                                mFileInfo
                                        .setText(R.string.download_fail);
                                mStatus.setBackgroundResource(R.drawable.no_download_default);
                                par.setProgress(Util.getProgress(item.downLen,
                                        item.fileSize));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run too, which this fragment's
        // plain Handler leaves empty.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter holds the shared list, so position indexes straight into
        // downloadManager.list.
        DownloadItem model = (DownloadItem) adapter.getItem(position);
        LogUtil.d(TAG, "model.savePath = " + model.savePath);
        int downloadStatus = model.status;
        int fileType = model.getFileType();
        LogUtil.d(TAG, "model.getFileType() = " + model.getFileType());
        // Only items with status 5 whose saved file is still on disk are opened through
        // onitemclick; a missing file and an unfinished download each show their own toast.
        if (downloadStatus == 5) {
            String fileSavePath = model.savePath;
            String fileName = model.saveName;
            File file = new File(fileSavePath);
            if (file.exists()) {
                onitemclick(fileSavePath, fileType, fileName);
            } else {
                DlnaApplication.showToast(R.string.src_file_not_exit, 0);
            }
        } else {
            DlnaApplication.showToast(R.string.tr_download_cannot_view, 0);
        }
    }

    private void loadViews(boolean listEmpty) {
        if (listEmpty) {
            empty_rl.setVisibility(View.VISIBLE);
            rl_download_content.setVisibility(View.GONE);
            bottom_rl_parent.setVisibility(View.GONE);
            bottom_rl_child.setVisibility(View.GONE);
        } else {
            empty_rl.setVisibility(View.GONE);
            rl_download_content.setVisibility(View.VISIBLE);
            // A reload in delete mode keeps the checkbox bar rather than dropping the user back to
            // the normal bar.
            if (isDelete) {
                bottom_rl_parent.setVisibility(View.GONE);
                bottom_rl_child.setVisibility(View.VISIBLE);
            } else {
                bottom_rl_parent.setVisibility(View.VISIBLE);
                bottom_rl_child.setVisibility(View.GONE);
            }
        }
    }

    private void loadData() {
        // The adapter is created once per fragment and wraps the shared list directly, so later
        // resumes reuse it.
        if (adapter == null) {
            adapter = new DownloadAdapter(getActivity(), downloadManager.list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // An empty list shows the empty view and starts a background load; a non-empty list only
        // needs the content views and fresh counts.
        if (downloadManager.list.size() == 0) {
            loadViews(true);
            MyAsyncTask mytask = new MyAsyncTask();
            mytask.execute();
        }else {
            loadViews(false);
            getDownloadNum();
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setAdapter();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the UI thread: the manager loads its items, sorts the list and schedules
            // tasks, after which onPostExecute calls setAdapter on the UI thread.
            downloadManager.initDownload();
            DownloadManager.getInstance().sortDownloadList();
            downloadManager.scheduleTasks();
            return null;
        }
    }
}
