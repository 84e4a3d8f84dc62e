/*
 * Provides file helpers for the feedback upload and a lookup of the app's version name. open and
 * both close overloads absorb checked exceptions, logging under the caller's tag or this class's
 * tag when that is empty, so callers see null or nothing. zipFile packs the given files and
 * folders into one archive by recursing through directories, and deleteFile removes the archive
 * afterwards.
 */
package com.huawei.multiscreen.feedback.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.MultiScreenApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 常量和通用工具方法
 * 
 * 
 */
public final class CommonUtils
{
    /** Field DEVICE_TYPE. */
    public static final String DEVICE_TYPE = "MyTime";
    /** Field LOGCAT_IMG_ZIP_FILE. */
    public static final String LOGCAT_IMG_ZIP_FILE = "screenshots.zip";
    
    /** Field TAG. */
    private static final String TAG = "CommonUtils";

    /**
     * Constructor.
     */
    private CommonUtils() {
    }

    
    /**
     * 创建一个FileInputStream同时处理异常
     * 
     * @param tag
     *            log tag
     * @param path
     *            path
     * @return FileInputStream
     */
    public static FileInputStream open(String tag, String path)
    {
        // Returns null when the file is missing or cannot be opened, so callers must check before
        // reading.
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(path);
        }
        catch (FileNotFoundException e)
        {
            if(TextUtils.isEmpty(tag))
            {
                LogUtil.e(TAG, e.getMessage());
            }
            else
            {
                LogUtil.e(tag, e.getMessage());
            }
        }

        return fis;
    }
    
    /**
     * 
     * @param is InputStream
     */
    public static void close(String tag, InputStream is)
    {
        // A null stream is ignored, so cleanup paths can call this whether or not opening
        // succeeded.
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                if(TextUtils.isEmpty(tag))
                {
                    LogUtil.e(TAG, e.getMessage());
                }
                else
                {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }
    
    /**
     * 
     * @param os OutputStream
     */
    public static void close(String tag, OutputStream os)
    {
        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (IOException e)
            {
                if(TextUtils.isEmpty(tag))
                {
                    LogUtil.e(TAG, e.getMessage());
                }
                else
                {
                    LogUtil.e(tag, e.getMessage());
                }
               
            }
        }

    }
    
    /**
     * @param fileName
     */
    public static boolean deleteFile(String fileName)
    {
        // Returns true only when the path names an existing regular file and delete succeeds; a
        // directory or missing path returns false and is left alone.
        boolean fFlag = false;
        File f = new File(fileName);
        
        if (f.isFile())
        {
            if (f.exists())
            {
                fFlag = f.delete();
            }
        }

        return fFlag;
    }

    /**
     * @param srcFiles
     * @param zipFileName
     */
    public static void zipFile(List<String> srcFiles, String zipFileName)
    {
        FileOutputStream fos;
        try
        {
            // If the archive cannot be created the error is logged and no zip is written; callers
            // notice only when opening it.
            fos = new FileOutputStream(zipFileName);
        }
        catch (FileNotFoundException e)
        {
            LogUtil.e(TAG, e.getMessage());
            return;
        }
        
        ZipOutputStream zos = new ZipOutputStream(fos);
        for(String f : srcFiles)
        {
            // Each source is added at the archive root; for /sdcard/a.png and a folder
            // /sdcard/shots holding b.png, the entries are a.png and shots/b.png.
            zipFile(new File(f), "", zos);
        }
        
        // The zip stream is closed first so the archive's central directory is written through fos
        // before fos is closed.
        close(TAG, zos);
        close(TAG, fos);
    }

    /**
     * @param zos
     * @param parent
     * @param fsrc
     */
    private static void zipFile(File fsrc, String parent, ZipOutputStream zos)
    {
        
        // A directory whose listing fails is skipped, and an empty directory adds no entry, since
        // entries are made only for files.
        if (fsrc.isDirectory())
        {
            File[] files = fsrc.listFiles();
            if(files != null)
            {
                // The directory's own name is appended to the prefix passed to its children, so
                // nesting is kept in entry names.
                parent = parent + fsrc.getName() + File.separator;
                for (File f : files)
                {
                    zipFile(f, parent, zos);
                }
            }
        }
        else
        {
            FileInputStream fis;
            try
            {
                // A file that cannot be opened is logged and skipped, leaving the rest of the
                // archive intact.
                fis = new FileInputStream(fsrc);
            }
            catch (FileNotFoundException e)
            {
                LogUtil.e(TAG, e.getMessage());
                return;
            }
            
            byte[] buffer = new byte[1024];
            ZipEntry zipEntry = new ZipEntry(parent + fsrc.getName());
            try
            {
                // putNextEntry throws ZipException, an IOException, when two sources give the same
                // entry name, so the later file is logged and left out.
                zos.putNextEntry(zipEntry);
                int len;
                while ((len = fis.read(buffer)) > 0)
                {
                    zos.write(buffer, 0, len);
                }
                
                zos.closeEntry();
            }
            catch (IOException e)
            {
                LogUtil.e(TAG, e.getMessage());
            }
            finally
            {
                // The source stream is closed whether the copy finished or failed.
                close(TAG, fis);
            }
            
        }
    }
    

    /**
     * 获取版本号
     * 
     * @return String
     */
    public static String getAppVersion()
    {
        // Returns this app's versionName, or an empty string when the package manager is null, the
        // name is null or empty, or any exception is thrown, such as NameNotFoundException.
        String appVer = "";

        PackageManager packageManager = null;
        PackageInfo packageInfo = null;
        try
        {
            packageManager = MultiScreenApplication.getInstance().getPackageManager();

            if (null != packageManager)
            {
                packageInfo = packageManager.getPackageInfo(MultiScreenApplication.getInstance().getPackageName(), 0);
                appVer = packageInfo.versionName;

                if (null != appVer && appVer.length() > 0)
                {
                    return appVer;
                }
                appVer = "";
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, e.toString());
        }

        return appVer;
    }
}
