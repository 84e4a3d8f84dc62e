/*
 * Lists the subfolders of a device from the folder table into a FolderInfo. The projection takes
 * id, net_id, parent id, device id and display name, rows are sorted by display name, and
 * importRecord copies each row into the bound FolderInfo. The filter comes unchanged from
 * DeviceProjectionProvider.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 按Folder结构纳入符合条件记录的provider
 *
 */
public class FolderProjectionProvider extends DeviceProjectionProvider {
    
    /**
     * FOLDERID
     */
    public static final String FOLDER_ID = "net_id";
    
    /**
     * PARENTID
     */
    public static final String PARENT_ID = "parent_id";
    
    /**
     * TAG
     */
    private final String TAG = "DATADRIVER";
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getProjList()
     */
    @Override
    public List<String> getProjList() {
        List<String> list = new ArrayList<String>();
        SqlQueryTool.insertUniqElementIntoList(list, "_id");
        // FOLDER_ID names the net_id column, so the folder id that FolderInfo receives is the
        // row's net_id.
        SqlQueryTool.insertUniqElementIntoList(list, FOLDER_ID);
        SqlQueryTool.insertUniqElementIntoList(list, PARENT_ID);
        SqlQueryTool.insertUniqElementIntoList(list, "device_id");
        SqlQueryTool.insertUniqElementIntoList(list, "_display_name");
        return list;
    }
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#importRecord(android.database.Cursor)
     * @param cs CURSOR
     */
    @Override
    public void importRecord(Cursor cs) {
        getFi().setId(SqlQueryTool.getIntColumn("_id", cs));
        getFi().setFolderId(SqlQueryTool.getStringColumn(FOLDER_ID, cs));
        getFi().setDeviceId(SqlQueryTool.getStringColumn("device_id", cs));
        getFi().setDisplayName(SqlQueryTool.getStringColumn("_display_name", cs));
        getFi().setParentId(SqlQueryTool.getStringColumn(PARENT_ID, cs));
        // Every imported folder gets device type 20, so isUDevice returns false for it.
        getFi().setDeviceType(20);
    }
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getWhere(java.util.List)
     * @param listData 业务数据
     * @return where语句
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        // Delegates unchanged to the filter built by DeviceProjectionProvider.
        return super.getWhere(listData);
    }
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getOrderBy(com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary)
     * @param qs QuerySummary
     * @return String order by 语句
     */
    @Override
    public String getOrderBy(QuerySummary qs) {
        // qs is ignored, so no limit or offset is added and every matching folder comes back
        // sorted by display name in ascending order.
        StringBuilder strOrderBy = new StringBuilder(128);
        strOrderBy.append("_display_name");
        return strOrderBy.toString();
    }
    
    /**
     * @param mfi mediafileinfo
     */
    @Override
    public void setMi(MediaInfo mfi) {
        // importRecord needs a FolderInfo because getFi casts to it; an object that is not a
        // DeviceInfo is logged and ignored, and the provider stays bound to its previous object.
        if (mfi instanceof DeviceInfo) {
            super.setMi(mfi);
        } else {
            Log.E(TAG, "class FolderProjectionProvider function setMi : input mfi type is not mediafileinfo");
        }
    }
    
    /**
     * @return FolderInfo FolderInfo
     */
    public FolderInfo getFi() {
        return (FolderInfo) getMi();
    }
}
