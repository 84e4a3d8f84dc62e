/*
 * Performs the IEditer operations directly on the local file system through java.io.File. Only
 * copyFile, removeFile and removeDir do any work; copyDir, moveDir and moveFile return false
 * without touching anything. removeDir asks the content provider which files are recorded under a
 * directory and passes each stored path to removeFile, so it removes indexed files rather than
 * walking the directory tree.
 */
package com.huawei.iptv.stb.dlna.local.editer;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.database.LocContentDelProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.LocalContentDelInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.FileUtils;
import com.huawei.iptv.stb.dlna.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现IEditer接口，单独进行文件操作
 */
public class FileAndDirEditer implements IEditer
{
    private final String TAG = "FileAndDirEditer";
    
    public FileAndDirEditer()
    {
        
    }
    
    @Override
    public boolean copyDir(String fromUrl, String toUrl)
    {
        return false;
    }
    
    @Override
    public boolean copyFile(String fromUrl, String toUrl)
    {
        File fileSrc = new File(fromUrl);
        File fileDst = new File(toUrl);
        boolean flag = false;
        // isFile is false both for a missing path and for a directory, so either case fails here.
        if (null == fileSrc || !fileSrc.isFile())
        {
            Log.E(TAG, fromUrl + " is not a file.");
            return flag;
        }
        // An existing destination is never overwritten; the call fails instead.
        if (fileDst.exists())
        {
            Log.I(TAG, toUrl + " is exist.");
            return flag;
        }
        FileUtils.copyFileFromLocalDevice(fileSrc, fileDst);
        // True here only means the copy call returned without throwing.
        flag = true;
        return flag;
    }
    
    @Override
    public boolean moveDir(String fromUrl, String toUrl)
    {
        return false;
    }
    
    @Override
    public boolean moveFile(String fromUrl, String toUrl)
    {
        return false;
    }
    
    @Override
    public boolean removeDir(String url, Context context)
    {
        List<LocalContentDelInfo> list = new ArrayList<LocalContentDelInfo>();
        
        ProjectionProvider pp = new LocContentDelProjectionProvider();
        MediaInfo mi = new LocalContentDelInfo(pp);
        
        // The directory url is the single condition value; getWhere turns it into the selection
        // for the delete-info provider.
        List<DyadicData> listData = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrValue(url);
        listData.add(dd);
        
        Cursor cursor = DataBaseUtil.query(context,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                null);
                
        if (null != cursor)
        {
            ProjectionProvider ppLoc = new LocContentDelProjectionProvider();
            while (cursor.moveToNext())
            {
                LocalContentDelInfo di = new LocalContentDelInfo(ppLoc);
                di.importRecord(cursor);
                list.add(di);
            }
            cursor.close();
            // Every row is read and the cursor closed before any file is deleted. The results of
            // removeFile are not checked, so the method returns true whenever the query yields a
            // cursor, even if it has zero rows.
            for (LocalContentDelInfo info : list)
            {
                removeFile(info.getData());
            }
        }
        else
        {
            Log.I(TAG, "don't have media file in " + url);
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean removeFile(String url)
    {
        File file = new File(url);
        boolean flag = true;
        // isFile is false for a missing path as well as for a directory, so both end with false.
        if (null == file || !file.isFile())
        {
            Log.E(TAG, url + " is not a file.");
            flag = false;
        }
        else
        {
            if (!file.exists())
            {
                Log.I(TAG, url + " is not exist.");
            }
            else
            {
                if (file.delete())
                {
                    flag = true;
                }
                else
                {
                    Log.E(TAG, url + " delete fail.");
                    flag = false;
                }
            }
        }
        return flag;
    }
    
}
