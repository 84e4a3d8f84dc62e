/*
 * Projection provider for artist-level audio listings that groups only by artist and orders by
 * artist. Each row carries a track count and summed duration, plus the album and item_id values
 * SQLite takes from one row of the group. importRecord writes these into the bound AudioInfo.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.List;

public class ByArtistProjectionProvider extends CommonProjectionProvider
{

    private final String TAG = "DATADRIVER";

    private final String SUM = "COUNT(1)";

    private final String TOTALDURATION = "sum(" + AudioInfo.DURATION + ")";

    public ByArtistProjectionProvider()
    {
        super();
    }

    @Override
    public List<String> getProjList()
    {
        List<String> keyList = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(keyList, "item_id");
        // COUNT(1) and sum(duration) are read back by their expression text, since the query gives
        // them no alias.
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

        // Grouping by artist alone makes each row summarise all of that artist's tracks.
        strWhere += " GROUP BY ";
        strWhere += "artist";
        strWhere += " ";

        return strWhere;
    }

    @Override
    public String getOrderBy(QuerySummary qs)
    {
        StringBuilder strOrderBy = new StringBuilder(128);
        StringBuilder strLimit = new StringBuilder(128);

        strOrderBy.append(" ");
        strOrderBy.append("artist");
        strOrderBy.append(" ");

        // Paging is folded into the order text; length 10 and begin position 0 give " artist
        // limit 10 offset 0 ".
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
        // Throws ClassCastException if the bound media info is not an AudioInfo.
        return (AudioInfo) getMi();
    }
}
