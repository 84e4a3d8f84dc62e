/*
 * Runs file backups to a gateway as a started service. It switches between a countdown, automatic
 * runs, and manual start and cancel commands. Each start intent first sets off a chain of gateway
 * checks through CheckGatewayInfoUtil callbacks, and only a successful chain reaches exceCmd,
 * which reads the intent's command. All timing goes through mHandler messages, which change mState
 * and call startBackUp. For automatic runs startBackUp first asks CheckDeviceInfoByATP for the
 * device SN; for manual runs it starts BackUpUtil directly. BackUpUtil reports the end of a run
 * through mBackUpCallBack, whose mDonextCountDown and mDonextAutoNow flags choose what comes next:
 * a countdown, an immediate automatic run or a manual run.
 */
package com.huawei.android.ttshare.util.magicbox;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.atp.CheckDeviceInfoByATP;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.util.CheckGatewayInfoUtil;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;
import com.huawei.android.ttshare.util.magicbox.util.DoBackUpCallback;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Returns no binder, so it is driven only by start intents; mState is shared by mHandler, the
 * callbacks and exceCmd.
 */
@SuppressLint("NewApi")
public class BackupService extends Service
{

    private static final String TAG = "BackupService";

    /**
     * Message codes handled by mHandler. START_HANDER_BACKUP and START_AUTO_BACKUP are also passed
     * to startBackUp and on to BackUpUtil.canBackUp, which uses them to tell a manual run from an
     * automatic one.
     */
    public static final int START_COUNTDOWN = 1;

    public static final int START_HANDER_BACKUP = 2;

    public static final int STOP_HANDER_BACKUP = 3;

    public static final int START_AUTO_BACKUP = 4;

    public static final int STOP_AUTO_BACKUP = 5;

    public static final int FIRST_START_AUTO_COUNTDOWN = 6;

    private static final int BACKUP_AUTO_SWITCH_TIME = 0;
    /**
     * Delay in milliseconds between START_COUNTDOWN and the START_AUTO_BACKUP it schedules:
     * 7200000 ms is two hours.
     */
    private static final int BACKUP_DELAY_TIME = 7200000;

    // 0: 倒计时, 1: 自动备份, 2: 手动备份, 3: 其他
    private int mState;

    /* 服务是否激活 */
    private boolean mIsActive = false;

    /* 备份结束后是否重新开始倒计时 */
    private boolean mDonextCountDown = true;

    /**
     * Read in onEndBackUp only when mDonextCountDown is true. stopAndReStartAuto sets it so that a
     * stopped automatic run is followed at once by a new one instead of a countdown, and
     * onEndBackUp clears it after use.
     */
    private boolean mDonextAutoNow = false;

    // 日期格式化
    private SimpleDateFormat dateFormat;

    /**
     * The latest start intent. exceCmd reads its SERVICEMSGKEY extra only after the gateway checks
     * finish, so a newer intent arriving meanwhile replaces the older command.
     */
    private Intent mIntent;

    /**
     * Created lazily in onStartCommand or in any gateway callback and then reused; callback is set
     * again before each step of the check chain.
     */
    private CheckGatewayInfoUtil mCheckGatewayInfoUtil;

    private boolean mNeedCheckSN = true;// 自动备份前是否需要检测设备SN

    /**
     * Built without a Looper argument, so it uses the thread that creates the service, the main
     * thread; every timer and state change below runs there in order.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {

            case START_COUNTDOWN:
                mState = Contents.BackUpServiceState.STATE_COUNTDOWN;
                LogUtil.d("backup",
                        "BackupService.....start count down time is "
                                + dateFormat.format(System.currentTimeMillis()));
                // The automatic run starts only if nothing removes this message within
                // BACKUP_DELAY_TIME; updateState, firstAutoBackUp and exceCmd remove it to restart
                // or pre-empt the countdown.
                mHandler.sendEmptyMessageDelayed(START_AUTO_BACKUP, BACKUP_DELAY_TIME);
                break;

            case START_HANDER_BACKUP:
                LogUtil.d("backup", "BackupService.....start hander backup time is " + dateFormat.format(System.currentTimeMillis()));
                startBackUp(START_HANDER_BACKUP);
                break;

            case STOP_HANDER_BACKUP:
                LogUtil.d("backup", "BackupService.....stop hander backup.....");
                stopHanderBackUp();
                break;

            case START_AUTO_BACKUP:
                LogUtil.d("backup", "BackupService.....start auto backup time is " + dateFormat.format(System.currentTimeMillis()));
                startBackUp(START_AUTO_BACKUP);
                break;

            case STOP_AUTO_BACKUP:
                LogUtil.d("backup", "BackupService.....stop auto backup.....");
                stopAutoBackUp();
                break;
            case FIRST_START_AUTO_COUNTDOWN:
                /* 服务刚启动(包括switch状态改变)，立即开始自动备份 , 如果正在自动备份，先停止，再重新备份 */
                LogUtil.d("backup", "BackupService.....first start auto backup time is " + dateFormat.format(System.currentTimeMillis()));
                firstAutoBackUp();
                break;

            default:
                break;
            }

        }

    };

    /** ATP验证设备SN情况
     * 
     */
    @SuppressLint("HandlerLeak")
    private Handler mCheckDeviceSNByATPHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Receives the answer of the ATP check that startBackUp starts for automatic runs.
            // With mNeedCheckSN true, a server error or a changed SN closes the three upload
            // switches, ends the run, restarts the countdown, clears the stored SN and broadcasts
            // 7. With mNeedCheckSN false the backup goes ahead in both cases.
            switch (msg.what)
            {
            case CheckDeviceInfoByATP.MSG_CHECKDEVICEINFO_ERROR:// 服务器异常
                      // 不备份
                LogUtil.d(TAG, ".....mCheckDeviceSNByATPHandler ERROR");
                if (mNeedCheckSN)
                {
                    closeAllSwitch();
                    doEndWork();
                    updateState();
                    SharedPreferenceManager.getInstance().putString("device_sn", "");

                    sendBackUpCheckBroadCast(7);
                } else
                {
                    BackUpUtil backUpUtil = BackUpUtil.getInstance();
                    backUpUtil.setDoneCallBack(mBackUpCallBack, BackupService.this);
                    backUpUtil.startDoBackUp();
                }

                break;

            case CheckDeviceInfoByATP.MSG_CHECKDEVICESN_SUCC:// 访问成功

                LogUtil.d(TAG, ".....mCheckDeviceSNByATPHandler SUCC");
                if (mNeedCheckSN)
                {
                    // 判断是否是新设备 , 是新设备全部关闭备份开关 不备份
                    boolean isNewDevice = isNewDevice(msg.obj.toString());
                    // isNewDevice has already stored the returned SN as a side effect, whatever it
                    // answers.
                    if (isNewDevice)
                    {
                        closeAllSwitch();
                        doEndWork();
                        updateState();
                        // Overwrites the SN that isNewDevice has just stored.
                        SharedPreferenceManager.getInstance().putString("device_sn", "");
                        sendBackUpCheckBroadCast(7);
                    } else
                    {
                        BackUpUtil backUpUtil = BackUpUtil.getInstance();
                        backUpUtil.setDoneCallBack(mBackUpCallBack, BackupService.this);
                        backUpUtil.startDoBackUp();
                    }
                } else
                {
                    // msg.obj is the SN returned by the check; it is stored here without
                    // comparison and becomes the reference for a later checked run.
                    SharedPreferenceManager.getInstance().putString("device_sn", msg.obj.toString());// 切换网关使用
                    BackUpUtil backUpUtil = BackUpUtil.getInstance();
                    backUpUtil.setDoneCallBack(mBackUpCallBack, BackupService.this);
                    backUpUtil.startDoBackUp();
                }

                break;

            default:
                break;
            }
        }
    };

    private DoBackUpCallback mBackUpCallBack = new DoBackUpCallback()
    {

        // The toast test reads mState before doEndWork resets it to STATE_OTHER, so a manual run
        // with nothing to back up still reaches showToastByRunnable. The -1 broadcast goes out
        // when nothing was pending or nothing failed: 5 of 5 succeeded sends it, 4 of 5 does not.
        @Override
        public void onEndBackUp(int succNum, int failNum, int totalNum)
        {

            // 无备份文件时，只有手动备份才提示
            if ((totalNum != 0) || (mState == Contents.BackUpServiceState.STATE_HANDER))
            {
                showToastByRunnable(succNum, failNum, totalNum);
            }
            // 增加广播
            if ((totalNum == 0) || (failNum == 0))

            {
                Intent intent = new Intent(Contents.BACKUPBROADCASTNAME);
                // 向intent发送数据
                intent.putExtra(Contents.BROADCASTVALUENAME, -1);
                sendBroadcast(intent);
            }
            // 结束工作
            doEndWork();
            LogUtil.d("backup", "BackupService.....backup end ");
            // 重新开始定时器倒计时
            if (mDonextCountDown)
            {
                // 是否立即开始新一次备份
                if (mDonextAutoNow)
                {
                    // Example: firstAutoBackUp during an automatic run calls stopAndReStartAuto,
                    // which sets both flags, so the stopped run ends here and a new automatic run
                    // starts at once.
                    mDonextAutoNow = false;
                    LogUtil.d("backup", "BackupService.....do next auto backup");
                    startBackUp(START_AUTO_BACKUP);
                } else
                {
                    // Normal end of a run: back to the countdown.
                    updateState();
                }
            }
            // 先去掉定时器，然后马上开始新一次备份
            else
            {
                // Only stopAutoBackUp sets mDonextCountDown to false, and it runs on the
                // BACKUP_HANDER command during an automatic run. The flag is reset, every pending
                // timer is dropped so none fires in between, and the requested manual run replaces
                // the stopped automatic one.
                mDonextCountDown = true;
                mHandler.removeMessages(START_COUNTDOWN);
                mHandler.removeMessages(START_HANDER_BACKUP);
                mHandler.removeMessages(START_AUTO_BACKUP);
                mHandler.removeMessages(STOP_AUTO_BACKUP);
                mHandler.sendEmptyMessage(START_HANDER_BACKUP);
            }
        }
    };

    /**
     * Turns off the photo, music and video upload preferences after a failed ATP check or a new
     * device.
     */
    private void closeAllSwitch()
    {
        SharedPreferenceManager.getInstance().putBoolean("wifi_upload_photo", false);
        SharedPreferenceManager.getInstance().putBoolean("wifi_upload_music", false);
        SharedPreferenceManager.getInstance().putBoolean("wifi_upload_video", false);
    }

    private CheckGatewayInfoUtil.CheckGatewayInfoCallback callback = new CheckGatewayInfoUtil.CheckGatewayInfoCallback()
    {

        @Override
        public void findWS860Finished(int code)
        {
            // Every step reuses the same lazily created helper, and setCallback is repeated in
            // case the helper was just created.
            if (code == CheckGatewayInfoUtil.FIND_WS860_OVER_SUCCESS)
            {
                if (mCheckGatewayInfoUtil == null)
                {
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BackupService.this);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.getGateWayIp();
            }
        }

        @Override
        public void findSambaIpFinished(int code)
        {
            if (code == CheckGatewayInfoUtil.FIND_IP_OVER_SUCCESS)
            {
                if (mCheckGatewayInfoUtil == null)
                {
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BackupService.this);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.checkCapabilitySetComm();
            }
        }

        @Override
        public void checkWS860SNFinished(int code)
        {
            // A successful SN check goes on to fetch the gateway's user list.
            if (code == CheckGatewayInfoUtil.CHECK_WS860SN_OVER_SUCCESS)
            {
                if (mCheckGatewayInfoUtil == null)
                {
                    mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BackupService.this);
                }
                mCheckGatewayInfoUtil.setCallback(callback);
                mCheckGatewayInfoUtil.getAllUsersComm();
            } else
            {
                // SN check failed: the appointed account is forgotten and a toast with
                // appoint_file_upload_account is shown; exceCmd is not reached.
                SharedPreferenceManager.getInstance().putString("backup_appoint_account", "");
                DlnaApplication.showToast(R.string.appoint_file_upload_account, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void checkHarddiskFinished(int code, int command, int cmdseq, int status)
        {
            // Only a formatted disk or one with a new version goes on. When the file-backup menu
            // is selected, the gateway SN and the account are verified first; otherwise the
            // command runs at once.
            if (code == CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATED
                    || code == CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NEWVERSION)
            {
                if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu())
                {
                    if (mCheckGatewayInfoUtil == null)
                    {
                        mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(BackupService.this);
                    }
                    mCheckGatewayInfoUtil.setCallback(callback);
                    mCheckGatewayInfoUtil.checkGateWaySN();
                } else
                {
                    exceCmd();
                }
            }

        }

        @Override
        public void formatHarddiskFinished(int code, int command, int cmdseq, int status)
        {

        }

        @Override
        public void autoLoginFinished(int code, int command, int cmdseq, int status)
        {

        }

        @Override
        public void getAllUsersFinished(int code, int command, int cmdseq, int status)
        {
            if (code == CheckGatewayInfoUtil.GET_ALLUSERS_OVER_SUCCESS)// M660
                              // 获取用户名列表
            {
                List<String> mUserList = M660XmlParser.getInstance(BackupService.this).getUserList();
                String appointUserShared = SharedPreferenceManager.getInstance().getString(
                        "backup_appoint_account", "");// 存下来的用户名
                // The stored account must be non-empty and among the gateway's users. Otherwise it
                // is cleared and no command runs for this start intent.
                if (mUserList.contains(appointUserShared) && !("".equals(appointUserShared)))
                {
                    exceCmd();
                } else
                {
                    SharedPreferenceManager.getInstance().putString("backup_appoint_account", "");
                }
            }
        }
    };

    /** 比较新设备与旧设备SN是否一致 ， 不一致则是新设备
     * 
     * @param outputNode 底层返回SN
     * @return 是否是新设备 */
    private boolean isNewDevice(String outputNode)
    {
        // Stores outputNode as the new SN before comparing, so the old value is lost whatever the
        // result. The comparison ignores case, so an old "ab12" and a new "AB12" count as the same
        // device.
        String _magicDeviceSn = SharedPreferenceManager.getInstance().getString("device_sn", "");
        LogUtil.d("backup", "BackupService.....oldSN = " + _magicDeviceSn);
        SharedPreferenceManager.getInstance().putString("device_sn", outputNode);
        LogUtil.d("backup", "BackupService.....newSN = " + outputNode);
        if (_magicDeviceSn.equalsIgnoreCase(outputNode))
        {
            return false;
        }
        return true;
    }

    private void showToastByRunnable(final int succNum, final int failNum, final int totalNum)
    {

        // Posted to the main looper so the toast is shown from the UI thread whatever thread
        // reports the end. Only succNum is used, so a run with no successes shows nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                String uploadresultmsg = null;
                if (succNum > 0)
                {
                    uploadresultmsg = String.format(getString(R.string.backup_result_notice), succNum);
                    DlnaApplication.showToast(uploadresultmsg, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /** 结束备份 */
    private void doEndWork()
    {
        // For a manual run, resets the once_cancel_backup mark that startBackUp set to 1 and
        // broadcasts 0. Every path leaves mState at STATE_OTHER until the next start or countdown.
        LogUtil.d("backup", "BackupService.....doEndWork()....mState = " + mState);
        if (Contents.BackUpServiceState.STATE_HANDER == mState)
        {
            editOnceBackUp(0);
            sendBackUpCheckBroadCast(0);

        }
        mState = Contents.BackUpServiceState.STATE_OTHER;
    }

    /**
     * startMessage is the message code (START_HANDER_BACKUP or START_AUTO_BACKUP), and canBackUp
     * receives that code. mState ends as 2 for a manual run and 1 otherwise.
     */
    private void startBackUp(int startMessage)
    {
        mState = Contents.BackUpServiceState.STATE_AUTO;
        BackUpUtil backUpUtil = BackUpUtil.getInstance();
        int canBackUpResult = backUpUtil.canBackUp(this, startMessage);

        if (START_HANDER_BACKUP == startMessage)
        {
            mState = Contents.BackUpServiceState.STATE_HANDER;
        } else
        {
            mState = Contents.BackUpServiceState.STATE_AUTO;
        }

        // Manual runs set once_cancel_backup to 1 and broadcast the canBackUp result whether or
        // not the backup can start; doEndWork later resets the mark to 0.
        if (Contents.BackUpServiceState.STATE_HANDER == mState)
        {
            editOnceBackUp(1);
            sendBackUpCheckBroadCast(canBackUpResult);
        }
        switch (canBackUpResult)
        {
        case Contents.BackUpCheckState.CAN_BACKUP:
            // An automatic run waits for the ATP answer in mCheckDeviceSNByATPHandler, which then
            // starts BackUpUtil; a manual run starts BackUpUtil here with mBackUpCallBack.
            if (START_AUTO_BACKUP == startMessage)
            {
                CheckDeviceInfoByATP instance = CheckDeviceInfoByATP.getInstance();
                instance.setResultInfoHandler(mCheckDeviceSNByATPHandler);
                String requestUrl = NetworkIpUtil.getIPAddress(this);
                instance.setRequestUrl(requestUrl);
                instance.startCheckDeviceInfo();

            } else
            {
                backUpUtil.setDoneCallBack(mBackUpCallBack, this);
                backUpUtil.startDoBackUp();
            }
            break;
        case Contents.BackUpCheckState.NEED_LOGIN:

        case Contents.BackUpCheckState.WIFI_OFF:

        case Contents.BackUpCheckState.NEED_DISCOVER_DEVICE:

        case Contents.BackUpCheckState.NO_HARDDISK:

        case Contents.BackUpCheckState.AUTO_SWITCH_OFF:
            // A blocked run ends at once and the countdown restarts, so an automatic attempt is
            // made again when START_AUTO_BACKUP next fires.
            doEndWork();
            updateState();
            break;
        default:
            break;
        }
    }

    /** 发送检测是否备份广播
     * 
     * @param checkResult 检测结果
     * */
    private void sendBackUpCheckBroadCast(int checkResult)
    {
        LogUtil.d("backup", "BackupService.....sendBackUpCheckBroadCast()....");
        // Receivers read the BROADCASTVALUENAME extra. It holds the canBackUp result for a manual
        // start, 0 when a manual run ends or the service is destroyed, and 7 after a failed or
        // new-device ATP check.
        Intent intent = new Intent(Contents.BACKUPBROADCASTNAME);
        // 向intent发送数据
        intent.putExtra(Contents.BROADCASTVALUENAME, checkResult);
        sendBroadcast(intent);
    }

    /** 服务刚启动(包括switch状态改变)，立即开始自动备份 , 如果正在自动备份，先停止，再重新备份 */
    private void firstAutoBackUp()
    {
        // From a countdown or an idle state, pending timers are dropped and an automatic run
        // starts now. A running automatic backup is stopped and restarted through mDonextAutoNow.
        // During a manual run the request is dropped.
        switch (mState)
        {
        case Contents.BackUpServiceState.STATE_COUNTDOWN:
            LogUtil.d("backup", "BackupService.....service mState is STATE_COUNTDOWN");
            mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);

            // 移去手动和自动的定时器
            mHandler.removeMessages(START_HANDER_BACKUP);
            mHandler.removeMessages(START_AUTO_BACKUP);
            // 移去倒计时
            mHandler.removeMessages(START_COUNTDOWN);
            startBackUp(START_AUTO_BACKUP);
            break;

        case Contents.BackUpServiceState.STATE_AUTO:
            LogUtil.d("backup", "BackupService.....service mState is STATE_AUTO");
            mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);

            // 移去自动定时器、停止自动定时器
            mHandler.removeMessages(STOP_AUTO_BACKUP);
            mHandler.removeMessages(START_AUTO_BACKUP);
            // 停止备份，结束后立即重新开始
            stopAndReStartAuto();
            break;

        case Contents.BackUpServiceState.STATE_HANDER:
            LogUtil.d("backup", "BackupService.....service mState is STATE_HANDER");
            break;

        case Contents.BackUpServiceState.STATE_OTHER:
            LogUtil.d("backup", "BackupService.....service mState is STATE_OTHER");
            mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);

            // 移去手动和自动的定时器
            mHandler.removeMessages(START_HANDER_BACKUP);
            mHandler.removeMessages(START_AUTO_BACKUP);
            // 移去倒计时
            mHandler.removeMessages(START_COUNTDOWN);
            startBackUp(START_AUTO_BACKUP);
            break;

        default:
            LogUtil.d("backup", "BackupService.....service state is default...");
            break;
        }
    }

    /** 停止自动备份，结束后立即重新开始 */
    private void stopAndReStartAuto()
    {
        LogUtil.d("backup", "BackupService.....do stop autobackup");
        // With both flags set, onEndBackUp starts a new automatic run instead of a countdown.
        mDonextCountDown = true;
        // 立即开始新一次自动备份
        mDonextAutoNow = true;
        BackUpUtil backUpUtil = BackUpUtil.getInstance();

        backUpUtil.stopDoBackUP();
    }

    /** 停止自动备份 */
    private void stopAutoBackUp()
    {
        LogUtil.d("backup", "BackupService.....do stop autobackup");
        // Makes onEndBackUp follow the stopped automatic run with a manual run.
        mDonextCountDown = false;
        BackUpUtil backUpUtil = BackUpUtil.getInstance();
        backUpUtil.stopDoBackUP();
    }

    /** 停止手动备份 */
    private void stopHanderBackUp()
    {
        LogUtil.d("backup", "BackupService.....do stop handerbackup");
        // onEndBackUp then restarts the countdown without an immediate automatic run.
        mDonextCountDown = true;
        // 不需要马上进行新一次自动备份
        mDonextAutoNow = false;
        BackUpUtil backUpUtil = BackUpUtil.getInstance();
        backUpUtil.stopDoBackUP();
    }

    /** 备份结束更新备份状态 */
    private void updateState()
    {
        LogUtil.d("backup", "BackupService.....backupservice end , send start count down message.......");
        // Drops pending start and stop timers so the new countdown does not run alongside an older
        // one; STOP_HANDER_BACKUP and FIRST_START_AUTO_COUNTDOWN stay queued.
        mHandler.removeMessages(START_COUNTDOWN);
        mHandler.removeMessages(START_HANDER_BACKUP);
        mHandler.removeMessages(START_AUTO_BACKUP);
        mHandler.removeMessages(STOP_AUTO_BACKUP);
        mHandler.sendEmptyMessage(START_COUNTDOWN);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate()
    {

        LogUtil.d("backup", "BackupService.....service onCreate.........");
        DlnaApplication.setContext(this);
        FusionField.setM_Context(this);

        // Used only in log lines, for example 14-05-09 for 2:05:09 pm.
        dateFormat = new SimpleDateFormat("HH-mm-ss");

        // Clears any manual-run mark left in preferences from an earlier run of the service.
        editOnceBackUp(0);
        if (NetworkIpUtil.checkNetworkStatus(this))
        {
            super.onCreate();
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.d("backup", "BackupService.....service onStartCommand.........");

        // Each start command restarts the whole gateway check chain, and exceCmd reads the stored
        // intent only after that chain succeeds.
        mIntent = intent;
        if (mCheckGatewayInfoUtil == null)
        {
            mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(this);
        }
        mCheckGatewayInfoUtil.setCallback(callback);
        mCheckGatewayInfoUtil.getGateWayName();

        // A null intent gets the fixed result 1 instead of the superclass value.
        return (intent != null) ? super.onStartCommand(intent, flags, startId) : 1;
    }

    @Override
    public void onDestroy()
    {

        LogUtil.d("backup", "BackupService.....backup service destroyed.......");

        // Leaves receivers and preferences showing no manual run, and drops every queued message
        // of both handlers so no timer fires after destruction.
        editOnceBackUp(0);
        sendBackUpCheckBroadCast(0);

        mHandler.removeCallbacksAndMessages(null);
        mCheckDeviceSNByATPHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    // 修改一次性备份记录
    private void editOnceBackUp(int index)
    {
        // once_cancel_backup is set to 1 when a manual run starts and to 0 when it ends or is
        // cancelled, on create and on destroy.
        SharedPreferenceManager.getInstance().putInt("once_cancel_backup", index);
    }

    private void exceCmd()
    {
        // The gateway checks answer on their own threads. The timers below are queued and removed
        // on mHandler's thread, which could otherwise run the queued automatic start meanwhile and
        // have its end remove the manual start.
        if (Looper.myLooper() != mHandler.getLooper())
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    exceCmd();
                }
            });
            return;
        }
        // First command after creation: all timers are reset and an immediate
        // FIRST_START_AUTO_COUNTDOWN is queued, so an automatic run starts. The exception is
        // BACKUP_HANDER, whose STATE_OTHER branch below removes that message and queues a manual
        // run instead.
        if (!mIsActive)
        {

            LogUtil.d("backup", "BackupService.....the service is not active, start......");
            LogUtil.d("backup",
                    "BackupService.....the service start time is " + dateFormat.format(System.currentTimeMillis()));
            // 启动服务，重置所有定时器
            mHandler.removeMessages(START_COUNTDOWN);
            mHandler.removeMessages(START_HANDER_BACKUP);
            mHandler.removeMessages(STOP_HANDER_BACKUP);
            mHandler.removeMessages(START_AUTO_BACKUP);
            mHandler.removeMessages(STOP_AUTO_BACKUP);

            mHandler.sendEmptyMessage(FIRST_START_AUTO_COUNTDOWN);
            mState = Contents.BackUpServiceState.STATE_OTHER;
            mIsActive = true;
        }

        // With no intent or no extras the command is 0.
        int what = 0;
        if (mIntent != null)
        {
            Bundle extras = mIntent.getExtras();
            if (extras != null)
            {
                what = extras.getInt(Contents.SERVICEMSGKEY, 0);
            }
        }
        // Reset on every command. Only BACKUP_AUTO_CLICK turns it off, and then the ATP answer
        // serves only to store the SN.
        mNeedCheckSN = true;// 自动备份前是否需要检测设备SN
        switch (what)
        {

        case Contents.ServiceCommand.BACKUP_DEFAULT:
            LogUtil.d("backup", "BackupService.....service first start..............");
            mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
            mHandler.sendEmptyMessageDelayed(FIRST_START_AUTO_COUNTDOWN, 0);
            break;
        case Contents.ServiceCommand.BACKUP_HANDER:
            LogUtil.d("backup", "BackupService.....service hander backup.........");
            // From a countdown or idle state the timers are dropped and a manual run is queued.
            // During an automatic run, STOP_AUTO_BACKUP stops it and onEndBackUp then starts the
            // manual run. During a manual run nothing happens.
            switch (mState)
            {
            case Contents.BackUpServiceState.STATE_COUNTDOWN:
                LogUtil.d("backup", "BackupService.....service mState is STATE_COUNTDOWN");
                mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);

                // 移去手动和自动的定时器
                mHandler.removeMessages(START_HANDER_BACKUP);
                mHandler.removeMessages(START_AUTO_BACKUP);
                // 移去倒计时
                mHandler.removeMessages(START_COUNTDOWN);
                // 开始备份
                mHandler.sendEmptyMessage(START_HANDER_BACKUP);
                break;

            case Contents.BackUpServiceState.STATE_AUTO:
                LogUtil.d("backup", "BackupService.....service mState is STATE_AUTO");
                mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);

                // 移去自动的定时器
                mHandler.removeMessages(START_AUTO_BACKUP);
                mHandler.removeMessages(STOP_AUTO_BACKUP);
                // 停止自动备份
                mHandler.sendEmptyMessage(STOP_AUTO_BACKUP);
                break;

            case Contents.BackUpServiceState.STATE_HANDER:
                LogUtil.d("backup", "BackupService.....service mState is STATE_HANDER");
                break;

            case Contents.BackUpServiceState.STATE_OTHER:
                LogUtil.d("backup", "BackupService.....service mState is STATE_OTHER");
                mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
                // 移去手动和自动的定时器
                mHandler.removeMessages(START_HANDER_BACKUP);
                mHandler.removeMessages(START_AUTO_BACKUP);
                // 开始备份
                mHandler.sendEmptyMessage(START_HANDER_BACKUP);
                break;

            default:
                LogUtil.d("backup", "BackupService.....service state is default...");
                break;
            }
            break;
        case Contents.ServiceCommand.BACKUP_CANCEL:
            LogUtil.d("backup", "BackupService.....service hander backup cancel.........");
            // Outside a run only the once_cancel_backup mark is reset. During a run,
            // STOP_HANDER_BACKUP stops it and onEndBackUp restarts the countdown; for a manual run
            // doEndWork resets the mark.
            switch (mState)
            {
            case Contents.BackUpServiceState.STATE_COUNTDOWN:
                LogUtil.d("backup", "BackupService.....service mState is STATE_COUNTDOWN");
                // 倒计时时间过程中取消手动备份，记录状态
                editOnceBackUp(0);
                break;

            case Contents.BackUpServiceState.STATE_AUTO:
                LogUtil.d("backup", "BackupService.....service mState is STATE_AUTO");
                // 自动备份时间内取消手动备份，记录状态
                editOnceBackUp(0);

                // HANDER定时器停止定时器
                mHandler.removeMessages(START_HANDER_BACKUP);
                mHandler.removeMessages(STOP_HANDER_BACKUP);
                mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
                mHandler.sendEmptyMessage(STOP_HANDER_BACKUP);
                break;

            case Contents.BackUpServiceState.STATE_HANDER:
                LogUtil.d("backup", "BackupService.....service mState is STATE_HANDER");
                // 已经开启备份 ，服务接到命令 ，停止HANDER定时器
                mHandler.removeMessages(START_HANDER_BACKUP);
                mHandler.removeMessages(STOP_HANDER_BACKUP);
                mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
                mHandler.sendEmptyMessage(STOP_HANDER_BACKUP);
                break;

            case Contents.BackUpServiceState.STATE_OTHER:
                LogUtil.d("backup", "BackupService.....service mState is STATE_OTHER");
                // 其他时间内取消手动备份，记录状态
                editOnceBackUp(0);
                break;

            default:
                LogUtil.d("backup", "BackupService.....service state is default...");
                // 其他时间内取消手动备份，记录状态
                editOnceBackUp(0);
                break;
            }
            break;

        case Contents.ServiceCommand.BACKUP_AUTO_CHANGE:
            LogUtil.d("backup", "BackupService.....auto backup switch change..............");

            /* 自动备份开关改变，不管什么状态，立即重新开始备份 */

            mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
            // A zero delay still queues the message behind the current handler work. Any running
            // automatic backup is then restarted, with SN checking on.
            mHandler.sendEmptyMessageDelayed(FIRST_START_AUTO_COUNTDOWN, 0);
            break;
        case Contents.ServiceCommand.BACKUP_AUTO_CLICK:
            LogUtil.d("backup", "BackupService.....auto backup switch clicked..............");
            // With SN checking off, neither an ATP error nor a changed SN blocks the automatic
            // run, and a successful answer stores the SN.
            mNeedCheckSN = false;
            mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
            mHandler.sendEmptyMessage(FIRST_START_AUTO_COUNTDOWN);
            break;

        default:
            break;
        }
    }

}
