/*
 * Holds one volume event's four integer values, filled either all at once through the
 * four-argument constructor or field by field through the setters, and renders them as a
 * brace-wrapped key:value string.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DlnaVolumeInfoEventValue
{
    private int deviceId;
    
    private int instanceId;
    
    private int channel;
    
    private int currentVol;
    
    /**
     * Leaves every field at Java's default of zero until the setters are called.
     */
    public DlnaVolumeInfoEventValue()
    {
        
    }
    
    /**
     * Takes the values in the same order as the fields are declared and stores each one as given.
     */
    public DlnaVolumeInfoEventValue(int deviceId, int instanceId, int channel, int currentVol)
    {
        this.deviceId = deviceId;
        this.instanceId = instanceId;
        this.channel = channel;
        this.currentVol = currentVol;
    }
    
    public int getDeviceId()
    {
        return deviceId;
    }
    
    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }
    
    public int getInstanceId()
    {
        return instanceId;
    }
    
    public void setInstanceId(int instanceId)
    {
        this.instanceId = instanceId;
    }
    
    public int getChannel()
    {
        return channel;
    }
    
    public void setChannel(int channel)
    {
        this.channel = channel;
    }
    
    public int getCurrentVol()
    {
        return currentVol;
    }
    
    public void setCurrentVol(int currentVol)
    {
        this.currentVol = currentVol;
    }
    
    @Override
    public String toString()
    {
        String result = "";
        // For example, device 1, instance 0, channel 2 and volume 30 give {deviceId:1,
        // instanceId:0, channel:2, currentVol:30}.
        result = "{" + "deviceId:" + deviceId + ", " + "instanceId:" + instanceId + ", " + "channel:" + channel + ", " + "currentVol:" + currentVol + "}";
        return result;
    }
    
}
