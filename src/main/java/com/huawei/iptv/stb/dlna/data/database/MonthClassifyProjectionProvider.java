/*
 * Selects media whose local modification day lies between two computed bounds, by adding a localt
 * column to the inherited projection and filtering on it. The start bound is the first day of the
 * current local month, the end bound the Sunday on or after the local date seven days ago, both in
 * epoch seconds.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class MonthClassifyProjectionProvider extends DateClassifyProjectionProvider
{
    private final String TAG = "DATADRIVER";
    
    /**
     * date_modified is read as unix seconds, cut to its local calendar date and turned back into
     * seconds; +0 makes the value numeric so the comparisons in getWhere are numeric.
     */
    private final String localT = " strftime('%s', date(date_modified,'unixepoch','localtime'))+0 as localt ";
    
    public MonthClassifyProjectionProvider()
    {
        Log.D(TAG,"class MonthClassifyProjectionProvider function constructor : entrance");
        setStartTimeLongColumn(" strftime('%s',date('now','localtime','start of month'))+0 as " + getStartTimeColumn());
        setEndTimeLongColumn(" strftime('%s',date('now','localtime', '-7 days','weekday 0'))+0 as " + getEndTimeColumn());

    }


    @Override
    public List<String> getProjList()
    {
        List<String> projectionList = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(projectionList, localT);

        return projectionList;
    }


    @Override
    public String getWhere(List<DyadicData> list)
    {
        StringBuilder sbWhere = new StringBuilder(256);

        sbWhere.append(" date_modified is not null ");
        sbWhere.append(" AND ");
        sbWhere.append(" _data is not null ");

        sbWhere.append(" AND ");
        sbWhere.append(" localt " + ">= " + getStartTimeColumn());
        sbWhere.append(" AND ");
        sbWhere.append(" localt " + "< " + getEndTimeColumn());

        return StringUtils.appendDyadicList(sbWhere,list);

    }


    @Override
    public void importRecord(Cursor cursor)
    {
        super.importRecord(cursor);

        // Every record gets the same marker year after the base import.
        getMfi().setYear(-997);

    }
}
