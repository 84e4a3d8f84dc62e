/*
 * Single-method callback that hands the affected player to whoever handles DMR preemption.
 */
package com.huawei.android.ttshare.player.playerService.listener;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public interface IDMRPreemptedListener {

    void onDMRPreempted(IMediaplayer mediaPlayer);
}
