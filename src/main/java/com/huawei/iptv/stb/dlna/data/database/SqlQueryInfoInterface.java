package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;

/**
 * Basic SQL query information interface
 */
public interface SqlQueryInfoInterface {

    /**
     * It will extract a line of the query results and export them to the
     * derived object.
     * 
     * @param cursor
     *            SQL query cursor
     */
    void importRecord(Cursor cursor);

    /**
     * Specifies the object to a database
     * 
     * @return Corresponding Uri
     */
    Uri getUri();

    /**
     * Returns the expected database query column.
     * 
     * @return Column array
     */
    String[] getProjection();

}
