/*
 * Single-method callback passing a player and its new DMR volume as an int.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface IDMRVolumeUpdateListener {

    void onDMRVolumeUpdate(IMediaplayer mediaPlayer, int volume);
}
