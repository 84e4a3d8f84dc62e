/*
 * Keeps one DLNA renderer, chosen by deviceId, in sync. It owns progress, player-state and volume
 * workers and polls progress every second and player state every 600 ms on two background threads.
 * It passes worker results to the registered listeners. Play commands run through the player-state
 * worker while holding the progress worker's lock. Their result sets shoudRunning, which starts
 * the threads once start() has set startFlag, or closes syncing when the command failed. Once
 * started, the threads keep looping: close and stop only clear shoudRunning, so a later successful
 * play resumes polling on the same threads. Only stopImagePlay ends the loops.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.ttshare.util.LogUtil;

public class SyncWorkerManager implements ISyncWorkerManager {

    private static final String TAG = "IShare.DLNA.SyncWorkerManager";
    /**
     * Each thread is created once and reused; starting is attempted only when the thread is not
     * alive, and any exception from Thread.start is swallowed.
     */
    private Thread threadProcess;
    private Thread threadPlayingState;
    /**
     * Records that start or startPlayImage was requested; checkStart needs it before it launches
     * the threads.
     */
    private boolean startFlag;

    /**
     * -1 means no device, and start does nothing until setDevice supplies one.
     */
    private int deviceId;
    /**
     * The progress worker compares this with the renderer's track URI to detect that another
     * controller has taken the renderer.
     */
    private String currentMedia;

    private IProgressSyncWorker processWorker;
    private IPlayerStateWorker playerStateWorker;
    private IVolumeSyncWorker volumeWorker;

    private SyncFailedListener failedListener;
    private StateChangedListener stateChangedListener;
    /**
     * Loop condition for both polling threads; it becomes true when the threads are launched and
     * only stopImagePlay clears it.
     */
    private boolean isThreadRunning;
    /**
     * Decides whether each loop iteration calls its worker; start also requires it, so threads
     * launch only after a successful play.
     */
    private boolean shoudRunning;

    public SyncWorkerManager(int deviceID) {
        deviceId = deviceID;

        processWorker = new ProgressSyncWorker(this);
        playerStateWorker = new PlayerStateSynWorker(this);
        volumeWorker = new VolumeSyncWorker(this);
        // Gives the player-state worker a reference to the progress worker created just above.
        playerStateWorker.setProcessWorker(processWorker);
    }

    public SyncWorkerManager() {
        this(-1);
    }

    public void newMediaReset() {
        processWorker.newMediaReset();
        playerStateWorker.newMediaReset();
        volumeWorker.newMediaReset();
    }

    private void runSyncProcess() {
        // Clearing the baseline makes the first successful poll reach the listener.
        processWorker.reset();
        while (isThreadRunning) {
            try {
                // Sleeps before each poll, so the first poll comes one second after the thread
                // starts. An interrupt is only logged and the loop goes on while isThreadRunning
                // holds.
                Thread.sleep(1000);
                if (shoudRunning) {
                    processWorker.runSync();
                }

            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            } catch (Exception ex) {
                // Other exceptions become System failures without ending the loop.
                sendFaildMessage(ex);
            }
        }
    }

    private void runSyncPlayingState() {
        playerStateWorker.reset();

        while (isThreadRunning) {
            try {

                Thread.sleep(600);
                if (shoudRunning) {
                    playerStateWorker.runSync();
                }

            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            } catch (Exception ex) {
                sendFaildMessage(ex);
            }
        }
    }

    @Override
    public void start() {
        startFlag = true;
        // Example: if start() is called before any play, only startFlag is recorded; the first
        // successful play sets shoudRunning and checkStart then calls start again.
        if (deviceId != -1 && !isThreadRunning && shoudRunning) {
            isThreadRunning = true;
            volumeWorker.startListener();// 同时启动音量监听
            startProcessThread();
            startPlayingStateThread();
        }
    }

    /**
     * Launches only the player-state thread, but it still sets isThreadRunning, so a later start()
     * will not launch the progress thread.
     */
    public void startPlayImage() {
        startFlag = true;
        if (deviceId != -1 && !isThreadRunning && shoudRunning) {
            isThreadRunning = true;
            startPlayingStateThread();
        }
    }

    private void startProcessThread() {
        if (threadProcess == null) {
            threadProcess = new Thread("runSyncProcess") {
                @Override
                public void run() {
                    try {
                        runSyncProcess();
                    } catch (Exception e) {
                        sendFaildMessage(e);
                    }
                }
            };
            // Only logs; the run wrapper already turns exceptions into System failure messages.
            threadProcess.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LogUtil.e(TAG, "threadProcess,uncaughtException");
                }
            });
        }
        try {
            if (!threadProcess.isAlive()) {
                threadProcess.start();
            }
        } catch (Exception e) {
        }
    }

    private void startPlayingStateThread() {
        if (threadPlayingState == null) {
            threadPlayingState = new Thread("runSyncPlayingState") {
                @Override
                public void run() {
                    try {
                        runSyncPlayingState();
                    } catch (Exception e) {
                        sendFaildMessage(e);
                    }
                }
            };
            threadPlayingState.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LogUtil.e(TAG, "threadPlayingState,uncaughtException");
                }
            });
        }
        try {
            if (!threadPlayingState.isAlive()) {
                threadPlayingState.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports a System failure with no last value; the message is whatever getLocalizedMessage
     * returns, which may be null.
     */
    public void sendFaildMessage(Exception e) {
        SyncFaildMessage message = new SyncFaildMessage();
        message.setLastValue(null);
        message.setMessage(e.getLocalizedMessage());
        performFaild(ESyncType.System, message);
    }

    @Override
    public StateValue stop() {
        startFlag = false;
        shoudRunning = false;
        processStop();
        return getLastValue();
    }

    /**
     * Clearing isThreadRunning lets both loops exit after their current sleep; a stop is then sent
     * if the last known transport state is still active.
     */
    public StateValue stopImagePlay() {
        isThreadRunning = false;
        startFlag = false;
        shoudRunning = false;
        playStateAndProcessStop();
        return getPaylImageLastValue();
    }

    /**
     * 关闭同步，状态在此不返回
     */
    @Override
    public void close() {
        // Also called by the progress worker on repeated errors or preemption; the threads keep
        // sleeping and can resume when shoudRunning is set again.
        startFlag = false;
        shoudRunning = false;
        processStop();
    }

    public void closePlayImage() {
        startFlag = false;
        shoudRunning = false;
    }

    @Override
    public void setFaildListener(SyncFailedListener listener) {
        failedListener = listener;
    }

    @Override
    public void setStateChangedListener(StateChangedListener listener) {
        stateChangedListener = listener;
    }

    @Override
    public void performFaild(ESyncType syncType, SyncFaildMessage message) {
        // Without a registered listener, failures are dropped.
        if (failedListener != null) {
            failedListener.onFaild(syncType, message);
        }
    }

    @Override
    public void performStateChanged(ESyncType syncType, StateChangedObject changedValue) {
        // Runs on the caller's thread, which for polled updates is a background polling thread
        // rather than the UI thread.
        if (stateChangedListener != null) {
            LogUtil.d(TAG, "performStateChanged:" + changedValue);
            stateChangedListener.onStateChanged(syncType, changedValue);
        }
    }

    @Override
    public DLNAPositionInfo getPositionInfo() {
        return processWorker.getPositionInfo();
    }

    @Override
    public boolean seek(String request_seek) {
        return processWorker.seek(request_seek);
    }

    @Override
    public boolean seek(int seekType, int seekTarget, String seekTime) {
        return processWorker.seek(seekType, seekTarget, seekTime);
    }

    @Override
    public void setDevice(int deviceId) {

        // While threads run, close idles them but startFlag is restored; the next successful play
        // sets shoudRunning and the same threads poll the new deviceId, which the workers read on
        // each call.
        if (this.deviceId != deviceId) {
            if (isThreadRunning) {
                boolean startFlg = startFlag;
                close();
                this.deviceId = deviceId;
                startFlag = startFlg;
            } else {
                this.deviceId = deviceId;
            }
        }
    }

    @Override
    public int getDevice() {
        return deviceId;
    }

    @Override
    public boolean pause() {
        return playerStateWorker.pause();
    }

    @Override
    public boolean play() {
        // Resumes playback; on success polling is enabled again, and on failure checkStop closes
        // syncing.
        boolean result = playerStateWorker.play();
        setShoudRunning(result);
        if (result) {
            processWorker.startProcessSync();
        }
        return result;
    }

    public boolean playImage() {
        boolean result = playerStateWorker.play();
        setShoudRunningPlayImage(result);
        return result;
    }

    public boolean playLocalImage(final String path) {
        boolean isLocked = false;
        boolean result = false;
        // If the lock is not acquired within its timeout, the command is not sent and false is
        // returned.
        isLocked = processWorker.lockProcess();
        LogUtil.d(TAG, "privatePlay:" + path);
        if (isLocked) {
            // The cast holds because the constructor always creates a PlayerStateSynWorker.
            result = ((PlayerStateSynWorker) playerStateWorker).playLocalImage(path);
            processWorker.unlockProcess();
        }
        // Only enables syncing when it is off, so a failed image play does not stop syncing that
        // is already running.
        if (!shoudRunning) {
            setShoudRunningPlayImage(result);
        }

        return result;
    }

    /**
     * Send data to device, and play it.
     * 
     * @param uri
     *            media uri,http local file
     * @param metaData
     *            meta data, dlna info to support deviceless
     * @return whether data has been set to device successfully;
     */
    public boolean playImage(final String uri, final String metaData) {
        boolean isLocked = false;
        boolean result = false;
        isLocked = processWorker.lockProcess();
        if (isLocked) {
            LogUtil.d(TAG, "play:" + uri);
            result = ((PlayerStateSynWorker) playerStateWorker).playImage(uri, metaData);
            processWorker.unlockProcess();
        }
        if (!shoudRunning) {
            setShoudRunningPlayImage(result);
        }
        return result;
    }

    @Override
    public boolean play(final String data, final String metaData, final String playRelTime, final Boolean isSlaving) {
        boolean isLocked = false;
        boolean result = false;
        // The lock is held only around the command, so no poll or seek overlaps the renderer
        // switching media.
        isLocked = processWorker.lockProcess();
        if (isLocked) {
            LogUtil.d(TAG, "play:" + data + "," + playRelTime);
            result = playerStateWorker.play(data, metaData, playRelTime, isSlaving);
            processWorker.unlockProcess();
        }
        if (result) {
            // Polling is re-enabled and the baseline is reset before shoudRunning becomes true, so
            // the first poll compares against the new start time.
            processWorker.startProcessSync();
            processWorker.notifyPlay(playRelTime);
        }
        // A failed play clears shoudRunning, which closes syncing if the threads are up.
        setShoudRunning(result);
        if (result) {
            getVolumeFromAction();// 后台执行
        }
        return result;
    }

    @Override
    public boolean privatePlay(final String uri, final String playRelTime, final Boolean isAudio) {
        boolean isLocked = false;
        boolean result = false;
        isLocked = processWorker.lockProcess();
        LogUtil.d(TAG, "privatePlay:" + uri + "," + playRelTime);
        if (isLocked) {
            result = playerStateWorker.privatePlay(uri, playRelTime, isAudio);
            processWorker.unlockProcess();
        }
        if (result) {
            processWorker.startProcessSync();
            processWorker.notifyPlay(playRelTime);
        }

        setShoudRunning(result);
        if (result) {
            getVolumeFromAction();
        }
        return result;
    }

    // 后台查询音量，设备未切换时通知音量变化
    private void getVolumeFromAction() {
        // The device id is read before the volume query and checked again afterward, so a volume
        // fetched from a renderer replaced by setDevice in the meantime is not reported.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int tempDeviceID = deviceId;
                DLNAVolumeInfo tempInfo = volumeWorker.getVolumeInfo();

                if (tempInfo != null && tempInfo.getReturnValue() == 0) {
                    StateChangedObject changedObj = new StateChangedObject();
                    changedObj.setNewValue(tempInfo.getCurrentVolume());
                    if (tempDeviceID == deviceId) {
                        performStateChanged(ESyncType.Volume, changedObj);
                    }
                }

            }
        }, "getVolumeFromAction");

        thread.start();
    }

    public boolean isShoudRunning() {
        return shoudRunning;
    }

    public void setShoudRunning(boolean shoudRunning) {
        this.shoudRunning = shoudRunning;
        // true may launch the threads through checkStart; false may close syncing through
        // checkStop.
        if (shoudRunning) {
            checkStart();
        } else {
            checkStop();
        }
    }

    public void setShoudRunningPlayImage(boolean shoudRunning) {
        this.shoudRunning = shoudRunning;
        if (shoudRunning) {
            checkStartForImage();
        } else {
            checkStopForImage();
        }
    }

    private void checkStart() {
        // Threads launch only once, after start() was requested and a play succeeded; if they
        // already run, raising shoudRunning alone resumes the loops.
        if (!isThreadRunning && startFlag && shoudRunning) {
            start();
        }
    }

    private void checkStartForImage() {
        if (!isThreadRunning && startFlag && shoudRunning) {
            startPlayImage();
        }
    }

    private void checkStop() {
        if (isThreadRunning) {
            // Reached from setShoudRunning(false), so the condition always holds when the threads
            // are up. startFlag is saved and restored because close clears it, so the earlier
            // start request survives.
            boolean start = startFlag;
            if (!start || !shoudRunning) {
                // 终止策略
                close();
                startFlag = start;
            }
        }
    }

    private void checkStopForImage() {
        if (isThreadRunning) {
            boolean start = startFlag;
            if (!start || !shoudRunning) {
                // 终止策略
                closePlayImage();
                startFlag = start;
            }
        }
    }

    @Override
    public boolean setVolume(int volume) {
        return volumeWorker.setVolume(volume);
    }

    public int getVolume() {
        DLNAVolumeInfo volume = volumeWorker.getVolumeInfo();
        // A failed volume query reads as 0.
        if (null == volume) {
            return 0;
        } else {
            return volume.getCurrentVolume();
        }
    }

    private void playStateAndProcessStop() {
        processStop();
        // A stop is sent only when the last transport state is known and is not STOPPED, INVALID
        // or NO_MEDIA_PRESENT.
        DLNATransportInfo transInfo = (DLNATransportInfo) playerStateWorker.getLastValue();
        if (null != transInfo) {
            DlnaTransportStateEnum playerState = transInfo.getTranState();
            if (playerState != DlnaTransportStateEnum.STOPPED && playerState != DlnaTransportStateEnum.INVALID
                    && playerState != DlnaTransportStateEnum.NO_MEDIA_PRESENT) {
                playerStateWorker.sendStop();
            }
        }
    }

    private void processStop() {
    }

    @Override
    public StateValue getLastValue() {
        // With no transport state seen yet, the snapshot reports PLAYING; the volume is the volume
        // worker's last value cast to Integer.
        StateValue lastValue = new StateValue();

        lastValue.setCurrentPositionInfo((DLNAPositionInfo) processWorker.getLastValue());

        DLNATransportInfo transinfo = (DLNATransportInfo) playerStateWorker.getLastValue();
        if (null != transinfo) {
            lastValue.setState(transinfo.getTranState());
        } else {
            lastValue.setState(DlnaTransportStateEnum.PLAYING);
        }

        lastValue.setVolume((Integer) volumeWorker.getLastValue());

        return lastValue;
    }

    /**
     * Same snapshot as getLastValue, but without a volume.
     */
    public StateValue getPaylImageLastValue() {
        StateValue lastValue = new StateValue();

        lastValue.setCurrentPositionInfo((DLNAPositionInfo) processWorker.getLastValue());
        DLNATransportInfo transinfo = (DLNATransportInfo) playerStateWorker.getLastValue();
        if (null != transinfo) {
            lastValue.setState(transinfo.getTranState());
        } else {
            lastValue.setState(DlnaTransportStateEnum.PLAYING);
        }

        return lastValue;
    }

    @Override
    public boolean isSyncRunning() {
        // Stays true after close and stop, which only idle the loops; only stopImagePlay clears
        // it.
        return isThreadRunning;
    }

    @Override
    public void stopProcessSync() {
        processWorker.stopProcessSync();
    }

    @Override
    public void startProcessSync() {
        processWorker.startProcessSync();
    }

    @Override
    public void setCurrentMedia(String object) {
        currentMedia = object;
    }

    @Override
    public String getCurrentMedia() {
        return currentMedia;
    }

    @Override
    public DLNATransportInfo.DlnaTransportStateEnum getTransportInfo() {
        return playerStateWorker.getPlayerState();
    }
}
