/*
 * Holds the context shared by the remote player factories and gives a default protocol lookup that
 * returns null for every code, which subclasses override.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public abstract class RemotePlayerFactory
{
    /**
     * 手机上下文信息
     */
    protected Context mContext;

    public RemotePlayerFactory(Context context) {
        mContext = context;
    }

    /**
     * <br>功能简述: 根据远程设备类型获取远程播放器
     */
    public IMediaplayer createPlayerByProtocol(int protocolType) {
        return null;
    }
}
