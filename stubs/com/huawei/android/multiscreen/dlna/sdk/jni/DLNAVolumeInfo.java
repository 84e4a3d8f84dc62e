/*
 * Stand-in for the vendor's native DLNA SDK: the volume a renderer reports.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * Answer to GetVolume. A return value of 0 means the volume is valid.
 */
public class DLNAVolumeInfo {
    private final int returnValue;
    private final int currentVolume;

    DLNAVolumeInfo(int returnValue, int currentVolume) {
        this.returnValue = returnValue;
        this.currentVolume = currentVolume;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }
}
