/*
 * Lists the stored content rows that lie under one local disk or folder. The path held by the
 * given LocalDevDiskInfo or LocalContentInfo and the condition number are packed into one
 * name/value pair, which a LocalContentInfo template turns into a where clause. The rows that
 * DataBaseUtil returns are each copied into a new LocalContentInfo.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.database.LocContentProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.LocalContentInfo;
import com.huawei.iptv.stb.dlna.data.database.LocalDevDiskInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceContentData {
	/**
	 * tag
	 */
	private static final String TAG = "DeviceContentData"; //$NON-NLS-1$

	/**
	 * get vector data according to data path and condition
	 * 
	 * @param context Context
	 * @param info MediaInfo
	 * @param condition int
	 * @return List<LocalContentInfo>
	 */
	public List<LocalContentInfo> getDeviceContent(Context context, MediaInfo info,
			int condition) {
		List<LocalContentInfo> list;

		// Null comes back for a missing context or info, for any other MediaInfo type, and when
		// the query yields no cursor; a cursor with no rows gives an empty list instead.
		if (context == null || info == null) {
			Log.E(TAG, "context is null or device info is null"); //$NON-NLS-1$
			list = null;
		} else {
			DyadicData dd;
			list = new ArrayList<LocalContentInfo>();
			ProjectionProvider pp = new LocContentProjectionProvider(context);
			MediaInfo mi = new LocalContentInfo(pp);

			List<DyadicData> listData = new ArrayList<DyadicData>();
			dd = new DyadicData();
			if (info instanceof LocalDevDiskInfo) {
				dd.setStrName(((LocalDevDiskInfo) info).getData());
			}
			else if (info instanceof LocalContentInfo) {
				dd.setStrName(((LocalContentInfo) info).getData());
			}
			else {
				Log.E(TAG, "get dir and file params is not instance LocalDevInfo and LocalContentInfo");
				return null;
			}
			// The condition travels as the pair's value string, so a condition of 2 is sent as "2"
			// beside the path held in the pair's name.
			dd.setStrValue(String.valueOf(condition));
			listData.add(dd);

			Cursor cursor = DataBaseUtil.query(context, mi.getUri(), mi.getProjection(),
					mi.getWhere(listData), null, null);
			if (null == cursor) {
				list = null;
				Log.I(TAG, "don't have external devices disk data"); //$NON-NLS-1$
			} else {
				ProjectionProvider ppLoc_ep = new LocContentProjectionProvider(context);
				// A fresh cursor sits before its first row, so the first moveToNext lands on row
				// one and the loop reads every row.
				while (cursor.moveToNext()) {
					LocalContentInfo di = new LocalContentInfo(ppLoc_ep);
					di.importRecord(cursor);
					list.add(di);
				}

				cursor.close();
			}
		}
		return list;
	}
}
