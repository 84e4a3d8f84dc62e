/*
 * Maps device rows from the local provider onto a LocalDevInfo attached beforehand with setMi. It
 * builds no where filter and orders results by device type.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.ArrayList;
import java.util.List;

public class LocDevProjectionProvider extends ProjectionProvider {
    @Override
    public List<String> getProjList() {
        List<String> listproj = new ArrayList<>();
        return listproj;
    }

    @Override
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);
        LocalDevInfo devInfo = getDi();
        devInfo.setDeviceType(SqlQueryTool.getIntColumn(LocalDevConst.DEVICE_TYPE, cursor));
        // The physical device id column supplies the data value, the device id and the display
        // name alike.
        devInfo.setData(SqlQueryTool.getStringColumn(LocalDevConst.DEVICE_PHY_DEV_ID, cursor));
        devInfo.setDeviceId(SqlQueryTool.getStringColumn(LocalDevConst.DEVICE_PHY_DEV_ID, cursor));
        devInfo.setDisplayName(SqlQueryTool.getStringColumn(LocalDevConst.DEVICE_PHY_DEV_ID, cursor));
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        // Any filter list is ignored and no where text is produced.
        return null;
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        StringBuilder strOrderBy = new StringBuilder(128);
        strOrderBy.append(LocalDevConst.DEVICE_TYPE);
        return strOrderBy.toString();
    }

    @Override
    public void setMi(MediaInfo mfi) {
        // Objects that are not LocalDevInfo are not attached, leaving the earlier info in place.
        if (mfi instanceof LocalDevInfo) {
            super.setMi(mfi);
        }
    }

    public LocalDevInfo getDi() {
        return (LocalDevInfo) getMi();
    }
}
