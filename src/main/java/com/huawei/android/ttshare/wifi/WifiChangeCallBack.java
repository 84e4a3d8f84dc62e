/*
 * Defines the two notifications the Wi-Fi receiver sends to one registered UI callback.
 */
package com.huawei.android.ttshare.wifi;

public interface WifiChangeCallBack {
    public void wifiIsLost();
    public void wifiIsConnect();
}
