/*
 * Maps search-result rows from the local provider onto a LocalSearchInfo attached beforehand
 * through setMi, reading name, device name, type, path, device type and size. The size is turned
 * into display text by DiskUtil using the context given at construction.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.DiskUtil;

import java.util.ArrayList;
import java.util.List;

public class LocSearchProjectionProvider extends ProjectionProvider {
    Context context = null;

    public LocSearchProjectionProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<String> getProjList() {
        List<String> listproj = new ArrayList<>();
        return listproj;
    }

    @Override
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);
        LocalSearchInfo conInfo = getDi();
        conInfo.setDisplayName(SqlQueryTool.getStringColumn(LocalDevConst.CONTENT_NAME, cursor));
        // The device name column fills the device id field.
        conInfo.setDeviceId(SqlQueryTool.getStringColumn(LocalDevConst.DEVICE_NAME, cursor));
        conInfo.setMediaType(SqlQueryTool.getIntColumn(LocalDevConst.CONTENT_TYPE, cursor));
        conInfo.setData(SqlQueryTool.getStringColumn(LocalDevConst.CONTENT_PATH, cursor));
        conInfo.setDeviceType(SqlQueryTool.getIntColumn(LocalDevConst.DEVICE_TYPE, cursor));
        // Shifting right by 10 divides by 1024 for non-negative sizes; for example 2048 becomes 2.
        conInfo.setSizeStr(getFileSize(SqlQueryTool.getLongColumn(LocalDevConst.CONTENT_SIZE, cursor) >> 10));
    }

    private String getFileSize(long size) {
        // intValue keeps only the low 32 bits of the long.
        return DiskUtil.getDiskSizeString(this.context, Long.valueOf(size).intValue());
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        // A single-entry list supplies its value as the where text; any other size gives null.
        if (listData == null || listData.size() != 1) {
            return null;
        }
        return listData.get(0).getStrValue();
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        // No order-by is sent.
        return null;
    }

    @Override
    public void setMi(MediaInfo mfi) {
        if (mfi instanceof LocalSearchInfo) {
            super.setMi(mfi);
        }
    }

    public LocalSearchInfo getDi() {
        return (LocalSearchInfo) getMi();
    }
}
