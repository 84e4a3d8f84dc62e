/*
 * Single-method callback reporting a buffering percentage together with the player it belongs to.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface IPlayBufferUpdateListener {

    void onPlayBufferUpdate(int bufferPercentage, IMediaplayer mediaPlayer);
}
