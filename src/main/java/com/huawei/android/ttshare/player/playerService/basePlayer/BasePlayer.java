/*
 * Turns client play, seek, pause, resume, stop and volume calls into messages that run one at a
 * time on a background handler thread against mPlayer, the player that subclasses provide through
 * createPlayer. Each queued request also gets a 30-second timer task, and whichever of the handler
 * or the timer finishes first reports the outcome to the error listener. Storage removal, Wi-Fi
 * disconnects and DLNA device removal are posted to the same thread, which raises an error when
 * the current play list is affected. Player callbacks are forwarded to client listeners with this
 * object as the source, and destroy tears everything down.
 */
package com.huawei.android.ttshare.player.playerService.basePlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.listener.DeviceChangeListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayItemChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePlayer implements IMediaplayer, DeviceChangeListener, IDMRPreemptedListener,
        IDMRVolumeUpdateListener, IPlayBufferUpdateListener, IPlayCompleteListener, IPlayErrorListener,
        IPlayStateChangeListener, ISeekCompleteListener {
    /**
     * Enum of player request.
     */
    protected static final int REQUEST_PLAY = 0;

    /**
     * Enum of player request.
     */
    protected static final int REQUEST_SEEK = REQUEST_PLAY + 1;

    /**
     * Enum of player request.
     */
    protected static final int REQUEST_PAUSE = REQUEST_SEEK + 1;

    /**
     * Enum of player request.
     */
    protected static final int REQUEST_RESUME = REQUEST_PAUSE + 1;

    /**
     * Enum of player request.
     */
    protected static final int REQUEST_STOP = REQUEST_RESUME + 1;
    
    /**
     * Enum of player request.
     */
    protected static final int REQUEST_SET_VOLUME = REQUEST_STOP + 1;

    /**
     * Enum of player request.
     */
    protected static final int REQUEST_DMS_DOWN = 10;

    /**
     * Enum of player request.
     */
    protected static final int REQUEST_WIFI_DOWN = 11;

    /**
     * Enum of player request.
     */
    protected static final int REQUEST_SDCARD_OUT = 0x7F;

    private static final String TAG = "BasePlayer";

    /**
     * Time out is 30s.
     */
    private static final int mDefaultTimeout = 30000;
    
    /**
     * One pending timeout task is kept per request type. Scheduling a new one of the same type
     * cancels the old one, so a request that is superseded before it is handled never reports a
     * timeout.
     */
    private TimeoutTask mSetVolumeTimerTask;
    
    private TimeoutTask mPlayTimerTask;

    private TimeoutTask mPauseTimerTask;

    private TimeoutTask mStopTimerTask;

    private TimeoutTask mSeekTimerTask;

    private TimeoutTask mResumeimerTask;

    /**
     * Accessed while synchronized on the PlayList object itself, which is also the lock that the
     * playlist accessors below take.
     */
    protected PlayList mPlayList = new PlayList();

    /**
     * Built in startMessageHandler on mHandlerThread's looper. Posting to it while holding
     * mRequestLock keeps message removal, request-field updates and timer scheduling together, so
     * another caller cannot interleave with them.
     */
    protected Handler mMsgHandler = null;

    protected LocalMsgHandleThread mHandlerThread = null;

    /**
     * These request fields hold the newest request of their type, and isLastSameTypeRequest
     * compares against them so that only the latest request of a type reaches the UI. Pause and
     * resume keep no such field.
     */
    private PlayRequest mPlayRequest = null;

    private SeekRequest mSeekRequest = null;

    private StopRequest mStopRequest = null;
    
    private SetVolumeRequest mSetVolumeRequest = null;

    /**
     * A zero-length array used only as a monitor for handler, timer and request-field state.
     */
    private byte[] mRequestLock = new byte[0];

    /**
     * One receiver instance is registered twice, once for storage actions and once for Wi-Fi. The
     * single unregisterReceiver call in destroy removes both registrations.
     */
    private BroadcastReceiver mNotificationReceiver = new NotificationBroadcastReceiver();

    /**
     * Read only in onPlayComplete. When false, a finished item does not start the next one.
     */
    private boolean mAutoPlayNext = true;

    /**
     * Created unnamed here. After stopTimerChecker cancels it and sets it to null,
     * startTimerOutChecker builds a named replacement on the next request.
     */
    private Timer mTimer = new Timer();

    protected ConnectivityManager mConnectivityManager = null;

    protected Context mContext = null;

    /**
     * The target renderer id. Each request captures it when built, and checkRequestDevice restores
     * it on mPlayer before the request runs.
     */
    protected String mDeviceId = "-1";

    protected IMediaplayer mPlayer = null;

    protected IDMRPreemptedListener mDmrPreemptedListener = null;

    protected IDMRVolumeUpdateListener mDmrVolumeUpdateListener = null;

    protected IPlayCompleteListener mPlayCompleteListener = null;

    protected IPlayBufferUpdateListener mPlayBufferUpdateListener = null;

    protected IPlayErrorListener mPlayErrorListener = null;

    protected IPlayItemChangeListener mPlayItemChangeListener = null;

    protected IPlayStateChangeListener mPlayStateChangeListener = null;

    protected PlayingInfo mPlayingInfo = new PlayingInfo();

    /**
     * The last state reported by onPlayStateChange, starting at -1. Pause acts only when it is 2
     * and resume only when it is 1, and a failed play sets it to 0.
     */
    protected int mPlayState = -1;

    /**
     * The item and index cached by doRealPlay when playback is started. playNext and playPre
     * compare the play list's current item against this item to avoid replaying it, and request
     * outcomes compare their index with mPlayingIndex before notifying.
     */
    protected PlayListItemInfo mPlayingItemInfo = null;

    protected int mPlayingIndex = -1;

    /**
     * Create Instance.
     * 
     * @param context
     *            .
     */
    public BasePlayer(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        addExternalStorageListener();
        addDLNADeviceDownListener();
        addWifiStateListener();
        // Starts the single thread that all queued requests and event messages run on. Nothing is
        // executed against the player until this returns.
        startMessageHandler();
    }

    private void startMessageHandler() {
        LogUtil.d(TAG, "Enter startMessageHandler");
        synchronized (mRequestLock) {
            if (mHandlerThread == null) {
                mHandlerThread = new LocalMsgHandleThread("playerMessageHandlerThread");
                mHandlerThread.start();
                // HandlerThread.getLooper blocks until the new thread has prepared its looper. It
                // returns null only if the thread is not alive, and in that case mMsgHandler stays
                // null.
                Looper looper = mHandlerThread.getLooper();
                if (looper != null) {
                    // The thread object also serves as the Handler.Callback, so handleMessage runs
                    // on that thread for each message.
                    mMsgHandler = new Handler(looper, mHandlerThread);
                }
            }
        }
        LogUtil.d(TAG, "Exit startMessageHandler");
    }

    /**
     * Cancels all pending timeouts first, then quits the looper once the messages already due,
     * such as a stop just queued, have been handled.
     */
    private void stopMessageHandler() {
        LogUtil.d(TAG, "Enter stopMessageHandler");
        synchronized (mRequestLock) {
            stopTimerChecker();
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        LogUtil.d(TAG, "Exit stopMessageHandler");
    }

    private void addDLNADeviceDownListener() {
        ListenerManager listenerManager = ListenerManager.getInstance();
        listenerManager.addDeviceChangeListener(this);
    }

    private void addExternalStorageListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // A filter with a data scheme matches only intents that carry matching data. The storage
        // intents carry the mount point as a file URI, which is why the Wi-Fi action, whose
        // intents have no data, gets its own filter in addWifiStateListener.
        filter.addDataScheme("file");
        mContext.registerReceiver(mNotificationReceiver, filter);
    }

    private void addWifiStateListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        mContext.registerReceiver(mNotificationReceiver, filter);
    }

    /**
     * Returns -1 for a null or empty list, 0 when the first item has no Device, and otherwise that
     * device's id. Only the first item is examined, so the whole list is judged by its first
     * entry.
     */
    private int getPlayListDeviceId(List<PlayListItemInfo> playList) {
        int deviceId = -1;
        if ((null == playList) || (0 == playList.size())) {
            return deviceId;
        }
        Device device = playList.get(0).getDevice();
        deviceId = (device != null) ? device.getDeviceID() : 0;
        return deviceId;
    }

    /**
     * True when getPlayListDeviceId for the current list equals the given id, compared under the
     * play list lock.
     */
    private boolean isPlayingDeviceMedia(int deviceID) {
        synchronized (mPlayList) {
            List<PlayListItemInfo> playlist = mPlayList.getPlayList();
            int deviceId = getPlayListDeviceId(playlist);
            return (deviceId == deviceID) ? true : false;
        }
    }

    /**
     * A plain substring test, not a prefix test. For example, "/storage/sd/music/a.mp3" contains
     * "/storage/sd", so it returns true.
     */
    private boolean isPathIncludePath(String path1, String path2) {
        return (path1.indexOf(path2) != -1) ? true : false;
    }

    /**
     * Checks only the first item's data path against the mount path. The list reference is read
     * under the lock but examined after the lock is released.
     */
    private boolean isPlayingLocalSDMedia(String sdcardPath) {
        List<PlayListItemInfo> playList = null;
        synchronized (mPlayList) {
            playList = mPlayList.getPlayList();
        }

        if ((null == playList) || (0 == playList.size())) {
            return false;
        }

        PlayListItemInfo item = playList.get(0);
        String playListPath = item.getItemNode().getData();
        LogUtil.d(TAG, "sdpath:" + sdcardPath + "play list path:" + playListPath);
        return isPathIncludePath(playListPath, sdcardPath);
    }

    /**
     * True whenever getPlayListDeviceId is not 0. That covers a first item whose Device id is not
     * 0, and also an empty list, which yields -1.
     */
    private boolean isPlayingDMSMedia() {
        return !isPlayingDeviceMedia(0);
    }

    /**
     * The playing item is read before the list is cleared, so it can still be tested after its
     * entry may have been deleted. The stop is queued as a new message, so when called from the
     * handler thread it runs after the current message finishes.
     */
    private void stopSDCardMediaPlay(String sdcardPath) {
        PlayListItemInfo lastPlayingItem = null;
        synchronized (mPlayList) {
            lastPlayingItem = mPlayList.getPlayingItem();
        }
        clearPlayListInPath(sdcardPath);
        if (isPathIncludePath(lastPlayingItem.getItemNode().getData(), sdcardPath)) {
            this.stop(false);
        }
    }

    /**
     * Walks the list by index and deletes items whose data path contains the mount path, all while
     * holding the play list lock.
     */
    private void clearPlayListInPath(String sdcardPath) {
        synchronized (mPlayList) {
            List<PlayListItemInfo> playList = mPlayList.getPlayList();
            if ((null == playList) || (0 == playList.size())) {
                return;
            }

            int size = playList.size();
            for (int i = 0; i < size; i++) {
                PlayListItemInfo item = playList.get(i);
                if (isPathIncludePath(item.getItemNode().getData(), sdcardPath)) {
                    mPlayList.deletePlayItem(item);
                }
            }
        }
    }

    protected boolean isWifiConnected() {
        WifiStateManager wifiMgr = WifiStateManager.getInstance();
        return wifiMgr.isWifiConnected();
    }

    /**
     * Passes the arguments to the error listener in its (extra, what) order. A what of 0 is also
     * used by notifyErrorEventByRequestType to signal a successful play.
     */
    protected void notifyErrorEvent(int what, int extra) {
        synchronized (this) {
            if (mPlayErrorListener != null) {
                mPlayErrorListener.onPlayError(extra, what, this);
            }
        }
    }

    /**
     * Runs on the handler thread. Raises -1 only while Wi-Fi is still connected and the play
     * list's first item belongs to the removed device.
     */
    private void doDMSDown(Device dev) {
        if (isWifiConnected() && isPlayingDeviceMedia(dev.getDeviceID())) {
            LogUtil.e(TAG, "dms:" + dev + " down, wifi ok");
            notifyErrorEvent(-1, 0);
        }
    }

    /**
     * Runs on the handler thread after a supplicant disconnect. Raises -4 when isPlayingDMSMedia
     * holds, without stopping the player.
     */
    private void doWifiDown() {
        if (isPlayingDMSMedia()) {
            LogUtil.e(TAG, "Playing dms media wifi down");
            notifyErrorEvent(-4, 0);
        }
    }

    /**
     * The URI path is the removed volume's mount point. The error is raised first, then the
     * affected items are cleared, and a stop is queued if the playing item was among them.
     */
    private void doSDCardOut(Uri path) {
        String sdcardPath = path.getPath();
        if (isPlayingLocalSDMedia(sdcardPath)) {
            LogUtil.e(TAG, "Playing local sdcard media, sdcard out");
            notifyErrorEvent(-3, 0);
            stopSDCardMediaPlay(sdcardPath);
        }
    }

    @Override
    public void deviceAdded(Device dev) {
    }

    @Override
    public void deviceRemovedWithoutPopup(Device dev) {
    }

    @Override
    public void deviceRemoved(Device dev) {
        LogUtil.d(TAG, "Dev:" + dev + "down");
        synchronized (mRequestLock) {
            // Posted rather than handled inline, so the play list check runs on the handler thread
            // in order with the queued requests.
            Message msg = mMsgHandler.obtainMessage(REQUEST_DMS_DOWN, dev);
            mMsgHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the state common to all requests, captured at construction: the device id and
     * mPlayingIndex at that moment. These later decide which device the request targets and
     * whether its outcome still concerns the current item.
     */
    private class BaseRequest {
        protected int mRequestType;

        protected String mRequestDeviceId = mDeviceId;
        
        /**
         * Set once the outcome has been reported, by either the handler or the timeout task, so
         * that the other path stays silent.
         */
        protected boolean mRequestHandled = false;
        
        /**
         * Initialised from mPlayingIndex when the request is built. sendPlayRequest overrides it
         * with the target index.
         */
        protected int mPlayIndex = getCurrentPlayingIndex();
        
        protected TimeoutTask mTask;

        public BaseRequest() {
        }
        
        public int getPlayIndex() {
            return mPlayIndex;
        }
        
        public TimeoutTask getTask() {
            return mTask;
        }

        public void setTask(TimeoutTask task) {
            mTask = task;
        }
        
        public void setPlayIndex(int playIndex) {
            mPlayIndex = playIndex;
        }

        public int getRequestType() {
            return mRequestType;
        }

        public void setRequestType(int type) {
            mRequestType = type;
        }
        
        public boolean getRequestHandled() {
            return mRequestHandled;
        }
        
        public void setRequestHandled(boolean mRequestHandled) {
            this.mRequestHandled = mRequestHandled;
        }
    }

    /**
     * Before a request runs, points mPlayer back at the device id captured when the request was
     * built. Example: a seek is queued for device A, then setPlayingDeviceId(B) is called before
     * the seek runs; mPlayer is switched back to A for the seek.
     */
    private void checkRequestDevice(BaseRequest request) {
        if (request == null) {
            return;
        }
        synchronized (this) {
            if (mPlayer != null) {
                if (!request.mRequestDeviceId.equals(mPlayer.getPlayingDeviceId())) {
                    LogUtil.i(TAG, "Change device to " + request.mRequestDeviceId + " for operation");
                    mPlayer.setPlayingDeviceId(request.mRequestDeviceId);
                }
            }
        }
    }
    
    /**
     * Maps a request outcome to the code the error listener receives: play success 0, play failure
     * -50, seek -51, pause -52, resume -53, volume -54 and stop -55. Only play reports success;
     * successes of the other request types send nothing.
     */
    private void notifyErrorEventByRequestType(int requestType, boolean isSuccess) {
        if (requestType == REQUEST_PLAY) {
            if (isSuccess) {
                notifyErrorEvent(0, 0);
            } else {
                    // A failed play also resets the cached state to 0, so getPlayState reports 0
                    // and both pause and resume do nothing until the player reports a new state.
                    mPlayState = 0;
                    notifyErrorEvent(-50, 0);
            }
        } else if ((requestType == REQUEST_PAUSE) && !isSuccess) {
            notifyErrorEvent(-52, 0);
        } else if ((requestType == REQUEST_STOP) && !isSuccess) {
            notifyErrorEvent(-55, 0);
        } else if ((requestType == REQUEST_RESUME) && !isSuccess) {
            notifyErrorEvent(-53, 0);
        } else if ((requestType == REQUEST_SEEK) && !isSuccess) {
            notifyErrorEvent(-51, 0);
        }else if ((requestType == REQUEST_SET_VOLUME) && !isSuccess) {
            notifyErrorEvent(-54, 0);
        }
    }
    
    /**
     * Returns true for null and for types with no tracking field (pause and resume). For other
     * types it returns true only if the request is still the newest of its type.
     */
    private boolean isLastSameTypeRequest(BaseRequest request) {
        boolean isLast = true;
        if (request != null) {
            synchronized (this.mRequestLock) {
                if (request.getRequestType() == REQUEST_PLAY) {
                    isLast = request == mPlayRequest;
                } else if (request.getRequestType() == REQUEST_STOP) {
                    isLast = request == mStopRequest;
                } else if (request.getRequestType() == REQUEST_SEEK) {
                    isLast = request == mSeekRequest;
                } else if (request.getRequestType() == REQUEST_SET_VOLUME) {
                    isLast = request == mSetVolumeRequest;
                }
            }
        }
        return isLast;
    }
    
    /**
     * Called from both the handler thread and the timer thread. The first call for a request
     * cancels its timer task and reports the outcome; the handled flag turns any later call into a
     * no-op.
     */
    private void notifyErrorEventByRequest(BaseRequest request, boolean isSuccess) {
        if ((request != null) && !request.getRequestHandled()) {
            if (request.getTask() != null) {
                request.getTask().cancel();
            } else {
                LogUtil.e(TAG, "equest.getTask() null");
            }

            if (!isSuccess) {
                LogUtil.e(TAG, "Excute:" + request.getPlayIndex() + " " + request + "failed");
            } else {
                LogUtil.d(TAG, "Excute:" + request.getPlayIndex() + " " + request + "successfull");
            }

            // Both conditions must hold for the outcome to reach the UI. Example: while play index
            // 3 is running on the handler thread, play index 4 is requested. When the first play
            // finishes, mPlayRequest is the second one, so the first outcome is only logged.
            if ((request.getPlayIndex() == getCurrentPlayingIndex()) && isLastSameTypeRequest(request)) {
                LogUtil.e(TAG, "Notify ui error:" + isSuccess);
                notifyErrorEventByRequestType(request.getRequestType(), isSuccess);
            } else {
                LogUtil.e(TAG, "Not current playindex error:" + isSuccess + " not notify ui");
            }
            // A seek that failed or timed out gets no onSeekComplete, so its target stops standing
            // in for the play position here.
            synchronized (this.mRequestLock) {
                if (!isSuccess && request == mSeekRequest) {
                    mSeekRequest = null;
                }
            }
            request.setRequestHandled(true);
        }
    }
    
    /**
     * Cancels the previous timeout of the same type and schedules a fresh one, so at most one
     * timeout per type is pending. The task is attached to the request so that
     * notifyErrorEventByRequest can cancel it when the request completes.
     */
    private void startTimerOutTaskByRequest(BaseRequest request, int ms) {
        if (request != null) {
            synchronized (this.mRequestLock) {
                TimeoutTask task = new TimeoutTask(request);

                if (request.getRequestType() == REQUEST_PLAY) {
                    if (mPlayTimerTask != null) {
                        mPlayTimerTask.cancel();
                    }

                    mPlayTimerTask = task;
                } else if (request.getRequestType() == REQUEST_PAUSE) {
                    if (mPauseTimerTask != null) {
                        mPauseTimerTask.cancel();
                    }

                    mPauseTimerTask = task;
                } else if (request.getRequestType() == REQUEST_RESUME) {
                    if (mResumeimerTask != null) {
                        mResumeimerTask.cancel();
                    }

                    mResumeimerTask = task;
                } else if (request.getRequestType() == REQUEST_STOP) {
                    if (mStopTimerTask != null) {
                        mStopTimerTask.cancel();
                    }

                    mStopTimerTask = task;
                } else if (request.getRequestType() == REQUEST_SEEK) {
                    if (mSeekTimerTask != null) {
                        mSeekTimerTask.cancel();
                    }

                    mSeekTimerTask = task;
                } else if (request.getRequestType() == REQUEST_SET_VOLUME) {
                    if (mSetVolumeTimerTask != null) {
                        mSetVolumeTimerTask.cancel();
                    }

                    mSetVolumeTimerTask = task;
                }

                if (task != null) {
                    request.setTask(task);
                    mTimer.schedule(task, ms);
                }
            }
        }
    }
    
    /**
     * Recreates the timer if stopTimerChecker has discarded it, since a cancelled Timer rejects
     * new tasks.
     */
    private void startTimerOutChecker(BaseRequest request, int ms) {
        synchronized (this.mRequestLock) {
            if (mTimer == null) {
                mTimer = new Timer("playerOpertaionTimeoutChecker");
            }

            startTimerOutTaskByRequest(request, ms);
        }
    }

    private void stopTimerChecker() {
        synchronized (this.mRequestLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * Used for pause and resume. Queued messages with the same code are removed first, so rapid
     * repeated calls collapse to the newest one; the dropped requests' timeouts are cancelled when
     * the new timeout is scheduled. Returns 0 if the message was posted and -1 otherwise.
     */
    protected int sendRequest(int requestCode) {
        int ret = -1;
        synchronized (this.mRequestLock) {
            mMsgHandler.removeMessages(requestCode);
            BaseRequest request = new BaseRequest();
            request.setRequestType(requestCode);

            Message msg = mMsgHandler.obtainMessage(requestCode, request);
            boolean b = mMsgHandler.sendMessage(msg);
            
            if (b) {
                startTimerOutChecker(request, mDefaultTimeout);
                ret = 0;
            }else {
                LogUtil.e(TAG, "Send request:" +requestCode + " failed");
            }
        }
        return ret;
    }
    
    /**
     * Follows the same pattern as sendRequest, but also stores the request in mSetVolumeRequest so
     * that only the newest volume change reports.
     */
    protected int sendSetVolumeRequest(int volume) {
        int ret = -1;
        synchronized (this.mRequestLock) {
            mMsgHandler.removeMessages(REQUEST_SET_VOLUME);
            mSetVolumeRequest = new SetVolumeRequest(volume);
            Message msg = mMsgHandler.obtainMessage(REQUEST_SET_VOLUME, mSetVolumeRequest);
            boolean b = mMsgHandler.sendMessage(msg);
            
            if (b) {
                startTimerOutChecker(mSetVolumeRequest, mDefaultTimeout);
                ret = 0;
            }else {
                LogUtil.e(TAG, "Send request:" +mSetVolumeRequest + " failed");
            }
        }
        return ret;
    }

    protected int sendSeekRequest(int seekPosition) {
        int ret = -1;
        synchronized (this.mRequestLock) {
            mMsgHandler.removeMessages(REQUEST_SEEK);
            // While mSeekRequest is non-null, getPlayPosition returns its target; onSeekComplete,
            // or the seek's failure, clears it.
            mSeekRequest = new SeekRequest(seekPosition);
            Message msg = mMsgHandler.obtainMessage(REQUEST_SEEK, mSeekRequest);
            boolean b = mMsgHandler.sendMessage(msg);
            if (b) {
                startTimerOutChecker(mSeekRequest, mDefaultTimeout);
                ret = 0;
            }else {
                LogUtil.e(TAG, "Send request:" +mSeekRequest + " failed");
            }
        }
        return ret;
    }

    /**
     * stopSyncOnly is passed through to mPlayer.stop unchanged. The request is stored so that an
     * older stop still running on the handler thread does not report.
     */
    protected int sendStopRequest(Boolean stopSyncOnly) {
        int ret = -1;
        synchronized (this.mRequestLock) {
            mMsgHandler.removeMessages(REQUEST_STOP);
            mStopRequest = new StopRequest(stopSyncOnly);

            Message msg = mMsgHandler.obtainMessage(REQUEST_STOP, mStopRequest);
            boolean bRet = mMsgHandler.sendMessage(msg);
            if (bRet) {
                startTimerOutChecker(mStopRequest, mDefaultTimeout);
                ret = 0;
            }else {
                LogUtil.e(TAG, "Send request:" +mStopRequest + " failed");
            }
        }
        return ret;
    }

    /**
     * The index is stored both as the start index and as the request's play index, so success is
     * reported only if doRealPlay leaves mPlayingIndex equal to it. The delay postpones the
     * message, while the timeout is counted from posting.
     */
    protected int sendPlayRequest(int position, int index, int delay) {
        int ret = -1;
        synchronized (this.mRequestLock) {
            mMsgHandler.removeMessages(REQUEST_PLAY);
            mPlayRequest = new PlayRequest(index, position);
            mPlayRequest.setPlayIndex(index);
            Message msg = mMsgHandler.obtainMessage(REQUEST_PLAY, mPlayRequest);

            boolean bRet = mMsgHandler.sendMessageDelayed(msg, delay);
            if (bRet) {
                startTimerOutChecker(mPlayRequest, mDefaultTimeout);
                
                ret = 0;
            }else {
                LogUtil.e(TAG, "Send request:" +mPlayRequest + " failed");
            }
        }
        return ret;
    }

    /**
     * Runs on the handler thread. Negative inputs are clamped to 0, and createPlayer gives
     * subclasses the chance to set mPlayer. The cached item and index are refreshed from the play
     * list before the player is asked to play. Returns -1 when there is no player or the indexed
     * item has no data path.
     */
    private int doRealPlay(int position, int index) {
        LogUtil.d(TAG, "doRealPlay in");
        if (position < 0) {
            position = 0;
        }
        if (index < 0) {
            index = 0;
        }

        int ret = -1;
        createPlayer();
        if (mPlayer != null) {
            PlayListItemInfo item = null;
            synchronized (mPlayList) {
                item = mPlayList.getPlayListItemByIndex(index);
            }
            synchronized (this) {
                mPlayingItemInfo = mPlayList.getPlayingItem();
                mPlayingIndex = mPlayList.getCurrentPlayingIndex();
            }

            if ((null != item) 
                    && (null != item.getItemNode()) 
                    && (!TextUtils.isEmpty(item.getItemNode().getData()))) {
                ret = mPlayer.play(position, item.getItemNode().getData(),
                        item.getItemNodeMetaData1());
                if (ret == 0) {
                    LogUtil.d(TAG, "doRealPlay success out");
                }
                return ret;
            }
        }
        return ret;
    }

    /**
     * Each doReal method returns -1 when no player exists and otherwise passes on the player's own
     * result, where 0 counts as success.
     */
    private int doRealSeek(int seekPosition) {
        int ret = -1;
        if (mPlayer != null) {
            ret = mPlayer.seekTo(seekPosition);
        }
        return ret;
    }

    private int doRealPause() {
        int ret = -1;
        if (mPlayer != null) {
            ret = mPlayer.pause();
        }
        return ret;
    }

    private int doRealResume() {
        int ret = -1;
        if (mPlayer != null) {
            ret = mPlayer.resume();
        }
        return ret;
    }

    private int doRealStop(Boolean stopFlag) {
        int ret = -1;
        if (mPlayer != null) {
            ret = mPlayer.stop(stopFlag);
        }
        return ret;
    }
    
    private int doRealSetVolume(int volume) {
        int ret = -1;
        if (mPlayer != null) {
            ret = mPlayer.setVolume(volume);
        }
        return ret;
    }

    /**
     * Owns the looper that all requests and events run on. Messages are handled one at a time, in
     * posting order, except that sendPlayRequest may delay a play.
     */
    protected class LocalMsgHandleThread extends HandlerThread implements Handler.Callback {
        public LocalMsgHandleThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            switch (msg.what) {
                case REQUEST_PLAY: {
                    // Each request case follows the same steps: restore the captured device,
                    // perform the action, then report through notifyErrorEventByRequest. The
                    // timeout task may already have reported, in which case the report is skipped.
                    PlayRequest request = (PlayRequest) msg.obj;
                    checkRequestDevice(request);
                    ret = (doRealPlay(request.getPlayStartPosition(), request.getPlayStartIndex()) == 0);
                    notifyErrorEventByRequest(request, ret);
                    break;
                }
                case REQUEST_SEEK: {
                    SeekRequest request = (SeekRequest) msg.obj;
                    checkRequestDevice(request);
                    ret = (doRealSeek(request.getSeekPosition()) == 0);
                    notifyErrorEventByRequest(request, ret);
                    break;
                }
                case REQUEST_PAUSE: {
                    BaseRequest request = (BaseRequest) msg.obj;
                    checkRequestDevice(request);
                    ret = (doRealPause() == 0);
                    notifyErrorEventByRequest(request, ret);
                    break;
                }
                case REQUEST_RESUME: {
                    BaseRequest request = (BaseRequest) msg.obj;
                    checkRequestDevice(request);
                    ret = (doRealResume() == 0);
                    notifyErrorEventByRequest(request, ret);
                    break;
                }
                case REQUEST_STOP: {
                    StopRequest request = (StopRequest) msg.obj;
                    checkRequestDevice(request);
                    ret = (doRealStop(request.getStopFlag()) == 0);
                    notifyErrorEventByRequest(request, ret);
                    break;
                }
                case REQUEST_SET_VOLUME: {
                    SetVolumeRequest request = (SetVolumeRequest) msg.obj;
                    checkRequestDevice(request);
                    ret = (doRealSetVolume(request.getVolume()) == 0);
                    notifyErrorEventByRequest(request, ret);
                    break;
                }
                case REQUEST_DMS_DOWN: {
                    Device dev = (Device) msg.obj;
                    doDMSDown(dev);
                    break;
                }
                case REQUEST_WIFI_DOWN: {
                    doWifiDown();
                    break;
                }
                case REQUEST_SDCARD_OUT: {
                    Uri sdcardPath = (Uri) msg.obj;
                    doSDCardOut(sdcardPath);
                    break;
                }
                default:
                    break;
            }
            // Always returns true, so the Handler does not fall back to its own handleMessage,
            // including for unknown codes.
            return true;
        }
    }

    private final class SetVolumeRequest extends BaseRequest {
        private int mVolume;
        
        public SetVolumeRequest(int volume) {
            super();
            this.mVolume = volume;
            this.mRequestType = REQUEST_SET_VOLUME;
        }
        
        public int getVolume(){
            return this.mVolume;
        }
    }

    private final class SeekRequest extends BaseRequest {
        private int mSeekPosition;

        public SeekRequest(int seekPosition) {
            super();
            this.mSeekPosition = seekPosition;
            this.mRequestType = REQUEST_SEEK;
        }

        public int getSeekPosition() {
            return this.mSeekPosition;
        }
    }

    /**
     * The constructor takes the index first and the position second, the reverse of the order of
     * sendPlayRequest's parameters.
     */
    private final class PlayRequest extends BaseRequest {
        private int mPlayStartPosition;

        private int mPlayStartIndex;

        public PlayRequest(int index, int position) {
            super();
            this.mPlayStartPosition = position;
            this.mPlayStartIndex = index;
            this.mRequestType = REQUEST_PLAY;
        }

        public int getPlayStartPosition() {
            return this.mPlayStartPosition;
        }

        public int getPlayStartIndex() {
            return this.mPlayStartIndex;
        }
    }

    private final class StopRequest extends BaseRequest {
        private boolean mStopSyncOnly;

        public StopRequest(boolean stopSyncOnly) {
            super();
            mStopSyncOnly = stopSyncOnly;
            this.mRequestType = REQUEST_STOP;
        }

        public boolean getStopFlag() {
            return mStopSyncOnly;
        }
    }

    /**
     * Runs on the timer thread 30 seconds after scheduling. It reports the request as failed
     * unless the request was already handled or the task was cancelled.
     */
    private class TimeoutTask extends TimerTask {
        private BaseRequest mRequest;

        public TimeoutTask(BaseRequest request) {
            this.mRequest = request;
        }

        @Override
        public void run() {
        	LogUtil.e(TAG, "Time out exceute:" + this.mRequest);
            notifyErrorEventByRequest(this.mRequest,false);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread. It only posts messages;
     * the checks themselves run on the handler thread.
     */
    protected class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentAction = intent.getAction();
            if (currentAction.equals(Intent.ACTION_MEDIA_REMOVED)
                    || currentAction.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                synchronized (mRequestLock) {
                    Message msg = mMsgHandler.obtainMessage(REQUEST_SDCARD_OUT, intent.getData());
                    mMsgHandler.sendMessage(msg);
                }
            } else if (currentAction.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                // A missing extra defaults to connected, so only an explicit disconnect posts
                // REQUEST_WIFI_DOWN.
                boolean bConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED,
                        true);
                if (!bConnected) {
                    synchronized (mRequestLock) {
                        mMsgHandler.sendEmptyMessage(REQUEST_WIFI_DOWN);
                    }
                }
            }
        }
    }

    /**
     * Create IMediaplayer.
     */
    protected void createPlayer() {
    }

    /**
     * Init the callback of player.
     */
    protected void setPlayerListener() {
        // Registers this object on mPlayer for all seven callback types, which it then forwards to
        // the client's listeners.
        synchronized (this) {
            if (mPlayer != null) {
                mPlayer.setDMRPreemptedListener(this);
                mPlayer.setDMRVolumeUpdateListener(this);
                mPlayer.setPlayBufferUpdateListener(this);
                mPlayer.setPlayCompleteListener(this);
                mPlayer.setPlayErrorListener(this);
                mPlayer.setPlayStateChangeListener(this);
                mPlayer.setOnSeekCompleteListener(this);
            }
        }
    }

    /**
     * Subclasses can override this. A non-zero result is reported as an error code by the play
     * methods, and no play is sent.
     */
    protected int checkCanPlay() {
        return 0;
    }

    // -----------add the interface of PlayService-------------------------------
    /**
     * Update the play list.
     * 
     * @param newPlayList
     *            PlayList.
     * @return result.
     */
    public int updatePlayList(List<PlayListItemInfo> newPlayList) {
        // Under this object's lock, which is taken twice re-entrantly, replaces the list. If the
        // list's current item has the same data path as the cached one, the cached item and index
        // are refreshed so that success checks keep matching. Example: if the playing track moves
        // from index 2 to 5, mPlayingIndex becomes whatever index the list now reports.
        synchronized (this) {
            int ret = mPlayList.updatePlayList(newPlayList);
            if (ret == 0) {
                synchronized (this) {
                    PlayListItemInfo playingItem = mPlayList.getPlayingItem();
                    PlayListItemInfo lastPlayingItem = mPlayingItemInfo;
                    if ((playingItem != null) && (lastPlayingItem != null)
                            && (playingItem.getItemNode().getData()
                                    .equals(lastPlayingItem.getItemNode().getData()))) {
                        mPlayingItemInfo = mPlayList.getPlayingItem();
                        mPlayingIndex = mPlayList.getCurrentPlayingIndex();
                        LogUtil.i(TAG, "After updateplaylist New playing index->" + mPlayingIndex);
                    }
                }

            }
            return ret;
        }
    }

    /**
     * Add media to playlist tail.
     * 
     * @param playlist
     *            Added playlist.
     * @return result.
     */
    public int addPlaylistToTail(List<PlayListItemInfo> playlist) {
        synchronized (this.mPlayList) {
            return this.mPlayList.addPlaylistToTail(playlist);
        }
    }

    /**
     * Delete the list from playlist.
     * 
     * @param playList
     *            PlayList.
     * @return result.
     */
    public int deletePlaylist(List<PlayListItemInfo> playList) {
        // Performs the same cached-item refresh as updatePlayList, but under the play list lock.
        synchronized (this.mPlayList) {
            int ret = mPlayList.deletePlaylist(playList);
            if (ret == 0) {
                PlayListItemInfo playingItem = mPlayList.getPlayingItem();
                PlayListItemInfo lastPlayingItem = mPlayingItemInfo;
                if ((playingItem != null) && (lastPlayingItem != null)
                        && (playingItem.getItemNode().getData()
                                .equals(lastPlayingItem.getItemNode().getData()))) {
                    this.mPlayingItemInfo = mPlayList.getPlayingItem();
                    this.mPlayingIndex = mPlayList.getCurrentPlayingIndex();
                    LogUtil.i(TAG, "After deletePlaylist New playing index->" + mPlayingIndex);
                }

            }
            return ret;
        }
    }

    /**
     * Get CurrentPlayingIndex.
     * 
     * @return index.
     */
    public int getCurrentPlayingIndex() {
        // Returns the index cached at the last doRealPlay or list update, not the play list's own
        // current index. play(int, int) and playNext may already have moved the list's index.
        return this.mPlayingIndex;
    }

    /**
     * Get playlist from playqueue.
     * 
     * @return playlist.
     */
    public List<PlayListItemInfo> getPlayList() {
        synchronized (this.mPlayList) {
            return this.mPlayList.getPlayList();
        }
    }

    /**
     * Get playlistItem from index from playlist.
     * 
     * @param index
     *            index.
     * @return playlistItem.
     */
    public PlayListItemInfo getPlayListItemByIndex(int index) {
        synchronized (this.mPlayList) {
            return this.mPlayList.getPlayListItemByIndex(index);
        }
    }

    /**
     * Get playingInfo.
     * 
     * @return playingInfo.
     */
    public PlayingInfo getPlayingInfo() {
        // Returns null when no player exists. Otherwise it fills in and returns the same
        // PlayingInfo instance on each call, so earlier callers see its fields change.
        synchronized (this.mDeviceId) {
            PlayingInfo playinginfo = null;
            if (mPlayer != null) {
                mPlayingInfo.setDeviceId(mDeviceId);
                mPlayingInfo.setPlayState(mPlayState);
                mPlayingInfo.setPlayListItemInfo(mPlayingItemInfo);
                playinginfo = mPlayingInfo;
            }

            return playinginfo;
        }
    }

    // --------------------------DMR Callback----------------------------------
    @Override
    public void onSeekComplete(IMediaplayer builder) {
        // Clearing the pending seek makes getPlayPosition read the player's position again.
        synchronized (mRequestLock) {
            mSeekRequest = null;
        }
    }

    @Override
    public void onPlayBufferUpdate(int percent, IMediaplayer builder) {
        synchronized (this) {
            if (mPlayBufferUpdateListener != null) {
                mPlayBufferUpdateListener.onPlayBufferUpdate(percent, this);
            }
        }
    }

    @Override
    public void onPlayComplete(boolean isPlayListComplete, IMediaplayer builder) {
        synchronized (this) {
            if (mPlayCompleteListener != null) {
                // A return of -2 from getNextPlayIndex(false) tells the listener the whole list is
                // complete, and nothing more is played. Auto-advance happens only when a complete
                // listener is set.
                if (-2 == mPlayList.getNextPlayIndex(false)) {
                    mPlayCompleteListener.onPlayComplete(true, this);
                } else {
                    mPlayCompleteListener.onPlayComplete(false, this);
                    if (mAutoPlayNext) {
                        LogUtil.d(TAG, "Auto Play next");
                        autoPlayNext();
                    }
                }
            }

        }
    }

    @Override
    public void onPlayError(int extra, int what, IMediaplayer builder) {
        synchronized (this) {
            // An error with what -5 from a player whose class name contains DLNAAudioPlayer or
            // DLNAVideoPlayer skips to the next item without telling the client. Errors -6 and -7
            // are reported and then also skip to the next item.
            String className = builder.getClass().getName();
            if ((className.contains("DLNAAudioPlayer") || className.contains("DLNAVideoPlayer"))
                    && (what == -5)) {
                autoPlayNext();
            } else {
                if (mPlayErrorListener != null) {
                    mPlayErrorListener.onPlayError(extra, what, this);
                }
                if ((what == -6) || (what == -7)) {
                    autoPlayNext();
                }
            }

        }
    }

    @Override
    public void onPlayStateChange(int state, IMediaplayer builder) {
        synchronized (this) {
            // Cached before forwarding so that getPlayState, pause and resume see the new state.
            mPlayState = state;
            if (mPlayStateChangeListener != null) {
                mPlayStateChangeListener.onPlayStateChange(state, this);
            }
        }
    }

    @Override
    public void onDMRVolumeUpdate(IMediaplayer builder, int volume) {
        synchronized (this) {
            if (mDmrVolumeUpdateListener != null) {
                mDmrVolumeUpdateListener.onDMRVolumeUpdate(this, volume);
            }
        }
    }

    @Override
    public void onDMRPreempted(IMediaplayer builder) {
        synchronized (this) {
            if (mDmrPreemptedListener != null) {
                this.mDmrPreemptedListener.onDMRPreempted(this);
            }
        }
    }

    /**
     * Play the current item from the given position.
     * 
     * @return INT.
     */
    public int play(int startPosition) {
        // Plays the play list's current index, and the item-change listener is told before the
        // request is queued. A negative current index reports -50 without queueing anything.
        int ret = -1;
        int errorCode = this.checkCanPlay();
        if (errorCode != 0) {
            LogUtil.e(TAG, "Cannot play, error:" + errorCode);
            this.notifyErrorEvent(errorCode, 0);
        } else {
            int index;
            synchronized (this.mPlayList) {
                index = mPlayList.getCurrentPlayingIndex();
            }

            if (index < 0) {
                this.notifyErrorEvent(-50, 0);
            } else {
                if (this.mPlayItemChangeListener != null) {
                    this.mPlayItemChangeListener.onPlayItemChange(index, this);
                }
                ret = this.sendPlayRequest(startPosition, index, 0);
                if (ret != 0) {
                    notifyErrorEventByRequestType(REQUEST_PLAY, false);
                }
            }
        }
        return ret;
    }

    /**
     * Play the item at the given index from the given position.
     * 
     * @param index
     *            start index.
     * @return INT.
     */
    public int play(int startPosition, int index) {
        // Unlike play(int), this moves the play list's current index to the given index before
        // queueing, so doRealPlay will cache that index.
        int ret = -1;
        if (index < 0) {
            this.notifyErrorEvent(-50, 0);
        } else {
            int errorCode = this.checkCanPlay();
            if (errorCode != 0) {
                LogUtil.e(TAG, "Cannot play, error:" + errorCode);
                this.notifyErrorEvent(errorCode, 0);
            } else {
                if (this.mPlayItemChangeListener != null) {
                    this.mPlayItemChangeListener.onPlayItemChange(index, this);
                }

                synchronized (this.mPlayList) {
                    this.mPlayList.setCurrentPlayingIndex(index);
                }

                ret = this.sendPlayRequest(startPosition, index, 0);
                if (ret != 0) {
                    notifyErrorEventByRequestType(REQUEST_PLAY, false);
                }
            }
        }
        return ret;
    }
    
    public void setNextSuffeIndexCallBackListener(MusicPlayerActivity.NextSuffeIndexCallBackListener nextSuffeIndexCallBackListener) {
        synchronized (mPlayList) {
            this.mPlayList.setNextSuffeIndexCallBackListener(nextSuffeIndexCallBackListener);
        }
    }

    /**
     * Play Next.
     * 
     * @return INT.
     */
    public int playNext() {
        int ret = -1;
        int errorCode = this.checkCanPlay();
        if (errorCode != 0) {
            LogUtil.e(TAG, "Cannot play, error:" + errorCode);
            this.notifyErrorEvent(errorCode, 0);
        } else {
            int nextIndex;
            synchronized (this.mPlayList) {
                nextIndex = mPlayList.getOrdlyNextPlayIndex(true);
            }

            // A -1 while something has already played (mPlayingIndex >= 0) becomes -2. That passes
            // -2 to the item-change listener and returns 0 without playing. Any other negative
            // value reports -50.
            if ((nextIndex == -1) && (this.mPlayingIndex >= 0)) {
                nextIndex = -2;
            }

            if ((nextIndex < 0) && (nextIndex != -2)) {
                this.notifyErrorEvent(-50, 0);
            } else {
                if (this.mPlayItemChangeListener != null) {
                    this.mPlayItemChangeListener.onPlayItemChange(nextIndex, this);
                }

                // Queues a play only when the list's current item differs from the one last
                // started; otherwise it returns 0, so asking for the item already playing does not
                // restart it.
                if ((nextIndex != -2)
                        && !mPlayList.getPlayingItem().equals(mPlayingItemInfo)) {
                    ret = this.sendPlayRequest(0, nextIndex, 0);
                    if (ret != 0) {
                        notifyErrorEventByRequestType(REQUEST_PLAY, false);
                    }
                } else {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Play Pre Item.
     * 
     * @return INT.
     */
    public int playPre() {
        int ret = -1;
        int errorCode = this.checkCanPlay();
        if (errorCode != 0) {
            LogUtil.e(TAG, "Cannot play, error:" + errorCode);
            this.notifyErrorEvent(errorCode, 0);
        } else {
            int preIndex;
            synchronized (this.mPlayList) {
                preIndex = mPlayList.getOrdlyPrePlayIndex(true);
            }
            // Works the same as playNext, with -3 as the marker value.
            if ((preIndex == -1) && (this.mPlayingIndex >= 0)) {
                preIndex = -3;
            }

            if ((preIndex < 0) && (preIndex != -3)) {
                this.notifyErrorEvent(-50, 0);
            } else {
                if (this.mPlayItemChangeListener != null) {
                    this.mPlayItemChangeListener.onPlayItemChange(preIndex, this);
                }

                if ((preIndex != -3)
                        && !mPlayList.getPlayingItem().equals(mPlayingItemInfo)) {
                    ret = this.sendPlayRequest(0, preIndex, 0);
                    if (ret != 0) {
                        notifyErrorEventByRequestType(REQUEST_PLAY, false);
                    }
                } else {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Called after an item completes and when skipping past errors. It uses getNextPlayIndex(true)
     * rather than the getOrdlyNextPlayIndex used by playNext. Reaching -2 tells the complete
     * listener the list is finished and returns 0.
     */
    protected int autoPlayNext() {
        int ret = -1;
        int errorCode = this.checkCanPlay();
        if (errorCode != 0) {
            LogUtil.e(TAG, "Cannot play, error:" + errorCode);
            this.notifyErrorEvent(errorCode, 0);
        } else {
            int nextIndex;
            synchronized (this.mPlayList) {
                nextIndex = mPlayList.getNextPlayIndex(true);
            }
            if ((nextIndex == -1) && (this.mPlayingIndex >= 0)) {
                nextIndex = -2;
            }

            if (nextIndex == -2) {
                synchronized (this) {
                    if (this.mPlayCompleteListener != null) {
                        this.mPlayCompleteListener.onPlayComplete(true, this);
                    }
                }
                ret = 0;
            } else if (nextIndex < 0) {
                this.notifyErrorEvent(-50, 0);
            } else {
                if (this.mPlayItemChangeListener != null) {
                    this.mPlayItemChangeListener.onPlayItemChange(nextIndex, this);
                }
                ret = this.sendPlayRequest(0, nextIndex, 0);
                if (ret != 0) {
                    notifyErrorEventByRequestType(REQUEST_PLAY, false);
                }
            }
        }
        return ret;
    }

    // ----------------------init the Listener of PlayService---------------------
    /**
     * Set Auto Next.
     * 
     * @param autoNext
     *            Autonext.
     */
    public void setAutoNext(boolean autoNext) {
        synchronized (this) {
            mAutoPlayNext = autoNext;
        }
    }

    /**
     * Set PlayItemChangeListener.
     * 
     * @param playITemListener
     *            listener.
     */
    public void setPlayItemChangeListener(IPlayItemChangeListener playITemListener) {
        this.mPlayItemChangeListener = playITemListener;
    }

    public int setPlayList(List<PlayListItemInfo> playList, int index) {
        synchronized (this.mPlayList) {
            return this.mPlayList.setPlayList(playList, index);
        }
    }

    public void setPlayListItem(PlayListItemInfo playItem, int index) {
        synchronized (this.mPlayList) {
            this.mPlayList.setPlayListItem(playItem, index);
        }
    }

    /**
     * Set ply mode.
     * 
     * @param playMode
     *            play mode.
     */
    public void setPlayMode(int playMode) {
        synchronized (this.mPlayList) {
            this.mPlayList.setPlayMode(playMode);
        }
    }

    /**
     * Get current play mode.
     * 
     * @return play mode.
     */
    public int getPlayMode() {
        synchronized (this.mPlayList) {
            return this.mPlayList.getPlayMode();
        }
    }

    // ---------------for setting the Image Slide Interval------------------------------
    /**
     * Set the Slide Interval for the image.
     * 
     * @param interval
     *            interval.
     */
    public void setSlidingInterval(int interval) {
    }

    /**
     * Get the Slide interval for the image.
     * 
     * @return Sliding interval.
     */
    public int getSlidingInterval() {
        return 0;
    }

    /**
     * Set the protocol used for remote playback.
     * 
     * @param remotePlayUrlType
     *            remote protocol.
     */
    public void setRemotePlayUseProtocol(int remotePlayUrlType) {
    }

    // ------------------------ Implement IMediaPlayer-----------------------------
    @Override
    public int seekTo(int position) {
        // Negative positions become 0. From this point on, getPlayPosition reports this target.
        int ret = this.sendSeekRequest(position < 0 ? 0 : position);
        if (ret != 0) {
            notifyErrorEventByRequestType(REQUEST_SEEK, false);
        }
        return ret;
    }

    @Override
    public int getBufferPercent() {
        // These queries pass straight to mPlayer and return -1, or null for the URL, when no
        // player exists.
        return (mPlayer != null) ? mPlayer.getBufferPercent() : -1;
    }

    @Override
    public int getDuration() {
        return (mPlayer != null) ? mPlayer.getDuration() : -1;
    }

    @Override
    public String getPlayingDeviceId() {
        synchronized (mDeviceId) {
            return mDeviceId;
        }
    }

    @Override
    public String getPlayingUrl() {
        return (mPlayer != null) ? mPlayer.getPlayingUrl() : null;
    }

    @Override
    public int getPlayPosition() {
        // Reports the pending seek target until onSeekComplete or the seek's failure, rather than
        // the player's own position.
        synchronized (this.mRequestLock) {
            if (mSeekRequest != null) {
                return mSeekRequest.getSeekPosition();
            }
        }
        return (mPlayer != null) ? mPlayer.getPlayPosition() : -1;
    }

    @Override
    public int getPlayState() {
        // Returns 0 when there is no player, regardless of the cached state.
        return (mPlayer != null) ? mPlayState : 0;
    }

    @Override
    public int getVolume() {
        return (mPlayer != null) ? mPlayer.getVolume() : -1;
    }

    @Override
    public int pause() {
        int ret = 0;
        // Only a cached state of 2 queues a pause; any other state returns 0 without doing
        // anything. resume mirrors this with state 1.
        if (mPlayState != 2) {
            ret = 0;
        } else {
            ret = this.sendRequest(REQUEST_PAUSE);
            if (ret != 0) {
                notifyErrorEventByRequestType(REQUEST_PAUSE, false);
            }
        }
        return ret;
    }

    @Override
    public int play(int startPosition, String playUrl, String metaData) {
        // Unlike the other play methods, this calls mPlayer directly on the caller's thread, with
        // no queue, timeout or item-change callback.
        int ret = -1;
        int errorCode = this.checkCanPlay();
        if (errorCode != 0) {
            LogUtil.e(TAG, "Cannot play, error:" + errorCode);
            this.notifyErrorEvent(errorCode, 0);
        } else if (mPlayer != null) {
            ret = mPlayer.play(startPosition, playUrl, metaData);
        }
        return ret;
    }

    @Override
    public int resume() {
        int ret = 0;
        if (mPlayState != 1) {
            ret = 0;
        } else {
            ret = this.sendRequest(REQUEST_RESUME);
            if (ret != 0) {
                notifyErrorEventByRequestType(REQUEST_RESUME, false);
            }
        }
        return ret;
    }

    @Override
    public int reSyncWithDMR() {
        return (mPlayer != null) ? mPlayer.reSyncWithDMR() : -1;
    }

    @Override
    public void setPlayingDeviceId(String deviceID) {
        // A null id is ignored, and mPlayer is updated only when the id actually changes.
        if (deviceID != null) {
            synchronized (this.mDeviceId) {
                if (!deviceID.equals(mDeviceId)) {
                    this.mDeviceId = deviceID;
                    if (mPlayer != null) {
                        this.mPlayer.setPlayingDeviceId(mDeviceId);
                    }
                }
            }
        }
    }

    @Override
    public void setDMRPreemptedListener(IDMRPreemptedListener dmrPreemptedListener) {
        synchronized (this) {
            this.mDmrPreemptedListener = dmrPreemptedListener;
        }
    }

    @Override
    public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener dmrVolumeUpdateListener) {
        synchronized (this) {
            this.mDmrVolumeUpdateListener = dmrVolumeUpdateListener;
        }
    }

    @Override
    public int setMute(boolean isMute) {
        // A direct call on mPlayer, outside the request queue and without a timeout.
        return (mPlayer != null) ? mPlayer.setMute(isMute) : -1;
    }

    @Override
    public void setPlayBufferUpdateListener(IPlayBufferUpdateListener playBufferUpdateListener) {
        synchronized (this) {
            this.mPlayBufferUpdateListener = playBufferUpdateListener;
        }
    }

    @Override
    public void setPlayCompleteListener(IPlayCompleteListener playCompleteListener) {
        synchronized (this) {
            this.mPlayCompleteListener = playCompleteListener;
        }
    }

    @Override
    public void setPlayErrorListener(IPlayErrorListener playErrorListener) {
        synchronized (this) {
            this.mPlayErrorListener = playErrorListener;
        }
    }

    @Override
    public void setPlayStateChangeListener(IPlayStateChangeListener playStateChangeListener) {
        synchronized (this) {
            this.mPlayStateChangeListener = playStateChangeListener;
        }
    }

    @Override
    public void setSurface(SurfaceView surface) {

    }

    @Override
    public void setOnSeekCompleteListener(ISeekCompleteListener seekCompleteListener) {

    }

    @Override
    public int setVolume(int volume) {
        // A posting failure is reported immediately as -54. Otherwise a failure is reported later,
        // by the handler or the timeout.
        int ret = this.sendSetVolumeRequest(volume);
        if (ret != 0) {
            notifyErrorEventByRequestType(REQUEST_SET_VOLUME, false);
        }
        return ret;
    }

    @Override
    public int stop(boolean stopFlag) {
        // A posting failure reports -55 at once. A posted stop reports only if it fails.
        int ret = this.sendStopRequest(stopFlag);
        if (ret != 0) {
            notifyErrorEventByRequestType(REQUEST_STOP, false);
        }
        return ret;
    }
    
    /**
     * Returns the play list's current item, which may differ from mPlayingItemInfo, the item last
     * started.
     */
    public PlayListItemInfo getLastPlayItem() {
        PlayListItemInfo lastPlayItem;
        synchronized (this.mPlayList) {
            lastPlayItem = this.mPlayList.getPlayingItem();
        }

        return lastPlayItem;
    }

    public void destroy() {
        // The stop is queued first so that quitSafely, in stopMessageHandler, still runs it. Its
        // timeout is cancelled along with the timer, so its outcome is reported only if it fails
        // on the handler thread. The receivers and the device listener are removed afterwards.
        this.stop(true);
        this.stopMessageHandler();
        mContext.unregisterReceiver(mNotificationReceiver);
        ListenerManager.getInstance().removeDeviceChangeListener(this);
    }
}
