/*
 * Builds a per-year summary of media from years other than the current local year: the projection
 * gains a year column and a current-year column, getWhere filters on them and groups by year,
 * getOrderBy sorts years newest first, and importRecord stores each row's year in the media
 * record.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class OtherYearClassifyProjectionProvider extends DateClassifyProjectionProvider
{
    private final String TAG = "DATADRIVER";
    
    private final String CURR_YEAR_MONTH_DAY = "CURR_YEAR_MONTH_DAY";
    
    /** Projection of the current year, aliased as CURR_YEAR_MONTH_DAY. */
    private String currYearMonth = new String();
    
    public OtherYearClassifyProjectionProvider()
    {
        Log.D(TAG,
            "class OtherYearClassifyProjectionProvider function constructor : entrance");

        // Start and end are the first second of the record's year and of the following year in
        // epoch seconds, computed without the localtime modifier; only the year column uses local
        // time.
        setStartTimeLongColumn("strftime('%s',date(date_modified, 'unixepoch','start of year'))+0 " +
                               " as " + getStartTimeColumn());
        setEndTimeLongColumn("strftime('%s',date(strftime('%s',date(date_modified, 'unixepoch','start of year')), 'unixepoch','+1 year'))+0 " +
                             "as " + getEndTimeColumn());
        setYearlongColumn("strftime('%Y',date(date_modified, 'unixepoch', 'localtime', 'start of year'))+0 " +
                          "as " + getYearColumn());

        // Current local year as a number, aliased so getWhere can compare it with each row's year.
        currYearMonth = " strftime('%Y',date('now','localtime','start of year'))+0 " + "as " + CURR_YEAR_MONTH_DAY;

    }


    @Override
    public String getWhere(List<DyadicData> list)
    {
        StringBuilder sbWhere = new StringBuilder(256);

        sbWhere.append(" date_modified is not null ");
        sbWhere.append(" AND ");
        sbWhere.append(" _data is not null ");
        sbWhere.append(" AND ");

        sbWhere.append(getYearColumn());
        sbWhere.append(" <> ");
        sbWhere.append(CURR_YEAR_MONTH_DAY);

        // GROUP BY is added after the caller's conditions, giving one row per year, so the
        // returned where text ends in a GROUP BY clause.
        String strWhere = StringUtils.appendDyadicList(sbWhere,list);

        strWhere += " ";
        strWhere += " GROUP BY ";
        strWhere += getYearColumn();
        
        return strWhere;
    }


    @Override
    public String getOrderBy(QuerySummary qs)
    {
        // Paging from the QuerySummary is ignored; every year group is returned.
        String strOrderBy = getYearColumn() + " DESC ";
        return strOrderBy;
    }


    @Override
    public List<String> getProjList()
    {
        List<String> projectionList = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(projectionList,getYearLongColumn());
        SqlQueryTool.insertUniqElementIntoList(projectionList,currYearMonth);
        return projectionList;
    }


    @Override
    public void importRecord(Cursor cursor)
    {
        super.importRecord(cursor);

        getMfi().setYear(SqlQueryTool.getIntColumn(getYearColumn(),cursor));

    }
}
