/*
 * Keeps a DIDL-Lite header string for each device ID in a single shared registry, reached through
 * a lazily built singleton. getInstance is synchronized, so concurrent first calls create only one
 * instance. The backing ConcurrentHashMap lets threads read and write single entries without extra
 * locking.
 */
package com.huawei.android.ttshare.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DIDLiteHeaderManager {

    private Map<Integer, String> deviceDIDLLiteHeaderMap = new ConcurrentHashMap<Integer, String>();

    private static DIDLiteHeaderManager instance;

    private DIDLiteHeaderManager() {

    }

    public synchronized static DIDLiteHeaderManager getInstance() {
        if (instance == null) {
            instance = new DIDLiteHeaderManager();
        }

        return instance;
    }

    /**
     * Returns the live map, so changes made through it alter the registry directly.
     */
    public Map<Integer, String> getDeviceDIDLLITEHeaderMap() {
        return deviceDIDLLiteHeaderMap;
    }

    public boolean hasDeviceDIDLLiteHeader(int deviceId) {
        return deviceDIDLLiteHeaderMap.containsKey(deviceId);
    }

    public void setDeviceDIDLLiteHeader(int deviceId, String didlLiteHeader) {
        // Null headers are ignored, so an existing entry is kept; only removeDeviceDIDLLiteHeader
        // clears one.
        if (didlLiteHeader != null) {
            deviceDIDLLiteHeaderMap.put(deviceId, didlLiteHeader);
        }
    }

    public String getDeviceDIDLLiteHeader(int deviceId) {
        return deviceDIDLLiteHeaderMap.get(deviceId);
    }

    public void removeDeviceDIDLLiteHeader(int deviceId) {
        deviceDIDLLiteHeaderMap.remove(deviceId);
    }
}
