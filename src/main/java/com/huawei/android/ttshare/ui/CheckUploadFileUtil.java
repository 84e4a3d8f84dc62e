/*
 * Checks the gateway and the chosen backup account before files selected in a media fragment are
 * uploaded, then queues those files with UploadManager. checkBackupUserAndUploadFile shows a
 * progress dialog and starts a chain of CheckGatewayInfoUtil requests whose results all arrive in
 * `callback`; each handler either starts the next request or dismisses the dialog with a toast.
 * Once the checks pass, non-file fragments ask M660XmlParser for the backup history, download it
 * and count the selected items already on the gateway, possibly asking the user whether to skip
 * them. uploadFiles then resolves the backup directory for fragmentType, sending an upload command
 * first when it is unknown, and passes the local paths to UploadManager. The steps share
 * mIpString, mRemoteFileList, localPaths, the directory fields and mSelectedItemInfos, so
 * setFragmentType, setSelectedItemInfos and setCallBack must be called before the check starts.
 */
package com.huawei.android.ttshare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.UploadAlertDialog;
import com.huawei.android.ttshare.util.CheckGatewayInfoUtil;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;
import com.huawei.android.ttshare.util.magicbox.util.DownLoadFileUtil;
import com.huawei.android.ttshare.util.magicbox.util.UpLoadDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckUploadFileUtil {
    
    private final static String TAG = "FileUploadUtil";
    
    /** 网关IP **/
    private String mIpString = null;
    //URL的前缀
    private final static String URLPREFIX= "http://";
    
    /** M660备份相关路径(文件夹) **/
    private String mImageDir = null;
    private String mAudioDir = null;
    private String mVideoDir = null;
    private String mFileDir = null;
    /**
     * Folder on external storage that the backup history list is downloaded into; onDownLoadFinish
     * reads the list back from this same folder, so both places must keep using this field.
     */
    private String mDownLoadDir = Environment.getExternalStorageDirectory()
                                    .getPath() + File.separator + "Download";
    
    /**
     * File names already on the gateway, parsed from the downloaded history; starts empty, is
     * replaced only after a successful download, and is what uploadFiles(true) compares the
     * selection against.
     */
    private ArrayList<String> mRemoteFileList = new ArrayList<String>();
    
    /** 本地路径 **/
    private ArrayList<String> localPaths;
    
    /** 当前的栏目: 6图片, 5音频, 4视频, 7文件 **/
    private int fragmentType = 6;
    /**
     * Created lazily and then reused; every step sets `callback` on it again before issuing its
     * next request.
     */
    private CheckGatewayInfoUtil mCheckGatewayInfoUtil;
    private Activity mActivity;
    /**
     * Created by showUploadDialog; dismissUploadDialog dereferences it without a null check, so it
     * may be called only after checkBackupUserAndUploadFile has shown the dialog.
     */
    private AlertDialog uploadDialog;
    
    /**
     * 用来给Fragment一些操作
     */
    public interface CheckUploadCallback{
        
        public void cancelFragmentEditMode();
        
        public void checkUploadFail(int failType);
    }
    
    /**
     * Dereferenced without a null check when the upload finishes, so setCallBack must be called
     * before an upload can complete.
     */
    private CheckUploadCallback mCheckUploadCallback;
    
    /**
     * Picks which backup directory, history type and UploadManager type are used; values as listed
     * in the field comment above.
     */
    public void setFragmentType(int fragmentType){
        this.fragmentType = fragmentType;
    }
    
    public void setCallBack(CheckUploadCallback mCheckUploadCallback){
        this.mCheckUploadCallback = mCheckUploadCallback;
    }
    
    /**
     * Keeps the caller's list itself rather than a copy, so items removed in uploadFiles(true)
     * also disappear from the list the fragment holds.
     */
    public void setSelectedItemInfos(List<PlayListItemInfo> selectedItemInfos){
        this.mSelectedItemInfos = selectedItemInfos;
    }
    
    /**
     * The activity supplies the dialog context and the UI thread that every toast and dialog is
     * posted to.
     */
    public CheckUploadFileUtil(Activity activity) {   
        mActivity = activity;
    }

    /** 选择的item **/
    protected List<PlayListItemInfo> mSelectedItemInfos;
    
    /**
     * With a null or empty selection the method only shows a toast and returns before the dialog
     * exists, so no callback runs. Otherwise the progress dialog is shown first, since the gateway
     * requests finish asynchronously and whichever handler ends the chain dismisses it.
     */
    public void checkBackupUserAndUploadFile(){
        if(null == mSelectedItemInfos || 0 >= mSelectedItemInfos.size()){
            DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            return;
        }
        showUploadDialog();
        if(null == mCheckGatewayInfoUtil){
            mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(mActivity);
        }
        // The callback is set before the request so that the result reaches this object's
        // handlers.
        mCheckGatewayInfoUtil.setCallback(callback);
        mCheckGatewayInfoUtil.getGateWayName();
    }
    
    /**
     * Handles the result of each gateway request. A success starts the next request on the shared
     * CheckGatewayInfoUtil, and a failure dismisses the progress dialog and shows a toast, mostly
     * posted through runOnUiThread.
     */
    private CheckGatewayInfoUtil.CheckGatewayInfoCallback callback = new CheckGatewayInfoUtil.CheckGatewayInfoCallback() {

        @Override
        public void checkHarddiskFinished(int returnCode, int command,
                int status, int cmdSeq) {
            // No hard disk stops with a toast; a formatted disk or a new-version result continues
            // the chain; any other return code stops with a message to format the disk or that the
            // feature is unavailable.
            switch (returnCode) {
            case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NOHARDDISK:
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissUploadDialog();
                        DlnaApplication.showToast(R.string.noharddisk, Toast.LENGTH_SHORT);
                    }
                });
                break;
            case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATED:
            case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NEWVERSION:
                // When SecondLevel_FileBackup is selected, the appointed backup account has to be
                // validated through the serial-number check and then the user list; otherwise the
                // upload proceeds at once.
                if(CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()){
                    if (null == mCheckGatewayInfoUtil) {
                        mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(mActivity);
                    }
                    mCheckGatewayInfoUtil.setCallback(callback);
                    mCheckGatewayInfoUtil.checkGateWaySN();
                }else {
                    uploadFileAfterCheck();
                }
                break;
            default:
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissUploadDialog();
                        DlnaApplication.showToast(R.string.format_hard_disk_or_features_not_available, Toast.LENGTH_SHORT);
                    }
                });
                break;
            }
        }

        @Override
        public void formatHarddiskFinished(int returnCode, int command, int status, int cmdSeq) {
            
        }

        @Override
        public void getAllUsersFinished(int returnCode, int command, int status, int cmdSeq) {
            // The stored account is kept only if it is non-empty and appears in the gateway's user
            // list. With a stored "userB" and users ["userA", "userB"] the upload continues; with
            // users ["userA"] the stored account is cleared and the user is asked to appoint one.
            switch (returnCode) {
            case CheckGatewayInfoUtil.GET_ALLUSERS_OVER_SUCCESS:
                List<String> mUserList = M660XmlParser.getInstance(mActivity)
                        .getUserList();
                String backupUsername = SharedPreferenceManager.getInstance()
                        .getString("backup_appoint_account", "");
                if (mUserList.contains(backupUsername)
                        && !"".equals(backupUsername)) {
                    SharedPreferenceManager.getInstance().putString(
                            "backup_appoint_account", backupUsername);
                    uploadFileAfterCheck();
                } else {
                    SharedPreferenceManager.getInstance().putString(
                            "backup_appoint_account", "");
                    mActivity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            dismissUploadDialog();
                            DlnaApplication.showToast(R.string.appoint_file_upload_account,
                                    Toast.LENGTH_LONG);
                        }
                    });
                }
                break;
            // Any return code other than GET_ALLUSERS_OVER_SUCCESS ends the chain with an
            // unknown-error toast.
            default:
                mActivity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dismissUploadDialog();
                        DlnaApplication.showToast(R.string.comm_error_unknown, Toast.LENGTH_SHORT);
                    }
                });
                break;
            }
            
        }

        @Override
        public void autoLoginFinished(int returnCode, int command, int cmdSeq,
                int status) {
           
            
        }

        @Override
        public void findWS860Finished(int returnCode) {
            // A successful WS860 lookup goes on to request the gateway IP; any other code ends the
            // chain with a find-failure toast.
            if(CheckGatewayInfoUtil.FIND_WS860_OVER_SUCCESS == returnCode){
                if(null == mCheckGatewayInfoUtil){
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(mActivity);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.getGateWayIp();
            }else{
                dismissUploadDialog();
                DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void findSambaIpFinished(int returnCode) {
            // A found IP is copied from DeviceFinderByATP into mIpString, which later becomes the
            // host of the history URL and is checked again by uploadFiles. The chain then asks for
            // the capability set. An error code and an empty or needs-guide result end with
            // different toasts, and any other code is ignored here.
            switch (returnCode) {
            case CheckGatewayInfoUtil.FIND_IP_OVER_SUCCESS:
                mIpString = DeviceFinderByATP.getInstance().getDeviceIp();
                if(null == mCheckGatewayInfoUtil){
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(mActivity);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.checkCapabilitySetComm();
            	break;
            case CheckGatewayInfoUtil.FIND_IP_OVER_ERROR:
                mActivity
                        .runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissUploadDialog();
                                DlnaApplication.showToast(R.string.find_fail_notic, Toast.LENGTH_SHORT);
                                
                            }
                        });
            	break;

            case CheckGatewayInfoUtil.FIND_IP_OVER_EMPTY:
            case CheckGatewayInfoUtil.FIND_IP_OVER_NEEDGUIDE:
                mActivity
                        .runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissUploadDialog();
                                DlnaApplication.showToast(R.string.find_fail_initgateway, Toast.LENGTH_SHORT);
                                
                            }
                        });
                break;
            default:
            	
                break;
            }
        }

        @Override
        public void checkWS860SNFinished(int returnCode) {
            // A valid serial number leads to the user-list request that validates the appointed
            // account. Any other result clears the stored account and asks the user to appoint
            // one.
            if(CheckGatewayInfoUtil.CHECK_WS860SN_OVER_SUCCESS == returnCode){
                if(null == mCheckGatewayInfoUtil){
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(mActivity);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.getAllUsersComm();
            } else {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissUploadDialog();
                        SharedPreferenceManager.getInstance().putString(
                                "backup_appoint_account", "");
                        DlnaApplication.showToast(R.string.appoint_file_upload_account,
                                Toast.LENGTH_LONG);

                    }
                });
            }
            
        }
    };
    
    /**
     * The file fragment (7) skips the history comparison and uploads the whole selection. Other
     * fragments fetch the history on a new thread because requestBackUpHistory calls into
     * M660XmlParser.
     */
    private void uploadFileAfterCheck(){
        if(fragmentType == 7){
            uploadFiles(false);
        }else{
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    requestBackUpHistory();
                }
            }).start();
        }
    }
    
    /**
     * Builds the backup-history parameters as type#0#backupDir, with type 1, 2 or 3 for fragment
     * 6, 5 or 4, and 1 for any other value. With SecondLevel_FileBackup selected the appointed
     * account is appended, so an audio fragment with account "userB" sends "2#0#" + backupDir +
     * "#userB". Called again after a login succeeds.
     */
    private void requestBackUpHistory(){
        int publicOrPrivateDir = 0;
        int type = 1;
        String backupDir = "sdjsdjfjdflsdj";
        if(fragmentType == 6){
            type = 1;
        }else if(fragmentType == 5){
            type = 2;
        }else if(fragmentType == 4){
            type = 3;
        }
       // type=1表示图片，type=2表示音频，type=3表示视频
        String uid = DlnaApplication.getUID();
        String inputparams = type+"#"+publicOrPrivateDir+"#"+backupDir;
        if(CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()){
            String backupAppointUsername = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
            inputparams = inputparams+"#"+backupAppointUsername;
        }
        // Each request gets a fresh command id, and its result comes back through
        // mBackUpHistoryCallBack.
        M660XmlParser.getInstance(mActivity).backupFiles(MagicBoxClientActivityEvent.increaseCommandId(), uid, inputparams, mBackUpHistoryCallBack);
    }
    
    /**
     * Command 17 carries the history request and command 4 the login started from onError. A 100
     * return on 17 downloads the list file; any other return is treated as having no history. A
     * successful login stores the new UID in the application and in preferences, then repeats the
     * history request with it.
     */
    private M660XmlParser.UICallBackListener mBackUpHistoryCallBack = new M660XmlParser.UICallBackListener() {
        
        @Override
        public void onSuccessedSeq(int command, int seq, int returnCode) {
            if(command == 17){
                if (100 == returnCode) {
                    String mBackUpHistory = M660XmlParser.getInstance(mActivity).getBackupListPath();
                    DownLoadFileUtil downLoadFile = new DownLoadFileUtil();
                    downLoadFile.setCallBack(mDownLoadCallBack);
                    downLoadFile.setDownLoadDirPath(mDownLoadDir);
                    LogUtil.d(TAG, ".....Environment.getExternalStorageDirectory().getPath() = "+Environment.getExternalStorageDirectory().getPath());
                    FileInfo info = new FileInfo();
                    info.setFileName(URLPREFIX+ mIpString +mBackUpHistory );
                    ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();
                    filelist.add(info);
                    LogUtil.d(TAG, "....info.getFileName() = "+info.getFileName());
                    downLoadFile.setDownLoadList(filelist);
                    downLoadFile.startDownLoad();
                }else{
                    // Passing null sends onDownLoadFinish to uploadFiles(false), so the upload
                    // goes ahead without the skip prompt.
                    mDownLoadCallBack.onDownLoadFinish(null);
                }
            }else if(command == 4){
                DlnaApplication.setUID(M660XmlParser.getInstance(mActivity).getUid());
                SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.getUID());
                requestBackUpHistory();
                
            }
        }
        
        @Override
        public void onError(int command, int seq, int errorId) {
        	LogUtil.d(TAG, " command = "+command + ", cmdseq = "+seq+ " , errorType = "+errorId);
            if(command == 17){
                if(errorId == 105){
                    // 未登录时先登录，再重新请求备份记录
                    String username = SharedPreferenceManager.getInstance().getString("lastusername", "");
                    DlnaApplication.setUserName(username);
                    String indataparam = "123456#12111111#";
                    // The command sequence is stored in BackUpUtil first and then read back, so
                    // the recorded value and the one sent are the same.
                    BackUpUtil.setLastCmdseq(MagicBoxClientActivityEvent.increaseCommandId());
                    M660XmlParser.getInstance(mActivity).magicLogin(BackUpUtil.getLastCmdseq(),
                            username,indataparam,
                            mBackUpHistoryCallBack);
                }else{
                    mDownLoadCallBack.onDownLoadFinish(null);
                }
                
            }
            if(command == 4){
                mDownLoadCallBack.onDownLoadFinish(null);
            }
        }
    };
    
    /**
     * Counts every pair of a remote name and a selected item whose file name (the text after the
     * last '/') is equal, so duplicate names count once per pair. Remote ["a.jpg", "b.mp3"] with
     * local "/sdcard/DCIM/a.jpg" and "/sdcard/c.jpg" gives 1; remote ["a.jpg", "a.jpg"] with one
     * local a.jpg gives 2. A null local list gives 0.
     */
    private int getUploadedNum(ArrayList<String> remoteList, List<PlayListItemInfo> localList) {
        int mNumber = 0;

        if (null == localList) {
            return mNumber;
        }

        if (localList.size() < 0) {
            return mNumber;
        }

        for (String remoteName : remoteList) {
        	LogUtil.i(TAG, "uploadName=" + remoteName);
            for (int j = 0; j < localList.size(); j++) {
                PlayListItemInfo info = localList.get(j);
                DLNAMediaInfo node = info.getItemNode();
                String localPath = node.getData();
                // lastIndexOf returns -1 when there is no '/', so the +1 makes the whole path the
                // name.
                String localName = localPath.substring(localPath
                        .lastIndexOf("/") + 1);
                if (remoteName.equals(localName)) {
                    mNumber++;
                }
            }
        }

        return mNumber;
    }
    
    /**
     * Only the first downloaded entry is examined. The prompt is shown only when its state is 6,
     * the parsed remote list is non-empty and at least one selected name matches; every other path
     * goes straight to uploadFiles(false).
     */
    private DownLoadFileUtil.DownLoadCallback mDownLoadCallBack = new DownLoadFileUtil.DownLoadCallback() {
        
        @Override
        public void onDownLoadFinish(ArrayList<FileInfo> mFileInfoList) {
            if(mFileInfoList != null && mFileInfoList.size() > 0){
                int downloadState = mFileInfoList.get(0).getState();
                LogUtil.i(TAG, "downloadState="+downloadState);
                if(6 == downloadState){
                    LogUtil.d(TAG, ".....download xml success....start read xml");
                    String filepathname = mFileInfoList.get(0).getFileName();
                    // The list is read back from mDownLoadDir joined with the last segment of the
                    // download URL.
                    String filename = filepathname.substring(filepathname.lastIndexOf('/') + 1);
                    mRemoteFileList = new UpLoadDataUtil().getUploadedFileName(mDownLoadDir
                            + File.separator + filename);
                    if(null != mRemoteFileList && mRemoteFileList.size() > 0){
                        final int uploadedNum = getUploadedNum(mRemoteFileList, mSelectedItemInfos);
                        LogUtil.i(TAG, "uploadedNum="+uploadedNum);
                        if(uploadedNum > 0){
                            // The progress dialog is dismissed before the prompt so that the two
                            // are not shown at the same time.
                            dismissUploadDialog();
                            mActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {        
                                    UploadAlertDialog dialog = new UploadAlertDialog(mActivity);
                                    // The prompt is given the number of selected items and how
                                    // many of them already exist remotely.
                                    dialog.setContentText(mSelectedItemInfos.size(), uploadedNum);
                                    dialog.setBtnListener(new UploadAlertDialog.OnBtnClickListener() {
                                        
                                        @Override
                                        public void rigntClick(Dialog dialog, View view) {
                                            // The right button uploads while skipping files
                                            // already on the gateway, the left button uploads the
                                            // whole selection, and cancelling only closes the
                                            // prompt without uploading anything.
                                            uploadFiles(true);
                                            if(dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                        }
                                        
                                        @Override
                                        public void leftClick(Dialog dialog, View view) {
                                            uploadFiles(false);
                                            if(dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                        }
                                        
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }else{
                            uploadFiles(false);
                        }
                    }else {
                        uploadFiles(false);
                    }
                } else {
                    uploadFiles(false);
                }
            } else {
                uploadFiles(false);
            }
        }
    };
    
    /**
     * Dismisses the progress dialog, then stops with a toast if no gateway IP was found. With
     * isSkip, selected items whose file name equals a remote name are removed from
     * mSelectedItemInfos before the remaining paths are collected into localPaths, which the
     * UI-thread runnables and mUpLoadCommandCallBack read later.
     */
    private void uploadFiles(boolean isSkip){
        dismissUploadDialog();
        if (null == mIpString || mIpString.equals("")) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DlnaApplication.showToast(R.string.note_no_device, Toast.LENGTH_SHORT);
                }
            });

        } else {
            localPaths = new ArrayList<String>();

            if (isSkip) {
                if (null != mRemoteFileList) {
                    for (String remoteFileName : mRemoteFileList) {

                        for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                            PlayListItemInfo info = mSelectedItemInfos.get(i);
                            DLNAMediaInfo node = info.getItemNode();
                            String localPath = node.getData();
                            String localName = localPath
                                    .substring(localPath.lastIndexOf("/") + 1);
                            if (remoteFileName.equals(localName)) {
                                mSelectedItemInfos.remove(info);
                            }
                        }

                    }
                }
            }
            
            // When nothing is left to upload, edit mode is ended and a no-file toast is shown
            // instead.
            if(mSelectedItemInfos.size() != 0){
                for (int i = 0; i < mSelectedItemInfos.size(); i++) {
                    localPaths.add(mSelectedItemInfos.get(i).getItemNode().getData());
                }
                
                // The directory for the current fragment is read again from M660XmlParser on each
                // call, replacing the cached value.
                if(fragmentType == 6){
                    mImageDir = M660XmlParser.getInstance(mActivity).getImageBackUpDir();
                }else if(fragmentType == 5){
                    mAudioDir = M660XmlParser.getInstance(mActivity).getAudioBackUpDir();
                }else if(fragmentType == 4){
                    mVideoDir = M660XmlParser.getInstance(mActivity).getVideoBackUpDir();
                }else if(fragmentType == 7){
                    mFileDir =  M660XmlParser.getInstance(mActivity).getFileBackUpDir();
                }
                // dirFlag stays true when the directory for the current fragment is null or empty,
                // and also for a fragmentType outside 4–7, since no branch then clears it.
                boolean dirFlag = true;
                if(fragmentType == 6){
                    if(mImageDir == null || "".equals(mImageDir) || StringUtil.isEmpty(mImageDir)){
                        dirFlag = true;
                    }else {
                        dirFlag = false;
                    }
                }else if(fragmentType == 5){
                    if(mAudioDir == null || "".equals(mAudioDir) || StringUtil.isEmpty(mAudioDir)){
                        dirFlag = true;
                    }else {
                        dirFlag = false;
                    }
                }else if(fragmentType == 4){
                    if(mVideoDir == null || "".equals(mVideoDir) || StringUtil.isEmpty(mVideoDir)){
                        dirFlag = true;
                    }else {
                        dirFlag = false;
                    }
                }else if(fragmentType == 7){
                    if(mFileDir == null || "".equals(mFileDir) || StringUtil.isEmpty(mFileDir)){
                        dirFlag = true;
                    }else {
                        dirFlag = false;
                    }
                }
                
                if(dirFlag){
                    // 备份目录未知时先发送上传命令获取目录
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            // The upload command carries the number of items to upload after the
                            // fixed prefix, plus the appointed account when SecondLevel_FileBackup
                            // is selected, so 3 items with account "userB" end in "#3#userB". Its
                            // reply fills the directory and finishes the queueing in
                            // mUpLoadCommandCallBack.
                            String indataParam = "sdfsdf#0#skdjfldjfj#" + mSelectedItemInfos.size();
                            if(CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()){
                                String backupAppointUsername = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
                                indataParam = indataParam+"#"+backupAppointUsername;
                            }
                            M660XmlParser.getInstance(mActivity).upLoadItem(
                                    MagicBoxClientActivityEvent.increaseCommandId(), DlnaApplication.getUID(), indataParam,
                                    mUpLoadCommandCallBack);
                        }
                    }).start();
                    
                }else{
                    // With a known directory, the files are queued on the UI thread, with
                    // fragmentType passed as UploadManager's type argument.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (fragmentType == 6) {
                                UploadManager.getInstance().uploadFiles(localPaths,
                                        mImageDir, true, 6);
                            } else if (fragmentType == 5) {
                                UploadManager.getInstance().uploadFiles(localPaths,
                                        mAudioDir, true, 5);
                            } else if (fragmentType == 4) {
                            	
                                UploadManager.getInstance().uploadFiles(localPaths,
                                        mVideoDir, true, 4);
                            } else if (fragmentType == 7) {

                                UploadManager.getInstance().uploadFiles(localPaths,
                                        mFileDir, true, 7);
                            }

                            // Edit mode is ended and the "added to upload list" toast is shown
                            // only after UploadManager has taken the paths.
                            mCheckUploadCallback.cancelFragmentEditMode();
                            DlnaApplication.showToast(R.string.add_upload_list_message, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }else{
                mActivity
                .runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mCheckUploadCallback.cancelFragmentEditMode();
                        DlnaApplication.showToast(R.string.no_fileupload, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }
    
    /**
     * Blocks the screen while the gateway chain runs; setCancelable(false) keeps the back key from
     * closing it.
     */
    @SuppressLint("InlinedApi")
	private void showUploadDialog(){
    	
        uploadDialog = new AlertDialog.Builder(mActivity).create();
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        Window window = uploadDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // it is first shown and would replace anything set earlier.
        window.setContentView(R.layout.upload_progressbar);
    }
    
    private void dismissUploadDialog(){
        // Checking isShowing lets several handlers call this in turn without dismissing the dialog
        // twice.
        if(uploadDialog.isShowing()){
            uploadDialog.dismiss();
        }
    }
    
    /**
     * Receives the reply to the upload command sent when the backup directory was unknown. On 100
     * the directory for the current fragment, now available from M660XmlParser, is rewritten for
     * the appointed account and the collected localPaths are queued on the UI thread. Any other
     * return code only shows an upload-error toast.
     */
    private M660XmlParser.UICallBackListener mUpLoadCommandCallBack= new M660XmlParser.UICallBackListener() {
        
        @Override
        public void onSuccessedSeq(int command, int seq, int returnCode) {
            // The directory the gateway reports for the logged-in user is rewritten for the
            // appointed account by replacing every occurrence of the login name. With login
            // "userA" and account "userB", "/x/userA/photo" becomes "/x/userB/photo". When no
            // account is stored, the directory is kept as reported.
            if (100 == returnCode) {
                String loginUsername = SharedPreferenceManager.getInstance().getString("lastusername", "");
                String backupUsername = SharedPreferenceManager.getInstance().getString("backup_appoint_account", "");
                if("".equals(backupUsername)){
                    backupUsername = loginUsername;
                }
                if(fragmentType == 6){
                    mImageDir = M660XmlParser.getInstance(mActivity).getImageBackUpDir();
                    mImageDir = mImageDir.replace(loginUsername, backupUsername);
                }else if(fragmentType == 5){
                    mAudioDir = M660XmlParser.getInstance(mActivity).getAudioBackUpDir();
                    mAudioDir = mAudioDir.replace(loginUsername, backupUsername);
                }else if(fragmentType == 4){
                    mVideoDir = M660XmlParser.getInstance(mActivity).getVideoBackUpDir();
                    mVideoDir = mVideoDir.replace(loginUsername, backupUsername);
                }else if(fragmentType == 7){
                    mFileDir =  M660XmlParser.getInstance(mActivity).getFileBackUpDir();
                    mFileDir = mFileDir.replace(loginUsername, backupUsername);
                }
                // localPaths was filled by uploadFiles before the command was sent, so the paths
                // queued here are that same selection.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (fragmentType == 6) {
                            UploadManager.getInstance().uploadFiles(localPaths,
                                    mImageDir, true, 6);
                        } else if (fragmentType == 5) {
                            UploadManager.getInstance().uploadFiles(localPaths,
                                    mAudioDir, true, 5);
                        } else if (fragmentType == 4) {
                            UploadManager.getInstance().uploadFiles(localPaths,
                                    mVideoDir, true, 4);
                        } else if (fragmentType == 7) {

                            UploadManager.getInstance().uploadFiles(localPaths,
                                    mFileDir, true, 7);
                        }

                        mCheckUploadCallback.cancelFragmentEditMode();
                        DlnaApplication.showToast(R.string.add_upload_list_message, Toast.LENGTH_SHORT);
                    }
                });
            }else{
                mActivity
                .runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DlnaApplication.showToast(R.string.upload_error, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
        
        @Override
        public void onError(int command, int cmdseq, int errorType) {
        	
        	// CommErrorStringUtil classifies the error. A result of 1 shows an unknown-error
        	// toast, 2 shows the unregistered toast, and any other value shows nothing.
        	CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                new CommErrorStringUtil.UICallBackErrorListener() {

                    @Override
                    public void onError(int command, int cmdseq,
                            int errorType, final int errorInfo) {
                        if (errorInfo == 1) {
                        	mActivity
                            .runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    DlnaApplication.showToast(R.string.comm_error_unknown, Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        if(errorInfo == 2){
                        	mActivity
                            .runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    DlnaApplication.showToast(R.string.error_unregister, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
            
        }
    };

}
