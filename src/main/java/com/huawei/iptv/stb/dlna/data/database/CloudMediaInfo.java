/*
 * Carries one cloud media item: its size, dates, folder name, item id and description, plus local
 * paths for the screen image and the thumbnail, on top of the base media file data. Size and the
 * two dates live in this class's own fields behind overridden accessors. It reports media type 8
 * and device type 22, packs a reduced set of fields into a Bundle and builds a content URI from a
 * per-device table. It also converts to and from the cloud service's AIDL MediaInfo, which carries
 * only the account id, folder name, media name and URL.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;

/**
 * 云端媒体的结构体
 * */
public class CloudMediaInfo extends MediaFileInfo
{    
    private static final String TAG = null;
    
    // 文件大小
    private int size;
    
    // 文件DateAdded时间
    private int dateAdded = 0;
    
    // 文件DateModified时间        
    private int dateModified = 0;
    
    private String folderName;
    
    private int itemId;
    
    /**
     * 云端的描述字段
     * */
    private String mediaDesc;
    /**
     * 云端的Screen的地址*/
    private String screenLocalPath;
    /**
     * 云端的图片的本地路径*/
    private String thumLocalPath;
    
    

    /**
     * @param pp
     */
    public CloudMediaInfo(ProjectionProvider pp)
    {
        super(pp);
    }
    
    /**
     * 复制实体
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Object o = null;
        try
        {
            // The copy keeps the same provider reference; unlike the friend folder clone, the
            // provider is not re-pointed at the copy.
            o = super.clone();
            ((CloudMediaInfo) o).setPp(getPp());
        }
        catch (CloneNotSupportedException e)
        {
            // Returns null when cloning fails.
            Log.E(TAG, "class audioinfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
        }
        return o;
    }
    

    public String getMediaDesc()
    {
        return mediaDesc;
    }

    public void setMediaDesc(String mediaDesc)
    {
        this.mediaDesc = mediaDesc;
    }

    public String getFolderName()
    {
        return folderName;
    }

    @Override
    public int getMediaType()
    {
        // Fixed media type for cloud items; compress writes it under MEDIA_TYPE.
        return 8;
    }

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    public String getScreenLocalPath()
    {
        return screenLocalPath;
    }

    public void setScreenLocalPath(String screenLocalPath)
    {
        this.screenLocalPath = screenLocalPath;
    }

    public String getThumLocalPath()
    {
        return thumLocalPath;
    }

    public void setThumLocalPath(String thumLocalPath)
    {
        this.thumLocalPath = thumLocalPath;
    }

    @Override
    public Bundle compress()
    {
        // A fresh Bundle is built instead of extending the parent's, so only the keys below are
        // carried.
        Bundle bundle = new Bundle();

        // 组装bundle包
        bundle.putInt("_id", getId());
        bundle.putInt("MEDIA_TYPE", getMediaType());
        bundle.putInt("date_modified", getDateModified());
        bundle.putString("device_id", getDeviceId());
        bundle.putString("_display_name", getDisplayName());
        bundle.putString("_data", getData());
        // Device type is written as the constant 22, the same value getDeviceType returns.
        bundle.putInt("DEVICE_TYPE", 22);
        Log.E("C S T E S T", "URL:" + getData());
        bundle.putString("THUMB_NAIL_URL", getAlbumartUri());
        bundle.putString("title", getTitle());
        return bundle;
    }
    
    @Override
    public String toString()
    {
        // The text begins with the description labels and then appends the parent's string.
        StringBuilder sb = new StringBuilder(1024);
        sb.append("SUM: ");
        sb.append("| ");
        sb.append("T-DESC: ");//云端描述
        sb.append(getMediaDesc());
        sb.append("| ");
        sb.append(super.toString());
        Log.V(TAG, "class cloudmediainfo function tostring: print sb :" + sb.toString());
        
        return sb.toString();
    }
    
    /**
     * 获取URI
     * @param ctx
     * @return
     */
    public Uri getUri(Context ctx)
    {
        Uri uri = null;
        
        String deviceId = getDeviceId();
        // The table name comes from the device id, which for cloud items holds the account id.
        String table = DataBaseUtil.getTableName(ctx, deviceId);
        uri = Uri.parse("content://com.huawei.stb.cloud.provider/" + table);
        return uri;
    }

    @Override
    public int getDeviceType()
    {
        return 22;
    }

    /**
     * The no-argument form returns null; the content URI is only available through
     * getUri(Context).
     */
    @Override
    public Uri getUri() 
    {
        
        return null;
    }
    
    @Override
    public int getId()
    {
        return super.getId();
    }  
    
    /**
     * 获取大小
     * */
    @Override
    public int getSize()
    {
        // Size and both dates come from this class's own fields, set by setSize and the date
        // setters, not from the parent.
        return size;
    }
    
    /**
     * 设置大小
     * */
    @Override
    public void setSize(int size)
    {
        this.size = size;
    }
    
    /**
     * 获取DateAdded时间
     * */
    @Override
    public int getDateAdded()
    {
        return dateAdded;
    }
    
    /**
     * 设置DateAdded时间
     * */
    @Override
    public void setDateAdded(int dateAdded)
    {
        this.dateAdded = dateAdded;
    }
    
    /**
     * 获取DateModified时间
     * */
    @Override
    public int getDateModified()
    {
        return dateModified;
    }

    /**
     * 设置DateModified时间
     * */
    @Override
    public void setDateModified(int dateModified)
    {
        this.dateModified = dateModified;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }
    
    public com.huawei.stb.cloud.aidl.MediaInfo toAidlMediInfo()
    {
        com.huawei.stb.cloud.aidl.MediaInfo mi = new com.huawei.stb.cloud.aidl.MediaInfo();
        // The device id must be a decimal integer string, since Integer.valueOf throws
        // NumberFormatException otherwise; for example '42' becomes account 42.
        mi.setAccountId(Integer.valueOf(getDeviceId()));
        Log.D(TAG, "accountid----" + getDeviceId());
        mi.setFolderName(getFolderName());
        mi.setMediaName(getDisplayName());
        mi.setMediaUrl(getData());
        
        return mi;
    }
    
    public static CloudMediaInfo toCloudMediaInfo(com.huawei.stb.cloud.aidl.MediaInfo aidlmi)
    {
        // The new object has no provider, and only the device id, folder name, display name and
        // data are filled; size, dates and paths keep their defaults.
        CloudMediaInfo cmi = new CloudMediaInfo(null);
        cmi.setDeviceId(String.valueOf(aidlmi.getAccountId()));
        cmi.setFolderName(aidlmi.getFolderName());
        cmi.setDisplayName(aidlmi.getMediaName());
        cmi.setData(aidlmi.getMediaUrl());       
        
        return cmi;
    }
}
