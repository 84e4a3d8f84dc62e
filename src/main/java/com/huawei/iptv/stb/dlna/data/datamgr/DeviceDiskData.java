/*
 * Looks up the disk records that belong to one device. It builds one name/value filter, with the
 * column physic_dev_id set to the device's getData() value, and turns it into a selection through
 * a LocalDevDiskInfo. It then queries through DataBaseUtil and copies each cursor row into a new
 * LocalDevDiskInfo.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.database.DeviceInfo;
import com.huawei.iptv.stb.dlna.data.database.LocDevDiskProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.LocalDevDiskInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiskData {
    /**
     * TAG.
     */
    private static final String TAG = "DeviceDiskData";
    
    /**
     * Returns the disks of the given device, or null if the input is invalid or no data is found.
     */
    public List<LocalDevDiskInfo> getDeviceDisks(Context context, DeviceInfo deviceInfo) {
        if (null == context || null == deviceInfo) {
            Log.E(TAG, "context is null or device info is null");
            return null;
        }
        
        List<LocalDevDiskInfo> localDevDiskInfoList = new ArrayList<LocalDevDiskInfo>();
        
        ProjectionProvider pp = new LocDevDiskProjectionProvider();
        // mi only supplies the URI, projection and where clause; the result rows are built with a
        // separate provider further down.
        MediaInfo mi = new LocalDevDiskInfo(pp);
        List<DyadicData> listData = new ArrayList<DyadicData>();
        // The single pair becomes the query selection through getWhere, so only rows whose device
        // id matches deviceInfo.getData() come back.
        DyadicData dd = new DyadicData();
        dd.setStrName("physic_dev_id");
        dd.setStrValue(deviceInfo.getData());
        listData.add(dd);
        Cursor cursor = DataBaseUtil.query(context, mi.getUri(), mi.getProjection(), mi.getWhere(listData), null, null);
        // A null cursor gives null, while a cursor with no rows gives an empty list.
        if (null == cursor) {
            Log.I(TAG, "don't have external devices disk data");
            return null;
        }
        
        ProjectionProvider ppLoc = new LocDevDiskProjectionProvider();
        while (cursor.moveToNext()) {
            // Each row gets a fresh info object, and all of them share ppLoc; importRecord reads
            // the cursor's current row.
            LocalDevDiskInfo di = new LocalDevDiskInfo(ppLoc);
            di.importRecord(cursor);
            localDevDiskInfoList.add(di);
        }
        cursor.close();

        return localDevDiskInfoList;
    }
    

}
