/*
 * Declares the DLNA controller operations run against a renderer chosen by deviceId. These cover
 * starting, pausing, stopping and seeking playback, setting current and next URIs, pushing images,
 * changing volume and mute, and querying position, transport, volume and mute state as SDK info
 * objects. Most commands report success as a boolean; some play variants return a String.
 */
package com.huawei.android.ttshare.protocol;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAMuteInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;

public interface AVTransport {
    boolean play(int deviceId);

    /**
     * Unlike the boolean overloads, this variant returns a String, as playLocalImage does.
     */
    String play(int deviceId, String uriStr, String title, Boolean needDIDL);

    boolean play(int deviceId, String path, String title, String mimeType, Boolean needDIDL);

    boolean pause(int deviceId);

    boolean stop(int deviceId);

    /**
     * The offset is passed as a String, not a number.
     */
    boolean seek(int deviceId, int trackNum, String offset);

    boolean setLocalNextUri(int deviceId, String localPath);

    boolean setNextUri(int deviceId, String uriStr, String title);

    DLNAPositionInfo getPositionInfo(int deviceId);

    DLNATransportInfo getTransportInfo(int deviceId);

    boolean setTransportUri(int deviceId, int trackNum, String uriStr, String title);

    boolean playImage(int deviceId, String uriStr, String title);

    String playLocalImage(int deviceId, String urlStr);

    boolean setVolume(int deviceId, int trackNum, int channel, int volume);

    boolean setMute(int deviceId, int trackNum, int channel, boolean on);

    DLNAVolumeInfo getVolumeInfo(int deviceId, int trackNum, int channel);

    DLNAMuteInfo getMuteInfo(int deviceId, int trackNum, int channel);
    
    DLNAPositionInfo dlnaApiDmcGetPositionInfo (int deviceId);
    
}
