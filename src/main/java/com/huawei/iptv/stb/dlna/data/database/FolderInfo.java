/*
 * Data object for one folder on a device, adding to DeviceInfo a media type, root id, device type,
 * album art address, folder type, and the item and subfolder counts that the count providers fill
 * in. It reports the folder content URI as its own URI. A clone rebinds the shared
 * ProjectionProvider to the copy, and a subset of the fields can be packed into a Bundle and
 * restored from one.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

/**
 * 描述: 记录拥有层次关系的Device信息的对象
 *
 */
public class FolderInfo extends DeviceInfo {

    private static final String TAG = "DATADRIVER";
    /**
     * Stays 2 until setMediaType or decompress changes it.
     */
    private int mMediaType = 2;
    private int mSum = 0;
    private int mFolderSum = 0;
    /**
     * Stays -1 until setRootId is called.
     */
    private int rootId = -1;
    /**
     * Starts at -1, which isUDevice reports as a USB drive; FolderProjectionProvider sets 20 on
     * every row it imports.
     */
    private int deviceType = -1;
    private String albumarturi = null; // 专辑图标地址
    private int folderType = -1;

    /**
     * @param pp ProjectionProvide
     */
    public FolderInfo(ProjectionProvider pp) {
        super(pp);
    }

    /**
     *
     * 描述： 构建一个自身数据对应的uri
     *
     * @return uri对象
     */
    @Override
    public Uri getUri() {
        return Constant.URI.DLNA_FOLDER_URI;
    }

    /**
     *
     * 描述： 获取媒体文件类型
     *
     * @return 媒体类型
     */
    @Override
    public int getMediaType() {
        return mMediaType;
    }

    /**
     *
     * 描述： 设置媒体类型
     *
     * @param mediaType 新的媒体类型
     */
    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    /**
     * 设置根目录ID.
     *
     * @param rootId id
     */
    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    /**
     * 获取根目录ID.
     *
     * @return id
     */
    public int getRootId() {
        return rootId;
    }

    /**
     * @see com.huawei.iptv.stb.dlna.data.database.DeviceInfo#setDeviceType(int)
     */
    @Override
    public void setDeviceType(int deviceType) {
        // Overrides the DeviceInfo accessors, so getDeviceType reads only this class's field.
        this.deviceType = deviceType;
    }

    /**
     * @see com.huawei.iptv.stb.dlna.data.database.DeviceInfo#getDeviceType()
     */
    @Override
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * 判断是否为U盘设备.
     *
     * @return 是否为U盘设备
     */
    public boolean isUDevice() {
        // True for the default -1, so a folder whose type was never set counts as a USB device.
        return deviceType == -1;
    }

    /**
     *
     * @return 输出结构的String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("[");
        sb.append("DEVICEID: ");
        sb.append(getDeviceId());
        sb.append(" ");
        sb.append("DISPLAYNAME: ");
        sb.append(getDisplayName());
        sb.append(" ");

        sb.append("PARENTID: ");
        sb.append(getParentId());
        sb.append(" ");
        sb.append("DISPLAYNAME: ");
        sb.append(getDisplayName());
        sb.append("| ");
        sb.append("DEVICEID: ");
        sb.append(getDeviceId());
        sb.append("| \r\n");
        sb.append("AlbumArt_Uri: ");
        sb.append(getAlbumarturi());
        sb.append("-------------------------------\r\n");
        sb.append("]\r\n");
        // Each call also writes the built text to the verbose log.
        Log.V(TAG, "class folderinfo function tostring: print sb :" + sb.toString());
        return sb.toString();
    }

    /**
     * @return Object 本对象的Clone结果
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FolderInfo o = null;
        try {
            // The copy is given this object's ProjectionProvider, and setMi rebinds that shared
            // provider to the copy, so later importRecord calls fill the clone rather than this
            // object.
            o = (FolderInfo) super.clone();
            o.setPp(getPp());
            getPp().setMi(o);
        } catch (CloneNotSupportedException e) {
            // On failure the exception is logged and null is returned instead of being rethrown.
            Log.E(TAG, "class folderinfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
        }
        return o;
    }

    /**
     * 设置专辑图标地址。
     *
     * @param albumarturi 专辑图标地址
     */
    public void setAlbumarturi(String albumarturi) {
        this.albumarturi = albumarturi;
    }

    /**
     * 获取专辑图标地址。
     *
     * @return String
     */
    public String getAlbumarturi() {
        return albumarturi;
    }

    /**
     * 设置目录类型。
     *
     * @param folderType 目录类型
     */
    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    /**
     * 获取目录类型。
     *
     * @return int
     */
    public int getFolderType() {
        return folderType;
    }

    /**
     * @return int 文件总数
     */
    public int getSum() {
        return mSum;
    }

    /**
     * @param sum 文件总数
     */
    public void setSum(int sum) {
        mSum = sum;
    }

    public static final String ALBUMART_URI = "albumart_uri";

    /**
     * 将本对象的信息打包为Bundle
     *
     * @return Bundle
     */
    @Override
    public Bundle compress() {
        // Packs id, size, device id, display name, path (as mount_path), both device types, media
        // type, net id and folder id; rootId, the two counts, albumarturi, folderType and parentId
        // are not packed.
        Bundle bundle = new Bundle();
        bundle.putInt("_id", getId());
        bundle.putInt("_size", getSize());
        bundle.putString("device_id", getDeviceId());
        bundle.putString("_display_name", getDisplayName());
        bundle.putString("mount_path", getData());
        bundle.putInt("devices_type", getDeviceType());
        bundle.putInt("MEDIA_TYPE", getMediaType());
        bundle.putInt("devices_type_detail", getDeviceDetailType());
        bundle.putString("dms_id", getNetId());
        bundle.putString("FOLDER_ID", getFolderId());
        return bundle;
    }

    /**
     * 从Bundle中还原本对象的信息
     *
     * @param bundle Bundle
     */
    @Override
    public void decompress(Bundle bundle) {
        if (bundle == null) {
            Log.E(TAG, "class mediafileinfo function decompress : input parameter bundle is null");
            return;
        }
        // Missing keys fall back to -1 for id and both device types, 0 for MEDIA_TYPE and null for
        // the strings; _size is not read back, so the size keeps its current value.
        setId(bundle.getInt("_id", -1));
        setDeviceType(bundle.getInt("devices_type", -1));
        setMediaType(bundle.getInt("MEDIA_TYPE"));
        setDeviceId(bundle.getString("device_id"));
        setDisplayName(bundle.getString("_display_name"));
        setData(bundle.getString("mount_path"));
        setDeviceDetailType(bundle.getInt("devices_type_detail", -1));
        setNetId(bundle.getString("dms_id"));
        setFolderId(bundle.getString("FOLDER_ID"));
    }

    /**
     *
     * 描述：获取到子目录的总数目
     *
     * @return 子目录的总数目
     */
    public int getFolderSum() {
        return mFolderSum;
    }

    /**
     *
     * 描述： 设置到子目录的总数目
     *
     * @param folderSum 数目
     */
    public void setFolderSum(int folderSum) {
        this.mFolderSum = folderSum;
    }
}
