/*
 * Single-method callback passing a play state as an int plus the reporting player.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface IPlayStateChangeListener {

    void onPlayStateChange(int playState, IMediaplayer mediaPlayer);
}
