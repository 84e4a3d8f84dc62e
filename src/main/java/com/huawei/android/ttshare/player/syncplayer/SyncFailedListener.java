/*
 * Callback that gets the sync type and message of a failed synchronization.
 */
package com.huawei.android.ttshare.player.syncplayer;

public interface SyncFailedListener {
    public abstract void onFaild(ESyncType faildType, SyncFaildMessage message);
}
