/*
 * Local player variant whose only addition is an audio factory, so the inherited createPlayer
 * builds its players through it.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.localPlayer.factory.LocalAudioPlayerFactory;

public class LocalAudioPlayer extends LocalPlayer {

    public LocalAudioPlayer(Context context) {
        super(context);
        mFactory = new LocalAudioPlayerFactory(mContext);
    }
}
