/*
 * Selects media rows modified on the current local calendar day and gives each imported record a
 * fixed year value. The constructor registers today's and tomorrow's local midnight as SQL bounds
 * with the parent. getProjList adds localt, the modification time cut to its local day, and
 * getWhere keeps rows whose localt falls in that half-open range, then appends the caller's
 * conditions.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * today
 */
public class TodayClassifyProjectionProvider extends DateClassifyProjectionProvider {

    private final String TAG = "DATADRIVER";

    /**
     * local date of the modification time, in seconds
     */
    private final String localT = " strftime('%s', date(date_modified,'unixepoch','localtime'))+0 as localt ";

    /**
     * initialize
     */
    public TodayClassifyProjectionProvider() {

        Log.D(TAG, "class TodayClassifyProjectionProvider function constructor : entrance");

        setStartTimeLongColumn("strftime('%s', date('now','localtime'))+0 as " + getStartTimeColumn());
        // '+1 days' gives the exclusive upper bound: a file modified late today still maps to
        // today's midnight through localt, which is less than tomorrow's midnight.
        setEndTimeLongColumn("strftime('%s', date('now','localtime','+1 days'))+0 as "
                + getEndTimeColumn());
    }

    @Override
    public List<String> getProjList() {

        List<String> list = super.getProjList();

        SqlQueryTool.insertUniqElementIntoList(list, localT);

        return list;
    }

    /**
     * Gets query condition
     * 
     * @param listData
     *      Query conditions
     * @return query conditions
     */
    @Override
    public String getWhere(List<DyadicData> listData) {

        StringBuilder sbWhere = new StringBuilder(256);

        sbWhere.append(" date_modified is not null ");
        sbWhere.append(" AND ");
        sbWhere.append(" _data is not null ");
        sbWhere.append(" AND ");
        sbWhere.append(" localt >= ").append(getStartTimeColumn());
        sbWhere.append(" AND ");
        sbWhere.append(" localt < ").append(getEndTimeColumn());
        return StringUtils.appendDyadicList(sbWhere, listData);
    }

    @Override
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);

        // Replaces any year the parent read with -1000.
        getMfi().setYear(-1000);
    }
}
