package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;

/**
 * Coordinates the sync workers for one target device and the current media. Workers report changes
 * and failures back through it.
 */
public interface ISyncWorkerManager
{

    /**
     * 判断可用
     *
     * @return
     */
    boolean isSyncRunning();

    /**
     * 获取播放信息
     *
     * @return
     */
    DLNAPositionInfo getPositionInfo();


    /**
     * 获取设备状态信息，不一定定位成功
     *
     * @return
     */
    DLNATransportInfo.DlnaTransportStateEnum getTransportInfo();

    /**
     * 设置设备
     * @param device
     */
    void setDevice(int device);

    /**
     * 获取设备
     */
    int getDevice();

    /**
     * 设置当前媒体
     * @param currentMedia
     */
    void setCurrentMedia(String currentMedia);

    /**
     * 获取当前媒体
     */
    String getCurrentMedia();

    /**
     * 设置音量
     * @param volume
     */
    boolean setVolume(int volume);

    /**
     * 播放
     *
     * @return
     */
    boolean play();

    /**
     * 暂停
     *
     * @return
     */
    boolean pause();

    /**
     * 拖动
     * @param target 拖动到位置
     * @return
     */
    boolean seek(int threadId, int type, String target);

    /**
     * 拖动
     * @param target 拖动到位置
     * @return
     */
    boolean seek(String target);

    /**
     * Unlike the other control calls, stop returns a StateValue, not a boolean.
     */
    StateValue stop();

    /**
     * 设置状态的通知
     *
     * @param listener
     */
    void setStateChangedListener(StateChangedListener listener);

    /**
     * 设置失败同步
     *
     * @param listener
     */
    void setFaildListener(SyncFailedListener listener);

    /**
     * 开始
     */
    void start();

    /**
     * 关闭
     */
    void close();

    /**
     * 开始获取进度同步
     */
    void startProcessSync();

    /**
     * 停止获取进度同步
     */
    void stopProcessSync();

    /**
     * Workers publish changes here. PlayerStateSynWorker passes the previous and the new transport
     * info.
     */
    void performStateChanged(ESyncType syncState,
            StateChangedObject stateChange);

    void performFaild(ESyncType syncState, SyncFaildMessage noResponse);

    /**
     * Full play with metadata. privatePlay below sends no metadata.
     */
    boolean play(String uri, String metaData, String playPosition, Boolean isAdvBreakAutoPlayControl);

    boolean privatePlay(String uri, String playPosition,
            Boolean isAdvBreakAutoPlayControl);

    /**
     * Returns the cached state, not a fresh query of the device.
     */
    StateValue getLastValue();

}
