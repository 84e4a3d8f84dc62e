/*
 * Holds one storage or media-server device record as a MediaInfo, with column-name constants that
 * also serve as Bundle keys. DeviceProjectionProvider fills an instance from a database cursor
 * through the setters, and compress and decompress copy a subset of the fields into and out of a
 * Bundle. The device type starts at Integer.MIN_VALUE so a reader can tell an unset type from a
 * loaded one. getNetId and getFolderId read two separate fields, dmsId and netId.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

/**
 * <p>
 * 功    能：保存设备信息<br>
 * 使用说明：<br>
 * <p/>
 */
public class DeviceInfo extends MediaInfo implements Cloneable {

    public static final String ID = "_id";

    /*设备ID*/
    public static final String DEVICE_ID = "device_id";

    /*设备名称*/
    public static final String DISPLAY_NAME = "_display_name";

    /*设备大小*/
    public static final String SIZE = "_size";

    /*设备分区数量*/
    public static final String PARTITION_COUNT = "partition_count";

    /*设备挂载路径*/
    public static final String MOUNT_PATH = "mount_path";

    /*设备是否被删除*/
    public static final String IS_ACTIVE = "is_active";

    /*设备的dms_id*/
    public static final String DMS_ID = "dms_id";

    /*设备的详细类型*/
    public static final String DEVICE_TYPE_DETAIL = "devices_type_detail";

    /*设备的type*/
    public static final String DEVICE_TYPE = "devices_type";

    /*设备的folder id*/
    public static final String FOLDER_ID = "FOLDER_ID";

    /*媒体文件的类型*/
    public static final String MEDIA_TYPE = "MEDIA_TYPE";

    /* log tag */
    private static final String TAG = "DATADRIVER";

    //设备的详细类型
    private int deviceDetailType = 0;

    /**
     * -1 marks a device with no row id; decompress falls back to the same value when the Bundle
     * lacks the id key.
     */
    private int id = -1;

    /*设备大小*/
    private int size = 0;

    /*设备分区数量*/
    private int partitionCount = 0;

    /*设备是否被删除*/
    private int isActive = 0;

    /*dms_id*/
    private String dmsId = null;

    private String deviceId = null;

    private String displayName = null;

    private String mountPath = null;

    public DeviceInfo(ProjectionProvider pp) {
        super(pp);
    }

    public Uri getUri() {
        return Constant.URI.DLNA_DEVICES_URI;
    }

    // 媒体类型
    public int getMediaType() {
        return 1;
    }

    // 父节点ID
    private String parentId = null;

    //设备类型
    private int deviceType = Integer.MIN_VALUE;

    // 获取设备type
    public int getDeviceType() {

        return deviceType;
    }

    public int getDeviceDetailType() {

        return deviceDetailType;
    }

    public void setDeviceDetailType(int devdetailType) {

        this.deviceDetailType = devdetailType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final int getSize() {
        return this.size;
    }

    public final void setPartitionCount(int partitionCount) {
        this.partitionCount = partitionCount;
    }

    public final int getPartitionCount() {
        return this.partitionCount;
    }

    public final void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    /**
     * Any nonzero stored value counts as active, so 1 and -1 both return true.
     */
    public final boolean isActive() {
        return this.isActive != 0;
    }

    public void setNetId(String dmsId) {
        this.dmsId = dmsId;
    }

    public String getNetId() {
        // With a String argument, String.valueOf picks the Object overload, so an unset dms id
        // comes back as the text "null" and this never returns null.
        return String.valueOf(this.dmsId);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    // 设置显示名称
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // 获取显示名称
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Stores the mount path; getData overrides the MediaInfo accessor to return it, so generic
     * code that reads an item's data gets the mount path.
     */
    public final void setData(String mountPath) {
        this.mountPath = mountPath;
    }

    @Override
    public final String getData() {
        return this.mountPath;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return this.parentId;
    }

    /**
     * Holds the folder id, not a network id: only setFolderId and getFolderId touch it, while
     * getNetId reads dmsId.
     */
    private String netId = null;

    // 设置folder id
    public void setFolderId(String netId) {
        this.netId = netId;
    }

    // 获取folder id
    public String getFolderId() {
        return this.netId;
    }

    /**
     * Writes id, size, device id, name, mount path, both type codes, dms id and folder id under
     * the column-name keys; partition count, active flag and parent id are not written.
     */
    public Bundle compress() {
        Bundle bundle = new Bundle();
        bundle.putInt(ID, this.getId());
        bundle.putInt(SIZE, this.getSize());
        bundle.putString(DEVICE_ID, this.getDeviceId());
        bundle.putString(DISPLAY_NAME, this.getDisplayName());
        bundle.putString(MOUNT_PATH, this.getData());
        bundle.putInt(DEVICE_TYPE, this.getDeviceType());
        bundle.putInt(DEVICE_TYPE_DETAIL, this.getDeviceDetailType());
        // getNetId is used here, so an unset dms id is stored as the text "null" rather than as a
        // null entry.
        bundle.putString(DMS_ID, this.getNetId());
        bundle.putString(FOLDER_ID, this.getFolderId());
        return bundle;
    }

    /**
     * A null Bundle is only logged and leaves this object unchanged.
     */
    public void decompress(Bundle bundle) {
        if (bundle == null) {
            Log.E(TAG, "class mediafileinfo function decompress : input parameter bundle is null");
        } else {
            // Missing int keys fall back to -1, so a Bundle without DEVICE_TYPE gives type -1
            // rather than the Integer.MIN_VALUE unset marker.
            this.setId(bundle.getInt(ID, -1));
            this.setDeviceType(bundle.getInt(DEVICE_TYPE, -1));
            this.setDeviceId(bundle.getString(DEVICE_ID));
            this.setDisplayName(bundle.getString(DISPLAY_NAME));
            this.setData(bundle.getString(MOUNT_PATH));
            this.setDeviceDetailType(bundle.getInt(DEVICE_TYPE_DETAIL, -1));
            this.setNetId(bundle.getString(DMS_ID));
            this.setFolderId(bundle.getString(FOLDER_ID));
        }
    }

    @Override
    public String toString() {
        // Only device id, display name and dms id go into the text, and each call also writes that
        // text to the verbose log.
        StringBuilder sb = new StringBuilder(1024);
        sb.append("[");
        sb.append("DEVICEID: ");
        sb.append(this.getDeviceId());
        sb.append(" ");
        sb.append("DISPLAYNAME: ");
        sb.append(this.getDisplayName());
        sb.append(" ");
        sb.append("DMSID: ");
        sb.append(this.getNetId());
        sb.append(" ");
        sb.append("]\r\n");

        Log.V(TAG, "class deviceinfo function tostring: print sb :" + sb.toString());
        return sb.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DeviceInfo o = null;
        try {
            // Object.clone makes a shallow field copy; the provider is then set again on the copy
            // through setPp.
            o = (DeviceInfo) super.clone();
            o.setPp(this.getPp());
        } catch (CloneNotSupportedException e) {

            Log.E(TAG, "class deviceinfo function CloneNotSupportedException: exception :"
                + e.getLocalizedMessage());
        }
        // Null is returned when cloning fails, because the exception is caught and only logged.
        return o;
    }

    public void setDeviceType(int deviceType) {

        this.deviceType = deviceType;
    }

}
