/*
 * Reads the videos inside one folder by joining videofolder with video on item_id. getProjList
 * builds a fresh list, without the parent's columns, of video columns qualified by table and given
 * plain aliases, and importRecord reads them back under those aliases. getWhere ignores its
 * argument and returns a fragment that starts with the FROM clause and leaves two ? placeholders,
 * device_id first and folder_id second, to be bound in that order. Results sort by title.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonVideoFolderReal7ProjectionProvider extends ProjectionProvider {
    private final String TAG = "DATADRIVER";
    private final String _DATA = "video._data as _data";
    private final String _ALBUMART_URI = "video.albumart_uri as albumart_uri";
    /**
     * Aliased to upper-case DURATION, the exact name importRecord reads.
     */
    private final String _DURATION = "video.duration as DURATION";
    private final String _SIZE = "video._size as _size";
    private final String _TITLE = "video.title as title";
    private final String _DISPLAY_NAME = "video._display_name as _display_name";

    @Override
    public List<String> getProjList() {

        // A new list is used here, so none of the parent's columns are projected.
        List<String> listProj = new ArrayList<String>();

        SqlQueryTool.insertUniqElementIntoList(listProj, _DISPLAY_NAME);
        SqlQueryTool.insertUniqElementIntoList(listProj, _TITLE);
        SqlQueryTool.insertUniqElementIntoList(listProj, _DATA);
        SqlQueryTool.insertUniqElementIntoList(listProj, _ALBUMART_URI);
        SqlQueryTool.insertUniqElementIntoList(listProj, _DURATION);
        SqlQueryTool.insertUniqElementIntoList(listProj, _SIZE);

        return listProj;
    }

    @Override
    public void importRecord(Cursor cur) {
        // super.importRecord is not called and no id is set, so only these six columns reach the
        // folder info.
        getMfi().setDisplayName(SqlQueryTool.getStringColumn(
                "_display_name", cur));
        getMfi().setTitle(
                SqlQueryTool.getStringColumn("title", cur));
        getMfi().setData(SqlQueryTool.getStringColumn("_data", cur));
        getMfi().setAlbumartUri(
                SqlQueryTool.getStringColumn("albumart_uri",
                        cur));
        getMfi().setDuration(
                SqlQueryTool.getIntColumn("DURATION", cur));
        // Kilobytes from bytes by a right shift of 10, e.g. 2048 bytes gives 2.
        getMfi().setSize(
                (int) (SqlQueryTool.getLongColumn("_size",
                        cur) >> 10));
        if (StringUtils.isEmpty(getMfi().getDisplayName())
                && StringUtils.isNotEmpty(getMfi().getTitle())) {
            getMfi().setDisplayName(getMfi().getTitle());
        }
        if (StringUtils.isEmpty(getMfi().getTitle())
                && StringUtils.isNotEmpty(getMfi().getDisplayName())) {
            getMfi().setTitle(getMfi().getDisplayName());
        }
    }

    @Override
    public void setMi(MediaInfo mfi) {
        if (mfi instanceof VideoFolderInfo) {
            super.setMi(mfi);
        } else {
            Log.E(TAG,
                    "class CommonVideoFolderReal7ProjectionProvider function setMfi : input mfi"
                            + " type is not mediafileinfo");
        }
    }

    public VideoFolderInfo getMfi() {
        return (VideoFolderInfo) getMi();
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        // The text begins with FROM itself, so it only forms valid SQL when placed straight after
        // the projected columns; the square brackets quote the column names for SQLite.
        return  " from videofolder, video"
                + "  where videofolder.[item_id] = video.[item_id]"
                + " AND videofolder.[device_id] = ?"
                + " AND videofolder.[folder_id] = ? ";
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        return "title";
    }
}
