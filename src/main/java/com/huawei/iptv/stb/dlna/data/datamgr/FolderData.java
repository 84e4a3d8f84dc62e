/*
 * Builds folder listings and folder statistics for media browsing, either from a local directory
 * or from provider queries over DMS records. getDataListByFolderInfo sends USB/SD device types
 * (-11, -12) to traverseFolder, which scans the directory and sorts files by suffix into media
 * kinds. Every other device type runs a sub-folder query and then video, audio and image queries,
 * and joins the results in that order. queryData and getDatas turn a cursor into clones of a
 * template FolderInfo. fetchFolderAlbumArt probes image, video, audio and then the full listing to
 * set a folder type, and getDMSFolderStatisticInfo copies two count queries into the passed
 * device.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.data.database.AudioInfo;
import com.huawei.iptv.stb.dlna.data.database.CommonImageFolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonVideoFolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.DeviceInfo;
import com.huawei.iptv.stb.dlna.data.database.FilesCountProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.FolderCountProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.FolderInfo;
import com.huawei.iptv.stb.dlna.data.database.FolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.ImageFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.ImageInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.VideoFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.VideoInfo;
import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.Performance;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderData {
	
    /**
     * Static, so every instance and call shares it; it is post-incremented once per folder or
     * media entry that traverseFolder creates and is never reset here, so ids keep rising across
     * listings.
     */
    private static int external_folder_id = 0;// id counter for local external storage entries
	
	private static final String TAG = "DATADRIVER";
	
	/**
	 * Orders entries by media type ascending, then by display name; a null name on the first entry
	 * sorts it after the other.
	 */
	private Comparator<Object> mediaCompFolder=new Comparator<Object>() {
		
		@Override
		public int compare(Object object1, Object object2) {
			
			MediaInfo dbi1=(MediaInfo)object1;
			MediaInfo dbi2=(MediaInfo)object2;
			
			// A type difference decides alone, e.g. types 1 and 3 give -2, so the first entry goes
			// earlier.
			int iret = dbi1.getMediaType() - dbi2.getMediaType();
			if (iret == 0){
				//get compare key. now is displayname!
				String str1 = dbi1.getDisplayName();
				String str2 = dbi2.getDisplayName();
				if (str1 == null) {
					iret = 1;
				} else if (str2 == null) {
					iret = -1;
				} else {
					// String.compareTo compares UTF-16 code units and is case-sensitive, so "Zoo"
					// sorts before "apple" because 'Z' (90) is less than 'a' (97).
					iret = str1.compareTo(str2);
				}
			}
			return iret;
		}
	};
    
    /**
	 * 这里可以根据目录信息获取相关数据列表，可能跟列表导航形式有关 根据字段维度信息去获取数据集合
	 * 
	 * @param context
	 *            执行上下文
	 * @param di
	 *            比较维度
	 * @return 查询出来的list<MediaInfo>, 可能为空
	 */
    public List<MediaInfo> getDataListByFolderInfo(Context context, DeviceInfo di, QuerySummary qs) {
    	// Null context or device gives null, not an empty list, so callers must check for null.
    	if (context == null) {
    		Log.E(TAG, "class folderdata function getDataListByFolderInfo: input-parameter context is null");
    		return null;
    	}
    	if (di == null) {
    		Log.E(TAG, "class folderdata function getDataListByFolderInfo: input-parameter di is null");
    		return null;
    	}
    	// A missing summary is replaced by one covering position 0 through Integer.MAX_VALUE; the
    	// DMS branch later writes the total record count into it.
    	if (qs == null) {
    		qs = new QuerySummary();
    		qs.setBeginPos(0);
    		qs.setLength(Integer.MAX_VALUE);
    		Log.D(TAG, "class folderdata function getDataListByFolderInfo: input-parameter qs is null, but produce one");
    	}
    	
    	List<MediaInfo> list = null;
    	Log.D(TAG, "class folderdata function getDataListByFolderInfo: di.getDeviceType():" + di.getDeviceType());
    	// -11: USB storage, -12: SD card
    	if ((di.getDeviceType() == -11)
    			|| (di.getDeviceType() == -12)
    			) {
    		Log.D(TAG, "class folderdata function getDataListByFolderInfo: DEVICE_TYPE_U|| SD start");
    		// This branch ignores the summary's begin and length and returns the whole directory.
    		list = getDataListByFolderInfo_V_External(context, di, qs);
    		return list;
    	} 

    	Log.D(TAG, "class folderdata function getDataListByFolderInfo: DEVICE_TYPE_DMS start");
    	list = getDataListByFolderInfo_V_DMS(context, di, qs);
		
		return list;
	}

    /*
     * only for external_storage, can't work for DMS.
     * 
     */
    private List<MediaInfo> getDataListByFolderInfo_V_External(Context context, DeviceInfo di, QuerySummary qs) {
    	// The return code of traverseFolder is dropped; an empty path or a path that is not a
    	// directory yields an empty list, not null.
    	List<MediaInfo> folderlist = new ArrayList<MediaInfo>();
    	traverseFolder(folderlist, di);
    	
    	return folderlist;
    }
    
  
    private List<MediaInfo> getDataListByFolderInfo_V_DMS(Context context, DeviceInfo di, QuerySummary qs) {
    	String folderId = di.getFolderId();
    	String deviceId = di.getDeviceId();
    	List<MediaInfo> listMi = new ArrayList<MediaInfo>();
    	
    	/* find sub folder */
    	ProjectionProvider pp = new FolderProjectionProvider();
    	FolderInfo fi = new FolderInfo(pp);
    	List<DyadicData> ldd = new ArrayList<DyadicData>();
    	DyadicData dd = new DyadicData();
    	dd.setStrName("parent_id = '");
        // Single quotes are doubled before splicing into SQL text, e.g. folder id a'b becomes the
        // clause parent_id = 'a''b' so the value stays inside the literal.
        dd.setStrValue(escapeSqlLiteral(folderId) +"' ");
        ldd.add(dd);
        dd = new DyadicData();
        dd.setStrName("device_id = '");
        dd.setStrValue(escapeSqlLiteral(deviceId) +"' ");
        ldd.add(dd);
        fi.setDeviceType(20);
        
        Performance pf = new Performance("FOLDER");
        pf.start();
        // Sub-folders are queried first so they head the combined list; a null result (bad input
        // or null cursor) just adds nothing.
        List<FolderInfo> folderList = queryData(context, fi, fi.getUri(), fi.getProjection(), fi.getWhere(ldd), null, fi.getOrderBy(qs));
        pf.end();
        
        if (folderList != null) {
        	listMi.addAll(folderList);
        } 
        
        // The clause list is reused: the folder clauses are cleared and replaced by file clauses,
        // and the same list then serves both the video and the image query.
        ldd.clear();
        /* find file in current folder */
        dd = new DyadicData();
        dd.setStrName("folder_id = '");
        dd.setStrValue(escapeSqlLiteral(folderId) +"' ");
        ldd.add(dd);
        
        dd = new DyadicData();
        // Limits the file queries to rows whose _data column holds a path.
        dd.setStrName("_data is not ");
        dd.setStrValue(" null ");
        ldd.add(dd);
        
        dd = new DyadicData();
        dd.setStrName("device_id = '");
        dd.setStrValue(escapeSqlLiteral(deviceId) +"' ");
        ldd.add(dd);
        
        ProjectionProvider pp1 = new CommonVideoFolderProjectionProvider();
        VideoFolderInfo vi = new VideoFolderInfo(pp1);
        VideoData vd = new VideoData();
        vi.setDeviceType(20);

        pf.start();
        List<MediaFileInfo> videoList = vd.queryData(context, vi, vi.getUri(), vi.getProjection(), vi.getWhere(ldd), null, vi.getOrderBy(qs));
        pf.end();
        
        if (videoList != null) {
        	listMi.addAll(videoList);
        } 
        
        AudioData ad = new AudioData();
        pf.start();
        // Audio goes through AudioData's own folder lookup with a null summary instead of the
        // clauses built here; di must be a FolderInfo instance because it is cast.
        List<MediaFileInfo> audioList = ad.getDataListByFolderInfo(context, (FolderInfo)di, null);
        pf.end();
        
        if (audioList != null) {
        	listMi.addAll(audioList);
        } 
        
        ProjectionProvider pp2 = new CommonImageFolderProjectionProvider();
        ImageFolderInfo ii = new ImageFolderInfo(pp2);
        ImageData id = new ImageData();
        ii.setDeviceType(20);

        pf.start();
        List<MediaFileInfo> imageList = id.queryData(context, ii, ii.getUri(), ii.getProjection(), ii.getWhere(ldd), null, ii.getOrderBy(qs));
        pf.end();
        
        if (imageList != null) {
        	listMi.addAll(imageList);
        } 
        
        // Total record is the combined count of folders, videos, audio and images after all four
        // queries.
        qs.setTotalRecord(listMi.size());        
        return listMi;
    }
    
    /**
     * Null passes through unchanged.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
    
    /**
	 * get all data from cursor
	 * 
	 * @param cursor
	 *            已经执行了query的cursor
	 * @param fi
	 *            使用了此为参数为得到此参数的对象
	 * @param list
	 *            输出结果，调用者应该保证不为null
	 * @return 是否正确查询，0 成功, 1 失败
	 */
    private int getDatas(Cursor cursor, FolderInfo fi, List<FolderInfo> list) {
    	// Return codes: 0 when every row was read, 1 on a null argument or an exception.
    	int ret = 1;
    	
		if (cursor == null) {
			Log.E(TAG, "class folderdata function getDatas : cursor is null");
			return ret;
		}
		
		if (list == null) {
			Log.E(TAG, "class folderdata function getDatas : list is null");
			return ret;
		}
		
		try {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop adds
			// nothing and 0 is still returned.
			cursor.moveToFirst();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Each row starts from a clone of the template so it keeps the template's
				// projection and type before importRecord fills in the row's fields.
				FolderInfo dbi = (FolderInfo)fi.clone();
				dbi.importRecord(cursor);
				list.add(dbi);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// Rows read before the exception stay in the list; queryData still returns that
			// partial list.
			Log.E(TAG, "class folderdata function getDatas : exception: " + e.getLocalizedMessage());
			return ret;
		}
		
		Log.D(TAG, "class folderdata function getDatas :  data list size:" + list.size());
		return 0;
	}
    
    /**
	 * 这里可以根据目录查询出正确的View信息 根据字段维度信息去获取数据
	 * 
	 * @param context
	 *            执行上下文
	 * @param fi
	 *            比较维度，这里使用fi
	 * @return int 返回 2 (album), 1 (list), 0 (other), -1 参数错误
	 */
    public int fetchFolderAlbumArt(Context context, FolderInfo fi) {
		// Either null argument gives -1 before any query runs.
		if (context == null) {
			Log.E(TAG, "class folderdata function fetchFolderAlbumArt : cursor is null");
			return -1;
		}
		if (fi == null) {
			Log.E(TAG, "class folderdata function fetchFolderAlbumArt : fi is null");
			return -1;
		}
		
		// Stays 1 when only the fallback listing finds entries.
		int ret = 1;
		DataOperation dataOp = new ImageData();
		QuerySummary qs = new QuerySummary();
		qs.setBeginPos(0);
		// A length of 1 is enough because each probe only needs to know whether any entry exists;
		// the same summary is reused by every probe.
		qs.setLength(1);
		List<MediaFileInfo> listMfi = dataOp.getDataListByFolderInfo(context, fi, qs);
		List<MediaInfo> listMi = null;
		// The first hit wins in the order image, video, audio; e.g. a folder holding both a video
		// and an image takes the image's album art.
		if ((listMfi != null) && (listMfi.size() > 0)) {
			fi.setAlbumarturi(listMfi.get(0).getAlbumartUri());
			fi.setFolderType(2);
			ret = 2;
		} else {
			dataOp = new VideoData();
			listMfi = dataOp.getDataListByFolderInfo(context, fi, qs);
			if ((listMfi != null) && (listMfi.size() > 0)) {
				fi.setAlbumarturi(listMfi.get(0).getAlbumartUri());
				fi.setFolderType(2);
				ret = 2;
			} else {
				dataOp = new AudioData();
				listMfi = dataOp.getDataListByFolderInfo(context, fi, qs);
				if ((listMfi != null) && (listMfi.size() > 0)) {
					fi.setAlbumarturi(listMfi.get(0).getAlbumartUri());
					fi.setFolderType(2);
					ret = 2;
				} else {
					// Fallback lists sub-folders as well as files; a non-empty result marks the
					// folder type 1 (list), an empty or null one type 0.
					listMi = getDataListByFolderInfo(context,fi, qs);
					if ((listMi != null) && (listMi.size() > 0)) {
						fi.setFolderType(1);
					} else {
						fi.setFolderType(0);
						ret = 0;
					} 
				}
			}
		}
		return ret;
	}
    
    /**
	 * query data
	 * 
	 * @param context
	 *            执行环境上下文
	 * @param uri
	 *            query操作的uri
	 * @param columns
	 *            同query参数
	 * @param selection
	 *            同query参数
	 * @param selectionArgs
	 *            同query参数
	 * @param sortOrder
	 *            同query参数
	 * @return datalist的列表,里面是MediaInfo的子类
	 */
    protected final List<FolderInfo> queryData(Context context, FolderInfo fi, Uri uri,
            String[] columns, String selection, String[] selectionArgs,
            String sortOrder) {
        
        // Returns null for a null context, uri or cursor; otherwise it returns the list, which may
        // be partial if getDatas failed.
        Cursor cursor = null;
        List<FolderInfo> list = null;
        if (context == null)
        {
            Log.E(TAG, "class folderdata function queryData : input-parameter context is null");
            return list;
        }
        if (uri == null)
        {
            Log.E(TAG, "class folderdata function queryData : input-parameter uri is null");
            return list;
        }

        cursor = DataBaseUtil.query(context, uri, columns, selection, selectionArgs,
                sortOrder);

        list = new ArrayList<FolderInfo>();
        if (cursor == null)
        {
            Log.D(TAG, "class folderdata function queryData : queryData cursor is null");
            list = null;
            return list;
        }
        
        int ret = getDatas(cursor, fi, list);
        
        if (ret == 0)
        {
        	Log.V(TAG, "class folderdata function queryData : function getDatas return RET_TYPE_OK");
        }
        else
        {
        	Log.E(TAG, "class folderdata function queryData : function getDatas return RET_TYPE_FAILED");
        }
        // Closed here rather than in getDatas, after the rows are read, whether reading succeeded
        // or not.
        cursor.close();

        return list;
    }
    
    /**
     * Appends to the caller's list and sorts the whole list, including entries already in it.
     * Returns 0 for null device info (nothing added), 1 for an empty path or a non-directory, and
     * 0 after a scan.
     */
    public int traverseFolder(List<MediaInfo> folderlist, DeviceInfo dbi) {
    	int ret = 1;
		
		if (dbi == null) {
			return 0;
		}
		
		// Never assigned, so every media entry built below gets a null device id.
		String devid = null;
		String strPath = dbi.getData();
		if (StringUtils.isEmpty(strPath)) {
			return ret;
		}
		Log.D(TAG, "traverseFolder - Path: " + strPath);
        File file = new File(strPath);
        if (!file.isDirectory()) {
        	Log.D(TAG, "the file: " + file.isDirectory() + " is not dir");
        	return ret;
        }
        
        // listFiles can return null (for example on an I/O error); the list is then only sorted
        // and 0 is returned.
        File[] files = file.listFiles();
        if (files != null) {
            for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
            	file = files[fileIndex];
            	// Matches "/." anywhere in the child path, e.g. /mnt/usb/.thumbs is skipped, and
            	// so is every child of a directory whose own path already contains a hidden
            	// segment.
            	if (file.getPath().indexOf("/.") >=0) {
            		// hidden entries are skipped
            		Log.D(TAG, "Skip pathname = " + file.getPath());
            	} else if (file.isDirectory()) {
            		FolderInfo lfi = new FolderInfo(null);
            		String strFileName = file.getName();
            		lfi.setDisplayName(strFileName);
            		lfi.setDisplayName(strFileName);
        		    lfi.setData(file.getAbsolutePath());
        		    // Local entries are tagged -11 even when the listing started from an SD device
        		    // (-12).
        		    lfi.setDeviceType(-11);
        		    lfi.setId(external_folder_id++);
        		    folderlist.add(lfi);
            	} else {
            		String pathname = file.getPath();
    				Log.D(TAG, "pathname = " + pathname);	
    				String suffix="";
    				// The suffix is taken from the last dot in the full path, e.g.
    				// /mnt/usb/Movie.MP4 gives ".mp4". A name without a dot under a dotted
    				// directory, such as /mnt/usb/v1.2/readme, gives ".2/readme", which matches no
    				// list.
    				int startindex = pathname.lastIndexOf('.');
    				if (startindex > 0) {
    					suffix = pathname.substring(startindex).toLowerCase();		
                       
                        Log.D(TAG, "getSuffix : "+suffix+" from :"+pathname);
                        
    					// Checked in the order video, audio, image, so a suffix present in several
    					// lists takes the first match; files whose suffix is in none are left out.
    					VideoData vd = new VideoData();
                        AudioData ad=new AudioData();
                        ImageData idd=new ImageData();
                        if (vd.getSuffixList().contains(suffix)) {
                        	VideoInfo lvi = new VideoInfo(null);
                        	lvi.setDeviceId(devid);
                        	encapMediaInfo(lvi, file);
                        	lvi.setDeviceType(-11);
                        	lvi.setId(external_folder_id++); 
                        	folderlist.add(lvi);                     	
                        } else if (ad.getSuffixList().contains(suffix)){
                            AudioInfo lai = new AudioInfo(null);
                            lai.setDeviceId(devid);
                            encapMediaInfo(lai, file);
                            lai.setDeviceType(-11);
                            lai.setId(external_folder_id++);
                            folderlist.add(lai);			
                        } else if (idd.getSuffixList().contains(suffix)) {
                        	ImageInfo lii = new ImageInfo(null);
                        	lii.setDeviceId(devid);
                        	encapMediaInfo(lii, file);
                        	lii.setDeviceType(-11);
                        	lii.setId(external_folder_id++);
                            folderlist.add(lii);
                        }
    				}
            	}
            }
        }

        // Sorting after the scan groups entries by media type, then by name within each type.
        Collections.sort(folderlist, mediaCompFolder);
        ret = 0;
		return ret;
	}
    
    /**
     * Sets data to the path and both display name and title to the file name cut at its last dot,
     * e.g. song.live.mp3 becomes song.live; a name without a dot is kept whole.
     */
    void encapMediaInfo(MediaFileInfo mfi, File file) {
    	mfi.setData(file.getPath());
		int index = file.getName().lastIndexOf(".");
		String name = file.getName();
		if (index > -1)
		{
			name = file.getName().substring(0, index);
		}
		mfi.setDisplayName(name);
		mfi.setTitle(name);
    }
    
    /**
	 * query file and folder statistics of a DMS folder
	 * 
	 * @param context
	 *            执行环境上下文
	 * @param di
	 *            要统计的目录, 结果同时写入此对象
	 * @return 包含统计结果的FolderInfo, 参数错误时为null
	 */
    public FolderInfo getDMSFolderStatisticInfo(Context context, DeviceInfo di) {
        
        // Null context or device gives null; di's device id must be non-null because its hashCode
        // is taken.
        FolderInfo fi = null;
        if (context == null) {
            Log.E(TAG, "class getFolderCNT function getDataListByFolderInfo: input-parameter context is null");
            return fi;
        }
        
        if (di == null) {
    		Log.E(TAG, "class getFolderCNT function getDataListByFolderInfo: input-parameter di is null");
    		return fi;
    	}
        
        String folderId = di.getFolderId();
        String deviceId = di.getDeviceId();
        // The device is matched through the decimal string of its device id's hashCode, not
        // through the id itself.
        String deviceIdHc = String.valueOf(deviceId.hashCode());
        
        List<FolderInfo> folderList = new ArrayList<FolderInfo>();

        ProjectionProvider pp = new FilesCountProjectionProvider();
        fi = new FolderInfo(pp);
        fi.setDisplayName(di.getDisplayName());
        // di must be a FolderInfo instance; the counts are written into it as well as into the
        // returned object.
        FolderInfo fiTarget = (FolderInfo)di;
        Performance pf = new Performance("FOLDER");       
        pf.start();
        // The folder id and device hash pair repeats three times, bound in order to the
        // placeholders of the files-count provider's where clause.
        folderList = queryData(context, fi, Constant.URI.DLNA_UNKNOWN_URI, fi.getProjection(), fi.getWhere(null),
        		new String[]{folderId, deviceIdHc, folderId, deviceIdHc, folderId, deviceIdHc},
        		fi.getOrderBy(null));
        pf.end();
       
        if (folderList != null) {
        	if (folderList.size() > 0) {
        		// Only the first row is read; size and sum go into both the new object and di.
        		fi.setSize(folderList.get(0).getSize());
        		fiTarget.setSize(fi.getSize());
        		fi.setSum(folderList.get(0).getSum());
        		fiTarget.setSum(fi.getSum());
        		folderList.clear();
        	}
        }
       
        ProjectionProvider pp1 = new FolderCountProjectionProvider();
        FolderInfo fi1 = new FolderInfo(pp1);
         pf.start();
         // A second query with a single folder and device hash pair gives the sub-folder count.
         folderList = queryData(context, fi1, Constant.URI.DLNA_UNKNOWN_URI, fi1.getProjection(), fi1.getWhere(null),
        		 new String[]{folderId, deviceIdHc},
        		 fi1.getOrderBy(null));
         pf.end();
       
        if (folderList != null) {
        	if (folderList.size() > 0) {
        		fi.setFolderSum(folderList.get(0).getFolderSum());
        		fiTarget.setFolderSum(fi.getFolderSum());
        	}
        }
        
        Log.I(TAG, "FOLDER DMS STATISTIC: FS:" + fiTarget.getSum() + " FOLDER S:" + fiTarget.getFolderSum()
        		+ " SIZE:" + fiTarget.getSize());
        // Returns the new object, not di; when a query finds no row, the matching fields keep
        // whatever the FolderInfo constructor set.
        return fi;
    }	
}
