/*
 * Reads cloud products from the cloud provider's product URI and turns each row into a DeviceInfo.
 * getAllDevices and isThereDevice each open a cursor through fetchCursor and close it themselves.
 * getDatas walks that cursor and builds each entry through fillInfo and importRecord, which map
 * the PRODUCTCLASSNAME, PRODUCTID and PRODUCTDESC columns.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.database.DeviceInfo;
import com.huawei.iptv.stb.dlna.data.database.DeviceProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A data manager for cloud devices, read from the cloud product table.
 */
public class CloudDeviceData {

    private static final String TAG = "CloudDeviceData";

    /**
     * Returns every product as a DeviceInfo; a null cursor yields an empty list rather than null,
     * and only a null context returns null.
     */
    public List<DeviceInfo> getAllDevices(Context context) {
        if (null == context) {
            Log.E(TAG,
                    "class DeviceData function getAllDevices : context is null");
            return null;
        }
        Cursor cursor = fetchCursor(context);
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        if (null == cursor) {
            Log.D(TAG,
                    "class devicedata function getAllDevices : fetchCursor cursor is null");
        } else {
            // On failure getDatas returns 1 but the list keeps the devices added before the error,
            // so a partial list may still be returned.
            int retVal = getDatas(cursor, list);
            if (0 == retVal) {
                Log.V(TAG,
                        "class devicedata function getAllDevices : function getDatas return RET_TYPE_OK");
            } else {
                Log.E(TAG,
                        "class devicedata function getAllDevices : function getDatas return RET_TYPE_FAILED");
            }
            cursor.close();
        }
        return list;
    }

    /**
     * True only when the product query returns a cursor with at least one row.
     */
    public boolean isThereDevice(Context context) {
        boolean bstate = false;
        if (null == context) {
            Log.E(TAG,
                    "class DeviceData function isThereDevice : context is null");
            return false;
        }
        Cursor cursor = fetchCursor(context);
        if (null == cursor) {
            Log.D(TAG,
                    "class devicedata function isThereDevice : fetchCursor cursor is null");
        } else {
            int count = cursor.getCount();
            Log.V(TAG, "class DeviceData function isThereDevice : getCount : "
                    + count);
            if (count > 0) {
                bstate = true;
            }
            cursor.close();
        }
        return bstate;
    }

    /**
     * Fills list from cursor and returns 0 on success or 1 for a null argument or any exception
     * while reading.
     */
    private int getDatas(Cursor cursor, List<DeviceInfo> list) {
        if (null == cursor) {
            Log.E(TAG,
                    "class devicedata function getDatas : cursor is null");
            return 1;
        }
        if (null == list) {
            Log.E(TAG,
                    "class devicedata function getDatas : list is null");
            return 1;
        }
        try {
            cursor.moveToFirst();
            cursor.moveToFirst();
            // Rows are read until the cursor passes the last one; for an empty cursor moveToFirst
            // leaves it after the last row, so the loop body never runs.
            while (!cursor.isAfterLast()) {
                DeviceInfo dbi = fillInfo(cursor);
                if (dbi == null) {
                    Log.E(TAG,
                            "class devicedata function getDatas :fillInfo return null");
                } else {
                    list.add(dbi);
                }
                cursor.moveToNext();
            }
            return 0;
        } catch (Exception e) {
            Log.E(TAG,
                    "class devicedata function getDatas : exception: "
                            + e.getLocalizedMessage());
            return 1;
        }
    }

    /**
     * Queries the product URI with no projection, selection or sort order, so all columns of all
     * rows are returned; the caller must close the cursor.
     */
    protected Cursor fetchCursor(Context context) {
        Cursor cursor = null;
        cursor = context.getContentResolver().query(Constant.CloudProvider.PRODUCTURI,
                null, null, null, null);
        return cursor;
    }

    private  DeviceInfo fillInfo(Cursor cursor) {
        if (null == cursor) {
            Log.E(TAG,
                    "class devicedata function fillInfo : input-parameter cursor is null");
            return null;
        }
        ProjectionProvider pp = new DeviceProjectionProvider();
        DeviceInfo di = new DeviceInfo(pp);
        importRecord(di, cursor);
        return di;
    }

    /**
     * Maps the current row: PRODUCTCLASSNAME becomes the device id, PRODUCTID the device type,
     * PRODUCTDESC the display name.
     */
    private  void importRecord(DeviceInfo di, Cursor cursor) {
        di.setDeviceId(cursor.getString(cursor
                .getColumnIndex("PRODUCTCLASSNAME")));
        di.setDeviceType(cursor.getInt(cursor
                .getColumnIndex("PRODUCTID")));
        di.setDisplayName(cursor.getString(cursor
                .getColumnIndex("PRODUCTDESC")));
    }
}
