/*
 * Sorts a File into one of the integer categories declared here (directory, photo, audio, video or
 * other) and turns a byte count into a short size string with a unit. getFileStyle first checks
 * whether the file is a directory that passes a set of name and path filters. If it is not, it
 * asks isNoMediaFile to reject hidden "._" files and album-art images. Only then does it match the
 * name's extension against case-insensitive lists. getFileSize stands alone and shares no state
 * with the other methods.
 */
package com.huawei.android.ttshare.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {
    public static final int OTHER_FILE = -1;
    public static final int DIRECTORY = 0;
    public static final int AUDIO_FILE = 1;
    public static final int VOIEO_FILE = 2;
    public static final int PHOTO_FILE = 3;
    public static final int FILE_PATH_SHOWTIME = 2000; 
	
    public static final String S_DIRECTORY = "directory";
    public static final String S_OTHER_FILE = "other";
    /**
     * getFileStyle
     *
     * -1--other; 0--directory; 1--audio; 2--video; 3--photo
     */
    public static int getFileStyle(File file) {
        // A null file is classed as OTHER_FILE rather than causing an exception.
        if (null == file) {
            return OTHER_FILE;
        }
		
        String fileName = file.getName();
        String filePath = file.getAbsolutePath();
        // A directory counts as DIRECTORY only if it is not hidden, not a lost-files folder and
        // not under an Android, tmp or temp path. For example "/sdcard/Music" gives DIRECTORY,
        // while "/sdcard/.thumbs" falls through to the extension checks.
        if (file.isDirectory()
                    && !fileName.startsWith(".") && !fileName.equals("LOST.DIR")
                    && !filePath.contains("sdcard/Android")
                    && !filePath.contains("/tmp") && !filePath.contains("/temp")
                    && !fileName.equals("lost+found")) {
                return DIRECTORY;
        }else if(!isNoMediaFile(filePath)){
            // The lists are tried in order: photo, then audio, then video. (?i) makes only the
            // extension case-insensitive, so "IMG.JPG" gives PHOTO_FILE. Because of the $ anchor,
            // only the last extension counts, so "a.mp3.txt" matches none of them.
            if (fileName.matches("^.*?\\.(?i)(jpg|png|gif|bmp|jpeg|tif|tiff|ico|jpe|pcd|pnm|ppm|qti|qtf|qtif)(?-i)$")) {
                return PHOTO_FILE;
            } else if (fileName.matches("^.*?\\.(?i)(mp3|wma|amr|ogg|aac|m4a|wav|mid|ra|ape|flac|mka|ram|ac3|aif|aiff|at3p|au|snd|dts|rmi|mp1|mp2|pcm|lpcm|l16)(?-i)$")) {
                return AUDIO_FILE;
            } else if (fileName.matches("^.*?\\.(?i)(mp4|3gp|3g2|wmv|ts|mkv|rm|asf|avi|rmvb|flv|mov|ogm|avc|dv|divx|mjpg|mjpeg|mpeg|mpg|mpe|mp2p|vob|mp2t|m1v|m2v|mpg2|mpeg2|m4v|m4p|mp4ps|hdmov|qt|bin|iso|trp|tp|mts|m2ts|f4v|dat|m2p|m2t)(?-i)$")) {
                return VOIEO_FILE;
            }
        }
		
        // Names that match no list, and filtered-out directories, end up here.
        return OTHER_FILE;
    }
	
    /**
     * Each limit uses a strict greater-than, so exactly 1024 gives "1024byte", 1536 gives "1.5KB"
     * and 1048576 gives "1024KB". The pattern keeps at most two decimals and drops trailing zeros,
     * so 2147483648 gives "2GB".
     */
    public static String getFileSize(long fileSize) {
        String filesize = null;
        double mSize = 0;
        DecimalFormat mDecimalFormat = new DecimalFormat("########.##");
        if (fileSize > 1024 * 1024 * 1024) {
            mSize = ((double)fileSize / 1024 / 1024 / 1024);
            filesize = mDecimalFormat.format(mSize) + "GB";
        } else if (fileSize > 1024 * 1024) {
            mSize = ((double)fileSize / 1024 / 1024);
            filesize = mDecimalFormat.format(mSize) + "MB";
        } else if (fileSize > 1024) {
            mSize = ((double)fileSize / 1024);
            filesize = mDecimalFormat.format(mSize) + "KB";
        } else {
            filesize = String.valueOf(fileSize) + "byte";
        }
        return filesize;
    }
	
    /**
     * Treats the path as separated by '/' and returns true only for non-directories whose name
     * starts with "._" or is a known album-art JPEG name.
     */
    private static boolean isNoMediaFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return false;
        }

        // special case certain file names
        int lastSlash = path.lastIndexOf('/');
        // This ensures the name after the last slash has at least two characters before any prefix
        // is compared.
        if (lastSlash >= 0 && lastSlash + 2 < path.length()) {
            // ignore ._* files
            if (path.regionMatches(lastSlash + 1, "._", 0, 2)) {
                return true;
            }

            // ignore album art files:
            // Folder.jpg, AlbumArtSmall.jpg, AlbumArt_{...}.jpg and AlbumArt.*.jpg
            if (path.regionMatches(true, path.length() - 4, ".jpg", 0, 4)) {
                if (path.regionMatches(true, lastSlash + 1, "AlbumArt_{", 0, 10)
                        || path.regionMatches(true, lastSlash + 1, "AlbumArt.", 0, 9)) {
                    return true;
                }
                // This is the length of the bare file name. 17 is the length of
                // "AlbumArtSmall.jpg" and 10 of "Folder.jpg", so only those exact names match, in
                // any letter case.
                int length = path.length() - lastSlash - 1;
                if ((length == 17 && path.regionMatches(true, lastSlash + 1, "AlbumArtSmall", 0, 13))
                        || (length == 10 && path.regionMatches(true, lastSlash + 1,
                                "Folder", 0, 6))) {
                    return true;
                }
            }
        }
        return false;
    }
}
