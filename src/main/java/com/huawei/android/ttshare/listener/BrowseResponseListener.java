package com.huawei.android.ttshare.listener;

/**
 * the interface of the response of browse
 */
public interface BrowseResponseListener {
    /**
     * get the interested events
     * @return the interested event
     */
    byte getInterestedEvents();
    /**
     * this method must be implemented by the subclass
     * @param deviceID the id of device
     * @param result result of the response
     */
    void onBrowseResponse(int deviceID, boolean result);
}
