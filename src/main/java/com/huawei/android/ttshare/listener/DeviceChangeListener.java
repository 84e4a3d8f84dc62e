package com.huawei.android.ttshare.listener;

import com.huawei.android.ttshare.device.Device;

/**
 * the interface of device change listener including the operation of when new device is coming find
 * device leave
 */
public interface DeviceChangeListener {

    /**
     * when new device is coming or discovered, this method will be called
     * @param device is the device which coming or be found
     */
    void deviceAdded(Device device);

    /**
     * when device is leaving, this method will be called
     * @param device the device which leaving
     */
    void deviceRemoved(Device device);

    /**
     * when device is breaking down, this method will be called not update ui
     * @param device the device which breaking down
     */
    void deviceRemovedWithoutPopup(Device device);

}
