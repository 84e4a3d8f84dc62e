/*
 * Selects media rows by local calendar day, starting at the first Sunday on or after the date
 * seven days ago and stopping before yesterday. Imported records get a fixed year. The flow
 * matches the other date providers: the constructor sets the bounds, getProjList adds localt,
 * getWhere filters on those aliases, and importRecord overrides the year after the parent import.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * week
 */
public class WeekClassifyProjectionProvider extends DateClassifyProjectionProvider {

    private final String TAG = "DATADRIVER";

    /**
     * local date of the modification time, in seconds
     */
    private final String localT = " strftime('%s', date(date_modified,'unixepoch','localtime')) as localt ";

    /**
     * initialize
     */
    public WeekClassifyProjectionProvider() {

        Log.D(TAG, "class WeekClassifyProjectionProvider function constructor : entrance");

        // Example: on a Wednesday, '-7 days' lands on last Wednesday and 'weekday 0' moves forward
        // to Sunday, three days ago. The end bound is yesterday, Tuesday, so rows from Sunday and
        // Monday match.
        setStartTimeLongColumn(" strftime('%s',date('now','localtime', '-7 days','weekday 0')) as "
                + getStartTimeColumn());
        setEndTimeLongColumn("strftime('%s', date('now','localtime','-1 days')) as " + getEndTimeColumn());
    }

    /**
     * Get query column
     * 
     * @return Return column array
     * @see ProjectionProvider#getProjList()
     */
    @Override
    public List<String> getProjList() {

        List<String> list = super.getProjList();

        SqlQueryTool.insertUniqElementIntoList(list, localT);

        return list;
    }

    /**
     * Get query condition
     * 
     * @param listData
     *            query condition
     * @return Query condition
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

    /**
     * resolve from database
     */
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);

        // Replaces any year the parent read with the fixed value -998.
        getMfi().setYear(-998);
    }
}
