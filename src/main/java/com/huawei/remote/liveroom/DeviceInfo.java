/*
 * Holds the fields of one discovered box as plain mutable properties with no validation, so any
 * value, null included, is stored as given and read back unchanged.
 */
package com.huawei.remote.liveroom;

/**
 * One set-top box found on the network: its name, address, port, version and feature string, and
 * when it last answered.
 */
public class DeviceInfo {
    private String mName;
    private String mIp;
    /**
     * Stays 0 until setPort is called; nothing here checks that it lies in 1-65535.
     */
    private int mPort;
    private String mVersion;
    private String mFeature;
    /**
     * Stays 0 until set; as an elapsedRealtime value it counts milliseconds since boot, so changes
     * to the wall clock do not affect it.
     */
    private long mReceivedTime;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getFeature() {
        return mFeature;
    }

    public void setFeature(String feature) {
        mFeature = feature;
    }

    /**
     * SystemClock.elapsedRealtime() of the last answer.
     */
    public void setReceivedTime(long receivedTime) {
        mReceivedTime = receivedTime;
    }
}
