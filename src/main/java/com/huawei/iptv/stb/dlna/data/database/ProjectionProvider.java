/*
 * Defines the hooks a MediaInfo query is built from. There is a column list, a where clause from
 * DyadicData pairs, an order-by from a QuerySummary, and importRecord to read one result row. Each
 * base hook returns an empty list or null, so a subclass calling super can extend the list, and a
 * null clause adds no condition or order. setMi links the provider to its MediaInfo. SqlQueryTool
 * lets importRecord read columns by name even when the cursor lacks some of them.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Base of the providers that give a MediaInfo its projection, row import, where and order-by
 * clauses. Subclasses extend each part; the base adds no column and no condition.
 */
public class ProjectionProvider
{
    /**
     * Offset of the local time zone from UTC, in seconds (east is positive).
     */
    protected long timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;

    /**
     * Null until setMi is called; the base class only stores and returns it.
     */
    private MediaInfo mi = null;

    public ProjectionProvider()
    {
    }

    public void setMi(MediaInfo mi)
    {
        this.mi = mi;
    }

    public MediaInfo getMi()
    {
        return mi;
    }

    /**
     * Returns a new, empty list each time; subclasses add their columns to it.
     */
    public List<String> getProjList()
    {
        // A fresh list lets subclasses add columns without affecting other calls or instances.
        return new ArrayList<String>();
    }

    public void importRecord(Cursor cursor)
    {
    }

    public String getWhere(List<DyadicData> list)
    {
        return null;
    }

    public String getOrderBy(QuerySummary qs)
    {
        return null;
    }

    /**
     * Helpers for projection lists and for reading cursor columns by name.
     */
    public static class SqlQueryTool
    {
        /**
         * Adds the element unless the list already holds it.
         */
        public static void insertUniqElementIntoList(List<String> list, String element)
        {
            // A null list is ignored, and duplicates are found with equals.
            if (null != list && !list.contains(element))
            {
                list.add(element);
            }
        }

        /**
         * Removes the element; lists built with insertUniqElementIntoList hold it at most once.
         */
        public static void removeUniqElementIntoList(List<String> list, String element)
        {
            if (null != list)
            {
                // remove(Object) drops only the first match; a null list is ignored.
                list.remove(element);
            }
        }

        /**
         * 0 when the column is absent or its value is null.
         */
        public static int getIntColumn(String column, Cursor cursor)
        {
            int index = getIndex(column, cursor);
            // getColumnIndex gives -1 for an unknown column, which maps to the 0 default here
            // rather than reading at index -1.
            return index < 0 ? 0 : cursor.getInt(index);
        }

        /**
         * 0 when the column is absent or its value is null.
         */
        public static long getLongColumn(String column, Cursor cursor)
        {
            int index = getIndex(column, cursor);
            return index < 0 ? 0L : cursor.getLong(index);
        }

        /**
         * null when the column is absent or its value is null.
         */
        public static String getStringColumn(String column, Cursor cursor)
        {
            int index = getIndex(column, cursor);
            return index < 0 ? null : cursor.getString(index);
        }

        private static int getIndex(String column, Cursor cursor)
        {
            // A null column or cursor is treated the same as an absent column.
            if (null == column || null == cursor)
            {
                return -1;
            }
            return cursor.getColumnIndex(column);
        }
    }
}
