/*
 * Static helpers for storing transferred files: choosing a save path after checking that external
 * storage is mounted and has room, creating the target file, appending received bytes through a
 * RandomAccessFile, reading how much of a file is already stored, and deleting it.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.data;

import android.os.Environment;
import android.os.StatFs;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.NotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDUnavailableException;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileHelper {
    public static final int NONE = 0;
    public static final int ERROR = -1;
    /**
     * Number of blocks held back in getFreeSD, so the reported space sits slightly below the file
     * system's figure.
     */
    private static final int SDCARD_SYSTEM = 4;
    private static String filePath = null;

    /**
     * Returns the number of bytes appended, 0 when buffer is null, or -1 when raf is null with a
     * buffer present or when the write throws IOException.
     */
    public static int writeFile(RandomAccessFile raf, byte[] buffer)
            throws SDUnavailableException, SDNotEnouchSpaceException {
        int dataSize = 0;
        if (null != buffer && null != raf) {
            try {
                // Seeking to the length makes every call append; a 100-byte file gets the next
                // buffer at offset 100.
                raf.seek(raf.length());// 写入的内容在文件最后
                raf.write(buffer);
                dataSize = buffer.length;
            } catch (IOException e) {
                dataSize = -1;
                LogUtil.d(e.getMessage(), " fail");
            }
        } else if (null != buffer) {
            dataSize = -1;
        }
        return dataSize;
    }
    
    /**
     * Get the available space of SD card
     *
     * @return Return value: available space in bytes
     */
    private static long getFreeSD() {
        long availSize = 0;
        try {
            String path = FusionField.getDownloadSavePath();
            StatFs stat = new StatFs(path);
            // For example, 4096-byte blocks with 1004 available give 4096 * 1000 bytes; if StatFs
            // throws, the result stays 0.
            availSize = stat.getBlockSize() * (stat.getAvailableBlocks() - (long) SDCARD_SYSTEM);
        } catch (Exception e) {
            // SD卡可能不存在
            LogUtil.d("getFreeSD() Exception", "in FileHelper.java");
        }
        return availSize;
    }
    
    public static long getLocalFileSize(String fileName) {
        long fileSize = 0;
        File file = null;
        try {
            // createFile makes a missing file, so a first call reports 0 and leaves an empty file
            // behind; if it throws, file stays null and the size is 0.
            file = createFile(fileName);
        } catch (SDNotEnouchSpaceException e) {
            LogUtil.d(e.getMessage(), "FileHelper.java getLocalFileSize() Exception");
        }
        if (FileHelper.isFileExist(file)) {
            fileSize = file.length();
        }
        return fileSize;
    }
    
    public static File createFile(String fileName) throws SDNotEnouchSpaceException {
        File file = new File(fileName);
        if (!isFileExist(file)) {
            try {
                if (!file.createNewFile()) {
                    LogUtil.e("FileHelper", file.getPath() + " is create failed!");
                }
            } catch (IOException e) {
                // An IOException is reported as a space problem; a false return from createNewFile
                // is only logged, and the File is still returned.
                throw new SDNotEnouchSpaceException(e.getMessage());
            }
        }

        return file;
    }
    public static boolean isFileExist(File file) {
        if (file == null) {
            return false;
        } else {
            return file.exists();
        }
    }

    public static String selectFileSavaPath(long fileSize, String savePath)
            throws NotEnouchSpaceException, SDUnavailableException, SDNotEnouchSpaceException {

        // 如果是应用私有目录/data/data/
        if (savePath.startsWith("/data/data/")) {
            filePath = savePath;
        } else { // 否则下载到sd卡
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                throw new SDUnavailableException(
                        "|:sd_NotEnoughSpaceAndUnload");
            } else if (fileSize > getFreeSD()) {
                throw new SDNotEnouchSpaceException(
                        "|:sd_NotEnoughSpaceAndUnload");
            } else {
                filePath = savePath;
            }
        }
        return filePath;
    }

    public static File createDownloadFile(String savePath, String name)
            throws SDNotEnouchSpaceException {
        // This is plain concatenation: "/sdcard/dl/" + "a.txt" gives "/sdcard/dl/a.txt", but
        // "/sdcard/dl" gives "/sdcard/dla.txt".
        return createFile(savePath + name);
    }
    
    public static boolean deleteFile(String filepath) {
        File file = new File(filepath);
        // Starting at true makes a file that is already absent count as deleted.
        boolean result = true;
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }
}
