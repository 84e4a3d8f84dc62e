/*
 * Callbacks for the start, success and failure of a connection attempt and its later loss, each
 * naming the device.
 */
package com.huawei.remote.client.liveroom;

import com.huawei.remote.liveroom.DeviceInfo;

public interface OnConnectListener
{
    
    void onConnected(DeviceInfo deviceInfo);
    
    void onDisconnect(DeviceInfo deviceInfo);
    
    void onConnectFailed(DeviceInfo selectedInfo);

    void onConnectStart(DeviceInfo deviceInfo);
}
