/*
 * Maps folder rows from the local provider onto a LocalContentInfo, which setMi must attach before
 * importRecord runs. The import reads name, file and folder counts, size, path and type from the
 * cursor, and turns the size into display text through DiskUtil with the stored context. The where
 * text comes from a single name/value pair, and the order-by is always empty.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.DiskUtil;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocContentProjectionProvider extends ProjectionProvider {
    Context context = null;

    public LocContentProjectionProvider(Context context) {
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
        LocalContentInfo conInfo = getDi();
        conInfo.setDisplayName(SqlQueryTool.getStringColumn(LocalDevConst.CONTENT_NAME, cursor));
        conInfo.setFilesNum(SqlQueryTool.getIntColumn(LocalDevConst.CONTENT_FILE_CNT, cursor));
        conInfo.setFolderNum(SqlQueryTool.getIntColumn("folders", cursor));
        // The size column is divided by 1024 before formatting; for example 5242880 becomes 5120.
        conInfo.setSizeLoc(getFileSize(SqlQueryTool.getLongColumn(LocalDevConst.CONTENT_SIZE, cursor) / 1024));
        conInfo.setPath(SqlQueryTool.getStringColumn(LocalDevConst.CONTENT_PATH, cursor));
        conInfo.setMediaType(SqlQueryTool.getIntColumn(LocalDevConst.CONTENT_TYPE, cursor));
        // The device type is fixed here rather than read from the row.
        conInfo.setDeviceType(-11);
    }

    private String getFileSize(long size) {
        // intValue keeps only the low 32 bits of the long.
        return DiskUtil.getDiskSizeString(this.context, Long.valueOf(size).intValue());
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        if (listData == null || listData.size() != 1) {
            return null;
        }
        // Name and value are joined with a double slash; for example, name "a" and value "b" give
        // "a//b".
        return new StringBuilder(String.valueOf(listData.get(0).getStrName())).append("//").append(listData.get(0).getStrValue()).toString();
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        StringBuilder strOrderBy = new StringBuilder(128);
        return strOrderBy.toString();
    }

    @Override
    public void setMi(MediaInfo mfi) {
        if (mfi instanceof LocalContentInfo) {
            super.setMi(mfi);
        }
    }

    public LocalContentInfo getDi() {
        return (LocalContentInfo) getMi();
    }

    protected String getWhereClauseByList(List<DyadicData> listData) {
        StringBuilder strWhere = new StringBuilder(128);
        // Entries that are null or have an empty name are skipped, and each remaining one is its
        // name followed by its value, joined with AND. For example, ("x","=1") and ("y",">2") give
        // "x=1 AND y>2"; with nothing usable the result is null.
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                DyadicData dd = listData.get(i);
                if (dd != null && StringUtils.isNotEmpty(dd.getStrName())) {
                    if (StringUtils.isNotEmpty(strWhere.toString())) {
                        strWhere.append(" AND ");
                    }
                    strWhere.append(dd.getStrName());
                    strWhere.append(dd.getStrValue());
                }
            }
        }
        if (StringUtils.isNotEmpty(strWhere.toString())) {
            return strWhere.toString();
        }
        return null;
    }
}
