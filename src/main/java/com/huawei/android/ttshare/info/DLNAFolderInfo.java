/*
 * Folder item model read from a cursor row. It adds a display name, parent and folder ids, and an
 * operation type to the base id and device id. getInfo reads one row, getFolders reads every row
 * into a list marked as DLNA, and getParentFolderId reads only the first row's parent id. data,
 * lastmodifiedtime and mount_path are filled only through their setters; getInfo does not read
 * them.
 */
package com.huawei.android.ttshare.info;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DLNAFolderInfo extends DLNAInfo {

    public static final String DISPLAY_NAME = "_display_name";
    public static final String PARENT_ID = "parent_id";
    /**
     * Column names read by getInfo and getParentFolderId.
     */
    public static final String FOLDER_ID = "folder_id";
    public static final String OPERATE_TYPE = "operateType";

    private String name;

    private String data;

    private String lastmodifiedtime;

    private String parentId;

    private String folderId;

    private int operateType;

    /**
     * Stays null until setMount_path is called.
     */
    private String mount_path = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getMount_path() {
        return mount_path;
    }

    public void setMount_path(String mount_path) {
        this.mount_path = mount_path;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLastmodifiedtime() {
        return lastmodifiedtime;
    }

    public void setLastmodifiedtime(String lastmodifiedtime) {
        this.lastmodifiedtime = lastmodifiedtime;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Performs the same assignment as DLNAInfo.setDeviceId.
     */
    @Override
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the first row's parent_id. It returns null for a null cursor or a missing column,
     * and also for an empty cursor, because reading from it throws and the catch falls through to
     * the final return. The cursor is closed after a successful read.
     */
    public static String getParentFolderId(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try{
            cursor.moveToFirst();
            String parentId = null;
            int idx = cursor.getColumnIndex(PARENT_ID);
            if (idx >= 0)
                parentId = cursor.getString(idx);
            cursor.close();
            return parentId;
        }catch (Exception e) {

        }
        return null;
    }

    @Override
    public void getInfo(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        super.getInfo(cursor);
        // Missing string columns become empty strings, and a missing operateType becomes -1.
        name = getStringColumn(DISPLAY_NAME, cursor);
        parentId = getStringColumn(PARENT_ID, cursor);
        folderId = getStringColumn(FOLDER_ID, cursor);
        operateType = getIntColumn(OPERATE_TYPE, cursor);
    }

    /**
     * Every item is marked as DLNA. An exception stops the loop and returns the folders read so
     * far. The close call runs only after the loop finishes.
     */
    public static List<DLNAFolderInfo> getFolders(Cursor cursor) {

        List<DLNAFolderInfo> folders = new ArrayList<DLNAFolderInfo>();

        try {            
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAFolderInfo folder = new DLNAFolderInfo();
                    folder.getInfo(cursor);
                    folder.setDlna(true);
                    folders.add(folder);
                    cursor.moveToNext();
                }
                cursor.close();
                }

        } catch (Exception e) {
            // rows read so far are returned
        }
        return folders;

    }
}
