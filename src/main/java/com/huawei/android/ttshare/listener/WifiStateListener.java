package com.huawei.android.ttshare.listener;

/**
 * the interface of wifi state listener
 */
public interface WifiStateListener {

    /**
     * the method is to deal with the event wifi is connected
     */
    void wifiConnected();

    /**
     * the method is to deal with the event wifi is lost
     */
    void wifiLost();

    /**
     * the method is to deal with the event wifi state has changed
     */
    void wifiChanged();
}
