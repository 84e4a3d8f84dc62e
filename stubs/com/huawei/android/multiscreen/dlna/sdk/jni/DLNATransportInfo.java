/*
 * Stand-in for the vendor's native DLNA SDK: the transport state it reports for a renderer.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * Answer to GetTransportInfo. A return value of 0 means the state and status are valid.
 */
public class DLNATransportInfo {

    public enum DlnaTransportStateEnum {
        PLAYING, PAUSED_PLAYBACK, STOPPED, NO_MEDIA_PRESENT, INVALID
    }

    public enum DlnaTransportStatusEnum {
        OK, ERROR_OCCURRED
    }

    private int returnValue;
    private DlnaTransportStateEnum tranState = DlnaTransportStateEnum.INVALID;
    private DlnaTransportStatusEnum tranStatus = DlnaTransportStatusEnum.ERROR_OCCURRED;

    public DLNATransportInfo() {
    }

    DLNATransportInfo(DlnaTransportStateEnum tranState) {
        this.tranState = tranState;
        this.tranStatus = DlnaTransportStatusEnum.OK;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public DlnaTransportStateEnum getTranState() {
        return tranState;
    }

    public DlnaTransportStatusEnum getTranStatus() {
        return tranStatus;
    }

    @Override
    public String toString() {
        return "{returnValue:" + returnValue + ",tranState:" + tranState + ",tranStatus:" + tranStatus + "}";
    }
}
