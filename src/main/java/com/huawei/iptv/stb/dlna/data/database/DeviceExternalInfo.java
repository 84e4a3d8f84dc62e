/*
 * Describes a local external storage device, SD card or USB device, whose records are addressed
 * through the local device URI. toString writes a one-line debug summary of id, display name and
 * mount path, adds a tag for unnamed devices and names the storage kind from the device type.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.StringUtils;

public class DeviceExternalInfo extends DeviceInfo {

    public DeviceExternalInfo(ProjectionProvider pp) {
        super(pp);
    }

    @Override
    public Uri getUri() {

        // 本地外部设备对应的URI
        return Constant.URI.LOCAL_DEVICE_URI;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);

        sb.append("|");
        sb.append("DEVICEID: ");
        sb.append(getDeviceId());
        sb.append("|");
        sb.append("DISPLAYNAME: ");
        sb.append(getDisplayName());
        sb.append("|");
        sb.append("MountPath: ");
        sb.append(getData());
        sb.append(" ]     ");

        if (StringUtils.isEmpty(getDisplayName())) {
            sb.append("New Device|");
        }

        // -12 表示SD卡
        if (getDeviceType() == -12) {
            sb.append("SD CARD|");
        } else {
            sb.append("USB Device|");
        }

        sb.append("\r\n");

        return sb.toString();
    }

}
