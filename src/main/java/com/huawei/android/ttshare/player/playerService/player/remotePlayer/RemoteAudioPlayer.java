/*
 * Remote audio playback that keeps RemotePlayer's protocol-based player creation and only supplies
 * the audio factory that createPlayer draws on.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemoteAudioPlayerFactory;

public class RemoteAudioPlayer extends RemotePlayer {

    public RemoteAudioPlayer(Context context) {

        super(context);

        // Set after super so createPlayer can find a factory.
        mFactory = new RemoteAudioPlayerFactory(mContext);
    }
}
