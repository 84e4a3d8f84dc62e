/*
 * Keeps the list of discovered devices, identified by the pair of name and IP. add either
 * refreshes the receive time of an entry already seen or appends a new one, renaming it when its
 * name clashes with an existing entry. Lookups by index or by IP read the same list. The list is
 * static, so every instance shares one set of entries.
 */
package com.huawei.remote.liveroom;

import android.os.SystemClock;

import java.util.ArrayList;

public class DeviceInfoList {
    private static ArrayList<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();

    public synchronized void add(DeviceInfo deviceInfo) {
        String name = deviceInfo.getName();
        String ip = deviceInfo.getIp();

        int index = getIndex(name, ip);
        if (index > -1) {
            // elapsedRealtime counts from boot and does not jump when the wall clock changes, so
            // it suits measuring how old an entry is.
            long mCurrent = SystemClock.elapsedRealtime();
            mDeviceInfoList.get(index).setReceivedTime(mCurrent);
        } else {
            if (hasSameNameInDeviceInfo(name)) {
                deviceInfo.setName(name + "[" + deviceInfo.getIp() + "]");
            }

            mDeviceInfoList.add(deviceInfo);
        }
    }

    public synchronized void clear() {
        mDeviceInfoList.clear();
    }

    /**
     * Returns the backing list itself, so callers see later adds and clears.
     */
    public synchronized ArrayList<DeviceInfo> getDeviceList() {
        return mDeviceInfoList;
    }

    public synchronized int size() {
        return mDeviceInfoList.size();
    }

    public synchronized DeviceInfo get(int which) {
        return mDeviceInfoList.get(which);
    }

    private static synchronized boolean hasSameNameInDeviceInfo(String checkName) {
        boolean ret = false;

        if (checkName == null) {
            return false;
        }

        for (int i = 0; i < mDeviceInfoList.size(); i ++) {
            if (checkName.equals(mDeviceInfoList.get(i).getName())) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    private static synchronized int getIndexByName(String checkName) {
        int ret = -1;

        if (checkName == null) {
            return ret;
        }

        for (int i = 0; i < mDeviceInfoList.size(); i ++) {
            if (checkName.equals(mDeviceInfoList.get(i).getName())) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    private static synchronized int getIndexByIp(String ip) {
        int ret = -1;

        if (ip == null) {
            return ret;
        }

        for (int i = 0; i < mDeviceInfoList.size(); i ++) {
            if (ip.equals(mDeviceInfoList.get(i).getIp())) {
                ret = i;
                break;
            }
        }

        return(ret);
    }

    /**
     * A null name or IP never matches here, so add always appends such a device as a new entry.
     */
    private static synchronized int getIndex(String checkName, String checkIp) {
        int ret = -1;

        if ((checkName == null) || (checkIp == null)) {
            return ret;
        }

        for (int i = 0; i < mDeviceInfoList.size(); i ++) {
            if (checkName.equals(mDeviceInfoList.get(i).getName()) && checkIp.equals(mDeviceInfoList.get(i).getIp())) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Formats the first entry with this IP as "name:ip/port Feture:feature". An unknown or null IP
     * yields the empty string.
     */
    public synchronized String getDeviceInfo(String serverIP) {
        String ret = "";

        int index = getIndexByIp(serverIP);
        if (index > -1) {
            DeviceInfo temp = mDeviceInfoList.get(index);
            ret = temp.getName() + ":" + temp.getIp() + "/" + temp.getPort() +
                  " Feture:" + temp.getFeature();
        }

        return ret;
    }
}
