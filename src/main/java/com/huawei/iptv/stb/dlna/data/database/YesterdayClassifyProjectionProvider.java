package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * yesterday
 */
public class YesterdayClassifyProjectionProvider extends DateClassifyProjectionProvider {

    private final String TAG = "DATADRIVER";

    /**
     * local date of the modification time, in seconds
     */
    private final String localT = " strftime('%s', date(date_modified,'unixepoch','localtime')) as localt ";

    /**
     * yesterday
     */
    public YesterdayClassifyProjectionProvider() {

        Log.D(TAG, "class YesterdayClassifyProjectionProvider function constructor : entrance");

        // Yesterday runs from local midnight to midnight today. date_modified is cut to its local
        // date, so a file modified at any time yesterday gives localt equal to the start bound.
        setStartTimeLongColumn("strftime('%s', date('now','localtime','-1 days')) as "
                + getStartTimeColumn());
        setEndTimeLongColumn("strftime('%s', date('now','localtime')) as " + getEndTimeColumn());
    }

    /**
     * Get the query string array
     * 
     * @return Query string array
     * @see ProjectionProvider#getProjList()
     */
    @Override
    public List<String> getProjList() {

        List<String> list = super.getProjList();

        // localt here is strftime text without +0, the same form as the bounds. It must be in the
        // projection for getWhere to resolve it.
        SqlQueryTool.insertUniqElementIntoList(list, localT);

        return list;
    }

    /**
     * Gets the query condition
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
        // Half-open range: a file from today gives localt equal to the end bound and is left out.
        sbWhere.append(" localt >= ").append(getStartTimeColumn());
        sbWhere.append(" AND ");
        sbWhere.append(" localt < ").append(getEndTimeColumn());

        return StringUtils.appendDyadicList(sbWhere, listData);
    }

    /**
     * Imports the record and marks it as yesterday
     */
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);

        // Overrides the parent's year with this class's own value.
        getMfi().setYear(-999);
    }
}
