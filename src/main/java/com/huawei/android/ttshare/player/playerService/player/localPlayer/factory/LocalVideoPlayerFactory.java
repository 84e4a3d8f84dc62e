/*
 * Factory for video playback that logs each call and returns a new AndroidMediaPlayer built with
 * the stored context, the same type the audio factory returns.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer.factory;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.localPlayer.localVideoPlayer.AndroidMediaPlayer;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.util.LogUtil;

public class LocalVideoPlayerFactory extends LocalPlayerFactory {
    private static final String TAG = "LocalVideoPlayerFactory";

    public LocalVideoPlayerFactory(Context context) {
        super(context);
    }

    /**
     * The url is not consulted; each call creates a separate player instance.
     */
    @Override
    public IMediaplayer createPlayerByUrl(String url) {
        LogUtil.i(TAG, "createPlayerByUrl");
        return new AndroidMediaPlayer(mContext);
    }
}
