/*
 * Reads and writes favorite music rows. getProjList, getWhere and getOrderBy shape the query, and
 * importRecord fills the AudioInfo held by the base provider from one row. The insert, delete,
 * bulkInsert, update and isExisted calls pass straight through to FavoriteInfo with the same
 * arguments. When getWhere gets no conditions it reads a date range from the held item, so setMi
 * must have supplied one first.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * 音频收藏获取方式
 * 
 */
public class FavoriteAudioProjectionProvider extends ProjectionProvider implements
    FavoriteInfoInterface {

    public static final String ISONLINE = "is_online";

    public static final String FAVORITESTART = "favorite_start";

    private final String TAG = "DATADRIVER";

    public List<String> getProjList() {
        List<String> list = super.getProjList();

        SqlQueryTool.insertUniqElementIntoList(list, "_data");
        SqlQueryTool.insertUniqElementIntoList(list, "_display_name");
        SqlQueryTool.insertUniqElementIntoList(list, "title");
        SqlQueryTool.insertUniqElementIntoList(list, "device_id");
        SqlQueryTool.insertUniqElementIntoList(list, "albumart_uri");
        SqlQueryTool.insertUniqElementIntoList(list, "artist");
        SqlQueryTool.insertUniqElementIntoList(list, "album");
        SqlQueryTool.insertUniqElementIntoList(list, ISONLINE);
        SqlQueryTool.insertUniqElementIntoList(list, "date_modified");
        SqlQueryTool.insertUniqElementIntoList(list, FAVORITESTART);

        return list;
    }

    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);
        this.getMfi().setId(SqlQueryTool.getIntColumn("_id", cursor));

        this.getMfi().setData(SqlQueryTool.getStringColumn("_data", cursor));
        this.getMfi().setDisplayName(
            SqlQueryTool.getStringColumn("_display_name", cursor));
        this.getMfi().setTitle(SqlQueryTool.getStringColumn("title", cursor));
        this.getMfi().setDeviceId(SqlQueryTool.getStringColumn("device_id", cursor));
        this.getMfi().setAlbumartUri(
            SqlQueryTool.getStringColumn("albumart_uri", cursor));
        this.getMfi().setArtist(SqlQueryTool.getStringColumn("artist", cursor));
        this.getMfi().setAlbum(SqlQueryTool.getStringColumn("album", cursor));
        this.getMfi().setDateModified(
            SqlQueryTool.getIntColumn("date_modified", cursor));

        // Any positive is_online value means online; 0 or a negative value means not online.
        this.getMfi().setOnline(SqlQueryTool.getIntColumn(ISONLINE, cursor) > 0 ? true : false);
        this.getMfi().setFavoritestar(SqlQueryTool.getIntColumn(FAVORITESTART, cursor));

        // When the row has no display name but does have a title, the title is shown instead.
        if (StringUtils.isEmpty(this.getMfi().getDisplayName())
            && StringUtils.isNotEmpty(this.getMfi().getTitle())) {
            this.getMfi().setDisplayName(this.getMfi().getTitle());
        }

    }

    /**
     * 无查询条件时按收藏时间段过滤
     * 
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        StringBuilder strWhere = new StringBuilder(256);

        if (listData != null && listData.size() > 0) {
            int size = listData.size();
            for (int i = 0; i < size; i++) {
                DyadicData dd = listData.get(i);
                if (dd == null) {
                    continue;
                }
                if (StringUtils.isNotEmpty(dd.getStrName())) {
                    if (StringUtils.isNotEmpty(strWhere.toString())) {
                        strWhere.append(" AND ");
                    }
                    // Each name and value passes through sqlStandardization before the AND join.
                    // They are written back to back, so the value must start with the operator.
                    strWhere.append(StringUtils.sqlStandardization(dd.getStrName()));
                    strWhere.append(StringUtils.sqlStandardization(dd.getStrValue()));
                }
            }

        } else {
            // With no conditions, rows are limited to date_modified in [start, end): start 100 and
            // end 200 give date_modified >= 100 AND date_modified < 200. When both are 0, no
            // filter is added.
            if (this.getMfi().getStartTime() != 0 || this.getMfi().getEndTime() != 0) {
                strWhere.append("date_modified");
                strWhere.append(" >= ");
                strWhere.append(this.getMfi().getStartTime());
                strWhere.append(" AND ");
                strWhere.append("date_modified");
                strWhere.append(" < ");
                strWhere.append(this.getMfi().getEndTime());
                strWhere.append(" ");
            }

        }

        // Returns an empty string, not null, when nothing was appended.
        return strWhere.toString();
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        // 收藏音乐按是否在线和ID排序
        StringBuilder strOrderBy = new StringBuilder(128);
        StringBuilder strLimit = new StringBuilder(128);

        // Sorts ascending by is_online and then by _id, so rows with is_online 0 come before rows
        // with 1.
        strOrderBy.append(ISONLINE);
        strOrderBy.append(" , ");
        strOrderBy.append("_id");

        // A non-null summary appends paging: length 20 and begin position 40 give is_online , _id
        // limit 20 offset 40.
        if (qs != null) {
            strLimit.append(" limit ");
            strLimit.append(qs.getLength());
            strLimit.append(" offset ");
            strLimit.append(qs.getBeginPos());
            strLimit.append(" ");

            strOrderBy.append(strLimit);
        }

        return strOrderBy.toString();
    }

    public void setMi(MediaInfo mfi) {
        // Anything that is not a MediaFileInfo is logged, and the held item stays unchanged.
        if (mfi instanceof MediaFileInfo) {
            super.setMi(mfi);
        } else {
            Log.E(TAG,
                "class favoriteaudioProjectionProvider function setMfi : input mfi type is not mediafileinfo");
        }
    }

    /**
     * Casts the held item to AudioInfo for the typed setters that importRecord uses.
     */
    public AudioInfo getMfi() {
        return (AudioInfo)this.getMi();
    }

    public void insert(ContentResolver cr, MediaFileInfo mfi) {
        // Delegates to FavoriteInfo with the same resolver and item; the other write and lookup
        // methods below do the same with their own arguments.
        FavoriteInfo.insert(cr, mfi);
    }

    public void delete(ContentResolver cr, MediaFileInfo mfi) {
        FavoriteInfo.delete(cr, mfi);
    }

    public void bulkInsert(ContentResolver cr, List<MediaFileInfo> values) {
        FavoriteInfo.bulkInsert(cr, values);
    }

    public int update(ContentResolver cr, ContentValues values, String selection,
        String[] selectionArgs) {
        return FavoriteInfo.update(cr, values, selection, selectionArgs);
    }

    public boolean isExisted(ContentResolver cr, MediaFileInfo mfi) {
        return FavoriteInfo.isExisted(cr, mfi);
    }
}
