/*
 * Stand-in for the vendor's native DLNA SDK: the position a renderer reports.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * Answer to GetPositionInfo. Times are "HH:MM:SS"; the track URI is never null.
 */
public class DLNAPositionInfo {
    private int returnValue;
    private String relTime = "";
    private String trackDur = "";
    private String trackURI = "";

    public DLNAPositionInfo() {
    }

    DLNAPositionInfo(String relTime, String trackDur, String trackURI) {
        this.relTime = relTime;
        this.trackDur = trackDur;
        this.trackURI = trackURI;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getRelTime() {
        return relTime;
    }

    public void setRelTime(String relTime) {
        this.relTime = relTime;
    }

    public String getTrackDur() {
        return trackDur;
    }

    public String getTrackURI() {
        return trackURI;
    }

    @Override
    public String toString() {
        return "{returnValue:" + returnValue + ",relTime:" + relTime + ",trackDur:" + trackDur
                + ",trackURI:" + trackURI + "}";
    }
}
