/*
 * Shared base for remote players. setRemotePlayUseProtocol records a protocol and flags a rebuild.
 * createPlayer then builds the player from the subclass's factory only while that flag is set.
 * checkCanPlay allows playback only with Wi-Fi.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemotePlayerFactory;

public class RemotePlayer extends BasePlayer {

    protected RemotePlayerFactory mFactory;
    protected int mLastProtocol = -1;
    protected boolean mNeedCreateNewPlayer = false;

    public RemotePlayer(Context context) {

        super(context);
    }

    @Override
    public void setRemotePlayUseProtocol(int protocol) {

        // Repeating the current protocol keeps the existing player; since mLastProtocol starts at
        // -1, any other first protocol forces creation.
        if (protocol != mLastProtocol) {
            mNeedCreateNewPlayer = true;
            mLastProtocol = protocol;
        }
    }

    @Override
    protected void createPlayer() {

        if (mNeedCreateNewPlayer) {

            mPlayer = mFactory.createPlayerByProtocol(mLastProtocol);

            if (mPlayer != null) {

                setPlayerListener();
                // The device id is read under its own lock so the new player gets a consistent
                // value.
                synchronized (mDeviceId) {
                    mPlayer.setPlayingDeviceId(mDeviceId);
                }
            }

            // The flag clears even when the factory returns null, so only a different protocol
            // triggers another attempt.
            mNeedCreateNewPlayer = false;
        }
    }

    @Override
    protected int checkCanPlay() {

        int code = 0;

        if (!isWifiConnected()) {
            code = -4;
        }

        return code;
    }
}
