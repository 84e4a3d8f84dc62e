/*
 * Keeps the last position info, transport state and volume in private fields that only have
 * setters. Volume is a boxed Integer, so it stays null until setVolume is given a value.
 */
package com.huawei.android.ttshare.player.syncplayer;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;

/**
 * The last position, transport state and volume the sync workers saw.
 */
public class StateValue {
    private DLNAPositionInfo currentPositionInfo;
    private DlnaTransportStateEnum state;
    private Integer volume;

    public void setCurrentPositionInfo(DLNAPositionInfo currentPositionInfo) {
        this.currentPositionInfo = currentPositionInfo;
    }

    public void setState(DlnaTransportStateEnum state) {
        this.state = state;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }
}
