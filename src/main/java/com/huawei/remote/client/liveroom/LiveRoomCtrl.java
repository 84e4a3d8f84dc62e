/*
 * Finds devices on the local Wi-Fi network and connects to one of them through a single LiveRoom
 * instance, then reports results to registered listeners on the main thread. Public calls and
 * Wi-Fi broadcasts post messages to a background handler thread. LiveRoom posts its own event
 * codes to that same thread, which updates the connection state and forwards UI messages to a
 * main-looper handler that calls the listeners. The connection state, the selected device and the
 * flags are shared by the caller's thread, the background thread and the main thread without
 * locks. getInstance builds the one instance, and destroy tears it down so that the next
 * getInstance builds a fresh one.
 */
package com.huawei.remote.client.liveroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.huawei.remote.client.R;
import com.huawei.remote.client.util.LogUtil;
import com.huawei.remote.liveroom.DeviceInfo;
import com.huawei.remote.liveroom.LiveRoom;

import java.util.List;

/**
 * Obtain this class only through getInstance, because the constructor starts a thread and
 * registers a broadcast receiver.
 */
public class LiveRoomCtrl {

    private final static String TAG = "RemoteClient.LiveRoomCtrl";

    /**
     * Read and written only under instanceLock, in getInstance and destroy.
     */
    private static LiveRoomCtrl instance = null;

    private static Object instanceLock = new Object();

    /**
     * The application context, so the singleton does not hold on to a short-lived context.
     */
    private Context mContext;

    /**
     * Bound to the main looper; every listener callback runs through it.
     */
    private Handler mUiHandler;

    /**
     * Bound to the "sync_thread" looper and handed to LiveRoom, so LiveRoom's events and this
     * class's own work codes meet in mAsyncCallback.
     */
    private Handler mAsyncHandler;

    private LiveRoom mLiveRoom;

    private OnDeviceListener onDeviceListener;

    private OnConnectListener onConnectListener;

    private OnRemoteListener onRemoteListener;

    /**
     * Set by connectToDevice; asyncDiscoverSuccess replaces it with a newly discovered entry that
     * has the same IP but a different name.
     */
    private DeviceInfo mCurDevice;

    /**
     * Set on connect success or heartbeat recovery. Cleared on connect failure, heartbeat break,
     * MSG_STOP_ALL and each new connectToDevice.
     */
    private DeviceInfo mConnectedDevice;

    /**
     * Codes handled by mUiCallback on the main thread.
     */
    private static final int MSG_WIFI_ENABLE = 4097;

    private static final int MSG_DISCOVER_START = 4098;

    private static final int MSG_DISCOVER_SUCCESS = 4099;

    private static final int MSG_DISCOVER_FAILED = 4100;

    private static final int MSG_DEVICE_CHANGE = 4101;

    private static final int MSG_CONNECT_START = 4102;

    private static final int MSG_CONNECTED = 4103;

    private static final int MSG_CONNECT_FAILED = 4104;

    private static final int MSG_DISCONNECT = 4105;

    private static final int MSG_SHOW_KEYBOARD = 4106;

    /**
     * Codes handled by mAsyncCallback in the same switch as LiveRoom's codes, so each must differ
     * from every LiveRoom code listed there or the switch will not compile.
     */
    private static final int MSG_SEARCH = 8193;

    private static final int MSG_CONNECT_DEVICE = 8194;

    private static final int MSG_POLL = 8195;

    private static final int MSG_POLL_START = 8196;

    private static final int MSG_POLL_STOP = 8197;

    private static final int MSG_STOP_ALL = 8198;

    private static final int MSG_WIFI_CHANGED = 8199;

    private int connectState = 1;

    /**
     * UNCONNECT moves to CONNECT_FAILED on the first failure report or to CONNECTED on success.
     * CONNECTED moves to DISCONNECTED on a heartbeat break, and DISCONNECTED returns to CONNECTED
     * on a normal heartbeat. connectToDevice and MSG_STOP_ALL reset the state to UNCONNECT.
     */
    private static final int STATE_UNCONNECT = 1;

    private static final int STATE_CONNECT_FAILED = 2;

    private static final int STATE_CONNECTED = 3;

    private static final int STATE_DISCONNECTED = 4;

    private static final int STATE_TARGET_ERROE = 5;

    /**
     * Set by setPollEnable; MSG_POLL searches only while this is true.
     */
    private boolean isSupportPoll = false;

    /**
     * Milliseconds between polling searches, 10 000 by default.
     */
    private long pollSpaceTime = 10 * 1000;

    private boolean isDiscoverSuccess = false;

    /**
     * Set by the first MSG_SEARCH and never cleared, so regaining Wi-Fi repeats the search.
     */
    private boolean isStart = false;

    /**
     * Kept through a Wi-Fi loss, so polling resumes when Wi-Fi returns.
     */
    private boolean isPolling = false;

    /**
     * Set in the constructor and on the background thread, and read on the main thread to gate
     * callbacks.
     */
    private boolean isWifiEnable = false;

    /**
     * While Wi-Fi is off, every message except MSG_WIFI_ENABLE is dropped without logging,
     * including events queued before Wi-Fi went off.
     */
    private Handler.Callback mUiCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (isWifiEnable || msg.what == MSG_WIFI_ENABLE)
            {
                switch (msg.what)
                {
                    case MSG_WIFI_ENABLE:
                        boolean isEnable = (Boolean)msg.obj;
                        if (null != onDeviceListener)
                        {
                            onDeviceListener.onWifiEnable(isEnable);
                        }
                        break;
                    case MSG_DISCOVER_START:
                        if (null != onDeviceListener)
                        {
                            onDeviceListener.onDiscoverStart();
                        }
                        break;
                    case MSG_DISCOVER_SUCCESS:
                        if (null != onDeviceListener)
                        {
                            onDeviceListener.onDiscoverSuccess((List<DeviceInfo>)msg.obj);
                        }
                        break;
                    case MSG_DISCOVER_FAILED:
                        if (null != onDeviceListener)
                        {
                            onDeviceListener.onDiscoverFailed();
                        }
                        break;
                    // The listener gets the previous connected entry and the renamed one; only
                    // after that does mConnectedDevice move to the new entry.
                    case MSG_DEVICE_CHANGE:
                        if (null != onDeviceListener)
                        {
                            onDeviceListener.onConnectedDeviceInfoChanged(mConnectedDevice,
                                    mCurDevice);
                        }
                        mConnectedDevice = mCurDevice;
                        break;
                    case MSG_CONNECT_START:
                        if (null != onConnectListener)
                        {
                            onConnectListener.onConnectStart(mCurDevice);
                        }
                        break;
                    case MSG_CONNECTED:
                        if (null != onConnectListener)
                        {
                            onConnectListener.onConnected(mCurDevice);
                        }
                        break;
                    case MSG_CONNECT_FAILED:
                        if (null != onConnectListener)
                        {
                            onConnectListener.onConnectFailed(mCurDevice);
                        }
                        break;
                    case MSG_DISCONNECT:
                        if (null != onConnectListener)
                        {
                            onConnectListener.onDisconnect((DeviceInfo)msg.obj);
                        }
                        break;
                    case MSG_SHOW_KEYBOARD:
                        if (null != onRemoteListener)
                        {
                            // A null payload reaches the listener as null rather than as the text
                            // "null".
                            onRemoteListener
                                    .showKeyboard(msg.obj == null ? null : msg.obj.toString());
                        }
                        break;
                    default:
                        break;
                }
                LogUtil.i(
                        TAG,
                        new StringBuilder("liveRoom Handler > what : ").append(msg.what)
                                .append(", arg1 : ").append(msg.arg1).append(", arg2 : ")
                                .append(msg.arg2).append(", obj : ")
                                .append(msg.obj == null ? "null" : msg.obj.toString()).toString());
            }
            // Returning true stops the Handler from also calling its own handleMessage.
            return true;
        }
    };

    /**
     * Runs on "sync_thread", so LiveRoom events and the custom codes change state one message at a
     * time.
     */
    private Handler.Callback mAsyncCallback = new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            /* messages posted by LiveRoom */
                case LiveRoom.MSG_WIFI_FAILED:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_FAILED ...");
                    break;
                case LiveRoom.MSG_DISCOVER_FAILURE:
                    LogUtil.i(TAG, "LiveRoom > MSG_DISCOVER_FAILURE ...");
                    isDiscoverSuccess = false;
                    mUiHandler.sendEmptyMessage(MSG_DISCOVER_FAILED);
                    break;
                case LiveRoom.MSG_DISCOVER_SUCCESS:
                    LogUtil.i(TAG, "LiveRoom > MSG_DISCOVER_SUCCESS ...");
                    isDiscoverSuccess = true;
                    asyncDiscoverSuccess();
                    break;
                case LiveRoom.MSG_CONNECT_FAILURE:
                    LogUtil.i(TAG, "LiveRoom > MSG_CONNECT_FAILURE ...");
                    mConnectedDevice = null;
                    // Only the first failure after connectToDevice reaches the UI: it moves
                    // UNCONNECT to CONNECT_FAILED, and later failures find another state.
                    if (connectState == STATE_UNCONNECT)
                    {
                        connectState = STATE_CONNECT_FAILED;
                        mUiHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                    }
                    break;
                case LiveRoom.MSG_CONNECT_SUCCESS:
                    LogUtil.i(TAG, "LiveRoom > MSG_CONNECT_SUCCESS ...");
                    mConnectedDevice = mCurDevice;
                    connectState = STATE_CONNECTED;
                    mUiHandler.sendEmptyMessage(MSG_CONNECTED);
                    break;
                case LiveRoom.MSG_HEART_BEAT_NORMAL:
                    LogUtil.i(TAG, "LiveRoom > MSG_HEART_BEAT_NORMAL ...");
                    // Recovers only after a break. For example, CONNECTED, then a break gives
                    // DISCONNECTED, then a normal heartbeat gives CONNECTED and onConnected fires
                    // again.
                    if (connectState == STATE_DISCONNECTED)
                    {
                        mConnectedDevice = mCurDevice;
                        connectState = STATE_CONNECTED;
                        mUiHandler.sendEmptyMessage(MSG_CONNECTED);
                    }
                    break;
                case LiveRoom.MSG_TARGET_NO_RESPONSE:
                    LogUtil.i(TAG, "LiveRoom > MSG_TARGET_NO_RESPONSE ...");
                    break;
                case LiveRoom.MSG_TARGET_ERROR:
                    LogUtil.i(TAG, "LiveRoom > MSG_TARGET_ERROR ...");
                    connectState = STATE_TARGET_ERROE;
                    break;
                case LiveRoom.MSG_HEART_BEAT_BREAK:
                    LogUtil.i(TAG, "LiveRoom > MSG_HEART_BEAT_BREAK ...");
                    if (connectState == STATE_CONNECTED)
                    {
                        // The message carries the lost device before the field is cleared, so
                        // onDisconnect names it.
                        Message message = mUiHandler.obtainMessage(MSG_DISCONNECT, mConnectedDevice);
                        message.sendToTarget();
                        mConnectedDevice = null;
                        connectState = STATE_DISCONNECTED;
                    }
                    break;
                case LiveRoom.MSG_HEART_BEAT_STOP:
                    LogUtil.i(TAG, "LiveRoom > MSG_HEART_BEAT_STOP ...");
                    break;
                case LiveRoom.MSG_SERVER_NOT_SUPPORT:
                    LogUtil.i(TAG, "LiveRoom > MSG_SERVER_NOT_SUPPORT ...");
                    break;
                case LiveRoom.MSG_POST_APP_CONTROL:
                    LogUtil.i(TAG, "LiveRoom > MSG_POST_APP_CONTROL ...");
                    break;
                case LiveRoom.MSG_SHOW_SOFT_KEYBOARD:
                    LogUtil.i(TAG, "LiveRoom > MSG_SHOW_SOFT_KEYBOARD ...");
                    Message message = mUiHandler.obtainMessage(MSG_SHOW_KEYBOARD, msg.obj);
                    message.sendToTarget();
                    break;
                /* wifi setting */
                case LiveRoom.MSG_WIFI_CONNECT_SSID_SUCCEED:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_CONNECT_SSID_SUCCEED ...");
                    break;
                case LiveRoom.MSG_WIFI_CONNECT_SSID_FAIL:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_CONNECT_SSID_FAIL ...");
                    break;
                case LiveRoom.MSG_INIT_MEDIAQ_WIFI_CONFIG:
                    LogUtil.i(TAG, "LiveRoom > MSG_INIT_MEDIAQ_WIFI_CONFIG ...");
                    break;
                case LiveRoom.MSG_WIFI_SETUP_WIZARD:
                    LogUtil.i(TAG, "LiveRoom > MSG_WIFI_SETUP_WIZARD ...");
                    break;
                /* custom */
                case MSG_SEARCH:
                    LogUtil.i(TAG, "MSG_SEARCH");
                    isStart = true;
                    // Drops any further queued searches, so a burst of searchDevices calls runs
                    // one search. Without Wi-Fi nothing is sent, but isStart lets MSG_WIFI_CHANGED
                    // repeat the search later.
                    mAsyncHandler.removeMessages(MSG_SEARCH);
                    if (isWifiEnable && null != mLiveRoom)
                    {
                        mUiHandler.sendEmptyMessage(MSG_DISCOVER_START);
                        mLiveRoom.searchDevicesByBroadcast();
                    }
                    break;
                case MSG_CONNECT_DEVICE:
                    LogUtil.i(TAG, "MSG_CONNECT_DEVICE");
                    // destroy may clear mLiveRoom on the main thread while a connect attempt runs
                    // here, so the attempts keep the instance they started with.
                    LiveRoom liveRoom = mLiveRoom;
                    if (null != mCurDevice && null != liveRoom)
                    {
                        // Ends any heartbeat from an earlier connection before the new attempts.
                        liveRoom.stopHeartBeat();
                        mUiHandler.sendEmptyMessage(MSG_CONNECT_START);
                        // Two attempts. Each failed one also arrives here as code 3; after both
                        // fail, MSG_CONNECT_FAILED goes to the UI without changing connectState.
                        int count = 2;
                        // The attempts block this thread, so other queued messages wait. A first
                        // false drops count to 1 and retries; a second false drops it to 0 and
                        // reports failure.
                        while (count > 0)
                        {
                            boolean result = liveRoom.connectToDevice(mCurDevice.getIp());
                            LogUtil.i(TAG, "connect result > " + result);
                            if (result)
                            {
                                // Each box connected to learns where to send its commands.
                                liveRoom.sendReverseChannel();
                                liveRoom.startHeartBeat();
                                break;
                            }
                            else
                            {
                                count--;
                                if (count == 0)
                                {
                                    mUiHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                                }
                            }
                        }
                    }
                    break;
                case MSG_POLL:
                    LogUtil.i(TAG, "MSG_POLL > isWifiEnable : " + isWifiEnable
                            + ", isSupportPoll : " + isSupportPoll);
                    // Each tick broadcasts and then schedules the next tick through
                    // MSG_POLL_START. The loop ends when Wi-Fi is off, polling is unsupported,
                    // LiveRoom is released, or MSG_POLL_STOP removes the pending tick.
                    if (isWifiEnable && isSupportPoll && null != mLiveRoom)
                    {
                        mLiveRoom.searchDevicesByBroadcast();
                        mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
                    }
                    break;
                case MSG_POLL_START:
                    LogUtil.i(TAG, "MSG_POLL_START");
                    isPolling = true;
                    // Keeps a single pending tick even when MSG_POLL_START arrives several times.
                    // The delay is read here, so a new pollSpaceTime applies from the next
                    // interval.
                    mAsyncHandler.removeMessages(MSG_POLL);
                    mAsyncHandler.sendEmptyMessageDelayed(MSG_POLL, pollSpaceTime);
                    break;
                case MSG_POLL_STOP:
                    LogUtil.i(TAG, "MSG_POLL_STOP");
                    isPolling = false;
                    mAsyncHandler.removeMessages(MSG_POLL_START);
                    mAsyncHandler.removeMessages(MSG_POLL);
                    break;
                case MSG_STOP_ALL:
                    LogUtil.i(TAG, "MSG_STOP_ALL");
                    // Pending work is dropped and the connection state reset, but isStart and
                    // isPolling are kept so that a Wi-Fi return resumes them.
                    mAsyncHandler.removeMessages(MSG_SEARCH);
                    mAsyncHandler.removeMessages(MSG_POLL_START);
                    mAsyncHandler.removeMessages(MSG_POLL);
                    mAsyncHandler.removeMessages(MSG_CONNECT_DEVICE);
                    if (null != mLiveRoom)
                    {
                        mLiveRoom.stopHeartBeat();
                    }
                    connectState = STATE_UNCONNECT;
                    mConnectedDevice = null;
                    break;
                case MSG_WIFI_CHANGED:
                    LogUtil.i(TAG, "MSG_WIFI_CHANGED");
                    boolean isEnable = (Boolean)msg.obj;
                    // Repeated broadcasts of an unchanged state do nothing.
                    if (isWifiEnable != isEnable)
                    {
                        isWifiEnable = isEnable;
                        Message messsage = mUiHandler.obtainMessage(MSG_WIFI_ENABLE, isEnable);
                        // On enable, the UI hears first and the search or poll restart is queued
                        // after it. On disable, MSG_STOP_ALL is queued first and the UI is told
                        // last.
                        if (isEnable)
                        {
                            messsage.sendToTarget();
                        }
                        if (isWifiEnable)
                        {
                            if (isStart)
                            {
                                mAsyncHandler.sendEmptyMessage(MSG_SEARCH);
                            }
                            if (isSupportPoll && isPolling)
                            {
                                mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
                            }
                        }
                        else
                        {
                            mAsyncHandler.sendEmptyMessage(MSG_STOP_ALL);
                        }
                        if (!isEnable)
                        {
                            messsage.sendToTarget();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Runs on the main thread and hands the new state to the background thread, so isWifiEnable
     * changes only there after construction.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra)
                {
                    NetworkInfo networkInfo = (NetworkInfo)parcelableExtra;
                    NetworkInfo.DetailedState wifiState = networkInfo.getDetailedState();
                    LogUtil.v(TAG, "NetworkStateChangeReceiver  " + "wifiState: " + wifiState);
                    boolean isEnable;
                    // Only DetailedState CONNECTED counts as enabled; every other state, such as
                    // CONNECTING, counts as disabled.
                    if (wifiState == NetworkInfo.DetailedState.CONNECTED)
                    {
                        isEnable = true;
                    }
                    else
                    {
                        isEnable = false;
                    }
                    LogUtil.i(TAG, "wifiEnable > " + isEnable);
                    Message msg = mAsyncHandler.obtainMessage(MSG_WIFI_CHANGED, isEnable);
                    msg.sendToTarget();
                }
            }
        }
    };

    /**
     * The handler thread must exist before LiveRoom.getInstance, which receives mAsyncHandler. The
     * starting Wi-Fi state is posted to the UI before the receiver begins reporting changes.
     */
    private LiveRoomCtrl(Context context)
    {
        mContext = context.getApplicationContext();
        mUiHandler = new Handler(mContext.getMainLooper(), mUiCallback);

        HandlerThread syncThread = new HandlerThread("sync_thread");
        syncThread.start();
        Looper looper = syncThread.getLooper();
        if (null != looper)
        {
            mAsyncHandler = new Handler(looper, mAsyncCallback);
        }
        mLiveRoom = LiveRoom.getInstance(mContext, mAsyncHandler);
        mLiveRoom.sendReverseChannel();

        isWifiEnable = isWifiEnable();
        Message msg = mUiHandler.obtainMessage(MSG_WIFI_ENABLE, isWifiEnable);
        msg.sendToTarget();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(wifiReceiver, filter);
    }

    /**
     * Runs on the background thread after LiveRoom reports discovery success; a null or empty list
     * reaches the UI as a discovery failure. It then looks for the entry with the selected
     * device's IP. If the name differs, for example "A" before and "B" now, mCurDevice becomes the
     * "B" entry and, while connected, MSG_DEVICE_CHANGE is sent.
     */
    private void asyncDiscoverSuccess()
    {
        if (null == mLiveRoom)
        {
            return;
        }
        List<DeviceInfo> deviceInfos = mLiveRoom.getDeviceList();
        if (null != deviceInfos && !deviceInfos.isEmpty())
        {
            Message msg = mUiHandler.obtainMessage(MSG_DISCOVER_SUCCESS, deviceInfos);
            msg.sendToTarget();
        }
        else
        {
            mUiHandler.sendEmptyMessage(MSG_DISCOVER_FAILED);
        }
        if (null == mCurDevice || null == deviceInfos)
        {
            return;
        }
        int devicesLength = deviceInfos.size();
        for (int index = 0; index < devicesLength; index++)
        {
            DeviceInfo deviceInfo = deviceInfos.get(index);
            if (null != deviceInfo && null != deviceInfo.getIp())
            {
                if (null != mCurDevice && deviceInfo.getIp().equals(mCurDevice.getIp()))
                {
                    if (!mCurDevice.getName().equals(deviceInfo.getName()))
                    {
                        mCurDevice = deviceInfo;
                        if (null != mConnectedDevice)
                        {
                            mUiHandler.sendEmptyMessage(MSG_DEVICE_CHANGE);
                        }
                    }
                    // The search stops at the first IP match, whether or not the name changed.
                    break;
                }
            }
        }
    }

    /**
     * Counts Wi-Fi as usable only when the radio is enabled and the connection has a nonzero IPv4
     * address. The multicast lock is held only for the duration of this check.
     */
    private boolean isWifiEnable()
    {
        WifiManager wifiMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock multicastLock = wifiMgr.createMulticastLock(mContext
                .getString(R.string.remote_app_name));
        multicastLock.acquire();

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ipAddr = 0;
        if (null != wifiInfo)
        {
            ipAddr = wifiInfo.getIpAddress();
        }
        boolean isEnable = false;
        if (wifiMgr.isWifiEnabled() && ipAddr != 0)
        {
            isEnable = true;
        }
        multicastLock.release();
        return isEnable;
    }

    public LiveRoom getLiveRoom()
    {
        return mLiveRoom;
    }

    public Handler getAsyncHandler()
    {
        return mAsyncHandler;
    }

    public void setOnDeviceListener(OnDeviceListener listener)
    {
        onDeviceListener = listener;
    }

    public void setOnConnectListener(OnConnectListener listener)
    {
        onConnectListener = listener;
    }

    public void setOnRemoteListener(OnRemoteListener listener)
    {
        onRemoteListener = listener;
    }

    /**
     * Read on each MSG_POLL, so turning polling off ends the loop at the next tick.
     */
    public void setPollEnable(boolean isDiscoverField)
    {
        isSupportPoll = isDiscoverField;
    }

    /**
     * Milliseconds, picked up at the next MSG_POLL_START.
     */
    public void setPollSpaceTime(long poll)
    {
        pollSpaceTime = poll;
    }

    /**
     * Runs one search at once; with polling enabled, the first repeat follows after pollSpaceTime.
     */
    public void searchDevices()
    {
        mAsyncHandler.sendEmptyMessage(MSG_SEARCH);
        if (isSupportPoll)
        {
            mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
        }
    }

    public void connectToDevice(DeviceInfo deviceInfo)
    {
        // A null device is ignored. The earlier selection is disconnected by name on the caller's
        // thread. The state reset lets the first failure be reported, and any queued connect is
        // replaced so only the latest target is tried.
        if (null != deviceInfo)
        {
            if (null != mCurDevice && null != mLiveRoom)
            {
                mLiveRoom.disconnectToDevice(mCurDevice.getName());
            }
            mConnectedDevice = null;
            connectState = STATE_UNCONNECT;
            mCurDevice = deviceInfo;
            mAsyncHandler.removeMessages(MSG_CONNECT_DEVICE);
            mAsyncHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
        }
    }

    /**
     * True only from a connect success or heartbeat recovery until a break, a target error or a
     * reset.
     */
    public boolean isConnected()
    {
        boolean isConnected = connectState == STATE_CONNECTED;
        LogUtil.v(TAG, "isConnected = " + isConnected);
        return isConnected;
    }

    /**
     * Reflects the latest LiveRoom discovery report and is false until the first success.
     */
    public boolean isDiscoverSuccess()
    {
        return isDiscoverSuccess;
    }

    public DeviceInfo getConnectedDevice()
    {
        return mConnectedDevice;
    }

    public void stopPoll()
    {
        mAsyncHandler.sendEmptyMessage(MSG_POLL_STOP);
    }

    /**
     * Ticks keep rescheduling only while isSupportPoll is true.
     */
    public void startPoll()
    {
        mAsyncHandler.sendEmptyMessage(MSG_POLL_START);
    }

    /**
     * Quitting the looper first discards any queued messages. Clearing instance makes the next
     * getInstance build a new controller with a new thread and receiver.
     */
    public void destroy()
    {
        LogUtil.v(TAG, "destroy");
        if (null != mAsyncHandler && null != mAsyncHandler.getLooper())
        {
            mAsyncHandler.getLooper().quit();
        }
        mContext.unregisterReceiver(wifiReceiver);
        if (null != mLiveRoom)
        {
            mLiveRoom.stopHeartBeat();
            mLiveRoom.release();
            mLiveRoom = null;
        }
        synchronized (instanceLock)
        {
            instance = null;
        }
    }

    /**
     * The context is used only when the instance is created; later calls ignore it.
     */
    public static LiveRoomCtrl getInstance(Context context)
    {
        synchronized (instanceLock)
        {
            if (instance == null)
            {
                LogUtil.v(TAG, "create liveroom.");
                instance = new LiveRoomCtrl(context);
            }
            return instance;
        }
    }
}
