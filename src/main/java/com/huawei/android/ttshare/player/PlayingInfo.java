/*
 * Mutable holder pairing a device id with the playlist item playing on it and that item's play
 * state code.
 */
package com.huawei.android.ttshare.player;

import com.huawei.android.ttshare.info.PlayListItemInfo;

public class PlayingInfo {
    
    private String mDeviceId = null;
    
    private PlayListItemInfo mPlayingItem = null;
    
    /**
     * Stays 0 after the no-argument constructor, which equals PlayerConstant.PLAYBACK_STATE_STOP,
     * not PLAYBACK_STATE_IDLE (-1).
     */
    private int mPlayState;
    
    public PlayingInfo() {
    }

    public PlayingInfo(String deviceId, PlayListItemInfo playItem, int status) {
        mDeviceId = deviceId;
        mPlayingItem = playItem;
        mPlayState = status;
    }
    
    public String getDeviceId() {
        return mDeviceId;
    }
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
    public PlayListItemInfo getPlayListItemInfo() {
        return mPlayingItem;
    }
    public void setPlayListItemInfo(PlayListItemInfo item) {
        mPlayingItem = item;
    }
    public int getPlayState() {
        return mPlayState;
    }
    public void setPlayState(int playState) {
        mPlayState = playState;
    }
}
