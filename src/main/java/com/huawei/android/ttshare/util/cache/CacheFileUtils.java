/*
 * Static helpers for the app's cache directory: bitmaps are stored as JPEG files named from an
 * image ID, read back by the same name, and pruned by file-name prefix and total size.
 * writeBitmapToFile and getBitmapById both build the name through getCacheFileNameById, so one ID
 * maps to the same file for writing and reading. The cacheDir field is resolved once and shared by
 * the read, write, listing and space methods; only the Context overload of clearCacheFiles lists
 * the directory it gets from its argument. allocateSpaceToCreateNewFile combines the free-space
 * queries with getOldestFile to delete files one at a time until enough room remains.
 */
package com.huawei.android.ttshare.util.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFileUtils {

    private static final String TAG = "IShare.Cache";
    /**
     * maximum length of file name for cache
     */
    private static final int MAX_FILENAME_LEN = 128;
    /**
     * The maximum cache space is 5M
     */
    private static final long MAX_SIZE = 5 * 1024 * 1024; // 5M

    /**
     * Resolved once when the class loads, so the application context must already be available at
     * the first use of this class.
     */
    private static final File cacheDir = DlnaApplication.getContext().getCacheDir();

    /**
     * @param sId the ID of Image
     * @return cache file name
     */
    public static String getCacheFileNameById(final String sId) {

        // The prefix and suffix add 10 characters, so any ID of up to 118 characters keeps its own
        // name.
        String sCacheFileName = "thumb_" + sId + ".jpg";
        // For example, a 119-character ID gives a 129-character name and falls back to the shared
        // name below, so every over-long ID reads and writes the same file.
        if (sCacheFileName.length() > MAX_FILENAME_LEN) {
            sCacheFileName = "thumb_too_long_name.jpg";
        }

        return sCacheFileName;
    }

    /**
     * Write bitmap to its cache file as JPEG, if that file does not exist yet
     * @param sId the ID of Image
     * @param bitmap  the bitmap to write
     */

    @SuppressLint("NewApi")
    public static void writeBitmapToFile(final String sId, final Bitmap bitmap) {

        // Null input is ignored silently, with nothing logged.
        if (sId == null || bitmap == null) {
            return;
        }

        String sCacheFileName = getCacheFileNameById(sId);
        File cacheFile = new File(cacheDir, sCacheFileName);
        // An existing file is left as it is, so a bitmap is written only once per ID.
        if (cacheFile.exists()) {
        } else {
            boolean bool;
            try {
                // createNewFile returns false when the file already exists, so if another caller
                // creates the file between the check and this line, nothing is written here.
                bool = cacheFile.createNewFile();
            } catch (IOException e) {
                LogUtil.w(TAG, e);
                bool = false;

            }
            if (bool) {
                ByteArrayOutputStream baos = null;
                FileOutputStream fos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    // The bitmap is compressed into memory at JPEG quality 60 before the file is
                    // opened, and the whole byte array is then written in one call.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);

                    fos = new FileOutputStream(cacheFile);
                    fos.write(baos.toByteArray());

                } catch (IOException e) {
                    LogUtil.w(TAG, e);
                } finally {
                    if (fos != null) {
                        try {
                            baos.close();
                            fos.close();
                        } catch (IOException e) {
                            LogUtil.w(TAG, e);
                        }

                    }
                }
            }
        }
    }

    /**
     * Get bitmap object, create new one from cache file
     * @param sId the ID of Image
     */

    public static Bitmap getBitmapById(final String sId) {

        Bitmap bitmap = null;
        if (sId != null) {
            String sCacheFileName = getCacheFileNameById(sId);
            File localCacheFile = new File(cacheDir, sCacheFileName);
            // isFile is false for a missing file or a directory, so the result stays null in both
            // cases.
            if (localCacheFile != null && localCacheFile.isFile()) {
                bitmap = Util.creatBitmapFromFile(localCacheFile.getAbsolutePath());
            }
        }

        return bitmap;
    }

    /**
     * delete cache file : 1.image_... 2.cache_... 3.all thumb_... files when their total size exceeds MAX_SIZE
     */
    public static void clearCacheFiles() {

        // listFiles returns null if the directory cannot be listed; that case ends the method with
        // nothing deleted.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        long totalSize = 0;
        for (File file : files) {
            // Files starting with image_ or cache_ are deleted on every call, whatever their size.
            if (file.getName().startsWith("image_") || file.getName().startsWith("cache_")) {
                LogUtil.i(TAG, "delete file: " + file.getName());
                if (!file.delete()) {
                    LogUtil.e(TAG, file.getPath() + " is delete failed!");
                }
            } else if (file.getName().startsWith("thumb_")) {
                final long length = file.length();
                totalSize += length;
            }
        }

        // The limit is checked against the summed thumb_ sizes, and once it is exceeded every
        // thumb_ file is removed, not only the oldest ones.
        if (totalSize > MAX_SIZE) {
            for (File file : files) {
                if (file.getName().startsWith("thumb_")) {
                    if (!file.delete()) {
                        LogUtil.e(TAG, file.getPath() + " is delete failed!");
                    }
                }
            }
        }
    }

    /**
     * delete cache file : 1.image_... 2.cache_... 3.all thumb_... files when their total size exceeds MAX_SIZE
     */
    public static void clearCacheFiles(Context c) {
        // Same pruning as the overload above, but on the cache directory of the given Context
        // rather than the shared field.
        File dir = c.getCacheDir();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        long totalSize = 0;
        for (File file : files) {
            String filename = file.getName();
            if (filename.startsWith("image_") || filename.startsWith("cache_")) {
                LogUtil.i(TAG, "delete file: " + filename);
                if (!file.delete()) {
                    LogUtil.e(TAG, file.getPath() + " is delete failed!");
                }
            } else if (filename.startsWith("thumb_")) {
                final long length = file.length();
                totalSize += length;
            }
        }

        if (totalSize > MAX_SIZE) {
            for (File file : files) {
                if (file.getName().startsWith("thumb_")) {
                    if (!file.delete()) {
                        LogUtil.e(TAG, file.getPath() + " is delete failed!");
                    }
                }
            }
        }
    }

    /**
     * get oldest file in cache directory
     */

    public static File getOldestFile() {

        // Starts at the largest long so the first file listed always becomes the candidate; the
        // strict comparison keeps the earlier-listed file on equal timestamps.
        long iTimestamp = Long.MAX_VALUE;
        File oldFile = null;

        if (cacheDir != null) {
            File[] theFiles = cacheDir.listFiles();
            if (theFiles != null) {
                // Every entry is compared, whatever its prefix, so any file in the directory can
                // be returned.
                for (File theFile : theFiles) {
                    if (theFile.lastModified() < iTimestamp) {
                        iTimestamp = theFile.lastModified();
                        oldFile = theFile;

                    }

                }
            } else {
                // An unlistable directory returns null, the same result as an empty one.
                return null;

            }

        }
        LogUtil.i(TAG, ("最老文件是：" + (oldFile == null ? "" : oldFile.getName())));

        return oldFile;
    }

    /**
     * get the number of cache file
     */

    public static int getCacheFileCount() {
        int nCount = 0;

        if (cacheDir != null) {
            File[] theFiles = cacheDir.listFiles();
            if (theFiles != null) {
                // Counts every entry in the directory, including files without the thumb_ prefix.
                nCount = theFiles.length;
            }

        }
        return nCount;
    }

    /**
     * get available space of the cache directory
     */

    public static long getAvailableSpace() {
        long availableSpace = 0;

        if (cacheDir != null) {
            StatFs sf = new StatFs(cacheDir.getPath());
            // restat refreshes the figures for the path before the block counts are read.
            sf.restat(cacheDir.getPath());
            // getAvailableBlocks is deprecated
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free bytes are available blocks times block size, both taken as long.
            availableSpace = availCount * blockSize;
        }

        return availableSpace;
    }

    /**
     * get available space of the cache directory by KB
     */
    public static long getAvailableSpaceInKB() {
        final long space_KB = 1024;
        // Integer division drops the remainder, so for example 1023 free bytes reports 0 KB.
        return getAvailableSpace() / space_KB;
    }

    /**
     * get available space of the cache directory by MB
     */
    public static long getAvailableSpaceInMB() {
        final long space_MB = 1024 * 1024;
        return getAvailableSpace() / space_MB;

    }

    /**
     * delete oldest files until 150 MB stay free after a file of mFileSize is created
     * @param mFileSize the size of the file
     */
    public static boolean allocateSpaceToCreateNewFile(final long mFileSize) {
        final long space_MB_to_KB = 1024;
        // The target of 150 MB, held in KB as 153600 so it can be compared with the KB figures
        // below.
        final long space_MB_150 = 1024 * 150;

        long nAvailableSpace = getAvailableSpaceInKB();

        // With less than 150 MB free and no files to delete, no room can be made, so this returns
        // false at once.
        if (nAvailableSpace < space_MB_150) {
            if (getCacheFileCount() == 0) {

                return false;
            }
        }

        // mFileSize is taken in bytes and converted to KB, so for example 160000 KB free and a
        // 10485760-byte file give 160000 - 10240 = 149760 KB, which is below 153600 and starts the
        // deletion loop.
        long nExpect = nAvailableSpace - mFileSize / space_MB_to_KB;

        LogUtil.i(TAG, "剩余空间: " + nExpect);
        while (nExpect < space_MB_150) {
            File oldFile = getOldestFile();
            if (oldFile == null) {
                return false;
            }

            // A failed delete stops the loop; without this check the same oldest file would be
            // picked again on every pass.
            if (!oldFile.delete()) {
                LogUtil.e(TAG, oldFile.getPath() + " is delete failed!");
                return false;
            }

            // Free space is measured again after each deletion rather than adding up the sizes of
            // the deleted files.
            nAvailableSpace = getAvailableSpaceInKB();
            nExpect = nAvailableSpace - mFileSize / space_MB_to_KB;
        }
        return true;
    }

}
