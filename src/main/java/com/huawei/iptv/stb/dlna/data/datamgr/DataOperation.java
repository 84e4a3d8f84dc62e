package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.data.database.CommonProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.DeviceInfo;
import com.huawei.iptv.stb.dlna.data.database.FolderInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.Performance;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * the operation which common usable for all business
 * 
 * @see DataOperationInterface
 */
public abstract class DataOperation implements DataOperationInterface {
	/**
	 * constant of tag
	 */
	private static final String TAG = "DATADRIVER"; //$NON-NLS-1$ 

	/**
	 * device id
	 */
	private String mstrDeviceIdHc = null;

	/**
	 * get data list by support multi-condition
	 * 
	 * @param context
	 *            Context
	 * @param arg
	 *            MediaFileInfo
	 * @param qs
	 *            QuerySummary
	 * @return List<MediaFileInfo>
	 * @see DataOperationInterface#getDataListByDateInfo(Context, MediaFileInfo,
	 *      QuerySummary)
	 */
	public List<MediaFileInfo> getDataListByDateInfo(Context context, MediaFileInfo arg,
			QuerySummary qs) {
		// Returns null for a null context or arg, or when the query yields no cursor; returns an
		// empty list when the count is zero.
		List<MediaFileInfo> list = null;
		if (null == context)
		{
			Log.E(TAG,
					"class dataoperation function getDataListByDateInfo: input-parameter context is null"); //$NON-NLS-1$
		} else if (null == arg) {
			Log.E(TAG, "class dataoperation function getDataListByDateInfo: input-parameter mfi is null"); //$NON-NLS-1$
		} else {
			if (null == qs)
			{
				// A missing summary is replaced by one spanning all records; the caller cannot see
				// this local object, so the total and length set below do not reach them.
				qs = new QuerySummary();
				qs.setBeginPos(0);
				qs.setLength(Integer.MAX_VALUE);

				Log.D(TAG,
						"class dataoperation function getDataListByDateInfo: " + "input-parameter qs is null, but produce one"); //$NON-NLS-1$
			}
			ProjectionProvider pp = new CommonProjectionProvider();
			// The caller's arg is changed here: its projection provider and device type 20 are
			// overwritten before the where clause is built, and keep these values afterwards.
			arg.setPp(pp);
			arg.setDeviceType(20);
			// Counting first lets a zero total skip the full query; the count uses the same device
			// filter as the query below.
			qs.setTotalRecord(getSumOfDataListByDateInfo(context, arg));

			if (qs.getTotalRecord() == 0) {
				Log.D(TAG,
						"class dataoperation function getDataListByDateInfo: " + "getTotalRecord is zero, so return empty list"); //$NON-NLS-1$
				list = new ArrayList<MediaFileInfo>();
			} else {
				List<DyadicData> listData = null;
				// The device filter is added only after setDeviceId has stored a hash; with none
				// stored, rows of every device match.
				if (getDeviceId() != null) {
					listData = new ArrayList<DyadicData>();
					DyadicData dd = new DyadicData();
					dd.setStrName("device_id_hc = ");
					dd.setStrValue(getDeviceId());
					listData.add(dd);
				}

				list = queryData(context, arg, arg.getUri(), arg.getProjection(),
						arg.getWhere(listData), null, arg.getOrderBy(qs));
				if (null != list) {
					// Length becomes the number of rows actually returned, which can be below the
					// requested length.
					qs.setLength(list.size());
				} else {
					Log.E(TAG,
							"class videodata function getDataListWithAlbumArtUri: " + "function queryData return null"); //$NON-NLS-1$
					qs.setLength(0);
				}
			}
		}
		return list;
	}

	/**
	 * getDataListByFolderInfo
	 * 
	 * @param context
	 *            Context
	 * @param arg
	 *            DeviceInfo
	 * @param qs
	 *            QuerySummary
	 * @return List<MediaFileInfo>
	 * @see DataOperationInterface#getDataListByFolderInfo(Context, DeviceInfo,
	 *      QuerySummary)
	 */
	public List<MediaFileInfo> getDataListByFolderInfo(Context context, DeviceInfo arg,
			QuerySummary qs) {
		// Default that subclasses override; always returns null.
		return null;
	}

	/**
	 * getNotEmptyFolderList
	 * 
	 * @param context
	 *            Context
	 * @param qs
	 *            QuerySummary
	 * @return List<FolderInfo>
	 * @see DataOperationInterface#getNotEmptyFolderList(Context, QuerySummary)
	 */
	@Override
	public List<FolderInfo> getNotEmptyFolderList(Context context, QuerySummary qs) {
		if (null == context)
		{
			Log.E(TAG,
					"class dataoperation function getNotEmptyFolderList: input-parameter context is null"); //$NON-NLS-1$
		} else if (null == qs)
		{
			qs = new QuerySummary();
			qs.setBeginPos(0);
			qs.setLength(Integer.MAX_VALUE);

			Log.D(TAG,
					"class dataoperation function getNotEmptyFolderList: " + "input-parameter qs is null, but produce one"); //$NON-NLS-1$
		}
		// The substituted summary is discarded; this default always returns null.
		return null;
	}

	/**
	 * getSumOfDataList
	 * 
	 * @param context
	 *            Context
	 * @return int
	 * @see DataOperationInterface#getSumOfDataList(Context)
	 */
	public int getSumOfDataList(Context context) {
		// Default that subclasses override; always returns 0.
		return 0;
	}

	/**
	 * getSumOfDataListByFolderInfo
	 * 
	 * @param context
	 *            Context
	 * @param dir
	 *            FolderInfo
	 * @return int
	 * @see DataOperationInterface#getSumOfDataListByFolderInfo(Context,
	 *      FolderInfo)
	 */
	public int getSumOfDataListByFolderInfo(Context context, FolderInfo dir) {
		// Default that subclasses override; always returns 0.
		return 0;
	}

	/**
	 * getsumofdatalistbydateinfo
	 * 
	 * @param context
	 *            Context
	 * @param arg
	 *            MediaFileInfo
	 * @return int
	 * @see DataOperationInterface#getSumOfDataListByDateInfo(Context,
	 *      MediaFileInfo)
	 */
	public int getSumOfDataListByDateInfo(Context context, MediaFileInfo arg) {
		int recordCount = 0;
		List<DyadicData> listData = null;
		if (null == context) {
			Log.E(TAG,
					"class dataoperation function getsumofdatalistbydateinfo: input-parameter context is null"); //$NON-NLS-1$
		} else if (null == arg) {
			Log.E(TAG,
					"class dataoperation function getsumofdatalistbydateinfo: " + "input-parameter mfi is null"); //$NON-NLS-1$
		} else {
			// Same filter as getDataListByDateInfo, so that the total it stores matches the rows
			// it queries.
			if (getDeviceId() != null) {
				listData = new ArrayList<DyadicData>();
				DyadicData dd = new DyadicData();
				dd.setStrName("device_id_hc = ");
				dd.setStrValue(getDeviceId());
				listData.add(dd);
			}
			recordCount = DataBaseUtil.getRecordCount(context, arg.getUri(), arg.getProjection(),
					arg.getWhere(listData), null, arg.getOrderBy(null));
			Log.V(TAG, "class dataoperation function getsumofdatalistbydateinfo: " + "recordCount:" + recordCount); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return recordCount;
	}

	/**
	 * isExisted
	 * 
	 * @param context
	 *            Context
	 * @param arg
	 *            MediaFileInfo
	 * @return boolean
	 * @see DataOperationInterface#isExisted(Context, MediaFileInfo)
	 */
	public boolean isExisted(Context context, MediaFileInfo arg) {
		// Default that subclasses override; always returns false.
		return false;
	}

	/**
	 * getDateList
	 * 
	 * @param context
	 *            Context
	 * @return List<MediaFileInfo>
	 * @see DataOperationInterface#getDateList(Context)
	 */
	public List<MediaFileInfo> getDateList(Context context) {
		// Default that subclasses override; always returns null.
		return null;
	}

	/**
	 * Get the data matching the media id of the given info.
	 * 
	 * @param context
	 *            the context
	 * @param mfi
	 *            the mfi
	 * @return the matching MediaFileInfo
	 */
	public abstract MediaFileInfo getDataByMediaId(Context context, MediaFileInfo mfi);

	/**
	 * queryData
	 * 
	 * @param context
	 *            Context
	 * @param mfi
	 *            MediaFileInfo
	 * @param uri
	 *            Uri
	 * @param projection
	 *            String[]
	 * @param where
	 *            String
	 * @param selectionArgs
	 *            String[]
	 * @param orderBy
	 *            String
	 * @return List<MediaFileInfo>
	 */
	protected final List<MediaFileInfo> queryData(Context context, MediaFileInfo mfi, Uri uri,
			String[] projection, String where, String[] selectionArgs, String orderBy) {
		// Null for a null context, uri or cursor; otherwise a list, which may be empty or partly
		// filled if reading failed.
		List<MediaFileInfo> list = null;
		if (null == context)
		{
			Log.E(TAG,
					"class dataoperation function queryData : input-parameter context is null"); //$NON-NLS-1$
		} else if (null == uri)
		{
			Log.E(TAG, "class dataoperation function queryData : input-parameter uri is null"); //$NON-NLS-1$
		} else {

			// Timing covers only the provider query, not the row conversion.
			Performance pf = new Performance("DataOperation queryData"); //$NON-NLS-1$
			pf.start();

			Cursor cursor = DataBaseUtil.query(context, uri, projection, where, selectionArgs,
					orderBy);

			pf.end();
			list = new ArrayList<MediaFileInfo>();
			if (null == cursor)
			{
				list = null;
				Log.D(TAG,
						"class dataoperation function queryData : queryData cursor is null"); //$NON-NLS-1$
			} else {
				if (0 == getDatas(cursor, mfi, list))
				{
					Log.V(TAG,
							"class dataoperation function queryData : " //$NON-NLS-1$
									+ "function getDatas return RET_TYPE_OK"); //$NON-NLS-1$
				} else {
					Log.E(TAG, "class dataoperation function queryData : " //$NON-NLS-1$
							+ "function getDatas return RET_TYPE_FAILED"); //$NON-NLS-1$
				}
				// The cursor is closed here once reading ends, whatever getDatas returned.
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * getDatas
	 * 
	 * @param cursor
	 *            Cursor
	 * @param mfi
	 *            MediaFileInfo
	 * @param list
	 *            List<MediaFileInfo>
	 * @return 0 on success, 1 on failure
	 */
	private final int getDatas(Cursor cursor, MediaFileInfo mfi, List<MediaFileInfo> list) {
		// mfi is the prototype: each row is read into a clone of it, so the subclass type and
		// projection provider carry over to every entry. mfi must not be null.
		int retType = 1;
		if (null == cursor)
		{
			Log.E(TAG,
					"class dataoperation function getDatas : getFolders : cursor is null"); //$NON-NLS-1$
		} else if (null == list)
		{
			Log.E(TAG,
					"class dataoperation function getDatas : getFolders : list is null"); //$NON-NLS-1$
		} else {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MediaFileInfo dbi = (MediaFileInfo) mfi.clone();
					dbi.importRecord(cursor);
					list.add(dbi);
					cursor.moveToNext();
				}
			} catch (SQLException e) {
				Log.E(TAG,
						"class dataoperation function getDatas : exception: " + e); //$NON-NLS-1$
				// Only an SQLException reports failure; the other caught exceptions fall through
				// and report success with the rows read so far.
				return retType;
			} catch (CloneNotSupportedException e) {
				Log.E(TAG,
						"class dataoperation function getDatas : exception: " + e); //$NON-NLS-1$
				e.printStackTrace();
			} catch (Exception e) {
				Log.E(TAG,
						"class dataoperation function getDatas : exception: " + e); //$NON-NLS-1$
				e.printStackTrace();
			}

			Log.D(TAG,
					"class dataoperation function getDatas : " + " data list size:" + list.size()); //$NON-NLS-1$ //$NON-NLS-2$
			retType = 0;
		}
		return retType;
	}

	/**
	 * getSuffixList
	 * 
	 * @return List<String>
	 */
	public List<String> getSuffixList() {
		// Default is an empty list, not null.
		return new ArrayList<String>();
	}

	/**
	 * The Comparator object which orders MediaFileInfo entries of device type
	 * -11 before all others.
	 */
	protected Comparator<MediaFileInfo> albumArtUricomparator = new Comparator<MediaFileInfo>() {

		public int compare(MediaFileInfo object1, MediaFileInfo object2) {
			// Returns 0 when both or neither are -11, 1 when only object2 is -11, and -1 when only object1 is -11.
			int iC = 0;

			if (-11 == object1.getDeviceType()) {
				if (-11 != object2.getDeviceType()) {
					iC = -1;
				}
			} else {
				if (-11 == object2.getDeviceType()) {
					iC = 1;
				}
			}
			return iC;
		}
	};

	/**
	 * Empty or null input clears the filter and returns false. Otherwise the decimal
	 * String.hashCode is stored, e.g. "a" becomes "97", and compared against device_id_hc.
	 */
	public boolean setDeviceId(String aDeviceId) {
		boolean isExecSuccess = true;

		if (StringUtils.isEmpty(aDeviceId)) {
			Log.E(TAG, "C DataOperation F setDeviceId: aDeviceId is emtpy or null");
			mstrDeviceIdHc = null;
			isExecSuccess = false;
		} else {
			mstrDeviceIdHc = String.valueOf(aDeviceId.hashCode());
			Log.D(TAG, "C DataOperation F setDeviceId: aDeviceId :" + aDeviceId
					+ " DeviceId hashcode:" + mstrDeviceIdHc);
		}

		return isExecSuccess;
	}

	protected String getDeviceId() {
		return mstrDeviceIdHc;
	}

	@Override
	public abstract List<MediaFileInfo> getDataListWithAlbumArtUri(Context context, QuerySummary qs);
}
