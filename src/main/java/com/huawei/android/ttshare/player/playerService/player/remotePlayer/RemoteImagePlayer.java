/*
 * Remote image playback that adds a slideshow interval to RemotePlayer. autoPlayNext first checks
 * that playback is possible, then tells the item-change listener the next index, then queues the
 * next play request delayed by the stored interval.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer;

import android.content.Context;

import com.huawei.android.ttshare.player.playerService.player.remotePlayer.factory.RemoteImagePlayerFactory;
import com.huawei.android.ttshare.util.LogUtil;

public class RemoteImagePlayer extends RemotePlayer {

    private static final String TAG = "RemoteImagePlayer";

    private int mSlidingInterval = 0;

    public RemoteImagePlayer(Context context) {

        super(context);

        mFactory = new RemoteImagePlayerFactory(mContext);
    }

    @Override
    public void setSlidingInterval(int interval) {

        // Zero or negative values are ignored and the previous interval is kept, so it stays 0 (no
        // delay) until a positive value arrives.
        if (interval > 0) {
            mSlidingInterval = interval;
        }
    }

    @Override
    public int getSlidingInterval() {

        return mSlidingInterval;
    }

    @Override
    protected int autoPlayNext() {

        int code = checkCanPlay();

        if (code != 0) {

            LogUtil.e(TAG, "Cannot play, error:" + code);
            notifyErrorEvent(code, 0);
            // A failed check, for example -4 with no Wi-Fi, is sent out as an error event with its
            // code, while the caller only gets -1.
            return -1;

        } else {

            if (mPlayItemChangeListener != null) {
                mPlayItemChangeListener.onPlayItemChange(
                        mPlayList.getNextPlayIndex(false), this);
            }

            // slide interval is in seconds, the request delay in milliseconds
            return sendPlayRequest(0,
                    mPlayList.getNextPlayIndex(true),
                    mSlidingInterval * 1000);
        }
    }
}
