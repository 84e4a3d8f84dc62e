package com.huawei.android.ttshare.listener;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaMuteInfoEventValue;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaVolumeInfoEventValue;

/**
 * the interface of volume and mute listener
 */
public interface VolumeAndMuteListener {
    /**
     * 
     * when the volume is changed, this method will be called
     * @param newVolume the new volume
     *
     */
    void volumeChanged(DlnaVolumeInfoEventValue newVolume);
    
    /**
     * 
     * when the mute is changed, this method will be called
     * @param eventValue the new mute
     *
     */
    void muteChanged(DlnaMuteInfoEventValue eventValue);
}
