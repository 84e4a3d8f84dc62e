/*
 * Local player that builds its players through a video factory and keeps a SurfaceView, handing it
 * to each new player and to the current one whenever it is set.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer;

import android.content.Context;
import android.view.SurfaceView;

import com.huawei.android.ttshare.player.playerService.player.localPlayer.factory.LocalVideoPlayerFactory;

public class LocalVideoPlayer extends LocalPlayer {
    /**
     * Kept so that players created later still receive it; stays null until setSurface is called.
     */
    protected SurfaceView mSurfaceView = null;

    public LocalVideoPlayer(Context context) {
        super(context);
        mFactory = new LocalVideoPlayerFactory(mContext);
    }

    @Override
    public void setSurface(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        if (mPlayer != null) {
            mPlayer.setSurface(mSurfaceView);
        }
    }

    @Override
    protected void createPlayer() {
        super.createPlayer();
        if (mPlayer != null) {
            mPlayer.setSurface(mSurfaceView);
        }
    }
}
