/*
 * Selects media rows that have a file path but no modification time, which is the complement of
 * the dated providers. Both time bounds are the literal 0 because there is no date to compare.
 * After the parent import, importRecord sets the record's start and end times to 0, so values the
 * parent read do not carry over.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * unknown
 */
public class UnKnownClassifyProjectionProvider extends DateClassifyProjectionProvider {

    private final String TAG = "DATADRIVER";

    /**
     * unknown
     */
    public UnKnownClassifyProjectionProvider() {

        Log.D(TAG, "class UnKnownClassifyProjectionProvider function constructor : entrance");

        setStartTimeLongColumn(" 0 as  " + getStartTimeColumn());
        setEndTimeLongColumn(" 0 as  " + getEndTimeColumn());
    }

    /**
     * Gets query condition
     * 
     * @param listData
     *            The query condition
     * @return  query condition
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        StringBuilder sbWhere = new StringBuilder(256);
        // No localt column is needed: the filter only checks for a null date_modified, and the
        // caller's conditions are appended after it.
        sbWhere.append(" date_modified is null AND  _data is not null ");
        return StringUtils.appendDyadicList(sbWhere, listData);
    }

    @Override
    public List<String> getProjList() {

        List<String> list = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(list, getYearLongColumn());

        return list;
    }

    /**
     * Imports the record and marks it as having an unknown date
     */
    @Override
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);

        getMfi().setYear(-994);
        getMfi().setStartTime(0L);
        getMfi().setEndTime(0L);
    }
}
