/*
 * Builds the remote video player for a numeric protocol code by overriding the base factory's
 * lookup. Code 1 creates a new DLNA video player on every call. Any other code returns null, so
 * callers must check the result before using it.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna.DLNAVideoPlayer;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.util.LogUtil;

public class RemoteVideoPlayerFactory extends RemotePlayerFactory
{
    private static final String TAG = "RemoteVideoPlayerFactory";

    public RemoteVideoPlayerFactory(Context context) {
        super(context);
    }

    /**
     * <br>功能简述: 根据远程设备类型获取远程播放器
     */
    @Override
    public IMediaplayer createPlayerByProtocol(int protocolType) {
        LogUtil.i(TAG, "createPlayerByProtocol");
        IMediaplayer localPlayer = null;
        switch (protocolType)
        {
        case 1: // dlna protocol
            localPlayer = new DLNAVideoPlayer();
            break;
        // Unknown protocol codes fall through here and leave the result null.
        default:
            break;
        }
        return localPlayer;
    }
}
