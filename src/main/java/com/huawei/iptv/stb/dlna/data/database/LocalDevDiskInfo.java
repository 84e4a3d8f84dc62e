/*
 * Disk entry of a local device, queried at the provider's Disk path. Size, used, free and used
 * percentage are kept as strings exactly as LocDevDiskProjectionProvider reads them from the
 * cursor, with no parsing or unit change.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

public class LocalDevDiskInfo extends DeviceInfo implements Cloneable {
    /**
     * All four figures stay null until a row is imported or a setter is called.
     */
    private String diskSize = null;
    private String diskUsed = null;
    private String diskFree = null;
    private String diskUsedPer = null;

    public LocalDevDiskInfo(ProjectionProvider pp) {
        super(pp);
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(LocalDevConst.LOCAL_PROVIDER_URI, "Disk");
    }

    public String getDiskSize() {
        return this.diskSize;
    }

    public void setDiskSize(String diskSize) {
        this.diskSize = diskSize;
    }

    public String getDiskUsed() {
        return this.diskUsed;
    }

    public void setDiskUsed(String diskUsed) {
        this.diskUsed = diskUsed;
    }

    public String getDiskFree() {
        return this.diskFree;
    }

    public void setDiskFree(String diskFree) {
        this.diskFree = diskFree;
    }

    public String getDiskUsedPer() {
        return this.diskUsedPer;
    }

    public void setDiskUsedPer(String diskUsedPer) {
        this.diskUsedPer = diskUsedPer;
    }
}
