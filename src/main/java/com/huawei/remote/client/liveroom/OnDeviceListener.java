/*
 * Callbacks for Wi-Fi availability, discovery start and results, and a connected device that
 * reappears under a new name.
 */
package com.huawei.remote.client.liveroom;

import com.huawei.remote.liveroom.DeviceInfo;

import java.util.List;

public interface OnDeviceListener
{
    
    void onWifiEnable(boolean isEnable);
    
    void onDiscoverStart();
    
    void onDiscoverSuccess(List<DeviceInfo> deviceInfoList);
    
    void onDiscoverFailed();

    void onConnectedDeviceInfoChanged(DeviceInfo oldDeviceInfo, DeviceInfo newDeviceInfo);
}
