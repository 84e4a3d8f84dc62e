/*
 * Projects per-row date data used to sort media into years. getProjList adds date_modified,
 * device_id and two configurable start/end time columns to the parent's list, and importRecord
 * reads them into a MediaFileInfo, subtracting the inherited timeZoneOffset from both times. The
 * names put into the projection (the Long setters) and the names read from the cursor (the plain
 * setters) are separate fields that both default to startTime and endTime, so replacing one with
 * an SQL expression needs an alias matching the other. getWhere adds no condition, and getOrderBy
 * limits the result to one row.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.List;

public class DateClassifyProjectionProvider extends ProjectionProvider {

    private final String TAG = "DATADRIVER";

    /**
     * Expression for the local calendar year of date_modified as a number, aliased dateyear, the
     * name getYearColumn returns by default; neither is added by getProjList.
     */
    private String yearLong = "strftime('%Y',date(date_modified, 'unixepoch', 'localtime','start of year'))+0 as dateyear";
    private String year = "dateyear";
    private String START_TIME = "startTime";
    private String START_TIME_LONG = "startTime";
    private String END_TIME = "endTime";
    private String END_TIME_LONG = "endTime";

    public static final String thisyesrEve = "thisyesrEve";
    /**
     * Seconds at the start of the row's local year; strftime('%s') reads that local date as if it
     * were UTC, and the +0 turns its text result into a number.
     */
    public static final String thisyesrEveLong = "strftime('%s',date(date_modified, 'unixepoch', 'localtime','start of year'))+0 as thisyearEve";
    public static final String nextyearEve = "nextyearEve";
    public static final String nextyearEveLong = "strftime('%s',date(date_modified, 'unixepoch','localtime','start of year', '+1 year'))+0 as nextyearEve ";

    /**
     * 在子类中，需要扩张自己的投影出来的列的时候，override 该函数，获取父类的投影，并追加自己特有的
     */
    @Override
    public List<String> getProjList() {
        List<String> listProj = super.getProjList();

        SqlQueryTool.insertUniqElementIntoList(listProj,
                "date_modified");
        SqlQueryTool.insertUniqElementIntoList(listProj,
                "device_id");
        SqlQueryTool.insertUniqElementIntoList(listProj, getStartTimeLongColumn());
        SqlQueryTool.insertUniqElementIntoList(listProj, getEndTimeLongColumn());
        return listProj;
    }

    /**
     * 从cursor中读数据到MediaFileInfo中，有哪些字段要和getProjList的返回值一致
     */
    @Override
    public void importRecord(Cursor cur) {
        super.importRecord(cur);
        getMfi().setDateModified(
                SqlQueryTool.getIntColumn("date_modified", cur));
        getMfi().setDeviceId(
                SqlQueryTool.getStringColumn("device_id", cur));
        // Both times are read under the plain column names, which must equal the aliases produced
        // by the Long columns in the projection.
        getMfi().setStartTime(
                (SqlQueryTool.getLongColumn(getStartTimeColumn(), cur) - timeZoneOffset));
        getMfi().setEndTime(
                (SqlQueryTool.getLongColumn(getEndTimeColumn(), cur) - timeZoneOffset));
    }

    /**
     * 数据库查询条件
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        return null;
    }

    /**
     * 排序方式
     */
    @Override
    public String getOrderBy(QuerySummary qs) {
        // The LIMIT sits inside the ORDER BY text, so the query returns at most one row, the one
        // with the greatest albumart_uri.
        return "albumart_uri"
                + " DESC LIMIT 0, 1 ";

    }

    /**
     * Sets the name read from the cursor; setStartTimeLongColumn sets what is projected.
     */
    public void setStartTimeColumn(String startTime) {
        START_TIME = startTime;
    }

    public String getStartTimeColumn() {
        return START_TIME;
    }

    public void setEndTimeColumn(String endTime) {
        END_TIME = endTime;
    }

    public String getEndTimeColumn() {
        return END_TIME;
    }

    /**
     * Sets the projected expression; its alias must match getStartTimeColumn for importRecord to
     * find the value.
     */
    public void setStartTimeLongColumn(String startTimeLong) {
        START_TIME_LONG = startTimeLong;
    }

    public String getStartTimeLongColumn() {
        return START_TIME_LONG;
    }

    public void setEndTimeLongColumn(String endTimeLong) {
        END_TIME_LONG = endTimeLong;
    }

    public String getEndTimeLongColumn() {
        return END_TIME_LONG;
    }

    public String getYearColumn() {
        return year;
    }

    public void setYearColumn(String year) {
        this.year = year;
    }

    public String getYearLongColumn() {
        return yearLong;
    }

    public void setYearlongColumn(String yearlong) {
        this.yearLong = yearlong;
    }

    /**
     * 返回保存相关字段的对象
     */
    public MediaFileInfo getMfi() {
        return (MediaFileInfo) getMi();
    }

}
