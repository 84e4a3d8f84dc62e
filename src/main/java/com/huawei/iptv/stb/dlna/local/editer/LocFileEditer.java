/*
 * Removes and copies local media on top of an IEditer that does the raw file work. removeLocFile
 * deletes one file or every indexed file under a directory, and for each file actually deleted it
 * removes the matching row through the provider's "file_del" path. copyLocFile first checks the
 * favourite limit on the save folder, then either copies from a local device path or downloads
 * over HTTP. A destination built from a caller-supplied name is rejected unless isInsideDir finds
 * it inside the save folder.
 */
package com.huawei.iptv.stb.dlna.local.editer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.huawei.iptv.stb.dlna.data.database.LocContentDelProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.LocalContentDelInfo;
import com.huawei.iptv.stb.dlna.data.database.LocalContentInfo;
import com.huawei.iptv.stb.dlna.data.database.LocalDevConst;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责本地文件操作时所需的逻辑实现
 */
public class LocFileEditer implements ILocFileEditer
{
    
    private final String TAG = "LocFileEditer";
    
    /**
     * Does the actual file deletion and copying; the constructor sets it to a FileAndDirEditer.
     */
    private IEditer editer;
    
    private String saveImagePath;
    
    private String saveAudioPath;
    
    /**
     * Limit used by checkMAXFile; a folder that already holds exactly this many entries still
     * accepts one more copy.
     */
    private static final int MAX_FAVOTITE = 20;
    
    public LocFileEditer()
    {
        editer = new FileAndDirEditer();
        // Audio and images share one folder, so they also share a single file-count limit.
        saveImagePath = "/data/download/";
        saveAudioPath = "/data/download/";
    }
    
    @Override
    public boolean removeLocFile(Context context, LocalContentInfo info)
    {
        boolean ret = false;
        if (null != context && null != info)
        {
            // Media types 4, 6 and 8 are handled as single files and 2 as a directory; any other
            // type leaves ret false.
            int type = info.getMediaType();
            switch (type)
            {
                // 单个媒体文件
                case 4:
                case 6:
                case 8:
                    ret = editer.removeFile(info.getData());
                    if (ret)
                    {
                        // The row is removed only after the file is deleted; display name, path
                        // and media type are passed as the selection arguments of the "file_del"
                        // path.
                        Uri uri = Uri.withAppendedPath(LocalDevConst.LOCAL_PROVIDER_URI,
                                "file_del");
                        DataBaseUtil.delete(context,
                                uri,
                                null,
                                new String[] { info.getDisplayName(), info.getPath(),
                                        String.valueOf(info.getMediaType()) });
                    }
                    break;
                // 目录：删除结果不影响返回值
                case 2:
                    this.removeDir(info.getData(), context, editer);
                    ret = true;
                    break;
                default:
                    Log.E(TAG, "context or LocalContentInfo is null.");
            }
        }
        else
        {
            Log.E(TAG, "context or LocalContentInfo is null.");
        }
        
        return ret;
    }
    
    /**
     * Runs the same provider query as FileAndDirEditer.removeDir, but deletes each record's row
     * right after its file. It stops at the first file that cannot be removed, leaving later files
     * and their rows in place. Returns false on a null cursor or a failed deletion, and true
     * otherwise, including when no rows match.
     */
    private boolean removeDir(String url, Context context, IEditer editer)
    {
        List<LocalContentDelInfo> list = new ArrayList<LocalContentDelInfo>();
        
        ProjectionProvider pp = new LocContentDelProjectionProvider();
        MediaInfo mi = new LocalContentDelInfo(pp);
        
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
            Uri uri = Uri.withAppendedPath(LocalDevConst.LOCAL_PROVIDER_URI,
                    "file_del");
            for (LocalContentDelInfo info : list)
            {
                if (editer.removeFile(info.getData()))
                {
                    DataBaseUtil.delete(context,
                            uri,
                            null,
                            new String[] { info.getDisplayName(), info.getPath(),
                                    String.valueOf(info.getMediaType()) });
                }
                else
                {
                    return false;
                }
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
    public boolean copyLocFile(Context context,
            int DeviceType,
            int MediaType,
            String Url,
            String fileName)
    {
        boolean ret = false;
        // Context, Url and fileName must all be non-null; otherwise the call logs and returns
        // false.
        if (null != context && null != Url && null != fileName)
        {
            /* 检测收藏的上限，20个文件 */
            if (!checkMAXFile())
            {
                return ret;
            }
            
            // Device types -12 and -11 copy from a local path, 20 downloads Url over HTTP, and any
            // other type leaves ret false.
            switch (DeviceType)
            {
                case -12:
                case -11:
                    // Only media type 6 (audio folder) and 8 (image folder) are copied; any other
                    // type returns false.
                    if (6 == MediaType)
                    {
                        Log.D(TAG, "start copy the auido");
                        String dstPath = getSaveAudioPath() + fileName;
                        // For example, fileName "song.mp3" gives "/data/download/song.mp3" and is
                        // accepted, while "../x" resolves to "/data/x" and is rejected.
                        if (isInsideDir(getSaveAudioPath(), dstPath))
                        {
                            ret = editer.copyFile(Url, dstPath);
                        }
                        else
                        {
                            Log.E(TAG, "invalid file name: " + fileName);
                        }
                    }
                    else if (8 == MediaType)
                    {
                        String dstPath = getSaveImagePath() + fileName;
                        if (isInsideDir(getSaveImagePath(), dstPath))
                        {
                            ret = editer.copyFile(Url, dstPath);
                        }
                        else
                        {
                            Log.E(TAG, "invalid file name: " + fileName);
                        }
                    }
                    break;
                // 需要通过网络下载
                case 20:
                    Log.D(TAG, "start copy the data");
                    if (6 == MediaType ||
                            8 == MediaType)
                    {
                        ret = downloadFile(MediaType, Url, fileName);
                    }
                    break;
                default:
                    break;
                
            }
        }
        else
        {
            Log.E(TAG, "context or LocalContentInfo is null.");
        }
        
        return ret;
    }
    
    private boolean downloadFile(int mediaType, String url_path, String name)
    {
        Log.D(TAG, "begin download: " + url_path);
        // The extension taken from the URL is replaced by ".mp4" for audio and ".png" for images;
        // copyLocFile passes only 6 or 8.
        int index = url_path.lastIndexOf(".");
        String fileType = url_path.substring(index);
        String filePath = null;
        if (mediaType == 6)
        {
            filePath = getSaveAudioPath();
            fileType = ".mp4";
        }
        else if (mediaType == 8)
        {
            filePath = getSaveImagePath();
            fileType = ".png";
        }
        
        // saveDir keeps the bare folder for the isInsideDir check; for example, name "clip" as
        // audio becomes "/data/download/clip.mp4".
        String saveDir = filePath;
        filePath += name + fileType;
        if (!isInsideDir(saveDir, filePath))
        {
            Log.E(TAG, "invalid file name: " + name);
            return false;
        }
        URL url = null;
        boolean download_ok = false;
        byte[] readBuffer = new byte[1024];
        try
        {
            url = new URL(url_path);
        }
        catch (Exception e)
        {
            Log.E(TAG, e);
            return false;
        }
        HttpURLConnection conn_server = null;
        try
        {
            conn_server = (HttpURLConnection)url.openConnection();
            
            // Connect and read each time out after 5000 ms, so a stalled server ends the download
            // with false.
            conn_server.setConnectTimeout(5000);
            conn_server.setReadTimeout(5000);
            // Build.VERSION.SDK holds the API level as a string; below level 14 the connection is
            // also marked for output before the GET.
            if (Integer.parseInt(Build.VERSION.SDK) < 14)
            {
                conn_server.setDoOutput(true);
            }
            conn_server.setRequestMethod("GET");
            conn_server.connect();
        }
        catch (Exception e)
        {
            Log.E(TAG, e);
            return false;
        }
        
        int response = -1;
        try
        {
            // If reading the status code throws, response stays -1, so the non-OK branch logs it.
            try
            {
                response = conn_server.getResponseCode();
            }
            catch (Exception e)
            {
                Log.E(TAG, "respone:" + response);
            }
            if (response == HttpURLConnection.HTTP_OK)
            {
                
                File file = new File(filePath);
                // An existing file at the target is deleted first; parent folders are created only
                // when the file did not already exist.
                if (file.exists())
                {
                    file.delete();
                }
                else
                {
                    File parent = file.getParentFile();
                    parent.mkdirs();
                }
                file.createNewFile();
                FileOutputStream ops = new FileOutputStream(file);
                InputStream inputstream_server = conn_server.getInputStream();
                
                int readLen = inputstream_server.read(readBuffer);
                try
                {
                    // read returns -1 at end of stream, and each pass writes only the readLen
                    // bytes it actually filled.
                    while (readLen != -1)
                    {
                        ops.write(readBuffer, 0, readLen);
                        readLen = inputstream_server.read(readBuffer);
                    }
                    inputstream_server.close();
                    ops.flush();
                    ops.close();
                    download_ok = true;
                }
                catch (Exception e)
                {
                    inputstream_server.close();
                    ops.flush();
                    ops.close();
                    // A failure partway through closes both streams and deletes the partial file.
                    file.delete();
                    Log.E(TAG, e);
                }
            }
            else
            {
                Log.E(TAG, "response Code:" + response + " --- uri : " + url_path);
            }
            
        }
        catch (Exception e)
        {
            // Failures while creating the file or opening the streams are logged and leave
            // download_ok false.
            Log.E(TAG, e);
        }
        finally
        {
            conn_server.disconnect();
        }
        Log.D(TAG, "download: " + url_path + ", return " + download_ok);
        return download_ok;
    }
    
    private static boolean isInsideDir(String dir, String path)
    {
        if (null == dir || null == path)
        {
            return false;
        }
        try
        {
            // getCanonicalPath resolves ".", ".." and symbolic links in both paths before they are
            // compared.
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so a sibling path such as "/data/downloads/x" does not
            // match the base "/data/download".
            return target.startsWith(base.endsWith(File.separator) ? base
                    : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    
    private String getSaveImagePath()
    {
        return saveImagePath;
    }
    
    private String getSaveAudioPath()
    {
        return saveAudioPath;
    }
    
    private boolean checkMAXFile()
    {
        /* 保存目录可读且其中的文件数不超过收藏上限 */
        File file = new File(getSaveAudioPath());
        // listFiles returns null when the folder is missing or unreadable, which blocks the copy.
        // Subfolders count as entries too: 20 entries gives true and 21 gives false.
        File[] files = file.listFiles();
        return null != files && files.length <= MAX_FAVOTITE;
    }
    
}
