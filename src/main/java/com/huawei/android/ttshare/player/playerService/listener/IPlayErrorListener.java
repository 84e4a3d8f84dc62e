/*
 * Single-method callback delivering an error type, an error code and the failing player.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface IPlayErrorListener {

    void onPlayError(int errorType, int errorCode, IMediaplayer mediaPlayer);
}
