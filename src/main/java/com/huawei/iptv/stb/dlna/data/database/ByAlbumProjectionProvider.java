/*
 * Projection provider for album-level audio listings. It extends the common column list with
 * album, artist, a row count and a summed duration. It groups rows by artist and album and orders
 * by album with optional paging. importRecord writes each grouped row into the bound media info,
 * which must be an AudioInfo.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.List;

public class ByAlbumProjectionProvider extends CommonProjectionProvider
{

    private final String TAG = "DATADRIVER";

    /**
     * These aggregate expressions carry no alias, so the same text serves as both the selected
     * column and the name used to read each value back from the cursor.
     */
    private final String SUM = "COUNT(1)";

    private final String TOTALDURATION = "sum(" + AudioInfo.DURATION + ")";

    public ByAlbumProjectionProvider()
    {
        super();
    }

    @Override
    public List<String> getProjList()
    {
        List<String> keyList = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(keyList, "item_id");
        SqlQueryTool.insertUniqElementIntoList(keyList, SUM);
        SqlQueryTool.insertUniqElementIntoList(keyList, "album");
        SqlQueryTool.insertUniqElementIntoList(keyList, "artist");
        SqlQueryTool.insertUniqElementIntoList(keyList, TOTALDURATION);

        return keyList;
    }

    @Override
    public void importRecord(Cursor cur)
    {
        super.importRecord(cur);

        getMfi().setId(SqlQueryTool.getIntColumn("item_id", cur));
        getMfi().setSum(SqlQueryTool.getIntColumn(SUM, cur));
        getMfi().setAlbum(SqlQueryTool.getStringColumn("album", cur));
        getMfi().setArtist(SqlQueryTool.getStringColumn("artist", cur));
        getMfi().setTotalduration(SqlQueryTool.getIntColumn(TOTALDURATION, cur));
    }

    @Override
    public String getWhere(List<DyadicData> data)
    {
        String strWhere = super.getWhere(data);

        // Grouping is appended after the parent's conditions, so each result row stands for one
        // artist-and-album pair.
        strWhere += " GROUP BY ";
        strWhere += "artist";
        strWhere += ", ";
        strWhere += "album";
        strWhere += " ";

        return strWhere;
    }

    @Override
    public String getOrderBy(QuerySummary qs)
    {
        StringBuilder strOrderBy = new StringBuilder(128);
        StringBuilder strLimit = new StringBuilder(128);

        strOrderBy.append(" ");
        strOrderBy.append("album");
        strOrderBy.append(" ");

        // With a QuerySummary of length 20 and begin position 40, the result is " album  limit 20
        // offset 40 "; with null it is just " album ".
        if (null != qs)
        {
            strLimit.append(" limit ");
            strLimit.append(qs.getLength());
            strLimit.append(" offset ");
            strLimit.append(qs.getBeginPos());
            strLimit.append(" ");

            strOrderBy.append(strLimit);
        }

        return strOrderBy.toString();
    }

    public AudioInfo getMfi()
    {
        // Casts the bound media info, throwing ClassCastException if it is not an AudioInfo.
        return (AudioInfo) getMi();
    }
}
