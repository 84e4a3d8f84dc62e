/*
 * Shows the upload transfer records held in the shared UploadManager list and lets the user select
 * and delete them. onCreate builds a Handler, and onResume registers it with the manager and then
 * loads data. From then on, manager messages redraw the whole list, the uploading/uploaded
 * counters, or single visible rows. Selection lives in three places that the click handlers keep
 * in step: each record's isChecked flag, the manager's uploadDeleteList, and the FusionCode select
 * count. Changes are reported to the hosting TransferRecordActivity with messages 3004 and 3006.
 * Deletion drops records from the list at once and runs cancellation and cleanup on a background
 * thread, which posts 7 when it is done.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.upload.UploadAdapter;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.magicbox.BackupService;
import com.huawei.android.ttshare.util.notification.NotificationProgressMgr;

import java.io.File;
import java.util.ArrayList;

public class UploadFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "UploadFragment";

    /**
     * Created lazily by loadData on the first resume and null before that, so updateUploadUI and
     * the selection-mode toggles check it for null.
     */
    private UploadAdapter adapter;

    private ListView listView;

    /**
     * True while selection mode is on. loadViews reads it after every full refresh to decide which
     * bottom bar to show, so a refresh does not drop the user out of selection mode.
     */
    private boolean isDelete = false;
    /**
     * Content of the delete-confirmation dialog, inflated anew each time delete_rl_child is
     * clicked with a non-empty selection.
     */
    private View view;

    /**
     * Clicking delete_rl_parent enters selection mode by hiding bottom_rl_parent and showing
     * bottom_rl_child. cancel_rl, delete_rl_child and all_check_rl then act on the selection. When
     * the list is non-empty, loadViews shows exactly one of the two bottom bars.
     */
    private RelativeLayout cancel_rl;
    private RelativeLayout delete_rl_child;
    private RelativeLayout all_check_rl;
    private RelativeLayout bottom_rl_child;
    private RelativeLayout delete_rl_parent;
    private RelativeLayout bottom_rl_parent;
    private RelativeLayout rl_upload_content;
    private RelativeLayout empty_rl;
    /**
     * Filled only by getUploadNum with the uploading and uploaded totals.
     */
    private TextView tvUploadInfo;
    protected View mMainView;
    private UploadManager uploadManager;

    /**
     * The dialog and both buttons are replaced each time the confirmation is built. onClick
     * matches v against mLeftButton and mRightButton, so those branches can only fire after a
     * dialog has been shown.
     */
    private Dialog dialog;
    private Button mLeftButton;
    private Button mRightButton;

    /**
     * Static handle set in onCreate and cleared in onDestroy, so getInstance returns the live
     * fragment while it exists.
     */
    private static UploadFragment instance = null;
    /**
     * Built by initHandler, registered with the manager in onResume, and unregistered and set to
     * null in onDestroy. The delete thread therefore checks it for null before posting.
     */
    private Handler mHandler;

    /**
     * Loading indicator, shown only while the manager has no records and onLogin has been called
     * to fetch them.
     */
    private LinearLayout loadList;

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler handle) {
        mHandler = handle;
    }

    /**
     * Creates a bare fragment only when none is stored. onCreate then replaces the stored value
     * with whichever instance the framework actually created.
     */
    public static synchronized UploadFragment getInstance() {
        if (instance == null) {
            instance = new UploadFragment();
        }
        return instance;
    }

    /**
     * The row-patch flag is switched on here and the Handler is built before onResume, because
     * onResume registers mHandler with the manager.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        uploadManager = UploadManager.getInstance();
        FusionField.setUploadIsLoadImage(true);
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView()");
        mMainView = inflater.inflate(R.layout.fragment_upload_layout, container, false);
        listView = (ListView) mMainView.findViewById(R.id.lv_upload_content);
        listView.setOnScrollListener(scrollListner);
        listView.setOnItemClickListener(this);
        rl_upload_content = (RelativeLayout) mMainView.findViewById(R.id.rl_upload_content);
        tvUploadInfo = (TextView) mMainView.findViewById(R.id.tv_upload_info);

        cancel_rl = (RelativeLayout) mMainView.findViewById(R.id.cancel_rl);
        delete_rl_child = (RelativeLayout) mMainView.findViewById(R.id.delete_rl);
        all_check_rl = (RelativeLayout) mMainView.findViewById(R.id.all_checked_rl);
        bottom_rl_child = (RelativeLayout) mMainView.findViewById(R.id.bottom_rl_child);

        empty_rl = (RelativeLayout) mMainView.findViewById(R.id.empty);
        bottom_rl_parent = (RelativeLayout) mMainView.findViewById(R.id.bottom_rl_parent);
        delete_rl_parent = (RelativeLayout) mMainView.findViewById(R.id.rl_delete_parent);
        loadList = (LinearLayout) mMainView.findViewById(R.id.loading_list);

        cancel_rl.setOnClickListener(this);
        delete_rl_child.setOnClickListener(this);
        all_check_rl.setOnClickListener(this);
        delete_rl_parent.setOnClickListener(this);
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated()-------->");
    }

    /**
     * Redraws all rows from the adapter without changing which panels are visible.
     */
    private void updateUploadUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * loadViews(false) first picks the empty panel or the content panel from the current record
     * count, then the rows are redrawn.
     */
    private void updateAllUploadUI() {
        loadViews(false);
        updateUploadUI();
    }

    /**
     * Counts of non-backup records, rebuilt from scratch on every getUploadNum call.
     */
    private int totalNum;
    private int runningNum;

    /**
     * Built once; UploadManager posts here after onResume registers it. Code 0 and the manager's
     * record-list message 4096 redraw the list and the counters, and 2, 4, 7 and 8 redraw the
     * counters only. 7 is also sent by the delete thread. When msg.obj is an UploadRecord, its
     * visible row is then patched in place: 2 as success, 1 and 8 as progress, 4 as failure.
     */
    private void initHandler() {
        // Built only when absent. onDestroy sets mHandler to null, so a re-created fragment gets a
        // fresh Handler.
        if (mHandler == null) {
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case 0:
                    case 4096:
                        updateAllUploadUI();
                        getUploadNum();
                        break;
                    case 2:
                    case 4:
                    case 7:
                    case 8:
                        getUploadNum();
                        break;
                    default:
                        break;
                    }
                    LogUtil.i(TAG, " msg.obj = " + msg.obj);
                    // When obj is not an UploadRecord, record stays null and only the counter/list
                    // refresh above takes effect.
                    if (msg.obj != null) {
                        UploadRecord record = null;
                        if (msg.obj instanceof UploadRecord)
                            record = (UploadRecord) msg.obj;
                        if (record != null) {
                            int recordId = record.id;
                            // The flag is false while the list is being dragged or flung, so
                            // per-row patching is skipped then. Going idle calls updateUploadUI,
                            // which redraws every row with the latest record data.
                            if (null != listView && FusionField.getUploadIsLoadImage()) {
                                // Only the rows currently on screen are refreshed in place
                                for (int i = 0; i < listView.getChildCount(); i++) {
                                    View visibleView = listView.getChildAt(i);
                                    if (visibleView != null) {
                                        UploadAdapter.ViewHolder holder = (UploadAdapter.ViewHolder) visibleView.getTag();

                                        // A row belongs to the record when the id in its
                                        // ViewHolder tag equals record.id.
                                        if (recordId == holder.id) {
                                            TextView mFileInfo = (TextView) visibleView.findViewById(R.id.file_info);
                                            ProgressBar progressBar = (ProgressBar) visibleView
                                                    .findViewById(R.id.progress_all);
                                            TextView mProgressText = (TextView) visibleView
                                                    .findViewById(R.id.progress_text);
                                            ImageView mStatus = (ImageView) visibleView.findViewById(R.id.status_iv);
                                            ImageView mCheckBox = (ImageView) visibleView
                                                    .findViewById(R.id.checkbox_image);

                                            // Checkboxes are only shown while the selection bar is
                                            // visible, and their image follows the record's
                                            // isChecked flag.
                                            if (bottom_rl_child.getVisibility() == View.VISIBLE) {
                                                mCheckBox.setVisibility(View.VISIBLE);
                                                if (record.isChecked) {
                                                    mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
                                                } else {
                                                    mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                                                }
                                            }

                                            switch (msg.what) {
                                            // On success the progress widgets are hidden, the file
                                            // size replaces the progress text, and the whole list
                                            // is redrawn.
                                            case 2:
                                                LogUtil.i(TAG, " UploadFileTask.MSG_ID_UPLOAD_SUCCESS ");
                                                mProgressText.setVisibility(View.GONE);
                                                mStatus.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                                mFileInfo.setTextColor(getResources().getColor(
                                                        R.color.photo_other_album_count_num_color));
                                                mFileInfo.setText(Util.humanReadableFilesize(record.fileSize));
                                                updateUploadUI();
                                                break;

                                            // Code 1 is patched here but is absent from the first
                                            // switch, so it updates the row without recounting the
                                            // totals.
                                            case 1:
                                            case 8:
                                                progressBar.setVisibility(View.VISIBLE);
                                                mStatus.setVisibility(View.GONE);
                                                mProgressText.setVisibility(View.VISIBLE);

                                                mFileInfo.setTextColor(getResources().getColor(
                                                        R.color.photo_other_album_count_num_color));
                                                mFileInfo.setText(getResources().getString(
                                                        R.string.backup_translate_uisize,
                                                        Util.humanReadableFilesize(record.uploadLength),
                                                        Util.humanReadableFilesize(record.fileSize)));

                                                // A started upload never shows 0%. If
                                                // Util.getProgress returns 0 while uploadLength is
                                                // above 0, for example 512 bytes sent, 1% is shown
                                                // instead. Only an uploadLength of 0 keeps 0%.
                                                int progress = 0;
                                                if (Util.getProgress(record.uploadLength, record.fileSize) == 0) {
                                                    progress = record.uploadLength == 0 ? 0 : 1;
                                                } else {
                                                    progress = Util.getProgress(record.uploadLength, record.fileSize);
                                                }
                                                // 100% is only shown once the upload has actually finished
                                                if (progress == 100) {
                                                    progress = 99;
                                                }

                                                mProgressText.setText(progress + "%");
                                                progressBar.setProgress(progress);
                                                break;

                                            // On failure the text turns red, the status icon
                                            // appears, and the bar stays at the fraction already
                                            // sent.
                                            case 4:
                                                progressBar.setVisibility(View.VISIBLE);
                                                mStatus.setVisibility(View.VISIBLE);
                                                mProgressText.setVisibility(View.GONE);
                                                mFileInfo.setTextColor(Color.RED);
                                                mFileInfo.setText(R.string.download_fail);
                                                mStatus.setBackgroundResource(R.drawable.no_upload_default);
                                                progressBar.setProgress(Util.getProgress(record.uploadLength,
                                                        record.fileSize));
                                                updateUploadUI();
                                                break;

                                            default:
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * The Handler is registered on every resume and only unregistered in onDestroy, so manager
     * messages keep arriving while the fragment is paused.
     */
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
        uploadManager.registerListener(mHandler);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause()");
    }

    /**
     * All selection state is reset here: the delete list is emptied, every record is unchecked and
     * the select count is zeroed, so the next fragment starts with nothing selected.
     */
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy()");

        instance = null;
        uploadManager.unregisterListener(mHandler);
        uploadManager.uploadDeleteList.clear();

        ArrayList<UploadRecord> list = uploadManager.getAllRecords();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                UploadRecord record = list.get(i);
                record.setIsChecked(false);
            }
        }
        FusionCode.setUploadSelectNum(0);
        setmHandler(null);

    }

    @Override
    public void onClick(View v) {
        // Leaves selection mode and clears every selection store. Message 3004 then lets the
        // activity refresh its selection display.
        if (v == cancel_rl) {
            isDelete = false;
            bottom_rl_parent.setVisibility(View.VISIBLE);
            bottom_rl_child.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.notifyDataSetChanged(false);
            }
            uploadManager.uploadDeleteList.clear();
            ArrayList<UploadRecord> list = uploadManager.getAllRecords();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    UploadRecord record = list.get(i);
                    record.setIsChecked(false);
                }
            }
            FusionCode.setUploadSelectNum(0);
            TransferRecordActivity activity = (TransferRecordActivity) UploadFragment.this.getActivity();
            activity.getmHandler().sendEmptyMessage(3004);

        } else if (v == delete_rl_child) {
            if (FusionCode.getUploadSelectNum() == 0) {
                Toast.makeText(UploadFragment.this.getActivity(), R.string.no_selected_file, 1).show();
            } else {
                view = LayoutInflater.from(UploadFragment.this.getActivity()).inflate(
                        R.layout.transferrecord_upload_dialog, null);
                dialog = new Dialog(UploadFragment.this.getActivity(), R.style.ott_process_dialog);
                dialog.setCanceledOnTouchOutside(false);

                dialog.setContentView(view);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                mLeftButton = (Button) view.findViewById(R.id.transferrecord_dialog_cancel_bt);
                mRightButton = (Button) view.findViewById(R.id.transferrecord_dialog_delete_bt);

                mLeftButton.setOnClickListener(this);
                mRightButton.setOnClickListener(this);
            }
        } else if (v == all_check_rl) {
            if (getIsAllSelect()) {
                ArrayList<UploadRecord> list = uploadManager.getAllRecords();
                uploadManager.uploadDeleteList.clear();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        UploadRecord record = list.get(i);
                        record.setIsChecked(false);
                    }
                }
                FusionCode.setUploadSelectNum(0);
            } else {
                ArrayList<UploadRecord> list = uploadManager.getAllRecords();
                int index = 0;
                uploadManager.uploadDeleteList.clear();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        UploadRecord record = list.get(i);
                        record.setIsChecked(true);
                        index++;
                        uploadManager.uploadDeleteList.add(record);

                    }
                }

                FusionCode.setUploadSelectNum(index);
            }
            updateAllUploadUI();
            TransferRecordActivity activity = (TransferRecordActivity) UploadFragment.this.getActivity();
            activity.getmHandler().sendEmptyMessage(3004);
        } else if (v == mLeftButton) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (v == mRightButton) {
            if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) {
                NotificationProgressMgr.getInstance(getActivity()).cancelUploadProgressNotification();
            }
            uploadManager.getAllRecords().removeAll(uploadManager.uploadDeleteList);

            updateAllUploadUI();
            // The delete list is copied because uploadDeleteList is cleared right after the thread
            // starts. The copy keeps the thread's records intact.
            ArrayList<UploadRecord> uploadDeleteList = uploadManager.uploadDeleteList;
            ArrayList<UploadRecord> list = new ArrayList<UploadRecord>();
            for (int i = 0; i < uploadDeleteList.size(); i++) {
                list.add(uploadDeleteList.get(i));
            }
            DeleteRecoredRunnable runnable = new DeleteRecoredRunnable(list);
            Thread myThread = new Thread(runnable);
            myThread.setPriority(Thread.MAX_PRIORITY);
            myThread.start();

            TransferRecordActivity activity = (TransferRecordActivity) UploadFragment.this.getActivity();
            activity.getmHandler().sendEmptyMessage(3006);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            uploadManager.uploadDeleteList.clear();
            FusionCode.setUploadSelectNum(0);

        } else if (v == delete_rl_parent) {
            isDelete = true;
            bottom_rl_parent.setVisibility(View.GONE);
            bottom_rl_child.setVisibility(View.VISIBLE);

            if (adapter != null) {
                adapter.notifyDataSetChanged(true);
            }
        }
    }

    /**
     * Uploading and waiting records count as running, and successful ones count toward the total.
     * Each stored backup counter is then added. Example: 2 uploading, 1 waiting, 4 succeeded, with
     * stored backup counts of 1 uploading and 3 succeeded, gives 4 uploading and 7 uploaded.
     */
    private void getUploadNum() {
        if (uploadManager == null) {
            return;
        }
        ArrayList<UploadRecord> list = uploadManager.getAllRecords();
        runningNum = 0;
        totalNum = 0;
        for (int i = 0; i < list.size(); i++) {
            UploadRecord record = list.get(i);
            // Backup records are counted through the stored backup counters below
            if (record.fileType == 3) {
                continue;
            }
            if (record.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING
                    || record.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT) {
                runningNum++;
            } else if (record.status == UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS) {
                totalNum++;
            }
        }
        int backupUploadingNum = SharedPreferenceManager.getInstance().getInt(
                "upload_backup_uploading_num", 0);
        int backupSuccessNum = SharedPreferenceManager.getInstance().getInt(
                "upload_backup_success_num", 0);
        // getResources needs the fragment to be attached, so the text is only written while
        // isAdded is true.
        if (isAdded()) {
            int mUploadingNum = backupUploadingNum + runningNum;
            int mSuccessNum = backupSuccessNum + totalNum;
            tvUploadInfo.setText(String.format(getResources().getString(R.string.upload_info), mUploadingNum,
                    mSuccessNum));
        }
    }

    /**
     * Treats the selection as complete when the selected list is as long as the record list. Two
     * empty lists therefore count as all selected. It returns false when the manager or either
     * list is null.
     */
    private boolean getIsAllSelect() {

        if (uploadManager != null) {
            ArrayList<UploadRecord> allDatas = uploadManager.getAllRecords();
            ArrayList<UploadRecord> selectDatas = uploadManager.uploadDeleteList;
            if (allDatas != null && selectDatas != null) {
                if (allDatas.size() == selectDatas.size()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }

        return false;
    };

    /**
     * Cancels and clears the deleted records off the UI thread.
     */
    private class DeleteRecoredRunnable implements Runnable {
        private ArrayList<UploadRecord> list;
        /**
         * The application context is taken at construction time on the UI thread, so run() never
         * calls getActivity.
         */
        private final Context context = getActivity().getApplicationContext();

        public DeleteRecoredRunnable(ArrayList<UploadRecord> list) {
            this.list = list;
        }

        /**
         * Each unfinished record is cancelled, and a backup record (fileType 3) additionally sends
         * BACKUP_CANCEL to BackupService. Any backup record, finished or not, resets both stored
         * backup counters to 0. Each record is then passed to clearOneCompleted, and message 7
         * finally recounts the totals.
         */
        public void run() {
            if (this.list != null) {
                for (int i = 0; i < this.list.size(); i++) {
                    UploadRecord record = this.list.get(i);
                    if (record.status != UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS) {
                        uploadManager.cancelOne(record);
                        if (record.fileType == 3) {
                            LogUtil.i(TAG, " ServiceCommand.BACKUP_CANCEL ");
                            Intent serviceIntent = new Intent(context, BackupService.class);
                            serviceIntent.putExtra(Contents.SERVICEMSGKEY, Contents.ServiceCommand.BACKUP_CANCEL);
                            context.startService(serviceIntent);
                        }
                    }
                    if (record.fileType == 3) {
                        LogUtil.i(TAG, " SharedPreferenceManager.UPLOAD_BACKUP_SUCCESS_NUM ");
                        SharedPreferenceManager.getInstance().putInt("upload_backup_success_num",
                                0);
                        SharedPreferenceManager.getInstance().putInt(
                                "upload_backup_uploading_num", 0);
                    }
                    uploadManager.clearOneCompleted(record);
                }
                // mHandler is null once onDestroy has run, and then the recount is skipped.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(7);
                }
            }
        }
    }

    /**
     * Row patching is suspended while the user drags or the list flings, and resumes with a full
     * redraw when scrolling stops.
     */
    private AbsListView.OnScrollListener scrollListner = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                FusionField.setUploadIsLoadImage(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                FusionField.setUploadIsLoadImage(true);
                updateUploadUI();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                FusionField.setUploadIsLoadImage(false);
                break;
            default:
                break;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Backup records (fileType 3) do nothing on tap. For others the name is the part of netPath
     * after the last '/'; "/docs/a.pdf" gives "a.pdf", and a path with no '/' is used whole. A
     * missing local file only shows a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        UploadRecord record = (UploadRecord) adapter.getItem(position);

        if (record != null) {
            LogUtil.d(TAG, "record.localPath = " + record.localPath);
            int fileType = record.fileType;
            LogUtil.d(TAG, "record.fileType = " + record.fileType);
            if (fileType != 3) {
                String name = null;
                String fileLocalPath = record.localPath;
                name = record.netPath.substring(record.netPath.lastIndexOf('/') + 1);
                File file = new File(fileLocalPath);
                if (file.exists()) {
                    onitemclick(fileLocalPath, fileType, name);
                } else {
                    DlnaApplication.showToast(R.string.src_file_not_exit, Toast.LENGTH_SHORT);
                }
            }
        }

    }

    /**
     * listEmpty true shows just the loading indicator. Otherwise the record count selects the
     * empty panel or the content panel, and isDelete picks which bottom bar goes with the content.
     */
    private void loadViews(final boolean listEmpty) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listEmpty) {
                    loadList.setVisibility(View.VISIBLE);
                    empty_rl.setVisibility(View.GONE);
                    bottom_rl_parent.setVisibility(View.GONE);
                    bottom_rl_child.setVisibility(View.GONE);
                    rl_upload_content.setVisibility(View.GONE);
                } else {
                    loadList.setVisibility(View.GONE);
                    if (uploadManager.getAllRecords().size() > 0) {
                        empty_rl.setVisibility(View.GONE);
                        rl_upload_content.setVisibility(View.VISIBLE);
                        if (isDelete) {
                            bottom_rl_parent.setVisibility(View.GONE);
                            bottom_rl_child.setVisibility(View.VISIBLE);
                        } else {
                            bottom_rl_parent.setVisibility(View.VISIBLE);
                            bottom_rl_child.setVisibility(View.GONE);
                        }
                    } else {
                        empty_rl.setVisibility(View.VISIBLE);
                        bottom_rl_parent.setVisibility(View.GONE);
                        bottom_rl_child.setVisibility(View.GONE);
                        rl_upload_content.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * The adapter is created once. When the manager holds no records, the loading view is shown
     * and onLogin is called, and a later manager message refreshes the list. Otherwise the content
     * and counters are shown straight away.
     */
    private void loadData() {
        if (adapter == null) {
            adapter = new UploadAdapter(getActivity());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        if (uploadManager.getAllRecords().size() == 0) {
            loadViews(true);
            uploadManager.onLogin();
        } else {
            loadViews(false);
            getUploadNum();
        }
    }

}
