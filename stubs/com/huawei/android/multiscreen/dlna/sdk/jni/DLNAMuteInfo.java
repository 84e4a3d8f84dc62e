/*
 * Stand-in for the vendor's native DLNA SDK: the mute state a renderer reports.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * Answer to GetMute. A return value of 0 means the mute flag is valid.
 */
public class DLNAMuteInfo {
    private final int returnValue;
    private final boolean currentMute;

    DLNAMuteInfo(int returnValue, boolean currentMute) {
        this.returnValue = returnValue;
        this.currentMute = currentMute;
    }
}
