/*
 * Maps video folder rows into a VideoFolderInfo held by the provider. getProjList extends the
 * parent's columns with folder columns plus two correlated subqueries that pull _data and
 * albumart_uri from the video row sharing the same item_id. importRecord reads those same aliases
 * back from a cursor, so the two methods must stay in step. getWhere joins caller filters with
 * AND, and results sort by title. setMi stores only VideoFolderInfo objects and logs anything
 * else, which matches the cast done in getMfi.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class CommonVideoFolderProjectionProvider extends ProjectionProvider {
    private final String TAG = "DATADRIVER";
    /**
     * Correlated subquery: for each videofolder row it fetches the path of the video with the same
     * item_id and exposes it under the alias _data, which importRecord reads.
     */
    private final String _DATA = "(select _data from video where video.item_id=videofolder.item_id) as _data";
    private final String _ALBUMART_URI = "(select albumart_uri from video where video.item_id=videofolder.item_id) as albumart_uri";

    /**
     * 在子类中，需要扩张自己的投影出来的列的时候，override 该函数，获取父类的投影，并追加自己特有的
     */
    @Override
    public List<String> getProjList() {
        List<String> listProj = super.getProjList();

        SqlQueryTool.insertUniqElementIntoList(listProj,
                "item_id");
        SqlQueryTool.insertUniqElementIntoList(listProj,
                "folder_id");
        SqlQueryTool.insertUniqElementIntoList(listProj,
                "_display_name");
        SqlQueryTool.insertUniqElementIntoList(listProj,
                "title");
        SqlQueryTool.insertUniqElementIntoList(listProj, _DATA);
        SqlQueryTool.insertUniqElementIntoList(listProj, _ALBUMART_URI);
        SqlQueryTool.insertUniqElementIntoList(listProj,
                "_size");

        return listProj;

    }

    /**
     * 从cursor中读数据到MediaFileInfo中，有哪些字段要和getProjList的返回值一致
     */
    @Override
    public void importRecord(Cursor cur) {
        super.importRecord(cur);

        int uniqId;

        // The id set from _id is replaced two lines later by item_id, so the stored id ends up
        // being item_id.
        getMfi().setId(SqlQueryTool.getIntColumn("_id", cur));
        uniqId = SqlQueryTool.getIntColumn("item_id", cur);
        getMfi().setId(uniqId);
        // The folder_id value is kept in the album field of the folder info.
        getMfi().setAlbum(SqlQueryTool.getStringColumn("folder_id", cur));
        getMfi().setDisplayName(SqlQueryTool.getStringColumn("_display_name", cur));
        getMfi().setTitle(SqlQueryTool.getStringColumn("title", cur));
        getMfi().setData(SqlQueryTool.getStringColumn("_data", cur));
        getMfi().setAlbumartUri(SqlQueryTool.getStringColumn("albumart_uri", cur));
        // Bytes are turned into kilobytes by a right shift of 10, e.g. 5242880 bytes becomes 5120;
        // the int cast assumes the shifted value fits in an int.
        getMfi().setSize((int) (SqlQueryTool.getLongColumn("_size", cur) >> 10));

        // Whichever of display name and title is empty is filled from the other, so a row carrying
        // only one of them still gets both; if both are empty they stay empty.
        if (StringUtils.isEmpty(getMfi().getDisplayName())
                && StringUtils.isNotEmpty(getMfi().getTitle())) {
            getMfi().setDisplayName(getMfi().getTitle());
        }
        if (StringUtils.isEmpty(getMfi().getTitle())
                && StringUtils.isNotEmpty(getMfi().getDisplayName())) {
            getMfi().setTitle(getMfi().getDisplayName());
        }
    }

    /**
     * 设置VideoFolder
     */
    @Override
    public void setMi(MediaInfo mfi) {
        if (mfi instanceof VideoFolderInfo) {
            super.setMi(mfi);
        } else {
            Log.E(TAG,
                    "class CommonVideoFolderProjectionProvider function setMfi : input mfi"
                            + " type is not mediafileinfo");
        }
    }

    /**
     * 返回保存相关字段的对象
     */
    public VideoFolderInfo getMfi() {
        return (VideoFolderInfo) getMi();
    }

    /**
     * 数据库查询条件
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        StringBuilder strWhere = new StringBuilder(256);
        // A null or empty list returns null, meaning no condition; a list whose entries all have
        // empty names returns an empty string instead.
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                DyadicData data = listData.get(i);
                if (data != null && StringUtils.isNotEmpty(data.getStrName())) {
                    if (StringUtils.isNotEmpty(strWhere.toString())) {
                        strWhere.append(" AND ");
                    }
                    strWhere.append(data.getStrName());
                    strWhere.append(data.getStrValue());
                }
            }
            return strWhere.toString();

        } else {
            return null;
        }
    }

    /**
     * 排序方式
     */
    @Override
    public String getOrderBy(QuerySummary qs) {
        return "title";
    }

}
