/*
 * Callback that gets the sync type and old and new values of a changed state.
 */
package com.huawei.android.ttshare.player.syncplayer;

/**
 * 当状态改变时触发
 */
public interface StateChangedListener {
    public abstract void onStateChanged(ESyncType StateType, StateChangedObject syncValue);
}
