/*
 * Runs uploads through one shared instance that sits between callers and an UploadManagerModel.
 * Public entry points build a group of matching local and remote paths and store it in a map under
 * a random group id. upload then takes the group out of the map and passes it to the model. Login,
 * logout and network events clear the waiting groups or tell the model to start, break or pause
 * transfers. Model changes come back through onModelDataChanged and are passed on with notify.
 * addBackupRecord writes a contact backup row straight to the transfer database and keeps that
 * record in a static field.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.TransferRecordColumns;
import com.huawei.android.ttshare.db.TransferRecordDB;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ControllerBase;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif.ModelBaseObserver;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.magicbox.transferrecord.ui.download.DownloadHandler;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

public final class UploadManager extends ControllerBase implements ModelBaseObserver{
    /**
     * Created lazily by the synchronized getInstance, so only one instance exists.
     */
    private static UploadManager mInstance;
    
    public ArrayList<UploadManagerDataDefine.UploadRecord> uploadDeleteList = new ArrayList<UploadManagerDataDefine.UploadRecord>();
    
    /**
     * Groups that are built but not yet sent to the model, keyed by group id. upload removes each
     * group as it sends it, so cancelGroup only works before that point.
     */
    private SparseArray<UploadManagerDataDefine.UploadRequestItem> mRequestItemMap;
    
    /**
     * The current backup record, set by addBackupRecord and shared by all callers through the
     * static accessors.
     */
    private static UploadManagerDataDefine.UploadRecord m_uRecord;
    
    public static UploadManagerDataDefine.UploadRecord getRecord() {
        return m_uRecord;
    }

    public static void setRecord(UploadManagerDataDefine.UploadRecord mRecord) {
        m_uRecord = mRecord;
    }

    public static synchronized UploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadManager();
        }
        return mInstance;
    }
    
    public UploadManagerModel mModel;
    
    private UploadManager(){
        // The map must exist before the model is built, because the constructor passes this to the
        // model and then calls init on it.
        mRequestItemMap = new SparseArray<UploadManagerDataDefine.UploadRequestItem>();
        mModel = new UploadManagerModel(this);
        mModel.init();
    }
    
    @Override
    public void onApplicationStartup() {
        super.onApplicationStartup();
    }
    
    public void onLogout() {
        // Groups that are still waiting belong to the old session, so they are dropped before
        // transfers are broken and the model data is cleared.
        mRequestItemMap.clear();
        
        mModel.breakAllUploading();
        mModel.clearAllData();
    }
    
    public void onLogin() {
        // Clears any waiting groups first so the newly loaded data does not mix with requests made
        // before login.
        mRequestItemMap.clear();
        mModel.initAllData();
    }
    
    public void onWifiAvailable() {
        mModel.batchTasksUpload(); 
    }
    
    public void onUploadDataReady() {
        // Starts queued uploads only when the network is up; otherwise everything is paused rather
        // than left waiting.
        if(DlnaApplication.getInstance().isNetWorkAvailable()){
            mModel.batchTasksUpload();  
        }else{
           pauseAll();
        }     
    }
    
    public void onWifiUnavailable() {
        mModel.breakAllUploading();
    }
    
    public ArrayList<UploadManagerDataDefine.UploadRecord> getAllRecords(){
       return mModel.getAllRecords();
    }
    
    public ArrayList<UploadManagerDataDefine.UploadRecord> getLastRecordsOfMutiCompleted(){
       return  mModel.getLastRecordsOfMutiCompleted();
    }
    
    public boolean isWaitingForAppendUploadList(){
        // True while any group is waiting to be sent to the model, for example while the caller is
        // still deciding which files to skip.
        return mRequestItemMap.size() > 0;
    }
    
    public void uploadFiles(ArrayList<String> localPaths,String netdir, boolean onlyWifi, int fileType){
        // Null or empty input does nothing past the assert, which only has an effect when
        // assertions are enabled.
        if(localPaths != null && netdir != null && localPaths.size() != 0) {
            if (netdir.endsWith("/")) {
            } else {
                netdir += "/";
            }
            
            ArrayList<String> netPaths = new ArrayList<String>();

            for(String local : localPaths){
                // Takes the file name after the last "/", so "/sdcard/a.jpg" with netdir "/photos"
                // becomes "/photos/a.jpg". A path with no "/" gives lastIndexOf -1, so the whole
                // string is kept.
                String net = netdir + local.substring(local.lastIndexOf("/") + 1);
                netPaths.add(net);
            }
            
            uploadFiles(localPaths, netPaths, onlyWifi,fileType);
        }else{
            assert(false);
        }
    }
    
    public void cancelGroup(int groupId){
        mRequestItemMap.remove(groupId);
    }
    
    public void skipFilesAndUploadOthersInGroup(ArrayList<String> skipFilesPath, int groupId, int fileType){
        UploadManagerDataDefine.UploadRequestItem item = mRequestItemMap.get(groupId);
        
        if(item != null){
            int count = skipFilesPath.size();
            for(int i = 0; i < count; ++i){
                // Looks each skipped file up by its remote path. A path that is not found gives
                // -1, and remove(-1) then throws.
                int index = item.netPaths.indexOf(skipFilesPath.get(i));
                
                try{
                    // The same index is removed from both lists so each local path stays paired
                    // with its remote path.
                    item.localPaths.remove(index);
                    item.netPaths.remove(index);
                }catch(IndexOutOfBoundsException e){
                    assert(false);
                    // 4101: adding the group to the upload list failed
                    notify(4101, item, groupId, 0);
                    // Files removed before the failure stay removed, and the group stays in the
                    // map.
                    return;
                }
            }
            
            upload(groupId, fileType);
        }
    }
    
    public void uploadGroup(int groupId,int fileType){
        upload(groupId, fileType);
    }
    
    public void pauseOne(UploadManagerDataDefine.UploadRecord record){
        mModel.pauseOne(record);
    }
    
    public void cancelOne(UploadManagerDataDefine.UploadRecord record){
        mModel.cancelOne(record);
    }
    
    public void clearOneCompleted(UploadManagerDataDefine.UploadRecord record){
       mModel.clearOneCompleted(record);
    }
    
    public void resumeOne(UploadManagerDataDefine.UploadRecord record){
        mModel.resumeOne(record);
    }
    
    public void restartOneFailed(UploadManagerDataDefine.UploadRecord record){
        mModel.restartOneFailed(record);
    }
    
    public void pauseAll(){
        mModel.pauseAll();
    }
    
    public void cancelAll(){
       mModel.cancelAll();
    }
   
    public void resumeAll(){
        mModel.resumeAll();
    }
    
    public int queryUncompletedTaskCount(){
        return mModel.queryUncompletedTaskCount();
    }

    @Override
    public void onModelDataChanged(int dataTagId, Object data) {
        switch (dataTagId) {
        // Tag 1 is the only tag passed on. Every other tag is ignored.
        case 1:
            // upload status changed
            notify(4096, data, 0, 0);
            break;

        default:
            break;
        }
       
    }

    
   
    private void uploadFiles(ArrayList<String> localPaths,
                             ArrayList<String> netPaths,
                             boolean onlyWifi,int fileType){
        // Both lists must be non-empty and the same length, because each index pairs one local
        // file with one remote path.
        if (localPaths == null || netPaths == null || localPaths.size() == 0
                || localPaths.size() != netPaths.size()) {
            assert (false);
            return;
        }

        // Changes the caller's lists in place. If every file is too large, nothing is queued.
        filterSizeExceed(localPaths, netPaths);

        if (localPaths.isEmpty()) {
            return;
        }

        // A random int is used as the group key, so it may be negative.
        int groupId = (new SecureRandom()).nextInt();

        mRequestItemMap.put(groupId,
                new UploadManagerDataDefine.UploadRequestItem(localPaths, netPaths, onlyWifi));

        upload(groupId,fileType);               
       
    }
    
    private void upload(int groupId,int fileType){
        UploadManagerDataDefine.UploadRequestItem item = mRequestItemMap.get(groupId);

        if (item != null) {                
            // The group is removed before it is handed over, so each group reaches the model at
            // most once.
            mRequestItemMap.remove(groupId);

            // A group whose lists were emptied by skipping is dropped without being sent and
            // without 4102.
            if(item.localPaths.size() > 0 && item.netPaths.size() > 0){
                mModel.uploadFiles(item, groupId,fileType);
                // 4102: group added to the upload list
                notify(4102, item, groupId, 0);
            }
        }else{
            assert (false);
        }
    }

    public boolean isExistUploading() {
        boolean uploadFlag = false;
        ArrayList<UploadManagerDataDefine.UploadRecord> uploadRecords = UploadManager.getInstance().getAllRecords();
        for (UploadManagerDataDefine.UploadRecord record : uploadRecords) {
            // Returns true on the first record that is uploading or waiting. An empty record list
            // gives false.
            if (record.status == UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING || record.status == UploadManagerDataDefine.UPLOAD_STATUS_WAIT) {
                uploadFlag = true;
                break;
            }
        }
        return uploadFlag;
    }
    
    public boolean isExistComplated() {
        boolean completedFlag = false;
        ArrayList<UploadManagerDataDefine.UploadRecord> uploadRecords = UploadManager.getInstance().getAllRecords();
        for (UploadManagerDataDefine.UploadRecord record : uploadRecords) {
            if (record.status == UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS) {
                completedFlag = true;
                break;
            }
        }
        return completedFlag;
    }
    
    public boolean isExistUncomplated() {
        boolean uncomplatedFlag = false;
        ArrayList<UploadManagerDataDefine.UploadRecord> uploadRecords = UploadManager.getInstance().getAllRecords();
        for (UploadManagerDataDefine.UploadRecord record : uploadRecords) {
            // Any status other than success counts, including paused and failed records.
            if (record.status != UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS) {
                uncomplatedFlag = true;
                break;
            }
        }
        return uncomplatedFlag;
    }

    // Drops files of 2 GB or more from both path lists and shows a notice if any were dropped.
    private void filterSizeExceed(ArrayList<String> paths, ArrayList<String> netPaths) {
        ArrayList<String> exceedList = new ArrayList<String>();
        Iterator<String> it = paths.iterator();
        while(it.hasNext()) {
            String selPath = it.next();
            if(new File(selPath).length() >= 2147483648L) {
                exceedList.add(selPath);
                
                // The index is read before it.remove() so it still matches this file's position in
                // netPaths. File.length() returns 0 for a missing file, so such a file is kept.
                int index = paths.indexOf(selPath);
                netPaths.remove(index);
                
                it.remove();
            }
        }
        
        if(exceedList != null && exceedList.size() > 0) {
            DownloadHandler downloadHandler = new DownloadHandler();
            downloadHandler.sendEmptyMessage(8888);
        }
    }

    public void addBackupRecord(){
        boolean isRecordContained = false;
        UploadManagerDataDefine.UploadRecord record = null;
        ArrayList<UploadManagerDataDefine.UploadRecord> recordList = new ArrayList<UploadManagerDataDefine.UploadRecord>();
        
        // Only rows with an empty userName are read, newest first, so the loop below finds the
        // most recent contact backup.
        String sortOrder = "uploadTime DESC";
        Cursor db = TransferRecordDB.getInstance().query(
                        TransferRecordColumns.UpLoadDBItem.CONTENT_URI, null,
                        "userName =? ",
                        new String[]{""}, sortOrder);
        
        if (db != null) {
            if (db.moveToFirst()){
                do{
                    UploadManagerDataDefine.UploadRecord value = UploadManagerModel.buildOneRecordBaseCursor(db);           
                    // Duplicates are skipped using UploadRecord's equals.
                    if(!recordList.contains(value)){ 
                        recordList.add(value);
                    }
                }while(db.moveToNext());     
            }
            db.close();
        }
        
        if (recordList.size() > 0) {
            for (UploadManagerDataDefine.UploadRecord uploadRecord : recordList) {
                // file type 3: contact backup
                if (uploadRecord.fileType == 3) {
                    record = uploadRecord;
                    isRecordContained = true;
                    break;
                }
            }
        }
        
        // An existing backup row is reused. It is reset to uploading with 0 of 1 byte so progress
        // restarts, and it is updated by its id.
        if (isRecordContained){  
            record.uploadTime = Util.getSystemTime();
            record.uploadDate = Util.getSystemDate();
            record.fileSize = 1;
            record.status = UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING;
            record.uploadLength = 0;
            ContentValues cv = UploadManagerModel.buildOneDataBaseRecordValue(record);
            String where = "_id =? AND userName =? ";
            TransferRecordDB.getInstance().update(TransferRecordColumns.UpLoadDBItem.CONTENT_URI, cv, where,new String[]{String.valueOf(record.id),""});
            
        }else{  
            // When there is no backup row yet, a new record is built with its name taken from a
            // string resource.
            record = new UploadManagerDataDefine.UploadRecord();
            record.netPath = DlnaApplication.getContext().getString(R.string.backup_translate_uiname);
            record.localPath = record.netPath;
            record.uploadTime = Util.getSystemTime();
            record.uploadDate = Util.getSystemDate();
            record.fileSize = 1;
            record.status = UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING;
            record.uploadLength = 0;
            record.fileType = 3;
            ContentValues cv = UploadManagerModel.buildOneDataBaseRecordValue(record);
            Uri uri = TransferRecordDB.getInstance().insert(TransferRecordColumns.UpLoadDBItem.CONTENT_URI, cv);
            // The new row id is the last segment of the returned URI path, so ".../42" gives 42.
            record.id = Integer.parseInt(uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1));
            recordList.add(record);
        }
        // recordList holds either the changed existing record or the newly added one, and the
        // model gets the whole list.
        setRecord(record);
        mModel.updateRecordsInModelData(recordList);
        
    }
}
