package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;

/**
 * 同步播放状态信息接口
 *
 */
public interface IPlayerStateWorker extends ISyncTaskWorker
{

    /**
     * 进度同步辅助接口
     *
     * @param processWorker
     */
    void setProcessWorker(IProgressSyncWorker processWorker);

    /**
     * <br>功能简述: 获取本端播放状态
     * <br>输入参数:
     * @return
     * @return PlayState
     */
    DLNATransportInfo.DlnaTransportStateEnum getPlayerState();

    /**
     * <br>功能简述: 发送播放通知
     * <br>输入参数:
     * @return
     * @return boolean
     */
    boolean play();

    /**
     * <br>功能简述: 发送播放通知
     * <br>输入参数:
     * @return
     */
    boolean play(String url, String metaData, String playPosition,
            Boolean isAdvBreakAutoPlayControl);

    /**
     * <br>功能简述: 停止通知
     * <br>输入参数:
     * @return
     * @return boolean
     */
    boolean sendStop();

    /**
     * <br>功能简述: 暂停通知
     * <br>输入参数:
     * @return
     * @return boolean
     */
    boolean pause();

    /**
     * Plays a URI from a position without metadata. In PlayerStateSynWorker success means a
     * non-empty result string, and one failure is retried once.
     */
    boolean privatePlay(String uri, String position,
            Boolean isAdvBreakAutoPlayControl);

}
