/*
 * Static helpers for local paths and URL strings. They test whether a path exists, strip
 * directories and extensions from names, delete a file or a whole directory tree recursively, and
 * turn a URL into a dot-separated name.
 */
package com.huawei.iptv.stb.dlna.util;

import java.io.File;

/**
 * 文件路径工具类
 */
public final class FileBuilderUtil {
    private static final String TAG = "FileBuilderUtil";
    
    /**
     * file must be non-null, because new File(null) throws NullPointerException. Directories also
     * count as existing here, unlike in isFileExists.
     */
    public static final boolean exists(String file) {
        File f = new File(file);
        return f.exists();
    }
    
    /**
     * Returns the text between the last '/' and the last '.'; for example, /sdcard/song.mp3 gives
     * song. With no dot, or a last dot before the last slash, substring throws and the whole path
     * is returned. Null or empty input gives an empty string.
     */
    public static final String getFileName(String path) {
    	String fileName = "";
    	if(path != null && !"".equals(path)) {
    		int last = path.lastIndexOf("/");
    		int index = path.lastIndexOf(".");
    		android.util.Log.e("getFileName：" , new StringBuilder(fileName).toString());
    		try {
    			fileName = path.substring(last + 1, index);
    		} catch(Exception e) {
    			fileName = path;
    		}
    	}
    	return fileName;
    }

    /**
     * Returns everything after the last '/', or the whole name when there is no slash; for
     * example, /a/b.txt gives b.txt. name must be non-null.
     */
    public static final String getDisplayName(String name) {
        String file = name;
         int index = name.lastIndexOf("/");
         file = name.substring(index + 1);
        return file;
    }
    
    /**
     * Children are removed depth-first before their directory, because File.delete does not remove
     * a non-empty directory; the boolean results of delete are ignored.
     */
    public static final void deleteFile(String file) {
        if(file == null) {
            return;
        }
        
        File f = new File(file);
        if(f == null || !f.exists()) {
            return;
        }
        
        if(f.isFile()) {
            f.delete();
        } else if(f.isDirectory()) {
            String[] files = f.list();
            if(files != null && files.length > 0) {
                for(int i = 0; i < files.length; i++) {
                    deleteFile(file + "/" + files[i]);
                }
            }
            f.delete();
        }
    }
    
    public static final String getPackageName(String url) {
        String body = url;
        String result = body;
        int h_index = body.indexOf("://");
        String header = "";
        if(h_index > 0) {
            header = body.substring(0, h_index + 3);
            android.util.Log.d(TAG, "getPackageName header:" + header);
            body = body.substring(h_index + 3);
            android.util.Log.d(TAG, "getPackageName body:" + body);
        } else {
            android.util.Log.d(TAG, "getPackageName body:" + body);
        }
        body = body.replace("/", ".");
        result = body;
        android.util.Log.d(TAG, "getPackageName after body:" + body);
        
        android.util.Log.d(TAG, "getPackageName result:" + result);
        return result;
    }
    
    /**
     * Unlike exists, returns true only for an existing path that is not a directory, and returns
     * false for null or empty input.
     */
    public static final boolean isFileExists(String file) {
        if(file == null || "".equals(file)) {
            return false;
        }
        
        File f = new File(file);
        if(f == null || !f.exists() || f.isDirectory()) {
            return false;
        }
        
        return true;
    }
}
