/*
 * Keeps the in-memory list of upload records, mirrors every status change into the transfer-record
 * database, and drives a bounded queue of background upload tasks. Requests arrive through
 * uploadFiles, which builds or reuses records off the main thread and merges them into the list.
 * batchTasksUpload then hands waiting records to the private Background queue, which allows at
 * most MAX_TASK_COUNT active tasks. Each task reports back through a ProgressHandler on the main
 * looper, and the on… callbacks update status, persist it and notify UploadFragment's handler.
 * When a group finishes, processGroupOnUploadCompleted may start the next batch, and every list
 * change goes through updateRecordsInModelData, which re-sorts before storing.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.db.TransferRecordColumns.UpLoadDBItem;
import com.huawei.android.ttshare.db.TransferRecordDB;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.UploadFileTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskQueue;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.UploadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ModelBase;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ModelBaseObserver;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRequestItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 * 上传记录状态: 0 取消, 1 上传中, 2 等待上传, 3 暂停, 4 失败, 5 完成；
 * 数据库中编辑状态下的记录状态值再加 10。
 */
public final class UploadManagerModel extends ModelBase {
    private static final String TAG = "UploadManagerModel";

    /** 最大上传任务数量 **/
    private static final int MAX_TASK_COUNT = 3;

    /** 上传记录列表 **/
    public static final int TAG_ID_RECORDS = 1;

    /** 最后一组上传完成的记录列表 **/
    private static final int TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED = 2;

    /** 最后一条上传完成的记录 **/
    private static final int TAG_ID_RECORD_OF_LAST_COMPLETED = 3;

    /**
     * Edit mode used for bulk database statements and stamped onto new records; each stored
     * itemStatus adds 10 when it is set, e.g. wait 2 becomes 12. It starts true, so until
     * setEdit(false) is called, bulk updates match only the 11–14 range.
     */
    private boolean isEdit = true;

    /**
     * Owns the record-to-task-handle map and the bounded task queue; it is touched only from this
     * model's methods and callbacks.
     */
    private Background mBackground = new Background();
    /**
     * Shared comparator, so updateRecordsInModelData and batchTasksUpload order the list the same
     * way.
     */
    private RecordComparator mRecordComparator = new RecordComparator();

    public UploadManagerModel(ModelBaseObserver obsr) {
        super(obsr);
    }

    @Override
    public boolean init() {
        // Registers the three data slots with the base model before clearAllData sets them, so
        // later setDataVal calls have a slot to write to.
        addData(TAG_ID_RECORDS, new ArrayList<UploadRecord>());
        addData(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED, new ArrayList<UploadRecord>());
        addData(TAG_ID_RECORD_OF_LAST_COMPLETED, null);

        clearAllData();

        return true;
    }

    protected void clearAllData() {
        // Installs fresh empty lists rather than clearing the old ones, so any caller still
        // holding a previous list is not changed.
        setDataVal(TAG_ID_RECORDS, new ArrayList<UploadRecord>());
        setDataVal(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED, new ArrayList<UploadRecord>());
        setDataVal(TAG_ID_RECORD_OF_LAST_COMPLETED, null);
    }

    /** 初始化所有上传数据 **/
    protected void initAllData() {
        // 启动异步查询操作
        new AsyncInitAllData().execute();
    }

    /** 上传所有等待上传的任务 **/
    protected void startAllInWait() {
        // Wait and uploading records are both queued; Background.addOneTask ignores any record
        // that already has a handle, so running tasks are not added twice. No MAX_TASK_COUNT check
        // is made here.
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                mBackground.addOneTask(rec, new ProgressHandler(rec));
            }
        }
    }

    /** 中断所有上传中的任务 **/
    protected void breakAllUploading() {
        // Tasks are cancelled first, so no late progress callback can put a record back into
        // uploading after it has been reset to wait.
        mBackground.cancelAllTask();
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                rec.status = UploadManagerDataDefine.UPLOAD_STATUS_WAIT;
            }
        }
        updateRecordsInModelData(curRecords);

        // update database
        ContentValues cv = new ContentValues();
        // Moves rows from uploading (1) to wait (2) in the current edit mode, matching the
        // in-memory change above, e.g. 11 becomes 12 when isEdit() is true.
        int statWithEdit = 2 + (isEdit() ? 10 : 0);
        cv.put("itemStatus", statWithEdit);
        final String WHERE = "itemStatus =? AND userName =? ";
        TransferRecordDB.getInstance().update(UpLoadDBItem.CONTENT_URI, cv, WHERE,
                new String[] { String.valueOf(1 + (isEdit() ? 10 : 0)),
                        "" });
    }

    /** 获取所有上传记录 **/
    protected ArrayList<UploadRecord> getAllRecords() {
        // The same list instance is handed out, so callers that change it change model data
        // directly; most methods here do exactly that and then store it again.
        return (ArrayList<UploadRecord>) getDataVal(TAG_ID_RECORDS);
    }

    /** 获取最后一组上传完成的记录列表 **/
    protected ArrayList<UploadRecord> getLastRecordsOfMutiCompleted() {
        return (ArrayList<UploadRecord>) getDataVal(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED);
    }

    /**
     * 上传指定目录下的文件列表
     * 
     * @param item
     * @param groupId
     * @param fileType
     */
    protected void uploadFiles(UploadRequestItem item, int groupId, int fileType) {
        if (item == null) {
            return;
        }

        // Local and remote paths are paired by index, so lists of different length cannot be
        // matched and the request is dropped.
        if (item.localPaths == null || item.netPaths == null
                || item.localPaths.size() != item.netPaths.size()) {
            assert (false);
            return;
        }
        // Building and reconciling records reads files and the database, so it runs in an
        // AsyncTask; the merge back into the live list happens in onPostExecute on the main
        // thread.
        new AsyncUpload(item, groupId, fileType).execute();
    }

    /**
     * 暂停上传
     * 
     * @param one
     */
    protected void pauseOne(UploadRecord one) {
        // Only active records can be paused; a paused, failed or finished record leaves the call
        // with nothing changed.
        if (one == null || (one.status != UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING && one.status != UploadManagerDataDefine.UPLOAD_STATUS_WAIT)) {
            assert (false);
            return;
        }
        one.status = UploadManagerDataDefine.UPLOAD_STATUS_PAUSE;

        // Cancelling frees this record's slot; Background keeps the handle if cancel() returns
        // false.
        mBackground.cancelOneTask(one);

        updateOneRecordInDatabase(one);

        // A paused record no longer counts as pending, so this can close its group and start the
        // next batch when no task is active.
        processGroupOnUploadCompleted(one);

        updateRecordsInModelData(getAllRecords());
    }

    /**
     * 取消上传，删除上传记录
     * 
     * @param one
     */
    protected void cancelOne(UploadRecord one) {
        if (one == null
                || (one.status != UploadManagerDataDefine.UPLOAD_STATUS_WAIT && one.status != UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING && one.status != UploadManagerDataDefine.UPLOAD_STATUS_PAUSE)) {
            assert (false);
            return;
        }

        ArrayList<UploadRecord> curRecords = getAllRecords();
        // The record is taken out of the list before the group check, so
        // processGroupOnUploadCompleted judges the group without it; its row is deleted rather
        // than rewritten.
        curRecords.remove(one);
        one.status = UploadManagerDataDefine.UPLOAD_STATUS_CANCEL;
        mBackground.cancelOneTask(one);

        deleteOneRecordInDatabase(one);

        processGroupOnUploadCompleted(one);

        updateRecordsInModelData(curRecords);
    }

    /**
     * 清除一条已完成或失败的上传记录
     * 
     * @param one
     */
    protected void clearOneCompleted(UploadRecord one) {
        if (one == null || (one.status != UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS && one.status != UploadManagerDataDefine.UPLOAD_STATUS_FAIL)) {
            assert (false);
            return;
        }

        ArrayList<UploadRecord> curRecords = getAllRecords();
        curRecords.remove(one);
        // Finished or failed records have no task and no effect on group or queue state, so only
        // the list and database are changed.
        deleteOneRecordInDatabase(one);
        updateRecordsInModelData(curRecords);
    }

    /**
     * 暂停后恢复上传，添加到后台上传队列中
     * 
     * @param one
     */
    protected void resumeOne(UploadRecord one) {
        if (one == null || one.status != UploadManagerDataDefine.UPLOAD_STATUS_PAUSE) {
            assert (false);
            return;
        }
        one.status = UploadManagerDataDefine.UPLOAD_STATUS_WAIT;

        // Setting wait before the batch lets the record compete for a free slot; if MAX_TASK_COUNT
        // tasks are already counted it stays waiting until a later batch.
        batchTasksUpload();

        updateOneRecordInDatabase(one);

        updateRecordsInModelData(getAllRecords());
    }

    /**
     * 上传失败的情况下，重新上传任务。
     * 
     * @param one
     */
    public void restartOneFailed(UploadRecord one) {
        if (one == null || one.status != UploadManagerDataDefine.UPLOAD_STATUS_FAIL) {
            assert (false);
            return;
        }
        one.status = UploadManagerDataDefine.UPLOAD_STATUS_WAIT;

        // Queued straight through Background, without the MAX_TASK_COUNT check that
        // batchTasksUpload applies.
        mBackground.addOneTask(one, new ProgressHandler(one));

        updateOneRecordInDatabase(one);

        updateRecordsInModelData(getAllRecords());
    }

    /**
     * 全部暂停
     */
    protected void pauseAll() {
        // update cache
        boolean isUpdate = false;
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            // Each active record is both paused in memory and cancelled; isUpdate records whether
            // anything changed, so an idle list causes no database write.
            if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                rec.status = UploadManagerDataDefine.UPLOAD_STATUS_PAUSE;
                mBackground.cancelOneTask(rec);
                isUpdate = true;
            }
        }

        if (!isUpdate) {
            return;
        }

        ContentValues cv = new ContentValues();
        int statWithEdit = 3 + (isEdit() ? 10 : 0);
        cv.put("itemStatus", statWithEdit);

        // Rows in uploading (1) or wait (2) become pause (3) in the current edit mode, e.g. 11 and
        // 12 become 13 when isEdit() is true.
        final String WHERE = "( itemStatus =? OR itemStatus =? ) AND userName =? ";
        TransferRecordDB.getInstance().update(
                UpLoadDBItem.CONTENT_URI,
                cv,
                WHERE,
                new String[] { String.valueOf(1 + (isEdit() ? 10 : 0)),
                        String.valueOf(2 + (isEdit() ? 10 : 0)),
                        "" });

        updateRecordsInModelData(curRecords);
    }

    /**
     * 取消所有上传，全部删除上传记录
     */
    protected void cancelAll() {
        // 1.先调用breakAllUploading将uploading的状态的记录全部停止
        breakAllUploading();

        ArrayList<UploadRecord> curRecords = getAllRecords();
        if (curRecords.size() == 0) {
            // already none, done
            return;
        }

        boolean isUpdate = false;

        //update cache
        Iterator<UploadRecord> iter = curRecords.iterator();
        UploadRecord rec;
        while (iter.hasNext()) {
            rec = iter.next();
            // Every record that is not a success is removed, so only finished uploads stay in the
            // list.
            if (rec.status != UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS) {
                iter.remove();
                isUpdate = true;
            }
        }
        if (isUpdate) {
            // update database
            final String WHERE = "( itemStatus = ? OR itemStatus =  ? OR itemStatus = ? OR itemStatus = ? ) AND userName =? ";

            TransferRecordDB.getInstance().delete(
                    UpLoadDBItem.CONTENT_URI,
                    WHERE,
                    new String[] { String.valueOf(1 + (isEdit() ? 10 : 0)),
                            String.valueOf(2 + (isEdit() ? 10 : 0)),
                            String.valueOf(3 + (isEdit() ? 10 : 0)),
                            String.valueOf(4 + (isEdit() ? 10 : 0)),
                            "" });

            updateRecordsInModelData(curRecords);
        }
    }

    /**
     * 恢复所有上传，添加到后台上传队列中
     */
    protected void resumeAll() {
        boolean isUpdate = false;
        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            // Pause, fail and uploading all become wait here, so the batch below can pick them up
            // in comparator order.
            if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_PAUSE || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_FAIL
                    || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                rec.status = UploadManagerDataDefine.UPLOAD_STATUS_WAIT;
                isUpdate = true;
            }
        }

        batchTasksUpload();

        if (isUpdate) {
            ContentValues cv = new ContentValues();

            int statWithEdit = 2 + (isEdit() ? 10 : 0);
            cv.put("itemStatus", statWithEdit);
            final String WHERE = "itemStatus =? AND userName =? ";
            // The database update changes only pause (3) rows to wait (2) in the current edit
            // mode.
            TransferRecordDB.getInstance().update(UpLoadDBItem.CONTENT_URI, cv, WHERE,
                    new String[] { String.valueOf(3 + (isEdit() ? 10 : 0)),
                            "" });

            updateRecordsInModelData(curRecords);
        }
    }

    // ===============================================================================================
    // 以下是上传回调消息
    // ===============================================================================================

    /** 上传进度状态变化 **/
    private void onUploadProgress(UploadRecord record, long len) {
        // Fail is accepted because a record retried through restartOneFailed can report progress
        // before its status is rewritten to uploading.
        if (record == null
                || (record.status != UploadManagerDataDefine.UPLOAD_STATUS_WAIT && record.status != UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING && record.status != UploadManagerDataDefine.UPLOAD_STATUS_FAIL)) {
            assert (false);
            return;
        }

        ArrayList<UploadRecord> curRecords = getAllRecords();
        // Callbacks may arrive for a record already cancelled or replaced, so records no longer in
        // the list are ignored.
        if (!curRecords.contains(record)) {
            return;
        }
        // An unchanged length while already uploading returns early, which skips a database write
        // and a fragment message per duplicate tick.
        if (record.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING && record.uploadLength == len) {
            return;
        }
        record.status = UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING;
        record.uploadLength = len;

        updateOneRecordInDatabase(record);

        // Message code 1 carries the record itself, so the fragment can redraw that one row
        // without the list being re-sorted.
        Handler hd = UploadFragment.getInstance().getmHandler();
        if (hd != null) {
            hd.sendMessage(hd.obtainMessage(1, record));
        }
    }

    /**
     * 查询未完成的任务个数.
     * 
     * @return
     */
    protected int queryUncompletedTaskCount() {
        int size = 0;
        final List<UploadRecord> list = getAllRecords();
        for (UploadRecord rec : list) {
            // uncompleted status, there is only waiting and uploading
            if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                size++;
            }
        }
        return size;
    }

    /** 上传成功，将记录置为完成状态并存到数据库 **/
    private void onUploadSuccess(UploadRecord record) {
        if (record == null || record.status != UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
            assert (false);
            return;
        }

        ArrayList<UploadRecord> curRecords = getAllRecords();
        if (!curRecords.contains(record)) {
            return;
        }

        // uploadLength is set to fileSize so the stored and shown progress reads full even if the
        // last progress tick was smaller.
        record.status = UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS;
        // update progress
        record.uploadLength = record.fileSize;
        updateOneRecordInDatabase(record);

        // Removing the handle frees a slot, so getCurTaskCount no longer counts this record when
        // the group check below starts a batch.
        mBackground.clearOneTask(record);

        updateRecordsInModelData(curRecords);

        Handler hd = UploadFragment.getInstance().getmHandler();
        if (hd != null) {
            hd.sendMessage(hd.obtainMessage(2, record));
        }
        processGroupOnUploadCompleted(record);
    }

    /**
     * 更新记录在数据库中的分段上传进度
     * 
     * @param record
     * @param alterAllUploadLen
     */
    private void onUploadPartSuccess(UploadRecord record, long alterAllUploadLen) {
        if (record == null || record.status != UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
            assert (false);
            return;
        }

        ArrayList<UploadRecord> curRecords = getAllRecords();
        if (!curRecords.contains(record)) {
            return;
        }

        // Unlike updateOneRecordInDatabase, this write runs on the calling thread, which is the
        // main looper for ProgressHandler callbacks. The in-memory partSuccessLength is left as it
        // is, so data1 in the row is overwritten with the reported length only.
        ContentValues cv = buildOneDataBaseRecordValue(record);

        cv.put("data1", alterAllUploadLen);

        final String WHERE = "_id =? AND userName =? ";
        TransferRecordDB.getInstance().update(UpLoadDBItem.CONTENT_URI, cv, WHERE,
                new String[] { String.valueOf(record.id), "" });
        return;
    }

    /**
     * 上传出错导致上传失败
     * 
     * @param record
     */
    private void onUploadFail(UploadRecord record) {
        // Any status is accepted, since a fail or timeout can be reported while the record is
        // waiting or uploading.
        if (record == null) {
            assert (false);
            return;
        }

        ArrayList<UploadRecord> curRecords = getAllRecords();
        if (!curRecords.contains(record)) {
            return;
        }

        // The handle is dropped before the status changes, so a later batch can requeue the record
        // only after an explicit restart or resume.
        mBackground.clearOneTask(record);

        record.status = UploadManagerDataDefine.UPLOAD_STATUS_FAIL;
        updateOneRecordInDatabase(record);
        updateRecordsInModelData(curRecords);

        Handler hd = UploadFragment.getInstance().getmHandler();
        if (hd != null) {
            hd.sendMessage(hd.obtainMessage(4, record));
        }

        processGroupOnUploadCompleted(record);
    }

    /** 空间已满，全部停止上传任务 **/
    private void onUploadSpaceMax(UploadRecord record) {
        // A full remote space stops everything, so all handles are cancelled and the map is
        // cleared before the statuses change.
        mBackground.cancelAllTask();

        ArrayList<UploadRecord> curRecords = getAllRecords();
        for (UploadRecord rec : curRecords) {
            if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT) {
                rec.status = UploadManagerDataDefine.UPLOAD_STATUS_FAIL;
            }
        }
        updateRecordsInModelData(curRecords);

        Handler hd = UploadFragment.getInstance().getmHandler();
        if (hd != null) {
            // The record passed in is the one whose task reported the full space; it goes out with
            // the same code 4 used for a single failure.
            hd.sendMessage(hd.obtainMessage(4, record));
        }

        // update database
        ContentValues cv = new ContentValues();
        int statWithEdit = 4 + (isEdit() ? 10 : 0);
        cv.put("itemStatus", statWithEdit);
        // Rows in uploading (1) or wait (2) become fail (4) for the current edit mode, matching
        // the in-memory change.
        final String WHERE = "( itemStatus =? OR itemStatus =? ) AND userName= ? ";

        TransferRecordDB.getInstance().update(
                UpLoadDBItem.CONTENT_URI,
                cv,
                WHERE,
                new String[] { String.valueOf(1 + (isEdit() ? 10 : 0)),
                        String.valueOf(2 + (isEdit() ? 10 : 0)),
                        "" });
    }

    /**
     * 完成在一组文件上传完成后的逻辑
     * 
     * @param record
     */
    private void processGroupOnUploadCompleted(UploadRecord record) {
        // Both flags start true and are cleared by any pending record; pending means wait or
        // uploading.
        boolean curGPCompleted = true; // 当前查询的组上传完毕
        boolean allCompleted = true; // 所有上传任务完毕
        ArrayList<UploadRecord> curRecords = getAllRecords();
        ArrayList<UploadRecord> compRecords = new ArrayList<UploadRecord>();
        for (UploadRecord rec : curRecords) {
            // Records in the same group that are finished or failed are collected as the group's
            // completed list, and paused or cancelled members are skipped.
            if (rec.groupId == record.groupId) {
                if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_FAIL) {
                    compRecords.add(rec);
                } else if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                    curGPCompleted = false;
                    // The loop stops at the first pending member of the group, so records after it
                    // are not checked for allCompleted; with curGPCompleted false the batch check
                    // below runs either way.
                    break;
                }
            } else if (rec.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                allCompleted = false;
            }
        }
        // For example, a group with one success and one fail and nothing pending is stored as the
        // last completed group.
        if (curGPCompleted) {
            setDataVal(TAG_ID_RECORDS_OF_LAST_GROUP_COMPLETED, compRecords);
        }
        // A new batch starts only when some record is still pending and Background holds no active
        // task; Background.isAllTasksCompleted also replaces the task queue when it returns true.
        if (!(curGPCompleted && allCompleted) && mBackground.isAllTasksCompleted()) {
            batchTasksUpload();
        }
    }

    /** 更新数据到模型层，同时通知更新消息 **/
    public void updateRecordsInModelData(ArrayList<UploadRecord> curRecords) {
        if (curRecords != null && curRecords.size() > 0) {
            try {
                // Sorting can throw, e.g. if an uploadDate suffix is not a number; the error is
                // printed and the list is stored in whatever order the sort left it.
                Collections.sort(curRecords, mRecordComparator);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        setDataVal(TAG_ID_RECORDS, curRecords);
    }

    /**
     * 建立一条数据
     * 
     * @param record
     * @return
     */
    public static ContentValues buildOneDataBaseRecordValue(UploadRecord record) {
        ContentValues cv = null;

        if (record == null) {
            assert (false);
            return cv;
        }
        // lastIndexOf gives -1 when there is no '/', so the whole path is kept as the name; for
        // netPath "/a/b.txt", netName is "b.txt" and netDir is "/a/".
        String fileName = record.localPath
                .substring(record.localPath.lastIndexOf("/") + 1);
        String netName = record.netPath
                .substring(record.netPath.lastIndexOf("/") + 1);
        String netDir = record.netPath
                .substring(0, record.netPath.lastIndexOf("/") + 1);

        cv = new ContentValues();

        cv.put("itemName", fileName);
        cv.put("userName", "");
        cv.put("uploadPath", netDir);
        cv.put("filePath", record.localPath);
        cv.put("itemSize", record.fileSize);

        // Status is stored with the record's own edit flag, e.g. wait with isEdit true is stored
        // as 12; buildOneRecordBaseCursor reverses this with % 10 and / 10.
        cv.put("itemStatus", record.status + (record.isEdit ? 10 : 0));

        cv.put("uploadTime", record.uploadTime);
        cv.put("uploadDate", record.uploadDate);
        cv.put("fileType", record.fileType);
        cv.put("saveName", netName);
        // uploadLength is narrowed to int here and read back with getInt, so lengths above
        // Integer.MAX_VALUE do not round-trip.
        cv.put("uploadLength", (int) record.uploadLength);
        cv.put("rootfs", "/Netdisk/");
        cv.put("data1", Long.valueOf(record.partSuccessLength));

        return cv;
    }

    /**
     * 更新指定上传数据库中的记录
     * 
     * @param record
     */
    public void updateOneRecordInDatabase(UploadRecord record) {

        // Writes go to the shared executor owned by DownloadManager, so the caller returns before
        // the row changes and the runnable reads the record's fields only when it runs.
        DownloadManager.mThreadPoolExecutor.execute(new UpdateOneRecordInDatabaseRunnable(record));
    }

    /** 删除数据库中的指定记录 **/
    public void deleteOneRecordInDatabase(UploadRecord record) {
        DownloadManager.mThreadPoolExecutor.execute(new DeleteOneRecordInDatabaseRunnable(record));
    }

    /**
     * 根据Cursor构建数据
     * 
     * @param cursor
     * @return
     */
    public static UploadRecord buildOneRecordBaseCursor(Cursor cursor) {
        UploadRecord record = null;
        if (cursor == null) {
            assert (false);
            return record;
        }

        int status = cursor.getInt(cursor.getColumnIndex("itemStatus"));
        String netName = cursor.getString(cursor.getColumnIndex("saveName"));
        String netDir = cursor.getString(cursor.getColumnIndex("uploadPath"));

        record = new UploadRecord();
        record.id = cursor.getInt(cursor.getColumnIndex("_id"));
        record.groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
        record.userName = cursor.getString(cursor.getColumnIndex("userName"));

        // For a stored 13, status becomes 3 (pause) and isEdit becomes true; for 3, isEdit is
        // false.
        record.status = status % 10;
        record.retryTimes = 0;
        record.fileSize = cursor.getLong(cursor.getColumnIndex("itemSize"));
        record.uploadLength = cursor.getInt(cursor.getColumnIndex("uploadLength"));
        record.partSuccessLength = cursor.getInt(cursor.getColumnIndex("data1"));
        // Only values in the 10–19 range read as edit mode; any value of 20 or more gives false.
        record.isEdit = (status / 10 == 1);

        record.localPath = cursor.getString(cursor.getColumnIndex("filePath"));
        // netPath is rebuilt by joining directory and name, which undoes the split done in
        // buildOneDataBaseRecordValue.
        record.netPath = netDir + netName;
        record.uploadTime = cursor.getString(cursor.getColumnIndex("uploadTime"));
        record.uploadDate = cursor.getString(cursor.getColumnIndex("uploadDate"));
        record.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));

        return record;
    }

    public void updateRecordsDatabase(List<UploadRecord> recsNew, List<UploadRecord> recsOld) {
        // New and existing records go to the database together in one runnable on the shared
        // executor.
        DownloadManager.mThreadPoolExecutor.execute(new UpdateRecordsDatabaseRunnable(recsNew, recsOld));
    }

    private class AsyncInitAllData extends AsyncTask<Void, Void, ArrayList<UploadRecord>> {

        @Override
        protected ArrayList<UploadRecord> doInBackground(Void... params) {
            // update all uploading and failed status to waiting
            ContentValues cv = new ContentValues();
            // Before loading, rows left in uploading (1) or failed (4) are reset to wait (2) in
            // the current edit mode, so they can be queued again.
            int statWithEdit = 2 + (isEdit() ? 10 : 0);
            cv.put("itemStatus", statWithEdit);
            final String WHERE = "( itemStatus =? OR itemStatus =? ) AND userName =? ";
            TransferRecordDB
                    .getInstance()
                    .update(UpLoadDBItem.CONTENT_URI, cv, WHERE,
                            new String[] {
                                    String.valueOf(1 + (isEdit() ? 10 : 0)),
                                    String.valueOf(4 + (isEdit() ? 10 : 0)),
                                    "" });

            Cursor cursor = null;
            ArrayList<UploadRecord> curRecords = new ArrayList<UploadRecord>();
            UploadRecord record = null;
            // Rows are read newest first by uploadTime; updateRecordsInModelData re-sorts them
            // with the comparator afterwards anyway.
            cursor = TransferRecordDB.getInstance().query(UpLoadDBItem.CONTENT_URI, null,
                    "userName =? ", new String[] { "" }, "uploadTime DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        record = buildOneRecordBaseCursor(cursor);
                        if (record != null) {
                            // 备份的记录直接作为完成状态来处理,并更新到数据库
                            if (record.fileType == 3) {
                                SharedPreferenceManager.getInstance().putInt(
                                        "upload_backup_uploading_num", 0);
                                ContentValues cv1 = new ContentValues();
                                record.status = UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS;
                                cv1.put("itemStatus", 5);
                                StringBuilder sbWhere = new StringBuilder("(")
                                        .append("fileType").append(" = ")
                                        .append(3).append(")");
                                TransferRecordDB.getInstance().update(UpLoadDBItem.CONTENT_URI,
                                        cv1, sbWhere.toString(), null);
                            }
                            curRecords.add(record);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return curRecords;
        }

        @Override
        protected void onPostExecute(ArrayList<UploadRecord> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the list is replaced where callbacks and user actions
            // also change it.
            updateRecordsInModelData(result);

            // UploadManager is told the data is loaded only after the list is stored, so work it
            // starts can read the records.
            UploadManager.getInstance().onUploadDataReady();

            Handler hd = UploadFragment.getInstance().getmHandler();
            if (hd != null) {
                // Message code 0 with no object signals that the whole list is ready.
                hd.sendMessage(hd.obtainMessage(0, null));
            }
        }
    };

    // 上传文件，更新数据库
    private class AsyncUpload extends AsyncTask<Void, Void, ArrayList<UploadRecord>> {

        UploadRequestItem mItem;

        int mGroupId;

        int fileType;

        /**
         * Shallow copy taken on the main thread in onPreExecute, so doInBackground can look up
         * existing records without reading the live list.
         */
        ArrayList<UploadRecord> mSnapshot;

        /**
         * Existing records whose place is taken by a fresh record; onPostExecute removes them from
         * the live list.
         */
        ArrayList<UploadRecord> mReplaced = new ArrayList<UploadRecord>();

        AsyncUpload(UploadRequestItem inItem, int inGroupId, int fileType) {
            mItem = inItem;
            mGroupId = inGroupId;
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy holds the same record objects, so changing groupId on a matched record
            // below changes the live record too.
            mSnapshot = new ArrayList<UploadRecord>(getAllRecords());
        }

        @Override
        protected ArrayList<UploadRecord> doInBackground(Void... params) {
            ArrayList<UploadRecord> recordsArray = new ArrayList<UploadRecord>();
            List<UploadRecord> recordsNew = new ArrayList<UploadRecord>();
            List<UploadRecord> recordsOld = new ArrayList<UploadRecord>();

            for (int i = 0; i < mItem.localPaths.size(); i++) {
                String localPath = mItem.localPaths.get(i);
                String netPath = mItem.netPaths.get(i);
                if (localPath == null || netPath == null) {
                    assert (false);
                    continue;
                }

                UploadRecord record = new UploadRecord();
                record.localPath = localPath;
                record.netPath = netPath;
                record.uploadTime = Util.getSystemTime();
                record.uploadDate = Util.getSystemDate();
                record.groupId = mGroupId;
                record.status = UploadManagerDataDefine.UPLOAD_STATUS_WAIT;
                File innerFile = new File(localPath);
                record.fileSize = innerFile.length();
                record.uploadLength = 0L;

                record.fileType = this.fileType;

                // 保存Item状态
                record.isEdit = isEdit();

                // contains and indexOf depend on UploadRecord.equals, which decides when a request
                // matches an existing record.
                if (!mSnapshot.contains(record)) {
                    recordsNew.add(record);
                } else {
                    UploadRecord exRcd = new UploadRecord();
                    // 已经有了 ，找到当前record
                    exRcd = mSnapshot.get(mSnapshot.indexOf(record));
                    // A match that is already waiting or uploading is kept as it is and only moved
                    // to the new group, so its running task is not disturbed.
                    if (exRcd.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING || exRcd.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT) {
                        exRcd.groupId = record.groupId;
                        // update database
                        recordsOld.add(exRcd);
                        continue;
                    } else {
                        // A finished, failed or paused match is replaced by the fresh record,
                        // which takes over its database id so the update rewrites the same row.
                        record.id = exRcd.id;
                        mSnapshot.remove(exRcd);
                        mReplaced.add(exRcd);
                        // update database
                        recordsOld.add(record);
                        recordsArray.add(record);
                        continue;
                    }
                }
            }
            // The database write is handed to the executor, so this method continues without
            // waiting for it to finish.
            updateRecordsDatabase(recordsNew, recordsOld);
            recordsArray.addAll(recordsNew);

            Cursor cursor = null;
            UploadRecord record = null;
            cursor = TransferRecordDB.getInstance().query(UpLoadDBItem.CONTENT_URI, null,
                    "userName =? ", new String[] { "" }, "uploadTime DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        record = buildOneRecordBaseCursor(cursor);
                        // Rows already represented by a fresh or replacing record are skipped, so
                        // each record object appears in the result only once.
                        if (!recordsArray.contains(record)) {
                            recordsArray.add(record);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return recordsArray;
        }

        @Override
        protected void onPostExecute(ArrayList<UploadRecord> result) {
            super.onPostExecute(result);
            ArrayList<UploadRecord> curRecords = getAllRecords();
            // Replaced records must go before merging, or the fresh records that equal them would
            // be skipped as duplicates.
            curRecords.removeAll(mReplaced);

            for (UploadRecord rec : result) {
                if (!curRecords.contains(rec)) {
                    curRecords.add(rec);
                }
            }

            // A request with onlyWifi set starts its batch only on Wi-Fi; otherwise the records
            // stay waiting for a later batch.
            if (!mItem.onlyWifi || ConnectionTask.isWifi(DlnaApplication.getInstance())) {
                batchTasksUpload();
            }

            // Clearing the request lets the path lists be collected once the task is done.
            mItem = null;
            updateRecordsInModelData(curRecords);
        }
    }

    private class Background {

        /**
         * Keyed by record, so equal records share a handle; an entry exists from addOneTask until
         * cancel, clear or cancelAll removes it.
         */
        private HashMap<UploadRecord, TaskHandle> mTaskHandleMap =
                new HashMap<UploadRecord, TaskHandle>();

        /**
         * The queue size matches MAX_TASK_COUNT, the same cap batchTasksUpload enforces through
         * getCurTaskCount.
         */
        private TaskQueue mQueue = new TaskQueue(MAX_TASK_COUNT);

        void addOneTask(UploadRecord record, Handler hd) {
            // With no network nothing is queued and no handle is stored, so the record stays in
            // its current status until a later batch.
            if (isNetworkAvailable()) {
                TaskHandle handle = null;
                if (mTaskHandleMap.get(record) != null) {
                    assert (false);
                    return;
                }

                UploadFileTask task = new UploadFileTask(record.localPath, hd, record.netPath,
                        record.isEdit);
                // Each upload task gets priority 7 before it is queued.
                task.setPriority(7);
                handle = mQueue.addTask(task);
                mTaskHandleMap.put(record, handle);
            }
        }

        void cancelOneTask(UploadRecord record) {
            TaskHandle handle = mTaskHandleMap.get(record);
            if (handle != null) {
                try {
                    // The handle stays in the map if cancel() returns false, so the record still
                    // counts as having a task.
                    if (handle.cancel()) {
                        mTaskHandleMap.remove(record);
                    }
                } catch (Exception e) {
                    LogUtil.i(TAG, e.getMessage());
                }
            }
        }

        void cancelAllTask() {
            // Each handle is cancelled separately, so one failing cancel does not stop the rest;
            // the map is cleared afterwards either way.
            for (UploadRecord record : mTaskHandleMap.keySet()) {
                try {
                    TaskHandle handler = mTaskHandleMap.get(record);
                    handler.cancel();
                } catch (Exception e) {
                    LogUtil.i(TAG, "UploadTask is Null " + e.getMessage());
                }
            }
            mTaskHandleMap.clear();
        }

        void clearOneTask(UploadRecord record) {
            TaskHandle handler = mTaskHandleMap.get(record);
            if (handler != null) {
                // Unlike cancelOneTask, the handle is removed whether or not cancel() succeeds,
                // because the task has already reported its outcome.
                handler.cancel();
            }
            mTaskHandleMap.remove(record);
        }

        private boolean isNetworkAvailable() {
            return DlnaApplication.getInstance().isNetWorkAvailable();
        }

        boolean isAllTasksCompleted() {
            boolean result = true;
            for (UploadRecord record : mTaskHandleMap.keySet()) {
                // Status is read from each mapped record, so a record paused or failed with its
                // handle still mapped does not count as active.
                if (record.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || record.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                    result = false;
                    break;
                }
            }
            if (result) {
                // When nothing is active, the old queue is dropped and a new one with the same cap
                // takes its place.
                mQueue = null;
                mQueue = new TaskQueue(MAX_TASK_COUNT);
            }
            return result;
        }

        int getCurTaskCount() {
            int curCnt = 0;
            for (UploadRecord record : mTaskHandleMap.keySet()) {
                // For example, three mapped records in uploading, wait and pause give 2, which
                // leaves one slot under MAX_TASK_COUNT.
                if (record.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || record.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                    curCnt++;
                }
            }
            return curCnt;
        }

    }

    private class UpdateOneRecordInDatabaseRunnable implements Runnable {

        private UploadRecord record;

        private UpdateOneRecordInDatabaseRunnable(UploadRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            // Every column is rewritten from the record's current fields, not just the status, and
            // the row is matched by _id.
            ContentValues cv = buildOneDataBaseRecordValue(record);
            final String WHERE = "_id =? AND userName =? ";
            TransferRecordDB.getInstance().update(UpLoadDBItem.CONTENT_URI, cv, WHERE,
                    new String[] { String.valueOf(record.id), "" });
        }
    }

    private class DeleteOneRecordInDatabaseRunnable implements Runnable {

        private UploadRecord record;

        private DeleteOneRecordInDatabaseRunnable(UploadRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            final String WHERE = "_id =? AND userName =? ";
            TransferRecordDB.getInstance().delete(
                    UpLoadDBItem.CONTENT_URI,
                    WHERE,
                    new String[] { String.valueOf(record.id), "" });
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isCtlState) {
        this.isEdit = isCtlState;
    }

    private class UpdateRecordsDatabaseRunnable implements Runnable {
        private List<UploadRecord> recsNew;

        private List<UploadRecord> recsOld;

        private UpdateRecordsDatabaseRunnable(List<UploadRecord> recsNew, List<UploadRecord> recsOld) {
            this.recsNew = recsNew;
            this.recsOld = recsOld;
        }

        @Override
        public void run() {
            // New and existing records are passed together so TransferRecordDB can write them in a
            // single call.
            TransferRecordDB.getInstance().updateUploadRecordsDBRunnable(recsNew, recsOld);
        }
    }

    private class RecordComparator implements Comparator<UploadRecord> {
        @Override
        public int compare(UploadRecord lhs, UploadRecord rhs) {
            int ret = 0;
            // Same-status records: uploading ones go by progress, highest first; success, pause
            // and fail by the number after the last '/' in uploadDate, largest first; any other
            // status compares equal.
            if (lhs.status == rhs.status) {
                if (lhs.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING) {
                    int lhsPro = Util.getProgress(lhs.uploadLength, lhs.fileSize);
                    int rhsPro = Util.getProgress(rhs.uploadLength, rhs.fileSize);
                    ret = lhsPro < rhsPro ? 1 : lhsPro == rhsPro ? 0 : -1;
                } else if (lhs.status == UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS || lhs.status == UploadManagerDataDefine.UPLOAD_STATUS_PAUSE
                        || lhs.status == UploadManagerDataDefine.UPLOAD_STATUS_FAIL) {
                    // Long.valueOf throws if the suffix is not numeric, which
                    // updateRecordsInModelData catches and batchTasksUpload does not.
                    long sLhs = Long.valueOf(lhs.uploadDate.substring(
                            lhs.uploadDate.lastIndexOf("/") + 1, lhs.uploadDate.length()));
                    long sRhs = Long.valueOf(rhs.uploadDate.substring(
                            rhs.uploadDate.lastIndexOf("/") + 1, rhs.uploadDate.length()));
                    ret = sLhs < sRhs ? 1 : sLhs == sRhs ? 0 : -1;
                }
            } else {
                int sLhs = lhs.status;
                int sRhs = rhs.status;
                // 如果是暂停状态
                if (lhs.status == UploadManagerDataDefine.UPLOAD_STATUS_PAUSE) {
                    // Pause is moved up by one, from 3 to 4, so it ties with fail; the order
                    // becomes uploading 1, wait 2, pause and fail 4, success 5, ascending.
                    sLhs += 1;
                }
                if (rhs.status == UploadManagerDataDefine.UPLOAD_STATUS_PAUSE) {
                    sRhs += 1;
                }
                ret = sLhs < sRhs ? -1 : sLhs == sRhs ? 0 : 1;
            }
            return ret;
        }
    }

    private class ProgressHandler extends Handler {

        UploadRecord mRecord;

        ProgressHandler(UploadRecord inRecord) {
            // Bound to the main looper, so callbacks from upload threads run on the same thread
            // that changes the record list.
            super(Looper.getMainLooper());
            mRecord = inRecord;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UploadFileTask.MSG_ID_UPLOAD_PROGRESS:
                    // arg1 is an int, so the reported length is limited to int range before it
                    // reaches onUploadProgress.
                    onUploadProgress(mRecord, msg.arg1);
                    break;

                case UploadFileTask.MSG_ID_UPLOAD_SUCCESS:
                    onUploadSuccess(mRecord);
                    break;

                case UploadFileTask.MSG_ID_UPLOAD_PART_SUCCESS:
                    onUploadPartSuccess(mRecord, msg.arg1);
                    break;

                case UploadFileTask.MSG_ID_UPLOAD_FAIL:
                // A timeout is handled the same as a failure; the record can then be retried
                // through restartOneFailed or resumeAll.
                case UploadFileTask.MSG_ID_NETWORK_TIMEOUT_ERROR:
                    onUploadFail(mRecord);
                    break;
                case UploadFileTask.MSG_ID_SPACE_MAX:
                    onUploadSpaceMax(mRecord);
                    break;
                default:
                    assert (false);
                    break;
            }
        }

    }

    /**
     * 任务批处理，达到MAX_TASK_COUNT允许的任务的个数后，后续任务挂起，不可以添加上传队列中.
     */
    public void batchTasksUpload() {
        final ArrayList<UploadRecord> curRecords = getAllRecords();
        // Sorting first means free slots go to records in comparator order, uploading before wait.
        Collections.sort(curRecords, mRecordComparator);
        synchronized (this) {
            for (final UploadRecord rec : curRecords) {
                // The count is checked before each record, so once MAX_TASK_COUNT active tasks are
                // counted, the rest wait; for example, two active tasks and three waiting records
                // admit one more.
                if (mBackground.getCurTaskCount() >= MAX_TASK_COUNT) {
                    break;
                }
                // 只有上传中与等待上传的非备份任务可以重新添加上传队列中
                if ((rec.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT || rec.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING)
                        && rec.fileType != 3) {
                    mBackground.addOneTask(rec, new ProgressHandler(rec));
                }
            }
        }
    }

}
