package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;

/**
 * 进度，监听进度接口
 *
 */
public interface IProgressSyncWorker extends ISyncTaskWorker
{
    /**
     * pause等不应该继续执行的接口加锁
     *
     * @return
     */
    boolean lockProcess();

    /**
     * 解锁数据
     */
    void unlockProcess();

    /**
     * 获取进度信息
     *
     * @return
     */
    DLNAPositionInfo getPositionInfo();

    /**
     * 设置进度值
     *
     * @param position
     */
    boolean seek(String position);

    /**
     * 设置进度值
     *
     * @param device
     * @param positionInt
     */
    boolean seek(int threadId, int device, String positionInt);

    /**
     * 发送seek心跳
     *
     * @return
     */
    void notifySeek(int positionInt);

    /**
     * 发送播放的心跳
     *
     * @return
     */
    void notifyPlay(String uri);

    /**
     * 停止进度通知
     *
     * @return
     */
    void stopProcessSync();

    /**
     * 启动进度通知
     *
     * @return
     */
    void startProcessSync();

}
