/*
 * Single-method callback giving the new play index and the player it changed on.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface IPlayItemChangeListener {

    void onPlayItemChange(int playIndex, IMediaplayer mediaPlayer);
}
