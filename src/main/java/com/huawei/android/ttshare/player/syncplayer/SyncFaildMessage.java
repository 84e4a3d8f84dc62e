/*
 * Pairs a last value of any type with a text message, each stored on its own through its setter.
 */
package com.huawei.android.ttshare.player.syncplayer;

/**
 * Why a sync worker gave up, with the last value it had seen.
 */
public class SyncFaildMessage {
    private Object lastValue;
    private String message;

    public void setLastValue(Object lastValue) {
        this.lastValue = lastValue;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
