/*
 * Base for the cursor-backed item models. It holds the row id, device id and dlna flag, and
 * supplies column readers that find a column by name and return a fallback value when the column
 * is absent or the read fails. getInfo fills the id and device id, and subclasses call it before
 * reading their own columns.
 */
package com.huawei.android.ttshare.info;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.huawei.android.ttshare.util.LogUtil;

public class DLNAInfo implements BaseColumns {

    protected static final String DEVICE_ID = "device_id";
    
    private String TAG = "DLNAInfo";
    
    protected int id;

    protected int deviceId;

    protected boolean dlna;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public final boolean isDlna() {
        return dlna;
    }

    public final void setDlna(boolean dlna) {
        this.dlna = dlna;
    }

    /**
     * Returns -1 when the cursor is null or closed, the column is missing, or the read throws. A
     * stored -1 looks the same as any of these cases.
     */
    protected int getIntColumn(String colName, Cursor cursor) {
        int value = -1;
        if (cursor == null || cursor.isClosed()) {
            return value;
        }
        try {
            int idx = cursor.getColumnIndex(colName);
            if (idx >= 0)
                value = cursor.getInt(idx);
        } catch (Exception ex) {
            LogUtil.e(TAG, ex);
        }
        return value;
    }

    /**
     * Falls back to an empty string, not null, for a null cursor, a missing column or a failed
     * read.
     */
    protected String getStringColumn(String colName, Cursor cursor) {
        String value = "";
        if (cursor == null) {
            return value;
        }
        try {
            int idx = cursor.getColumnIndex(colName);
            if (idx >= 0) {
                value = cursor.getString(idx);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return value;
    }

    protected double getDoubleColumn(String colName, Cursor cursor) {

        // Negative infinity marks a missing value, because any finite double could be real data.
        double value = Double.NEGATIVE_INFINITY;
        if (cursor == null) {
            return value;
        }

        try {
            int idx = cursor.getColumnIndex(colName);
            if (idx >= 0)
                value = cursor.getDouble(idx);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return value;
    }

    protected void getInfo(Cursor cursor) {
        // _ID is the "_id" column name inherited from BaseColumns.
        this.id = getIntColumn(_ID, cursor);
        this.deviceId = getIntColumn(DEVICE_ID, cursor);
    }

}
