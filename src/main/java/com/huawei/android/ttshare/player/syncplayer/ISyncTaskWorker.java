package com.huawei.android.ttshare.player.syncplayer;

/**
 * Contract for sync workers. runSync does one pass, the reset methods clear cached state, and
 * getLastValue returns what was cached.
 */
public interface ISyncTaskWorker
{
    /**
     * 同步直接执行
     *
     * @return
     */
    void runSync();

    /**
     * 获取名字
     *
     * @return
     */
    String getName();

    /**
     * 重置状态
     */
    void reset();

    /**
     * 重置状态
     */
    void deviceReset();

    /**
     * 重置状态
     */

    void newMediaReset();

    /**
     * 获取最新值
     *
     * @return
     */
    Object getLastValue();
}
