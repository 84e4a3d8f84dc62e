/*
 * Builds the player for a playback session. The boolean picks the local or remote player family
 * and the numeric media type picks the class within it. Each player receives the context captured
 * at construction.
 */
package com.huawei.android.ttshare.player.playerService;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.player.localPlayer.LocalAudioPlayer;
import com.huawei.android.ttshare.player.playerService.player.localPlayer.LocalVideoPlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.RemoteAudioPlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.RemoteImagePlayer;
import com.huawei.android.ttshare.player.playerService.player.remotePlayer.RemoteVideoPlayer;

public class PlayerFactory {

    private Context mContext = null;

    /* customized constructor */
    public PlayerFactory(Context context)
    {
        mContext = context;
    }

    // a factory method implementing the creation of different kinds of players
    // (media type 1 = image, 2 = audio, 3 = video)
    public BasePlayer createPlayer(Boolean isLocalDEvice,
                                   int mediaType)
    {
        BasePlayer player = null;

        // Unboxing the Boolean means a null flag throws NullPointerException. A local image (1)
        // has no branch, so, like any type outside 1 to 3, it leaves player null and the caller
        // gets null back.
        if (isLocalDEvice) {
            if (mediaType == 2) {
                player = new LocalAudioPlayer(mContext);
            } else if (mediaType == 3) {
                player = new LocalVideoPlayer(mContext);
            } 
        } else {
            if (mediaType == 2) {
                player = new RemoteAudioPlayer(mContext);
            } else if (mediaType == 3) {
                player = new RemoteVideoPlayer(mContext);
            }
		 else if (mediaType == 1) {
		        player = new RemoteImagePlayer(mContext);
		 }
        }

        return player;
    };
}
