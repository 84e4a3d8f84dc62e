/*
 * Supplies the projection, FROM clause and record import that fill a FolderInfo with the item
 * count and total size of one folder on one device, summed over the audio, video and image folder
 * tables. getProjList asks for two aggregate columns, getWhere supplies the union subquery they
 * aggregate over, and importRecord copies the two aliased results into the bound FolderInfo.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 获取DeviceInfo中所包含文件的子总量
 *
 */
public class FilesCountProjectionProvider extends DeviceProjectionProvider {
    
    /**
     * FILECNT_COL and FILESIZE_COL must match the AS aliases in FILECNT and FILESIZE, or
     * importRecord will not find the columns.
     */
    private static final String FILECNT_COL = "SUMITEMCNT";
    private static final String FILECNT = "sum(itemcnt) AS SUMITEMCNT";
    private static final String FILESIZE_COL = "SUMSIZE";
    /**
     * Divides the summed size by 1024, so a total of 2048 yields 2 in SUMSIZE.
     */
    private static final String FILESIZE = "sum(size)/1024 AS  SUMSIZE";
    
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
        SqlQueryTool.insertUniqElementIntoList(list, FILECNT);
        SqlQueryTool.insertUniqElementIntoList(list, FILESIZE);
        return list;
    }
    
    /**
     * @param cs CURSOR
     */
    @Override
    public void importRecord(Cursor cs) {
        getFi().setSum(SqlQueryTool.getIntColumn(FILECNT_COL, cs));
        getFi().setSize(SqlQueryTool.getIntColumn(FILESIZE_COL, cs));
    }
    
    /**
     * @param listData key-value list
     * @return where语句
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        // Returns a FROM clause instead of a condition and ignores listData. Callers bind six
        // arguments as pairs of folder id and device_id_hc, for audiofolder, videofolder and
        // imagefolder in that order. UNION drops duplicate rows, so two tables that give identical
        // size, count, folder and device add only one row to the sums.
        return " from (select sum(_size)  as size ,count(item_id) as itemcnt, folder_id,  device_id from audiofolder  where folder_id  = ? AND device_id_hc = ?  union  select sum(_size) as size  ,count(item_id) as itemcnt, folder_id,  device_id from videofolder  where folder_id  = ? AND device_id_hc = ?  union  select sum(_size) as size  ,count(item_id) as itemcnt, folder_id,  device_id from imagefolder  where folder_id  = ? AND device_id_hc = ?) t ";
    }
    
    /**
     * @param qs QuerySummary
     * @return order by语句
     */
    @Override
    public String getOrderBy(QuerySummary qs) {
        // No ordering is needed because the outer sum returns a single row.
        return null;
    }
    
    /**
     * @param mfi mediafileinfo
     */
    @Override
    public void setMi(MediaInfo mfi) {
        // getFi casts the bound object to FolderInfo, so importRecord needs a FolderInfo here; an
        // object that is not a DeviceInfo is logged and the earlier binding stays.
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
