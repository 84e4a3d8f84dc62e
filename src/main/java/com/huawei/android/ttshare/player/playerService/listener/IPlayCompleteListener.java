/*
 * Single-method callback for end of playback, carrying a sequence flag and the player.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface IPlayCompleteListener {

    void onPlayComplete(boolean isSequence, IMediaplayer mediaPlayer);
}
