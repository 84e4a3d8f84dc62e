package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.database.DeviceInfo;
import com.huawei.iptv.stb.dlna.data.database.FolderInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;

import java.util.List;

/**
 * define the interface for operation data.
 * <p>
 * The class has all common behaviors which is listed:<br>
 * 1. Database operations: insert, delete and update and so on <br>
 * 2. Data and view mapping <br>
 * 3. Sort data <br>
 * so on.
 */
public interface DataOperationInterface {

	/**
	 * Get the total record number of one device
	 * 
	 * @param context
	 *            Context
	 * @return count
	 */
	public abstract int getSumOfDataList(Context context);

	/**
	 * Get the data list
	 * 
	 * @param context
	 *            Context
	 * @param qs
	 *            QuerySummary
	 * @return List<MediaFileInfo>
	 */
	public abstract List<MediaFileInfo> getDataList(Context context, QuerySummary qs);

	/**
	 * get data list by support multi-condition
	 * 
	 * @param context
	 *            Context
	 * @param mfi
	 *            MediaFileInfo
	 * @param qs
	 *            QuerySummary
	 * @return List<MediaFileInfo>
	 */
	public abstract List<MediaFileInfo> getDataListByDateInfo(Context context, MediaFileInfo mfi,
			QuerySummary qs);

	/**
	 * Get data list of specific path
	 * 
	 * @param context
	 *            Context
	 * @param arg
	 *            DeviceInfo
	 * @param qs
	 *            QuerySummary
	 * @return List<MediaFileInfo>
	 */
	public abstract List<MediaFileInfo> getDataListByFolderInfo(Context context, DeviceInfo arg,
			QuerySummary qs);

	/**
	 * Get not empty folder list
	 * 
	 * @param context
	 *            Context
	 * @param qs
	 *            QuerySummary
	 * @return List<FolderInfo>
	 */
	public abstract List<FolderInfo> getNotEmptyFolderList(Context context, QuerySummary qs);

	/**
	 * Get the number of not empty folders
	 * 
	 * @param context
	 *            Context
	 * @return int
	 */
	public abstract int getSumOfNotEmptyFolderList(Context context);

	/**
	 * Get all data list of specific path
	 * 
	 * @param context
	 *            Context
	 * @param dir
	 *            FolderInfo
	 * @return int
	 */
	public abstract int getSumOfDataListByFolderInfo(Context context, FolderInfo dir);

	/**
	 * Get all data list of specific condition
	 * 
	 * @param context
	 *            Context
	 * @param arg
	 *            MediaFileInfo
	 * @return int
	 */
	public abstract int getSumOfDataListByDateInfo(Context context, MediaFileInfo arg);

	/**
	 * Check the data whether is existed in DB
	 * 
	 * @param context
	 *            Context
	 * @param arg
	 *            MediaFileInfo
	 * @return boolean
	 */
	public abstract boolean isExisted(Context context, MediaFileInfo arg);

	/**
	 * Check whether any data exists in DB
	 * 
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public abstract boolean hasAnyData(Context context);

	/**
	 * Get get not empty date group list
	 * 
	 * @param context
	 *            Context
	 * @return List<MediaFileInfo>
	 */
	public abstract List<MediaFileInfo> getDateList(Context context);

	/**
	 * Get data list with albumArtUri.
	 * 
	 * @param context
	 *            the context
	 * @param qs
	 *            the qs
	 * @return data list with albumArtUri
	 */
	public abstract List<MediaFileInfo> getDataListWithAlbumArtUri(Context context, QuerySummary qs);

}
