/*
 * Carries one mute event as four ints: device id, instance id, channel and current mute value. It
 * can be built empty and filled through setters, or filled all at once through the four-argument
 * constructor.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DlnaMuteInfoEventValue {

    private int deviceId;

    private int instanceId;

    private int channel;

    private int currentMute;

    /**
     * Leaves every field at 0 until the setters are called.
     */
    public DlnaMuteInfoEventValue() {};

    public DlnaMuteInfoEventValue(int deviceId, int instanceId, int channel, int currentMute) {
        this.deviceId = deviceId;
        this.instanceId = instanceId;
        this.channel = channel;
        this.currentMute = currentMute;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * The mute value is returned as the raw int it was given; no conversion to a boolean happens
     * here.
     */
    public int getCurrentMute() {
        return currentMute;
    }

    public void setCurrentMute(int currentMute) {
        this.currentMute = currentMute;
    }

    @Override
    public String toString() {
        // For example, device 3, instance 0, channel 0 and mute 1 print as
        // {deviceId:3,instanceId:0,channel:0,currentMute:1}.
        return "{deviceId:" + deviceId + ",instanceId:" + instanceId + ",channel:" + channel + ",currentMute:" + currentMute + "}";
    }
}
