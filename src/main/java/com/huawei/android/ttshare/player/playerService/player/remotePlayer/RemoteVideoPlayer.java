/*
 * Remote video playback that keeps RemotePlayer's protocol-based player creation and only supplies
 * the video factory that createPlayer draws on.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemoteVideoPlayerFactory;

public class RemoteVideoPlayer extends RemotePlayer {

    public RemoteVideoPlayer(Context context) {

        super(context);

        // Set after super so createPlayer can find a factory.
        mFactory = new RemoteVideoPlayerFactory(mContext);
    }
}
