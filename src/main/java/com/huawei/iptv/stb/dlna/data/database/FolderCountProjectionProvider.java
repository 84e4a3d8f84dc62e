/*
 * Fills the subfolder count of a FolderInfo. The projection counts distinct net_id values in the
 * folder table for rows under one parent on one device, and importRecord stores that count through
 * setFolderSum.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 获取DeviceInfo中所包含目录的子目录总量
 *
 */
public class FolderCountProjectionProvider extends DeviceProjectionProvider {
    
    private static final String FOLDERCNT_COL = "FCNT";
    /**
     * Rows that share a net_id count once; FOLDERCNT_COL must match the alias FCNT.
     */
    private static final String FOLDERCNT = "count(distinct net_id) as  FCNT";
    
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
        SqlQueryTool.insertUniqElementIntoList(list, FOLDERCNT);
        return list;
    }
    
    /**
     * @param cs CURSOR
     */
    @Override
    public void importRecord(Cursor cs) {
        getFi().setFolderSum(SqlQueryTool.getIntColumn(FOLDERCNT_COL, cs));
    }
    
    /**
     * @param listData key-value list
     * @return where语句
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        // A FROM clause, not a condition; listData is ignored and callers bind two arguments, the
        // parent id followed by the device_id_hc value.
        return " from folder where parent_id = ? AND device_id_hc = ? ";
    }
    
    /**
     * @param qs QuerySummary
     * @return order by语句
     */
    @Override
    public String getOrderBy(QuerySummary qs) {
        // No ordering is needed because the count query returns a single row.
        return null;
    }
    
    /**
     * @param mfi mediafileinfo
     */
    @Override
    public void setMi(MediaInfo mfi) {
        // getFi casts to FolderInfo, so importRecord needs a FolderInfo; an object that is not a
        // DeviceInfo is logged and the earlier binding stays.
        if (mfi instanceof DeviceInfo) {
            super.setMi(mfi);
        } else {
            Log.E(TAG, "class FolderCountProjectionProvider function setMi : input mfi type is not mediafileinfo");
        }
    }
    
    /**
     * @return FolderInfo FolderInfo
     */
    public FolderInfo getFi() {
        return (FolderInfo) getMi();
    }
}
