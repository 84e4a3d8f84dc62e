/*
 * Gathers devices from several sources into one list of DeviceInfo. getAllDevices reads the active
 * rows of the device table, appends the rows of the local device table, then appends cloud
 * accounts whose display names are extended with a product description looked up per account, and
 * orders the whole list by device type. isThereDevice checks the device table alone. The other
 * helpers build DeviceExternalInfo entries from an external-device table or from mount
 * information, and every sort uses the same comparator.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.database.CloudAccountProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.DeviceExternalInfo;
import com.huawei.iptv.stb.dlna.data.database.DeviceExternalProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.DeviceInfo;
import com.huawei.iptv.stb.dlna.data.database.DeviceProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.LocDevProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.LocalDevInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.MntInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * deviceData
 */
public class DeviceData {
	/**
	 * TAG
	 */
	private static final String TAG = "DATADRIVER"; //$NON-NLS-1$

	/**
	 * Orders by device type ascending through subtraction of the two types: types -11 and 20 give
	 * -31, so the -11 entry comes first, while equal types give 0 and keep their relative order.
	 */
	private Comparator diComparator = new Comparator() {
		/**
		 * compare
		 * 
		 * @param object1
		 *            Object
		 * @param object2
		 *            Object
		 * @return int
		 */

		public int compare(Object object1, Object object2) {
			DeviceInfo di1 = (DeviceInfo) object1;
			DeviceInfo di2 = (DeviceInfo) object2;

			int iC = di1.getDeviceType() - di2.getDeviceType();
			return iC;
		}
	};

	/**
	 * getAllDevices
	 * 
	 * @param context
	 *            Context
	 * @return List<DeviceInfo>
	 */
	public List<DeviceInfo> getAllDevices(Context context) {
		List<DeviceInfo> list;

		// Only a null context yields null; when the device cursor is missing, the list is still
		// filled from the local device table and the cloud accounts.
		if (null == context)
		{
			list = null;
			Log.E(TAG, "class DeviceData function getAllDevices : context is null");
		} else {
			Cursor cursor = fetchCursor(context);
			list = new ArrayList<DeviceInfo>();
			if (null == cursor) {
				Log.D(TAG, "class devicedata function getAllDevices : fetchCursor cursor is null"); //$NON-NLS-1$
			} 
			else {
				if (0 == getDatas(cursor, list))
				{
					Log.V(TAG, "class devicedata function getAllDevices : " + //$NON-NLS-1$
							"function getDatas return RET_TYPE_OK"); //$NON-NLS-1$
				}
				else {
					Log.E(TAG, "class devicedata function getAllDevices : " + //$NON-NLS-1$
							"function getDatas return RET_TYPE_FAILED"); //$NON-NLS-1$
				}
				cursor.close();
			}

			// Both helpers append to this same list, so their entries follow the device-table rows
			// until the sort below.
			getExternalDevices(context, list);

			getCloudDevices(context, list);

			// Collections.sort is stable, so among entries of equal device type the insertion
			// order stays: device-table rows by dms_id, then local device rows by devices_type,
			// then cloud accounts.
			Collections.sort(list, diComparator);
		}
		return list;
	}

	/**
	 * isThereDevice
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public boolean isThereDevice(Context context) {
		boolean isExist = false;
		if (null == context)
		{
			Log.E(TAG, "class DeviceData function isThereDevice : context is null"); //$NON-NLS-1$
		} else {
			// Counts only the active rows of the device table, so it can return false while
			// getAllDevices still returns local devices or cloud accounts.
			Cursor cursor = fetchCursor(context);
			if (null == cursor)
			{
				Log.D(TAG, "class devicedata function isThereDevice : fetchCursor cursor is null"); //$NON-NLS-1$
			} else {
				int iCount = cursor.getCount();
				cursor.close();
				Log.V(TAG, "class DeviceData function isThereDevice : getCount : " + iCount); //$NON-NLS-1$
				if (iCount > 0) {
					isExist = true;
				}
			}
		}
		return isExist;
	}

	/**
	 * getDatas
	 * 
	 * @param cursor
	 *            Cursor
	 * @param list
	 *            List<DeviceInfo>
	 * @return 0 on success, 1 on failure
	 */
	private int getDatas(Cursor cursor, List<DeviceInfo> list) {
		// Returns 1 for a null cursor or list and for any exception, and 0 once the loop has
		// passed the last row.
		int ret = 1;

		if (null == cursor)
		{
			Log.E(TAG, "class devicedata function getDatas : cursor is null"); //$NON-NLS-1$
		} else if (null == list)
		{
			Log.E(TAG, "class devicedata function getDatas : list is null"); //$NON-NLS-1$
		} else {
			try {
				cursor.moveToFirst();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DeviceInfo dbi = fillInfo(cursor);
					// A null from fillInfo skips that row, and the loop goes on with the next one.
					if (null == dbi)
					{
						Log.E(TAG, "class devicedata function getDatas :" + //$NON-NLS-1$
								"fillInfo return null"); //$NON-NLS-1$
					} else {
						list.add(dbi);
					}
					cursor.moveToNext();
				}
				ret = 0;
			} catch (Exception e) {
				Log.E(TAG, "class devicedata function getDatas : exception: " + //$NON-NLS-1$
						e.getLocalizedMessage());
				return ret;
			}

			Log.D(TAG, "class devicedata function getDatas : " + //$NON-NLS-1$
					" data list size:" + list.size()); //$NON-NLS-1$

			// Sorts the device-table rows by type; getAllDevices sorts again after the other
			// sources are appended.
			Collections.sort(list, diComparator);

		}
		return ret;
	}

	/**
	 * Builds one DeviceExternalInfo per entry from MountManager, taking its mount path as data,
	 * label as display name and UUID as device id. Returns 8 when no mount information is
	 * available, 1 for a null list and 0 otherwise.
	 */
	private int getDatas_External_EX(List<DeviceInfo> list) {
		int ret = 1;
		if (null == list) {
			Log.E(TAG, "class devicedata function getDatas_External_EX : list is null"); //$NON-NLS-1$
		} else {

			List<MntInfo> lmi = MountManager.getMountInfo();

			if (null == lmi) {
				ret = 8;
			} else {
				for (int i = 0; i < lmi.size(); i++) {
					Log.D(TAG, "the " + i + " device: " + lmi.get(i).toString()); //$NON-NLS-1$ //$NON-NLS-2$
					DeviceExternalInfo dei = new DeviceExternalInfo(null);
					/**
					 * _DATA
					 */
					dei.setData(lmi.get(i).getMountPath());
					dei.setDisplayName(lmi.get(i).getLabel());
					/**
					 * _ID
					 */
					dei.setDeviceId(lmi.get(i).getUUID());
					// Every entry gets type -11, so under the comparator these entries come before
					// any entry whose type is above -11.
					dei.setDeviceType(-11);
					// The detail type is -12 when Constant.isSdCard accepts the mount path,
					// otherwise -11.
					if (Constant.isSdCard(dei.getData())) {
						dei.setDeviceDetailType(-12);
					} else {
						dei.setDeviceDetailType(-11);
					}
					list.add(dei);
				}

				Collections.sort(list, diComparator);
				ret = 0;
			}
		}

		return ret;
	}

	/**
	 * Adds nothing to the list; returns 0 for a non-null list and 1 for null.
	 */
	private int getDatas_External_EX2(List<DeviceInfo> list) {
		int ret = 1;
		if (null == list) {
			Log.E(TAG, "class devicedata function getDatas_External_EX2 : list is null"); //$NON-NLS-1$
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * getDatas
	 * 
	 * @param cursor
	 *            Cursor
	 * @param list
	 *            List<DeviceInfo>
	 * @return 0 on success, 1 on failure
	 */
	private int getDatas_External(Cursor cursor, List<DeviceInfo> list) {
		// Follows the same steps and return codes as getDatas, but each row is built as a
		// DeviceExternalInfo from a cursor such as the one fetchCursorExternal returns.
		int ret = 1;

		if (null == cursor) {
			Log.E(TAG, "class devicedata function getDatas_External : cursor is null"); //$NON-NLS-1$
		} else if (null == list) {
			Log.E(TAG, "class devicedata function getDatas_External : list is null"); //$NON-NLS-1$
		} else {
			try {
				cursor.moveToFirst();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					DeviceInfo dbi = fillInfo_external(cursor);
					if (null == dbi) {
						Log.E(TAG, "class devicedata function getDatas :" + //$NON-NLS-1$
								"fillInfo return null"); //$NON-NLS-1$
					} else {
						list.add(dbi);
					}
					cursor.moveToNext();
				}
				ret = 0;
			} catch (Exception e) {
				Log.E(TAG, "class devicedata function getDatas : exception: " + //$NON-NLS-1$
						e.getLocalizedMessage());
				return ret;
			}

			Log.D(TAG, "class devicedata function getDatas : " + //$NON-NLS-1$
					" data list size:" + list.size()); //$NON-NLS-1$

			Collections.sort(list, diComparator);

		}
		return ret;
	}

	/**
	 * fetchCursor
	 * 
	 * @param context
	 *            Context
	 * @return Cursor
	 */
	protected Cursor fetchCursor(Context context) {
		// The single pair, name "is_active" with value " != 0 ", is handed to getWhere to build
		// the filter, and rows come back ordered by dms_id. The cursor may be null, and closing it
		// is left to the caller.
		List<DyadicData> ld = new ArrayList<DyadicData>();
		DyadicData dd = new DyadicData();
		dd.setStrName("is_active");
		dd.setStrValue(" != 0 "); //$NON-NLS-1$
		ld.add(dd);

		ProjectionProvider pp = new DeviceProjectionProvider();
		MediaInfo mi = new DeviceInfo(pp);
		String sortOrder = "dms_id";
		Cursor cursor = DataBaseUtil.query(context, mi.getUri(), mi.getProjection(),
				mi.getWhere(ld), null, sortOrder);
		return cursor;
	}

	/**
	 * fetchCursor
	 * 
	 * @param context
	 *            Context
	 * @return Cursor
	 */
	protected Cursor fetchCursorExternal(Context context) {
		ProjectionProvider pp = new DeviceExternalProjectionProvider();
		MediaInfo mi = new DeviceExternalInfo(pp);
		// Unlike fetchCursor, the filter here is the literal where string "is_active=1" and no
		// sort order is given.
		Cursor cursor = DataBaseUtil.query(context, mi.getUri(), mi.getProjection(),
				"is_active=1", null, null); //$NON-NLS-1$
		return cursor;
	}

	/**
	 * fillInfo
	 * 
	 * @param cursor
	 *            Cursor
	 * @return DeviceInfo
	 */
	private DeviceInfo fillInfo(Cursor cursor) {
		DeviceInfo di;
		if (null == cursor) {
			Log.E(TAG, "class devicedata function fillInfo : input-parameter cursor is null"); //$NON-NLS-1$
			di = null;
		} else {
			// Each row gets its own DeviceProjectionProvider, so no two entries share a provider
			// object.
			ProjectionProvider pp = new DeviceProjectionProvider();
			di = new DeviceInfo(pp);
			di.importRecord(cursor);
		}
		return di;
	}

	/**
	 * fillInfo
	 * 
	 * @param cursor
	 *            Cursor
	 * @return DeviceInfo
	 */
	private DeviceInfo fillInfo_external(Cursor cursor) {
		DeviceInfo di;
		if (null == cursor) {
			Log.E(TAG, "class devicedata function fillInfo_external : input-parameter cursor is null"); //$NON-NLS-1$
			di = null;
		} else {
			ProjectionProvider pp = new DeviceExternalProjectionProvider();
			di = new DeviceExternalInfo(pp);
			di.importRecord(cursor);
		}
		return di;
	}

	private void getExternalDevices(Context context, List<DeviceInfo> list) {
		ProjectionProvider pp = new LocDevProjectionProvider();
		MediaInfo mi = new LocalDevInfo(pp);
		String sortOrder = "devices_type";
		// With no where clause every row of the local device table is read in devices_type order;
		// the result is appended to the caller's list rather than returned.
		Cursor cursor = DataBaseUtil.query(context, mi.getUri(), mi.getProjection(), null, null,
				sortOrder);
		if (null == cursor) {
			Log.I(TAG, "don't have external devices"); //$NON-NLS-1$
		} else {
			ProjectionProvider ppLoc = new LocDevProjectionProvider();
			while (cursor.moveToNext()) {
				LocalDevInfo di = new LocalDevInfo(ppLoc);
				di.importRecord(cursor);
				list.add(di);
			}
			cursor.close();
		}
	}

	private void getCloudDevices(Context context, List<DeviceInfo> list) {
		// The cloud provider is queried directly with a null projection, so every column comes
		// back; each row is then imported into a LocalDevInfo through a
		// CloudAccountProjectionProvider.
		Cursor cursor = context.getContentResolver().query(
				Constant.CloudProvider.ACCOUNTURI, null, null, null, null);
		if (null == cursor) {
			Log.I(TAG, "don't have cloud accounts"); //$NON-NLS-1$
		} else {
			ProjectionProvider ppLoc = new CloudAccountProjectionProvider();
			while (cursor.moveToNext()) {
				LocalDevInfo di = new LocalDevInfo(ppLoc);
				di.importRecord(cursor);
				// Each account triggers one more product query, so N accounts cost N extra
				// queries.
				parseDisplayName(context, di);
				list.add(di);
			}
			cursor.close();
		}
	}

	private void parseDisplayName(Context context, LocalDevInfo di) {
		// The display name stays unchanged when the product cursor is null, has no first row, or
		// holds an empty PRODUCTDESC.
		Cursor productCursor = DataBaseUtil.getProductCursor(context, di.getId());
		if (null == productCursor) {
			Log.D(TAG, " productCursor is null");

			return;
		} else {
			if (productCursor.moveToFirst()) {
				String productName = productCursor.getString(productCursor
						.getColumnIndex("PRODUCTDESC"));

				// The value is read before the close, since a closed cursor can no longer be read.
				productCursor.close();
				if (StringUtils.isEmpty(productName)) {
					Log.D(TAG, "productName is null");

					return;
				} else {
					di.setDisplayName(parseDisplayName(di.getDisplayName(), productName));
				}
			} else {
				productCursor.close();
			}
		}
	}

	/**
	 * Joins the two names with "'s ", so "user" and "Box" give "user's Box".
	 */
	private String parseDisplayName(String userName, String productName) {
		return userName + "'s " + productName;
	}
}
