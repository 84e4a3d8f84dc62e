/*
 * Keeps a registry of devices keyed by integer id, plus two views that hold only the devices whose
 * type string is "DMS" or "DMR". addDevice and removeDevice keep the three maps in step.
 * clearAllDevice walks the full map and, for each device, removes it, deletes its stored browse
 * data and DIDL-Lite header, and sends a device-down notification. One shared instance is created
 * lazily by getInstance or replaced through setDefault. The maps are ConcurrentHashMaps, so
 * removing entries while iterating over them does not throw ConcurrentModificationException.
 */
package com.huawei.android.ttshare.device;

import com.huawei.android.ttshare.db.BrowseResultDao;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.protocol.DIDLiteHeaderManager;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
    private static final String TAG = "Ishare.Device";

    /**
     * Holds every added device. The getters return these live maps, so changes made by callers
     * change the registry itself.
     */
    private Map<Integer, Device> deviceMap = new ConcurrentHashMap<Integer, Device>();

    private Map<Integer, Device> deviceDMSMap = new ConcurrentHashMap<Integer, Device>();

    private Map<Integer, Device> deviceDMRMap = new ConcurrentHashMap<Integer, Device>();

    public void addDevice(int deviceId, Device dev) {
        LogUtil.d(TAG, "DLNAService.addDevice start");
        if (dev == null) {
            LogUtil.w(TAG, "DLNAService.addDevice dev==null");
            return;
        }
        LogUtil.d(TAG, new StringBuilder("DLNAService.addDevice New Device add: deviceId=").append(deviceId)
                .append(" DeviceName=").append(dev.getFriendlyName()).toString());
        deviceMap.put(deviceId, dev);

        // Because of the containsKey check, adding a second Device under the same id replaces it
        // in deviceMap but keeps the first Device in the DMS map. A type that is neither "DMS" nor
        // "DMR" adds nothing here.
        if ("DMS".equals(dev.getDeviceType()) && !deviceDMSMap.containsKey(deviceId)) {
            LogUtil.d(TAG, new StringBuilder("DLNAService.addDevice New DMS Device add: deviceId=")
                    .append(deviceId).append(" DeviceName=").append(dev.getFriendlyName()).toString());
            deviceDMSMap.put(deviceId, dev);
        }
        if ("DMR".equals(dev.getDeviceType()) && !deviceDMRMap.containsKey(deviceId)) {
            LogUtil.d(TAG, new StringBuilder("DLNAService.addDevice New DMR Device add: deviceId=")
                    .append(deviceId).append(" DeviceName=").append(dev.getFriendlyName()).toString());
            deviceDMRMap.put(deviceId, dev);
        }
        LogUtil.d(TAG, "DLNAService.addDevice end");
    }

    public void removeDevice(int deviceId) {
        LogUtil.d(TAG, "DLNAService.removeDevice start");
        // An unknown id does nothing, so calling remove twice for the same id has no further
        // effect.
        if (deviceMap.containsKey(deviceId)) {
            Device dev = deviceMap.get(deviceId);
            // The typed map is chosen from the Device stored under this id, which is why the
            // lookup happens before the entry leaves deviceMap.
            if ("DMS".equals(dev.getDeviceType())) {
                deviceDMSMap.remove(deviceId);
                LogUtil.d(TAG, new StringBuilder("DLNAService.removeDevice DMS Device removed: deviceId=")
                        .append(deviceId).append(" DeviceName=").append(dev.getFriendlyName()).toString());
            } else if ("DMR".equals(dev.getDeviceType())) {
                deviceDMRMap.remove(deviceId);
                LogUtil.d(TAG, new StringBuilder("DLNAService.removeDevice DMR Device removed: deviceId=")
                        .append(deviceId).append(" DeviceName=").append(dev.getFriendlyName()).toString());
            }
            // The overall entry is removed last, after the typed map no longer needs its type
            // string.
            deviceMap.remove(deviceId);
        }
        LogUtil.d(TAG, "DLNAService.removeDevice end");
    }

    public Map<Integer, Device> getDeviceMap() {
        return deviceMap;
    }

    public Map<Integer, Device> getDeviceDMSMap() {
        return deviceDMSMap;
    }

    public Map<Integer, Device> getDeviceDMRMap() {
        return deviceDMRMap;
    }

    public void clearAllDevice() {
        // The Device is read from the entry before removeDevice runs, because the notification
        // after removal still needs it.
        for(Map.Entry<Integer, Device> entry : getDeviceMap().entrySet()){
            int deviceId = entry.getKey();
            Device dev = entry.getValue();
            removeDevice(deviceId);
            // Per device, also drops its cached browse results and its DIDL-Lite header under the
            // same id.
            BrowseResultDao.getIntance().deleteDeviceData(deviceId);
            DIDLiteHeaderManager.getInstance().removeDeviceDIDLLiteHeader(deviceId);
            ListenerManager.getInstance().nofityDeviceDownWithoutPopup(dev);
        }
    }

    static private DeviceManager instance;

    /**
     * Builds the manager on first use; later calls return the same object until setDefault
     * replaces it.
     */
    static public DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * The next getInstance returns dm, or builds a fresh manager if dm is null.
     */
    static public void setDefault(DeviceManager dm) {
        instance = dm;
    }

    /**
     * Scans only the DMR devices and compares UDNs ignoring case; the first match wins. The result
     * is null if nothing matches, and also when udn is null, since equalsIgnoreCase(null) is
     * false.
     */
    public Device findDMRByUdn(String udn) {
        Device resultDevice = null;
        Map<Integer, Device> deviceDMRMap = getDeviceDMRMap();
        for (Device device : deviceDMRMap.values()) {
            if (device != null && device.getUDN() != null && device.getUDN().equalsIgnoreCase(udn)) {
                resultDevice = device;
                break;
            }
        }
        return resultDevice;
    }
}
