/*
 * Reads audio details for the entries of one audio folder by joining audiofolder to audio on
 * item_id. getProjList selects only audio columns, qualified by table, and getWhere returns the
 * matching FROM and join text with two bound parameters. importRecord copies the aliased columns
 * into the AudioFolderInfo set through setMi. Neither the projection nor the import calls the base
 * class.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonAudioFolderReal7ProjectionProvider extends ProjectionProvider {
    private final String TAG = "DATADRIVER";
    private final String AUDIO_ID = "audio_id";
    /**
     * Columns are qualified with audio so they resolve in the two-table join. They are aliased so
     * they come back under the names importRecord reads.
     */
    private final String _DATA = "audio._data as _data";
    private final String _ALBUMART_URI = "audio.albumart_uri as albumart_uri";
    private final String _ARTIST = "audio.artist as artist";
    private final String _ALBUM = "audio.album as album";
    /**
     * The alias is upper-case DURATION, and importRecord reads that exact name.
     */
    private final String _DURATION = "audio.duration as DURATION";
    private final String _TITLE = "audio.title as title";
    private final String _DISPLAY_NAME = "audio._display_name as _display_name";

    public List<String> getProjList() {
        // A fresh list is built, so none of the base class's columns are selected.
        List<String> lst = new ArrayList<String>();
        SqlQueryTool.insertUniqElementIntoList(lst, this._DISPLAY_NAME);
        SqlQueryTool.insertUniqElementIntoList(lst, this._TITLE);
        SqlQueryTool.insertUniqElementIntoList(lst, this._DATA);
        SqlQueryTool.insertUniqElementIntoList(lst, this._ALBUMART_URI);
        SqlQueryTool.insertUniqElementIntoList(lst, this._ARTIST);
        SqlQueryTool.insertUniqElementIntoList(lst, this._ALBUM);
        SqlQueryTool.insertUniqElementIntoList(lst, this._DURATION);
        return lst;
    }

    /**
     * super.importRecord is not called, so only these seven aliased columns are filled and fields
     * such as the id keep their earlier values. Title and display name then fill each other when
     * one is empty.
     */
    public void importRecord(Cursor cursor) {
        getMfi().setDisplayName(SqlQueryTool.getStringColumn("_display_name", cursor));
        getMfi().setTitle(SqlQueryTool.getStringColumn("title", cursor));
        getMfi().setData(SqlQueryTool.getStringColumn("_data", cursor));
        getMfi().setAlbumartUri(SqlQueryTool.getStringColumn("albumart_uri", cursor));
        getMfi().setArtist(SqlQueryTool.getStringColumn("artist", cursor));
        getMfi().setAlbum(SqlQueryTool.getStringColumn("album", cursor));
        getMfi().setDuration(SqlQueryTool.getIntColumn("DURATION", cursor));

        if (StringUtils.isEmpty(getMfi().getDisplayName()) && StringUtils.isNotEmpty(getMfi().getTitle())) {
            getMfi().setDisplayName(getMfi().getTitle());
        }

        if (StringUtils.isEmpty(getMfi().getTitle()) && StringUtils.isNotEmpty(getMfi().getDisplayName())) {
            getMfi().setTitle(getMfi().getDisplayName());
        }
    }

    public void setMi(MediaInfo mfi) {
        if (mfi instanceof AudioFolderInfo) {
            super.setMi(mfi);
        } else {
            Log.E(TAG, "class CommonAudioFolderProjectionProvider function setMfi : "
                    + "input mfi type is not mediafileinfo");
        }
    }

    public AudioFolderInfo getMfi() {
        return (AudioFolderInfo) super.getMi();
    }

    // Returns a join clause with placeholders for device id and folder id
    public String getWhere(List<DyadicData> data) {
        // The data argument is ignored. The text begins with FROM and the join rather than a bare
        // condition. Callers must bind the device id first and the folder id second.
        StringBuilder sb = new StringBuilder(256);
        sb
            .append(" from audiofolder, audio  where audiofolder.[item_id] = audio.[item_id]"
                + " AND audiofolder.[device_id] = ? AND audiofolder.[folder_id] = ? ");
        return sb.toString();
    }

    @Override
    public String getOrderBy(QuerySummary qm) {
        // Rows are sorted by title. qm is ignored, so no limit or offset is added.
        return "title";
    }
}
