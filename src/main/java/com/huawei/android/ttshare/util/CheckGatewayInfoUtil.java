/*
 * Runs the checks the app makes against a gateway box and reports each outcome to one
 * CheckGatewayInfoCallback as a status code from the constants below. Device name, serial number
 * and share IP are requested through the ATP singletons, whose replies come back as Message
 * objects to Handlers bound to the thread that built this object. The capability, disk, format,
 * login and user-list requests are M660XmlParser commands, each started on its own new thread.
 * Their listeners translate the reply, update DlnaApplication and SharedPreferenceManager where
 * needed, and call the callback. setCallback must be called before any request starts, since every
 * result path calls the callback without a null check.
 */
package com.huawei.android.ttshare.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.atp.CheckDeviceInfoByATP;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;

public class CheckGatewayInfoUtil {

    private static final String TAG = "CheckGatewayInfoUtil";

    /**
     * Used to get the address passed to the ATP requests and the M660XmlParser instance.
     */
    private Context mContext;
    private CheckGatewayInfoCallback callback;
    /**
     * Disk status text copied from the parser after each successful disk check; only the disk
     * listener writes and reads it.
     */
    private String mHardDiskStatus;

    /**
     * Result codes passed to the callback, in one group per request. The values run from 83001 to
     * 83025 without repeats, so a receiver can tell the groups apart by value alone.
     */
    public static final int FIND_WS860_OVER_SUCCESS = 83001;
    public static final int FIND_WS860_OVER_ERROR = 83002;
    public static final int FIND_WS860_OVER_ERR_NOT = 83003;

    public static final int CHECK_WS860SN_OVER_SUCCESS = 83004;
    public static final int CHECK_WS860SN_OVER_ERROR = 83005;
    public static final int CHECK_WS860SN_OVER_ERR_NOT = 83006;

    public static final int FIND_IP_OVER_SUCCESS = 83007;
    public static final int FIND_IP_OVER_ERROR = 83008;
    public static final int FIND_IP_OVER_EMPTY = 83009;
    public static final int FIND_IP_OVER_NEEDGUIDE = 83010;

    /**
     * The disk check reports one of these six, picked in mHarddiskCommandCallBack.
     */
    public static final int CHECK_HARDDISK_OVER_ERROR = 83011;
    public static final int CHECK_HARDDISK_OVER_NEWVERSION = 83012;
    public static final int CHECK_HARDDISK_OVER_NOHARDDISK = 83013;
    public static final int CHECK_HARDDISK_OVER_FORMATED = 83014;
    public static final int CHECK_HARDDISK_OVER_FORMATTING = 83015;
    public static final int CHECK_HARDDISK_OVER_UNFORMAT = 83016;

    public static final int FORMAT_HARDDISK_OVER_ERROR = 83017;
    public static final int FORMAT_HARDDISK_OVER_SUCCESS = 83018;
    public static final int FORMAT_HARDDISK_OVER_FAILURE = 83019;

    public static final int AUTO_LOGIN_OVER_ERROR = 83020;
    public static final int AUTO_LOGIN_OVER_SUCCESS = 83021;
    public static final int AUTO_LOGIN_OVER_FAILURE = 83022;

    public static final int GET_ALLUSERS_OVER_ERROR = 83023;
    public static final int GET_ALLUSERS_OVER_SUCCESS = 83024;
    public static final int GET_ALLUSERS_OVER_FAILURE = 83025;

    public CheckGatewayInfoUtil(Context context) {
        mContext = context;
    }

    /**
     * Receives every result, and the first argument is always one of the codes above. For the four
     * parser-backed results, command and cmdseq repeat the reply's values, and errordetail carries
     * the reply status on success or the error type on error.
     */
    public interface CheckGatewayInfoCallback {

        void findWS860Finished(int status);

        void checkWS860SNFinished(int status);

        void findSambaIpFinished(int status);

        void checkHarddiskFinished(int status, int command, int cmdseq, int errordetail);

        void formatHarddiskFinished(int status, int command, int cmdseq, int errordetail);

        void autoLoginFinished(int status, int command, int cmdseq, int errordetail);

        void getAllUsersFinished(int status, int command, int cmdseq, int errordetail);

    }

    public void setCallback(CheckGatewayInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears what both ATP singletons hold: the device info and the found device IP.
     */
    public void clearGatewayInfo() {
        CheckDeviceInfoByATP.getInstance().clearDeviceInfo();
        DeviceFinderByATP.getInstance().clearDeviceIp();
    }

    /**
     * Created while this object is constructed, so it binds to that thread's Looper and every
     * reply is handled there. The no-argument Handler constructor throws if that thread has no
     * Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mFindWS860Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // device name received
                case CheckDeviceInfoByATP.MSG_CHECKDEVICENAME_SUCC: {
                    LogUtil.d(TAG, ".................FindWS860.getDeviceName() = " + msg.obj.toString());
                    // Only the exact, case-sensitive name WS860s counts as a match; any other name
                    // gives ERR_NOT, while a failed request below gives ERROR. Every case sets the
                    // WS860s flag in DlnaApplication before the callback runs, so the callback can
                    // read it.
                    if (msg.obj.toString() != null && msg.obj.toString().equals("WS860s")) {
                        LogUtil.d(TAG, ".................MSG_CHECKDEVICENAME_SUCC");
                        DlnaApplication.setbIsWS860s(true);
                        callback.findWS860Finished(FIND_WS860_OVER_SUCCESS);
                    } else {
                        LogUtil.d(TAG, ".................MSG_CHECKDEVICEINFO_ERROR");
                        DlnaApplication.setbIsWS860s(false);
                        callback.findWS860Finished(FIND_WS860_OVER_ERR_NOT);
                    }
                    break;
                }
                // device info request failed
                case CheckDeviceInfoByATP.MSG_CHECKDEVICEINFO_ERROR: {
                    LogUtil.d(TAG, ".................MSG_CHECKDEVICEINFO_ERROR");
                    DlnaApplication.setbIsWS860s(false);
                    callback.findWS860Finished(FIND_WS860_OVER_ERROR);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * This method and checkGateWaySN start the same device-info request on the shared
     * CheckDeviceInfoByATP instance, sent to the address NetworkIpUtil.getIPAddress returns. The
     * handler set here is what reads the reply as a device name rather than a serial number.
     */
    public void getGateWayName() {
        CheckDeviceInfoByATP mWS860FinderByATP = CheckDeviceInfoByATP.getInstance();
        mWS860FinderByATP.setResultInfoHandler(mFindWS860Handler);
        mWS860FinderByATP.setRequestUrl(NetworkIpUtil.getIPAddress(mContext));
        mWS860FinderByATP.startCheckDeviceInfo();
    }

    @SuppressLint("HandlerLeak")
    private Handler mCheckWS860SNHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // serial number received
                case CheckDeviceInfoByATP.MSG_CHECKDEVICESN_SUCC: {
                    LogUtil.d(TAG, ".................mCheckWS860SNHandler SUCC");
                    String oldSN = SharedPreferenceManager.getInstance().getString(
                            "device_sn", "");
                    LogUtil.d(TAG, ".....oldSN = " + oldSN);
                    String newSN = msg.obj.toString();
                    LogUtil.d(TAG, ".....newSN = " + newSN);
                    // The new SN is stored before the comparison, so the next check compares
                    // against this reply. An empty stored SN (no box seen yet) is not another
                    // box. The comparison ignores case.
                    SharedPreferenceManager.getInstance().putString("device_sn", newSN);
                    // For example, stored abc12 with reply ABC12 reports SUCCESS, while stored
                    // abc12 with reply xyz99 reports ERR_NOT, and the reply is what is stored
                    // afterwards in both cases.
                    if (oldSN.length() == 0 || oldSN.equalsIgnoreCase(newSN)) {
                        callback.checkWS860SNFinished(CHECK_WS860SN_OVER_SUCCESS);
                    } else {
                        callback.checkWS860SNFinished(CHECK_WS860SN_OVER_ERR_NOT);
                    }
                    break;
                }
                // device info request failed
                case CheckDeviceInfoByATP.MSG_CHECKDEVICEINFO_ERROR: {
                    LogUtil.d(TAG, ".................mCheckWS860SNHandler ERROR");
                    callback.checkWS860SNFinished(CHECK_WS860SN_OVER_ERROR);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sends the same request as getGateWayName; mCheckWS860SNHandler reads the reply as a serial
     * number and compares it with the saved one.
     */
    public void checkGateWaySN() {
        CheckDeviceInfoByATP checkDeviceInfoByATP = CheckDeviceInfoByATP.getInstance();
        checkDeviceInfoByATP.setResultInfoHandler(mCheckWS860SNHandler);
        checkDeviceInfoByATP.setRequestUrl(NetworkIpUtil.getIPAddress(mContext));
        checkDeviceInfoByATP.startCheckDeviceInfo();
    }

    @SuppressLint("HandlerLeak")
    private Handler mFindSambaIpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each of the four finder messages maps to one FIND_IP code. The found address
                // itself is not passed on and must be read from
                // DeviceFinderByATP.getInstance().getDeviceIp().
                case DeviceFinderByATP.MSG_FINDIP_SUCC: {
                    LogUtil.d(TAG, ".................MSG_FINDIP_SUCC");
                    LogUtil.d(TAG, ".................FindSambaIp.getDeviceIp() = "
                            + DeviceFinderByATP.getInstance().getDeviceIp());
                    callback.findSambaIpFinished(FIND_IP_OVER_SUCCESS);
                    break;
                }
                case DeviceFinderByATP.MSG_FINDIP_ERROR: {
                    LogUtil.d(TAG, ".................MSG_FINDIP_ERROR");
                    callback.findSambaIpFinished(FIND_IP_OVER_ERROR);
                    break;
                }
                case DeviceFinderByATP.MSG_FINDIP_EMPTY: {
                    LogUtil.d(TAG, ".................MSG_FINDIP_EMPTY");
                    callback.findSambaIpFinished(FIND_IP_OVER_EMPTY);
                    break;
                }
                case DeviceFinderByATP.MSG_NEED_GUIDE: {
                    LogUtil.d(TAG, ".................MSG_NEED_GUIDE");
                    callback.findSambaIpFinished(FIND_IP_OVER_NEEDGUIDE);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Follows the same pattern as getGateWayName but uses DeviceFinderByATP, so results arrive on
     * mFindSambaIpHandler.
     */
    public void getGateWayIp() {
        DeviceFinderByATP mSambaIpFinderByATP = DeviceFinderByATP.getInstance();
        mSambaIpFinderByATP.setResultInfoHandler(mFindSambaIpHandler);
        mSambaIpFinderByATP.setRequestUrl(NetworkIpUtil.getIPAddress(mContext));
        mSambaIpFinderByATP.startFinderDeviceIp();
    }

    /**
     * Both success and error go on to the disk check. The capability reply never reaches the
     * callback, so a caller of checkCapabilitySetComm learns the outcome only through
     * checkHarddiskFinished.
     */
    private M660XmlParser.UICallBackListener mCapabilitySetCommandCallBack = new M660XmlParser.UICallBackListener() {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            LogUtil.d(TAG, ".....CapabilitySet : command = " + command + ", cmdseq = " + cmdseq + ", status = " + status);
            checkHarddiskComm();
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            LogUtil.d(TAG, ".....CapabilitySet : command = " + command + ", cmdseq = " + cmdseq + ", errorType = "
                    + errorType);
            checkHarddiskComm();
        }
    };

    /**
     * Runs the parser request off the calling thread; each command takes a fresh id from
     * MagicBoxClientActivityEvent.increaseCommandId.
     */
    public void checkCapabilitySetComm() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                M660XmlParser m660XmlParser = M660XmlParser.getInstance(mContext);
                m660XmlParser.checkCapabilitySet(MagicBoxClientActivityEvent.increaseCommandId(),
                        mCapabilitySetCommandCallBack);
            }
        }).start();
    }

    /**
     * Decides the disk result from two inputs: the reply status, which sets whether a disk is
     * present, and the status text the parser holds, which gives the disk's state.
     */
    private M660XmlParser.UICallBackListener mHarddiskCommandCallBack = new M660XmlParser.UICallBackListener() {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            LogUtil.d(TAG, ".....Harddisk : command = " + command + ", cmdseq = " + cmdseq + ", status = " + status);

            mHardDiskStatus = M660XmlParser.getInstance(mContext).getHardDiskStatus();
            // A null disk status is reported once: as FORMATED below when a disk is present, as
            // NOHARDDISK when there is none.

            if (status == 100) {
                DlnaApplication.setbHasDisk(true);
                SharedPreferenceManager.getInstance().putBoolean("is_has_disk", true);
            } else if (status == 109) {
                DlnaApplication.setbHasDisk(false);
                SharedPreferenceManager.getInstance().putBoolean("is_has_disk", false);
            }

            if (DlnaApplication.getbHasDisk()) {
                LogUtil.d(TAG, ".....Loading check disk , there is disk...........");
                if (mHardDiskStatus == null) {
                    callback.checkHarddiskFinished(CHECK_HARDDISK_OVER_FORMATED, command, cmdseq, status);
                } else {
                    // The status text must parse as an integer. Otherwise Integer.parseInt throws
                    // NumberFormatException and this method makes no callback.
                    int harddiskstatus = Integer.parseInt(mHardDiskStatus);
                    switch (harddiskstatus) {
                        // disk formatted
                        case 122:
                            callback.checkHarddiskFinished(CHECK_HARDDISK_OVER_FORMATED, command, cmdseq, status);
                            break;
                        // disk being formatted
                        case 124:
                            callback.checkHarddiskFinished(CHECK_HARDDISK_OVER_FORMATTING, command, cmdseq, status);
                            break;
                        // Every numeric status other than the two above is reported as UNFORMAT.
                        default:
                            callback.checkHarddiskFinished(CHECK_HARDDISK_OVER_UNFORMAT, command, cmdseq, status);
                            break;
                    }
                }
            } else {
                LogUtil.d(TAG, ".....Loading check disk , there is no disk...........");
                callback.checkHarddiskFinished(CHECK_HARDDISK_OVER_NOHARDDISK, command, cmdseq, status);
            }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            LogUtil.d(TAG, ".....Harddisk : command = " + command + ", cmdseq = " + cmdseq + ", errorType = "
                    + errorType);
            callback.checkHarddiskFinished(CHECK_HARDDISK_OVER_ERROR, command, cmdseq, errorType);
        }
    };

    /**
     * Also called from both branches of the capability listener, so each capability check leads to
     * one disk check on a further thread.
     */
    public void checkHarddiskComm() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                M660XmlParser m660XmlParser = M660XmlParser.getInstance(mContext);
                m660XmlParser.checkDiskExist(MagicBoxClientActivityEvent.increaseCommandId(), mHarddiskCommandCallBack);
            }
        }).start();
    }

    private M660XmlParser.UICallBackListener mFormatHarddiskCommandCallBack = new M660XmlParser.UICallBackListener() {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            LogUtil.d(TAG, ".....FormatHarddisk : command = " + command + ", cmdseq = " + cmdseq + ", status = " + status);
            // Only status 100 gives SUCCESS; any other reply status gives FAILURE, which is
            // distinct from ERROR coming from onError.
            if (100 == status) {
                callback.formatHarddiskFinished(FORMAT_HARDDISK_OVER_SUCCESS, command, cmdseq, status);
            } else {
                callback.formatHarddiskFinished(FORMAT_HARDDISK_OVER_FAILURE, command, cmdseq, status);
            }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            LogUtil.d(TAG, ".....FormatHarddisk : command = " + command + ", cmdseq = " + cmdseq + ", errorType = "
                    + errorType);
            callback.formatHarddiskFinished(FORMAT_HARDDISK_OVER_ERROR, command, cmdseq, errorType);

        }
    };

    public void sendFormatHarddiskComm() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                M660XmlParser m660XmlParser = M660XmlParser.getInstance(mContext);
                m660XmlParser.hardDiskFormat(MagicBoxClientActivityEvent.increaseCommandId(),
                        mFormatHarddiskCommandCallBack);
            }
        }).start();
    }

    private M660XmlParser.UICallBackListener mAutoLoginCommandCallBack = new M660XmlParser.UICallBackListener() {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            LogUtil.d(TAG, ".....AutoLogin : command = " + command + ", cmdseq = " + cmdseq + ", status = " + status);
            // On status 100 the user id and the load-by-name flag are set in DlnaApplication and
            // saved to SharedPreferenceManager, and the parser's backup directory is cleared. All
            // of this happens before the callback, so the callback already sees the new state;
            // other statuses change nothing.
            if (100 == status) {
                DlnaApplication.setUID(M660XmlParser.getInstance(mContext).getUid());
                SharedPreferenceManager.getInstance()
                        .putString("uid", DlnaApplication.getUID());
                DlnaApplication.setbLoadingByName(true);
                SharedPreferenceManager.getInstance().putBoolean("loadbyname", true);
                M660XmlParser.getInstance(mContext).clearBackUpDir();
                callback.autoLoginFinished(AUTO_LOGIN_OVER_SUCCESS, command, cmdseq, status);
            } else {
                callback.autoLoginFinished(AUTO_LOGIN_OVER_FAILURE, command, cmdseq, status);
            }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            LogUtil.d(TAG, ".....AutoLogin : command = " + command + ", cmdseq = " + cmdseq + ", errorType = "
                    + errorType);
            callback.autoLoginFinished(AUTO_LOGIN_OVER_ERROR, command, cmdseq, errorType);
        }
    };

    /**
     * Logs in the given username together with a fixed data string; the parser request runs on a
     * new thread like the other commands.
     */
    public void autoLoginComm(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String indataparam = "123456#12111111#";
                M660XmlParser m660XmlParser = M660XmlParser.getInstance(mContext);
                m660XmlParser.magicLogin(MagicBoxClientActivityEvent.increaseCommandId(), username, indataparam,
                        mAutoLoginCommandCallBack);
            }
        }).start();
    }

    private M660XmlParser.UICallBackListener mAllUsersCommandCallBack = new M660XmlParser.UICallBackListener() {
        @Override
        public void onSuccessedSeq(int command, int cmdseq, int status) {
            LogUtil.d(TAG, ".....AllUsers : command = " + command + ", cmdseq = " + cmdseq + ", status = " + status);
            // Status 100 gives SUCCESS; the user names themselves are not passed to the callback,
            // only the codes.
            if (100 == status) {
                callback.getAllUsersFinished(GET_ALLUSERS_OVER_SUCCESS, command, cmdseq, status);
            } else {
                callback.getAllUsersFinished(GET_ALLUSERS_OVER_FAILURE, command, cmdseq, status);
            }
        }

        @Override
        public void onError(int command, int cmdseq, int errorType) {
            LogUtil.d(TAG, ".....AllUsers : command = " + command + ", cmdseq = " + cmdseq + ", errorType = "
                    + errorType);
            callback.getAllUsersFinished(GET_ALLUSERS_OVER_ERROR, command, cmdseq, errorType);
        }
    };

    public void getAllUsersComm() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                M660XmlParser m660XmlParser = M660XmlParser.getInstance(mContext);
                m660XmlParser.getAllUserName(MagicBoxClientActivityEvent.increaseCommandId(), mAllUsersCommandCallBack);
            }
        }).start();
    }

}
