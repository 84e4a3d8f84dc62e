/*
 * Abstract factory base holding a context; its default createPlayerByUrl returns null, so
 * subclasses override it to supply players.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;

public abstract class LocalPlayerFactory {
    protected Context mContext;

    public LocalPlayerFactory(Context context) {
        this.mContext = context;
    }

    public IMediaplayer createPlayerByUrl(String url) {
        return null;
    }
}
