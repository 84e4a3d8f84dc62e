/*
 * Base for local playback. createPlayer stops and drops the current player, then uses the
 * subclass's factory to build a new one from the playing item's data, attaching listeners and the
 * device id.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer;

import android.content.Context;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.player.localPlayer.factory.LocalPlayerFactory;

public class LocalPlayer extends BasePlayer {
    /**
     * Assigned by subclass constructors; createPlayer requires it to be non-null.
     */
    protected LocalPlayerFactory mFactory;

    public LocalPlayer(Context context) {
        super(context);
    }

    @Override
    protected void createPlayer() {
        PlayListItemInfo itemInfo = mPlayList.getPlayingItem();
        if (mPlayer != null) {
            // 关闭原来播放对象
            mPlayer.stop(false);
            mPlayer = null;
        }
        // With no playing item or no data, mPlayer stays null after the old one was stopped.
        if (itemInfo == null || itemInfo.getItemNode() == null || itemInfo.getItemNode().getData() == null) {
            return;
        }
        // 创建播放对象
        mPlayer = mFactory.createPlayerByUrl(itemInfo.getItemNode().getData());
        if (mPlayer != null) {
            setPlayerListener();
            // 设置播放设备ID
            synchronized (mDeviceId) {
                mPlayer.setPlayingDeviceId(mDeviceId);
            }
        }
    }
}
