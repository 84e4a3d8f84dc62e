/*
 * Selects media rows whose modification day lies between the start of the current year and the
 * start of the current month, in local time. The start bound is included and the month start is
 * not. The constructor gives the parent SQL expressions for both bounds. getProjList adds the year
 * column and localt. getWhere compares localt with the bound aliases, so it only works with that
 * projection. importRecord lets the parent fill the record, then sets a fixed year value.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * this year
 */
public class ThisYearClassifyProjectionProvider extends DateClassifyProjectionProvider {

    private final String TAG = "DATADRIVER";

    /**
     * local date of the modification time, in seconds
     */
    private final String localT = " strftime('%s', date(date_modified,'unixepoch','localtime'))+0 as localt ";

    /**
     * initialize object
     */
    public ThisYearClassifyProjectionProvider() {

        Log.D(TAG, "class ThisYearClassifyProjectionProvider function constructor : entrance");

        // date() drops the time of day and '%s' turns the result into epoch seconds; '+0' makes
        // the value numeric rather than text, matching localt.
        setStartTimeLongColumn("strftime('%s',date('now', 'localtime', 'start of year'))+0 as  "
                + getStartTimeColumn());
        setEndTimeLongColumn("strftime('%s',date('now', 'localtime', 'start of month'))+0 as "
                + getEndTimeColumn());
        setYearlongColumn(" strftime('%Y', date('now', 'localtime', 'start of year'))+0 as dateyear ");
    }

    /**
     * Gets query condition
     * 
     * @param listData
     *            Query conditions
     * @return Query condition - time not less than the start time and less than the end time
     */
    @Override
    public String getWhere(List<DyadicData> listData) {

        StringBuilder sbWhere = new StringBuilder(256);

        sbWhere.append(" date_modified is not null ");
        sbWhere.append(" AND ");
        sbWhere.append(" _data is not null ");
        sbWhere.append(" AND ");
        // localt comes from the same date() and '%s' steps on date_modified, so both sides are
        // midnight of a local calendar day and compare as whole days.
        sbWhere.append(" localt >= ").append(getStartTimeColumn());
        sbWhere.append(" AND ");
        sbWhere.append(" localt < ").append(getEndTimeColumn());

        return StringUtils.appendDyadicList(sbWhere, listData);
    }

    @Override
    public List<String> getProjList() {

        List<String> list = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(list, getYearLongColumn());

        SqlQueryTool.insertUniqElementIntoList(list, localT);

        return list;
    }

    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);

        // Replaces any year the parent read with the fixed value -996, which differs from the
        // values the other date providers set.
        getMfi().setYear(-996);
    }
}
