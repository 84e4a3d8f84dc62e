/*
 * Single-method callback that passes only the player whose seek has finished.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface ISeekCompleteListener {

    void onSeekComplete(IMediaplayer mediaPlayer);
}
