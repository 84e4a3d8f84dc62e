/*
 * Runs a backup of media files to a device found on the local network. canBackUp checks the
 * preconditions in order: the auto-backup switches, login, Wi-Fi and a discovered device IP.
 * startDoBackUp then collects the file list on a background thread, and getDataCallback hands that
 * list to an HTTP upload. One shared instance keeps the file type, device IP, caller callback and
 * context between these calls, so setDoneCallBack and a successful canBackUp must come before
 * startDoBackUp. mState records whether files are being collected or uploaded, so that
 * stopDoBackUP knows which step to cancel.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.FileUpLoadUtil;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.magicbox.BackupService;

import java.util.List;

public class BackUpUtil {
    private static final String TAG = "BackUpUtil";
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static BackUpUtil instance;
    
    /**
     * Static, so the phase is shared by all code that asks. startDoBackUp sets it to GETFILEDATAS
     * and the upload sets it to UPLOADFILES. It goes back to INIT when there is nothing to upload
     * or the collected result is dropped.
     */
    private static int mState = Contents.BackUpUtilState.INIT;// 0:初始化 1:获取数据 2:正在上传
    public static int getmState() {
        return mState;
    }

    public static void setmState(int mState) {
        BackUpUtil.mState = mState;
    }
    /**
     * Starts at -1 until setLastCmdseq is called; stopDoBackUP passes this value to
     * removeCancelCommand to cancel a collection still in progress.
     */
    private static int m_iLastCmdseq = -1;
    public static int getLastCmdseq() {
        return m_iLastCmdseq;
    }

    public static void setLastCmdseq(int iLastCmdseq) {
        BackUpUtil.m_iLastCmdseq = iLastCmdseq;
    }

    private DoBackUpCallback mBackUpCallBack;
    private Context mContext;
    /**
     * Set by isAutoSwitchOpen from the three preferences for auto backup, or to ALLFIELS for any
     * other start; read when the collection thread runs.
     */
    private int mBackUpFileType;// 0:上传所有
                                // 1：只上传图片 2：只上传音频 3：只上传视频
                                // 4:只上传图片和音频
                                // 5:只上传图片和视频
                                // 6：只上传音频和视频

    private String mIpStrings;// 智能魔投Ip地址
    private static final String THREADNAME = "getDataThread";
    private static final String URLPREFIX = "http://";

    /**
     * Joined as URLPREFIX, device IP, then this suffix in startUpLoad to build the upload
     * endpoint.
     */
    private static final String UPLOADURLSURFFIX = ":80/mnt/.lighttpd/accept.php";
    /**
     * Cleared by stopDoBackUP while files are being collected, so the collected result is thrown
     * away instead of uploaded. It is set true again after that and on every startDoBackUp.
     */
    private boolean canStartUpLoad;
    private FileUpLoadUtil upLoadUtil;

    private BackUpUtil() {
        super();
        mState = Contents.BackUpUtilState.INIT;
        canStartUpLoad = true;
    }

    public static BackUpUtil getInstance() {
        if(instance == null){
            LogUtil.d("backup", "BackUpUtil.....instance == null");
            instance = new BackUpUtil();
        }
        return instance;
    }

    /**
     * Returns the first failing check: switches (auto start only), then login, Wi-Fi, and device
     * discovery. Side effects matter: it sets mBackUpFileType, and isDeviceFind caches mIpStrings,
     * both read later by startDoBackUp. Example: an auto start with only the photo switch on sets
     * IMAGEFIELS and goes on to the login check.
     */
    public int canBackUp(Context context, int startMessage) {
        // 返回值 1：可备份 2：用户未登陆 3:wifi未打开 4：未发现设备 6:三个自动切换按钮都没有打开
        // 如果类型4：自动上传，再判断自动切换是否打开、用户是否登录、wifi是否打开、是否发现设备
        if (BackupService.START_AUTO_BACKUP == startMessage) {
            if (!isAutoSwitchOpen()) {
                LogUtil.d("backup", "BackUpUtil.....auto switch is all off");
                return Contents.BackUpCheckState.AUTO_SWITCH_OFF;
            }
        } else {
            // Any start other than auto backs up every file type.
            mBackUpFileType = Contents.BackUpFileType.ALLFIELS;
        }
        // //查看菜单栏中是否选择“自动备份到智能魔投”，如果选择不需登录
        if (!(CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) && !isUserLogin()) {
            LogUtil.d("backup", "BackUpUtil.....user do not login...");
            return Contents.BackUpCheckState.NEED_LOGIN;
        }

        // 判断是否有找到设备
        if (!isWifiOn(context)) {
            LogUtil.d("backup", "BackUpUtil.....check BackUp...wifi_off...");
            return Contents.BackUpCheckState.WIFI_OFF;
        } else if (!isDeviceFind()) {
            LogUtil.d("backup", "BackUpUtil.....check BackUp...no discover...");
            return Contents.BackUpCheckState.NEED_DISCOVER_DEVICE;
        } else {
            LogUtil.d("backup", "BackUpUtil.....can backup...");
            return Contents.BackUpCheckState.CAN_BACKUP;
        }

    }

    /**
     * Reads the same three preferences as isAutoSwitchOpen but leaves mBackUpFileType unchanged.
     */
    public boolean isAutoSwitchNotAllOff(){
        boolean autoImage = SharedPreferenceManager.getInstance().getBoolean("wifi_upload_photo", false);
        boolean autoAudio = SharedPreferenceManager.getInstance().getBoolean("wifi_upload_music", false);
        boolean autoVideo = SharedPreferenceManager.getInstance().getBoolean("wifi_upload_video", false);
        
        return autoImage || autoAudio || autoVideo;
    }
    
    /**
     * Returns true if any switch is on and maps the set of enabled switches to a file type through
     * nested branches. Example: photo off, music on, video on gives AUDIOANDVIDEOFIELS. With all
     * three off, mBackUpFileType keeps its earlier value.
     */
    private boolean isAutoSwitchOpen() {
        boolean isAutoSwitchOpen = false;
        boolean autoImage = SharedPreferenceManager.getInstance().getBoolean("wifi_upload_photo", false);
        boolean autoAudio = SharedPreferenceManager.getInstance().getBoolean("wifi_upload_music", false);
        boolean autoVideo = SharedPreferenceManager.getInstance().getBoolean("wifi_upload_video", false);
        if (autoImage == false && autoAudio == false && autoVideo == false) {
            isAutoSwitchOpen = false;
        }else{
            isAutoSwitchOpen = true;
        }
        if(autoImage){
            if(autoAudio){
                if(autoVideo){
                    mBackUpFileType = Contents.BackUpFileType.ALLFIELS;//三个均是自动备份打开，备份所有
                }else{
                    mBackUpFileType = Contents.BackUpFileType.IMAGEANDAUDIOFIELS;//自动备份仅上传图片和音乐
                }
            }else{
                if(autoVideo){
                    mBackUpFileType = Contents.BackUpFileType.IMAGEANDVIDEOFIELS;//自动备份仅上传图片和视频
                }else{
                    mBackUpFileType = Contents.BackUpFileType.IMAGEFIELS;//自动备份仅上传图片
                }
            }
        }else{
            if(autoAudio){
                if(autoVideo){
                    mBackUpFileType = Contents.BackUpFileType.AUDIOANDVIDEOFIELS;//自动备份仅上传音乐和视频
                }else{
                    mBackUpFileType = Contents.BackUpFileType.AUDIOFIELS;//自动备份仅上传音乐
                }
            }else{
                if(autoVideo){
                    mBackUpFileType = Contents.BackUpFileType.VIDEOFIELS;//自动备份仅上传视频
                }
            }
        }
        return isAutoSwitchOpen;
    }

    // 判断是否有找到智能魔投设备
    public boolean isDeviceFind() {
        // Caches the IP; startDoBackUp and startUpLoad use this cached value rather than asking
        // again.
        mIpStrings = DeviceFinderByATP.getInstance().getDeviceIp();
        if (TextUtils.isEmpty(mIpStrings)) {
            return false;
        } else {
            return true;
        }
    }

    // 判断wifi网络是否开启
    private boolean isWifiOn(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                // A WIFI entry that exists but is not available counts as off, as does a null
                // context.
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    // 登陆
    private boolean isUserLogin() {
        return DlnaApplication.getbLoadingByName();
    }

    // 开始备份
    public void startDoBackUp() {
        // The state is set before the thread starts, so a stop that arrives at once takes the
        // branch that cancels collection.
        mState = Contents.BackUpUtilState.GETFILEDATAS;// 置成获取数据状态
        canStartUpLoad = true;// 可上传
        Thread getDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("backup", "BackUpUtil.....startDoBackUp().....");
                // The file type and IP are read when the thread runs, not when startDoBackUp is
                // called.
                UpLoadDataUtil upLoadData = new UpLoadDataUtil();
                upLoadData.setCallBack(getDataCallback);
                upLoadData.setBackUpType(mBackUpFileType);
                upLoadData.setIpString(mIpStrings);// 设置Ip
                upLoadData.getUpLoadDatas(mContext);
            }
        }, THREADNAME);
        getDataThread.start();
    }

    /**
     * Does nothing in INIT. While collecting, it removes the last command and clears
     * canStartUpLoad so the pending result is dropped. While uploading, it closes the active
     * upload.
     */
    public void stopDoBackUP() {
        LogUtil.d("backup", "BackUpUtil...ENTER stopDoBackUP()");
        // 如果获取数据还未完成，则先中断获取数据，再中断上传
        if (mState == Contents.BackUpUtilState.GETFILEDATAS) {
            LogUtil.d("backup", "BackUpUtil...back up is in the state of getfiledatas....");
            M660XmlParser.getInstance(mContext).removeCancelCommand(BackUpUtil.getLastCmdseq());
            canStartUpLoad = false;
        } else if (mState == Contents.BackUpUtilState.UPLOADFILES) {
            LogUtil.d("backup", "BackUpUtil...back up is in the state of uploadfiles....");
            if(upLoadUtil!=null){
                upLoadUtil.closeUpLoad();
            }
        }
    }

    /**
     * Receives the collected result and either starts the upload or ends the backup with zero
     * counts.
     */
    private GetDataCallback getDataCallback = new GetDataCallback() {

        @Override
        public void onNeedUpLoad(List<FileInfo> fileInfoList, String imageDir, String audioDir,
                String videoDir) {
            LogUtil.d("backup", "BackUpUtil.....getDataCallback.....get upload file datas success......");
            LogUtil.d("backup", "BackUpUtil.....there are files need to upload, the size is " + fileInfoList.size());
            if (canStartUpLoad) {
                LogUtil.d("backup", "BackUpUtil..........canStartUpLoad......");
                // 可上传
                mState = Contents.BackUpUtilState.UPLOADFILES;
                // 刷新记录
                UploadManager.getInstance().addBackupRecord();
                showToastByRunnable(fileInfoList.size());
                startUpLoad(fileInfoList, imageDir, audioDir, videoDir);
            } else {
                LogUtil.d("backup", "BackUpUtil..........canStartUpLoad = false");
                // 不可再上传，标志位重置为初始化
                canStartUpLoad = true;
                mState = Contents.BackUpUtilState.INIT;
                mBackUpCallBack.onEndBackUp(0, 0, 0);
            }
        }

        @Override
        public void onNoUpLoad() {
            LogUtil.d("backup", "BackUpUtil....no files to upload.....");
            // Nothing matched the selected file types, so the run ends at once with zero counts.
            mState = Contents.BackUpUtilState.INIT;
            mBackUpCallBack.onEndBackUp(0, 0, 0);
        }
    };

    // 开始上传
    public void startUpLoad(List<FileInfo> fileInfoList, String imageDir, String audioDir,
            String videoDir) {
        LogUtil.d("backup", "BackUpUtil.....startUpLoad().....start upload files.....");
        // A null list ends the backup with zero counts and leaves mState unchanged.
        if (fileInfoList != null) {
            // Kept in a field so stopDoBackUP can close this upload.
            upLoadUtil = new FileUpLoadUtil();
            upLoadUtil.setUpLoadList(fileInfoList);// 文件list
            upLoadUtil.setImageUpLoadDir(imageDir);// 图片目录
            upLoadUtil.setAudioUpLoadDir(audioDir);// 音频目录
            upLoadUtil.setVideoUpLoadDir(videoDir);// 视频目录
            upLoadUtil.setUrlStr(URLPREFIX + mIpStrings + UPLOADURLSURFFIX);// 设置上传的URL
            // The caller's callback is handed to FileUpLoadUtil together with a main-looper
            // Handler.
            upLoadUtil.setCallBack(mBackUpCallBack);
            upLoadUtil.setHandler(new Handler(Looper.getMainLooper()));
            upLoadUtil.startUpLoad();

            // 升级设置页图标
            LogUtil.d("backup", "BackUpUtil.....sendBackUpCheckBroadCast()...update settings icon");
            // Broadcast only when a context was supplied through setDoneCallBack.
            if (mContext != null) {
                Intent intent = new Intent(Contents.BACKUPBROADCASTNAME);
                intent.putExtra(Contents.BROADCASTVALUENAME, -2);
                mContext.sendBroadcast(intent);
            }
        } else {
            mBackUpCallBack.onEndBackUp(0, 0, 0);
        }
    }

    /**
     * Posts to the main looper so the resource lookup and Toast run on the UI thread. It formats
     * the number of files into the notice string.
     */
    private void showToastByRunnable(final int number) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String uploadmsg = String.format(
                        mContext.getString(R.string.backup_sum_notice), number
                         );
                DlnaApplication.showToast(uploadmsg,
                        Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * getDataCallback implements this; the collector calls onNeedUpLoad with the list and the
     * target directories, or onNoUpLoad.
     */
    public interface GetDataCallback {
        // 回调
        public void onNeedUpLoad(List<FileInfo> data, String imageDir, String audioDir,
                String videoDir);

        public void onNoUpLoad();
    }

    /**
     * Must be called before startDoBackUp, because the end-of-backup paths call mBackUpCallBack
     * and the collection thread reads mContext.
     */
    public void setDoneCallBack(DoBackUpCallback backUpCallBack, Context context) {
        mBackUpCallBack = backUpCallBack;
        mContext = context;
    }

}
