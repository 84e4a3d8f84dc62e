package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;

public interface IVolumeSyncWorker extends ISyncTaskWorker
{

    /**
     * 获取音量信息
     *
     * @return
     */
    DLNAVolumeInfo getVolumeInfo();

    /**
     * 停止音量同步
     *
     * @return
     */
    void stopListener();

    /**
     * 开启音量同步
     *
     * @return
     */
    void startListener();

    /**
     * 设置音量
     *
     * @param volumeInt
     * @return
     */
    boolean setVolume(int volumeInt);
}
