/*
 * Static entry points that the DLNA library calls as events arrive. Each one updates the shared
 * state and then tells the listeners. onDeviceUp builds a Device, registers it with DeviceManager
 * and records media servers (type "DMS") with BrowseResultDao. Only then does it notify
 * ListenerManager, so listeners find the device already registered. onDeviceDown looks the device
 * up by the same id to learn its type before removing it, and volume and mute events are passed on
 * unchanged.
 */
package com.huawei.android.ttshare.util;

import com.huawei.android.multiscreen.dlna.sdk.jni.DeviceInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaMuteInfoEventValue;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaParas;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaVolumeInfoEventValue;
import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.ListenerManager;

/**
 * Receives the events the DLNA library reports by calling this class: devices coming and going,
 * volume and mute changes. Each is handed on to DeviceManager, ListenerManager and, for a media
 * server, BrowseResultDao.
 */
public final class DLNAEventCallBack {

    private static final String TAG = "IShare.DLNA.DLNAEventCallBack";

    /**
     * Private constructor; only the static methods are used.
     */
    private DLNAEventCallBack() {
    }

    /**
     * A device came up.
     *
     * @param deviceId the library's id of the device, above 0
     * @param friendlyName the name the device announces
     * @param deviceType "DMR" or "DMS"
     * @param info UDN, base URL and product type of the device
     */
    public static void onDeviceUp(int deviceId, String friendlyName, String deviceType, DeviceInfo info) {
        LogUtil.d(TAG, "onDeviceUp-----$" + deviceId + "," + deviceType + "," + info);
        // The device is keyed by its UDN and named by the announced friendly name. deviceId is
        // stored on it and is also the map key below.
        Device dev = new Device(info.getUDN(), friendlyName);
        dev.setDeviceID(deviceId).setBaseURL(info.getBaseUrl()).setDeviceType(deviceType);
        // Maps the library's product type onto Device.DeviceDLNAType; any product not listed
        // becomes OTHER.
        switch (info.getDeviceProduct()) {
            case DlnaParas.DlnaProductTypeEn.DLNA_HUAWEI_PHONE:
                dev.setDeviceDlnaType(Device.DeviceDLNAType.PHONE);
                break;
            case DlnaParas.DlnaProductTypeEn.DLNA_HUAWEI_STB:
                dev.setDeviceDlnaType(Device.DeviceDLNAType.STB);
                break;
            case DlnaParas.DlnaProductTypeEn.DLNA_HUAWEI_PAD:
                dev.setDeviceDlnaType(Device.DeviceDLNAType.PAD);
                break;
            default:
                dev.setDeviceDlnaType(Device.DeviceDLNAType.OTHER);
                break;
        }
        DeviceManager.getInstance().addDevice(deviceId, dev);
        // Only media servers get a browse database row, which stores the raw product type rather
        // than the mapped DLNA type.
        if ("DMS".equals(deviceType)) {
            BrowseResultDao.getIntance().insertDevice(deviceId, friendlyName, info.getDeviceProduct());
        }
        ListenerManager.getInstance().nofityDeviceAdd(dev);
    }

    /**
     * A device went away; unknown ids are ignored.
     */
    public static void onDeviceDown(int deviceId) {
        LogUtil.d(TAG, "onDeviceDown-----$" + deviceId);
        // The lookup must come before removeDevice, because the device is still needed for its
        // type and for the notification.
        Device dev = DeviceManager.getInstance().getDeviceMap().get(deviceId);
        if (dev == null) {
            return;
        }
        DeviceManager.getInstance().removeDevice(deviceId);
        if ("DMS".equals(dev.getDeviceType())) {
            // Drops the browse data that onDeviceUp recorded for this server.
            BrowseResultDao.getIntance().deleteDeviceData(deviceId);
        }
        ListenerManager.getInstance().nofityDeviceDown(dev);
    }

    public static void onVolumeChanged(DlnaVolumeInfoEventValue value) {
        ListenerManager.getInstance().notifyVolumeListener(value);
    }

    public static void onMuteChanged(DlnaMuteInfoEventValue value) {
        ListenerManager.getInstance().notifyMuteListener(value);
    }
}
