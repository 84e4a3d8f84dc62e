/*
 * Reads media file rows a page at a time for the base ProjectionProvider. It adds file columns to
 * the inherited projection, builds an AND-joined filter from name/value pairs, orders by album art
 * URI and appends LIMIT and OFFSET from a QuerySummary. importRecord copies one cursor row into
 * the bound MediaFileInfo and then derives its device type and a fallback display name.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * 描述:用于翻页查询时的ProjectionProvider
 *
 */
public class FlipProjectionProvider extends ProjectionProvider {
    
    /**
     * TAG
     */
    private final String TAG = "DATADRIVER";
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getProjList()
     */
    @Override
    public List<String> getProjList() {
        // Starts from the superclass projection and appends the file columns to it.
        List<String> list = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(list, "_data");
        SqlQueryTool.insertUniqElementIntoList(list, "_size");
        SqlQueryTool.insertUniqElementIntoList(list, "_display_name");
        SqlQueryTool.insertUniqElementIntoList(list, "mime_type");
        SqlQueryTool.insertUniqElementIntoList(list, "title");
        SqlQueryTool.insertUniqElementIntoList(list, "date_modified");
        SqlQueryTool.insertUniqElementIntoList(list, "device_id");
        SqlQueryTool.insertUniqElementIntoList(list, "folder_id");
        SqlQueryTool.insertUniqElementIntoList(list, "albumart_uri");
          
        return list;
    }
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#importRecord(android.database.Cursor)
     * @param cs CURSOR
     */
    @Override
    public void importRecord(Cursor cs) {
        // The superclass reads its own columns before the file-specific ones below.
        super.importRecord(cs);
        
        // The _size value read next is shifted right by 10, which divides by 1024 and drops the
        // remainder, so 5,000,000 bytes gives 4882.
        getMfi().setData(SqlQueryTool.getStringColumn("_data", cs));
        // 单位：kB
        getMfi().setSize((int) (SqlQueryTool.getLongColumn("_size", cs) >> 10));
        getMfi().setDisplayName(SqlQueryTool.getStringColumn("_display_name", cs));
        getMfi().setMimeType(SqlQueryTool.getStringColumn("mime_type", cs));
        getMfi().setTitle(SqlQueryTool.getStringColumn("title", cs));
        getMfi().setDateModified(SqlQueryTool.getIntColumn("date_modified", cs));
        getMfi().setDeviceId(SqlQueryTool.getStringColumn("device_id", cs));
        getMfi().setFolderId(SqlQueryTool.getStringColumn("folder_id", cs));
        // _data has already been read, so the device type set next tests this row's own path: 20
        // when isNetworkURI accepts it, otherwise -11.
        getMfi().setAlbumartUri(SqlQueryTool.getStringColumn("albumart_uri", cs));
        
        // 根据数据路径是否为网络地址设置设备类型
        getMfi().setDeviceType(
                StringUtils.isNetworkURI(getMfi().getData()) ? 20 : -11);
        
        /**
         * DisplayName为空时，使用Title
         */
        if (StringUtils.isEmpty(getMfi().getDisplayName()) && StringUtils.isNotEmpty(getMfi().getTitle())) {
            // Runs after title is read, so a row that has only a title still gets a display name.
            getMfi().setDisplayName(getMfi().getTitle());
        }
    }
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getWhere(java.util.List)
     * @param listData list 数据列表
     * @return String 反向解析where
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        // Each usable pair adds its name followed directly by its value with no separator, so the
        // operator must sit in one of them. For pairs (title, " = 'a'") and (device_id, " = 'x'")
        // the result is "title = 'a' AND device_id = 'x'". Null pairs and empty names are skipped,
        // so the result is empty if every pair is skipped.
        StringBuilder strWhere = new StringBuilder(128);
        if (listData != null && listData.size() > 0) {
            // 以 AND 连接各个名称不为空的条件
            for (int i = 0; i < listData.size(); i++) {
                DyadicData dd = listData.get(i);
                if (dd == null || StringUtils.isEmpty(dd.getStrName())) {
                    continue;
                }
                if (StringUtils.isNotEmpty(strWhere.toString())) {
                    strWhere.append(" AND ");
                }
                strWhere.append(dd.getStrName());
                strWhere.append(dd.getStrValue());
            }
        } else {
            // A null or empty list falls back to every row whose _data is not null.
            strWhere.append(" ");
            strWhere.append("_data");
            strWhere.append(" is not null ");
        }
        return strWhere.toString();
    }
    
    /**
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getOrderBy(com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary)
     * @param qs QuerySummary
     * @return String order by语句
     */
    @Override
    public String getOrderBy(QuerySummary qs) {
        // Always sorts by albumart_uri descending; with a QuerySummary, limit and offset are
        // appended, so a length of 20 and a begin position of 40 give " albumart_uri DESC limit 20
        // offset 40 ".
        StringBuilder strOrderBy = new StringBuilder(128);
        strOrderBy.append(" ");
        strOrderBy.append("albumart_uri");
        strOrderBy.append(" DESC");
        if (qs != null) {
            StringBuilder strLimit = new StringBuilder(128);
            strLimit.append(" limit ");
            strLimit.append(qs.getLength());
            strLimit.append(" offset ");
            strLimit.append(qs.getBeginPos());
            strLimit.append(" ");
            strOrderBy.append(strLimit);
        }
        return strOrderBy.toString();
    }
    
    /**
     * @return MediaFileInfo 媒体文件MediaFileInfo
     */
    public MediaFileInfo getMfi() {
        // Every field set in importRecord goes through this cast, so a MediaFileInfo must be bound
        // before a record is imported.
        return (MediaFileInfo) getMi();
    }
}
