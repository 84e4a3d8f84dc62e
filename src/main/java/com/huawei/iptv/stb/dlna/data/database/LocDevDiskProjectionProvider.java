/*
 * Maps disk rows from the local provider onto a LocalDevDiskInfo attached beforehand through
 * setMi. It reads the device type and the size, used, free and percentage figures as strings. The
 * mount path becomes both the data value and, through its last segment, the display name.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.ArrayList;
import java.util.List;

public class LocDevDiskProjectionProvider extends ProjectionProvider {
    @Override
    public List<String> getProjList() {
        List<String> listproj = new ArrayList<>();
        return listproj;
    }

    @Override
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);
        LocalDevDiskInfo devInfo = getDi();
        devInfo.setDeviceType(SqlQueryTool.getIntColumn(LocalDevConst.DEVICE_TYPE, cursor));
        devInfo.setDiskSize(SqlQueryTool.getStringColumn("size", cursor));
        devInfo.setDiskUsed(SqlQueryTool.getStringColumn("used", cursor));
        devInfo.setDiskFree(SqlQueryTool.getStringColumn(LocalDevConst.DEVICE_FREE, cursor));
        devInfo.setDiskUsedPer(SqlQueryTool.getStringColumn(LocalDevConst.DEVICE_USED_PER, cursor));
        String path = SqlQueryTool.getStringColumn("mount_path", cursor);
        devInfo.setData(path);
        // Example: mount path "/mnt/usb/sda1" gives display name "sda1".
        devInfo.setDisplayName(getDisplayName(path));
    }

    private String getDisplayName(String path) {
        String temp = "";
        // With no slash, lastIndexOf gives -1, so the whole path is kept; a trailing slash yields
        // an empty name, and a null path yields an empty string.
        if (path != null) {
            // last path segment after '/'
            temp = path.substring(path.lastIndexOf(47) + 1);
        }
        return temp;
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        // Only the first entry's value is used as the where text; any others are ignored.
        if (listData == null || listData.size() <= 0) {
            return null;
        }
        return listData.get(0).getStrValue();
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        StringBuilder strOrderBy = new StringBuilder(128);
        return strOrderBy.toString();
    }

    @Override
    public void setMi(MediaInfo mfi) {
        if (mfi instanceof LocalDevDiskInfo) {
            super.setMi(mfi);
        }
    }

    public LocalDevDiskInfo getDi() {
        return (LocalDevDiskInfo) getMi();
    }
}
