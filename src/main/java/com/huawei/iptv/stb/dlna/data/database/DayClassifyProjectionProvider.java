/*
 * Groups media rows by the calendar day of date_modified. getProjList adds a row count, the day as
 * a date string, the day's start and the next day's start in epoch seconds, and albumart_uri.
 * getWhere joins caller filters with AND and appends GROUP BY on the day alias, and getOrderBy
 * puts the newest day first. Subclasses read these aliases back in importRecord and use the stored
 * Context for labels.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class DayClassifyProjectionProvider extends ProjectionProvider {
    private final String TAG = "DATADRIVER";

    protected Context mContext;

    public static final String TOTAL_COL = "total";
    /**
     * With GROUP BY on the day, count(*) gives the number of rows in each day.
     */
    public static final String TOTAL = "count(*) as " + TOTAL_COL;
    public static final String STARTDAY_COL = "STARTDAY";
    /**
     * date() with 'unixepoch' and no 'localtime' gives the UTC day, e.g. 86400 becomes 1970-01-02.
     */
    public static final String STARTDAY = "date(date_modified"
            + ",'unixepoch') as " + STARTDAY_COL;
    public static final String STARTDAY_INT_COL = "STARTDAY_INT";
    public static final String STARTDAY_INT = "strftime('%s', date("
            + "date_modified,'unixepoch')) as "
            + STARTDAY_INT_COL;
    public static final String ENDDAY_INT_COL = "ENDDAY_INT";
    /**
     * Start of the next UTC day in seconds, e.g. date_modified 90000 gives STARTDAY_INT 86400 and
     * ENDDAY_INT 172800, so each day is the half-open range between them.
     */
    public static final String ENDDAY_INT = "strftime('%s', date("
            + "date_modified, 'unixepoch','start of day','+1 day'))as "
            + ENDDAY_INT_COL;

    public DayClassifyProjectionProvider(Context context) {
        mContext = context;
    }

    @Override
    public List<String> getProjList() {
        List<String> listProj = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(listProj, TOTAL);
        SqlQueryTool.insertUniqElementIntoList(listProj, STARTDAY);
        SqlQueryTool.insertUniqElementIntoList(listProj,
                STARTDAY_INT);
        SqlQueryTool.insertUniqElementIntoList(listProj, "albumart_uri");
        SqlQueryTool.insertUniqElementIntoList(listProj, ENDDAY_INT);

        return listProj;
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        StringBuilder strWhere = new StringBuilder(256);
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                DyadicData data = listData.get(i);
                if (data != null && StringUtils.isNotEmpty(data.getStrName())) {
                    if (StringUtils.isNotEmpty(strWhere.toString())) {
                        strWhere.append(" AND ");
                    }
                    strWhere.append(data.getStrName());
                    strWhere.append(data.getStrValue());
                }
            }
        }
        // GROUP BY is appended whether or not any filter was written, so with no filters the
        // returned text is only the grouping.
        strWhere.append(" GROUP BY ");
        strWhere.append(STARTDAY_COL);
        return strWhere.toString();
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        // Newest day first; albumart_uri only orders rows that share a day.
        return STARTDAY_COL + " DESC "
                + "," + "albumart_uri" + " DESC ";
    }

}
