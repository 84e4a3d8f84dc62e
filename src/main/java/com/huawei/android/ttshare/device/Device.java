/*
 * Holds the state of one discovered device: an integer id, a UDN, a friendly name, a base URL, a
 * device type string, a running flag, an ownership flag and a DLNA category. Most setters return
 * the same instance, so calls can be chained, as in newDevice().setUDN(u).setFriendlyName(n).
 * setOwner and setDeviceDlnaType return nothing, so a chain has to end before them.
 */
package com.huawei.android.ttshare.device;

public class Device {
    public enum DeviceDLNAType {
        PHONE, STB, PAD, PC, OTHER
    }

    private int deviceID;
    private String baseURL;
    private String udn;
    private String friendlyName;
    private boolean isRunning;
    /**
     * Starts as OTHER, so getDeviceDlnaType returns null only if null is passed to
     * setDeviceDlnaType.
     */
    private DeviceDLNAType deviceDlnaType = DeviceDLNAType.OTHER;
    /**
     * DeviceManager compares this, case-sensitively, with "DMS" and "DMR" to place the device in
     * its per-type maps. Any other value, or null, leaves the device only in the overall map.
     */
    private String deviceType;
    private boolean owner;

    public Device() {
        // Default Constructor
    }
    
    public Device(String _udn) {
        udn = _udn;
    }

    public Device(String _udn, String _friendlyName) {
        udn = _udn;
        friendlyName = _friendlyName;
    }

    public static Device newDevice() {
return new Device();
}

    public int getDeviceID() {
        return deviceID;
    }

    /**
     * Returns this for chaining. DeviceManager keys its maps by the id passed to addDevice, not by
     * this field.
     */
    public Device setDeviceID(int deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public Device setBaseURL(String baseURL) {
        this.baseURL = baseURL;
        return this;
    }

    public String getUDN() {
        return udn;
    }

    public Device setUDN(String udn) {
        this.udn = udn;
        return this;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Device setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public Device setRunning(boolean isRunning) {
        this.isRunning = isRunning;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Device setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public boolean isMyOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public DeviceDLNAType getDeviceDlnaType() {
        return deviceDlnaType;
    }

    public void setDeviceDlnaType(DeviceDLNAType deviceDlnaType) {
        this.deviceDlnaType = deviceDlnaType;
    }
}
