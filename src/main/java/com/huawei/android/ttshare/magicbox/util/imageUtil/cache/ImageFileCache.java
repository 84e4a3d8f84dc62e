/*
 * Keeps decoded images as JPEG files in a cache directory, one file per url named by
 * Util.getMD5ByStr(url), so they can be reloaded without fetching again. getDirectory picks the
 * directory on every call: the url-image folder under external Android/data when storage is
 * mounted, else the app cache dir, else a fixed path under /data/data. A read refreshes the file's
 * modified time, and trimming deletes the least recently modified files first, so recently read
 * images survive a trim. The constructor runs that trim once; saves are refused while less than 20
 * MB of external space is free.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {
	private static final String TAG = "ImageFileCache";
	
	private static final int MB = 1024*1024;
	/**
	 * Trim threshold in bytes, 50 MB, compared with the summed length of the files in the cache
	 * directory.
	 */
	private static final int CACHE_SIZE = 50 * MB;
	/**
	 * Minimum free external space in MB, the unit freeSpaceOnSD returns; below it saves are
	 * refused and the constructor trims.
	 */
	private static final int FREE_SPACE_TO_CACHE = 20;
	
	private Context mContext;
	
	public ImageFileCache(Context context) {
		mContext = context;
		// Trims once per instance, before any read or write; later growth is not checked until
		// another instance is made.
		removeCache(getDirectory());
	}
	
	/**
	 * Returns the cached bitmap for url or null. A file that exists but fails to decode is deleted
	 * so the url can be saved again, and a hit refreshes the modified time that eviction sorts on.
	 */
	public Bitmap getSDcardImage(String url) {
		String filename = Util.getMD5ByStr(url);
		String filePath = getDirectory() + File.separator + filename;
		File file = new File(filePath);
		if(file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(filePath);
			if(bm == null) {
				if(!file.delete()) {
                    LogUtil.e(TAG, file.getPath() + " is delete failed!");
                }
			}else {
				updateFileTime(filePath);
				return bm;
			}
		}
	    return null;
	}
	
	/**
	 * Writes bm as a JPEG at quality 100 under the url's hashed name; a null bitmap returns
	 * quietly.
	 */
	public void saveBitmap(Bitmap bm, String url){
		if(bm == null) {
			LogUtil.d(TAG, ".....bitmap is null, do not save to sd.");
			return;
		}
		
		//判断SD卡是否有足够的空间
		if(FREE_SPACE_TO_CACHE > freeSpaceOnSD()) {
			LogUtil.d(TAG, "FREE_SPACE_TO_CACHE > freeSpaceOnSD()");
			return;
		}
		String filename = Util.getMD5ByStr(url);
		String dir = getDirectory();
		File dirFile = new File(dir);
		// A failed mkdirs is only logged; the createNewFile below then throws IOException and ends
		// in the catch.
		if(!dirFile.exists()) {
			if (!dirFile.mkdirs()) {
                LogUtil.d(TAG, dirFile.getPath() + " is create failed!");
            }
		}
		File file = new File(dir + File.separator + filename);
		try {
			// createNewFile returns false when the file already exists; that is only logged, and
			// the stream below truncates and overwrites it.
			if (!file.createNewFile()) {
				LogUtil.d(TAG, file.getPath() + " is create failed!");
			}
			OutputStream outStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			LogUtil.d(TAG, "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(TAG, "IOException");
			e.printStackTrace();
			// Removes a partly written file so a truncated JPEG is not left under the url's name.
			if(!file.delete())
			{
				LogUtil.e(TAG, file.getPath()
								+ " is delete failed!");
			}
		}
    }
	
	/**
	 * Does nothing unless external storage is mounted, even when dirPath points to internal
	 * storage.
	 */
	private void removeCache(String dirPath) {
	    if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
	    	return;
	    }
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if(files == null || files.length == 0) {
			return;
		}
		
		int dirSize = 0;
		for (int i = 0, count = files.length; i < count; i++) {
			dirSize += files[i].length();
		}
		
		// Trims when the files total more than 50 MB or free space is under 20 MB, deleting about
		// 40% of the files plus one, oldest first. Example: 10 files gives (int)(4.0 + 1) = 5
		// deletions, 3 files gives (int)2.2 = 2; for any non-empty list the count never exceeds
		// the file count.
		if(dirSize > CACHE_SIZE || FREE_SPACE_TO_CACHE > freeSpaceOnSD()) {
			int removeFactor = (int)((0.4 * files.length) + 1);
			Arrays.sort(files, new FileLastModifedSort());
			for(int i = 0; i < removeFactor; i++) {
				if (!files[i].delete()) {
					LogUtil.e(TAG, files[i].getPath() + " is delete failed!");
				}
			}
		}
	}
	
	/**
	 * Sets the modified time to now, the mark FileLastModifedSort orders by, so a read moves the
	 * file to the back of the deletion order.
	 */
	private void updateFileTime(String path) {
		File file = new File(path);
		long newTime = System.currentTimeMillis();
		if(!file.setLastModified(newTime)) {
			LogUtil.e(TAG, file.getPath()
							+ " is setLastModified failed!");
		}
	}
	
	/**
	 * Free external space in whole MB. The block count is widened to long before multiplying so
	 * the byte product cannot overflow int; e.g. 1,000,000 free blocks of 4096 bytes is
	 * 4,096,000,000 bytes, and dividing by MB gives 3906.
	 */
	private int freeSpaceOnSD() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		int sdFreeMB = (int) (((long) stat.getFreeBlocks() * stat.getBlockSize()) / MB);
		return sdFreeMB;
	}
	
	/**
	 * Resolves the directory again on each call, so reads and writes follow storage being mounted
	 * or unmounted. Returns an empty string when the chosen directory is missing and cannot be
	 * created.
	 */
	private String getDirectory() {
		File dir = null;
		if(Environment.MEDIA_MOUNTED.equals(
        Environment.getExternalStorageState())){
			dir = getExternalCacheDir(mContext);
        }
		if(dir == null){
            dir = mContext.getCacheDir();
        }
		if(dir == null) {
			String cacheDirPath = "/data/data/" + mContext.getPackageName() + "/url-image/";
			dir = new File(cacheDirPath);
		}
		if(dir == null
                || (!dir.exists() && !dir.mkdirs())) {
            return "";
        }
		return dir.toString();
	}
	
	
	/**
     * 外部存储上的 url-image 缓存目录，无法创建时返回 null
     * @param context
     * @return
     */
    private File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(
                Environment.getExternalStorageDirectory(), "Android"), 
                "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "url-image");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                appCacheDir = null;
            }else{  
                try {  
                    File nomedia = new File(appCacheDir,".test");
                    if(!nomedia.createNewFile()) {
                    	LogUtil.e(TAG, nomedia.getPath() + " is create failed!");
                    }
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }
        }
        return appCacheDir;
    }
	
	
	/**
	 * Orders files by ascending lastModified, so index 0 is the oldest and removeCache deletes
	 * from the front.
	 */
	class FileLastModifedSort implements Comparator<File>{
		public int compare(File lhs, File rhs) {
			if(lhs.lastModified() > rhs.lastModified()) {
				return 1;
			}
			else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			}
			else {
				return -1;
			}
		}
	}
}
