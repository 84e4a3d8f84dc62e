/*
 * Extends the common video projection with item_id, artist and album. importRecord lets the parent
 * read its own columns first, then reads these three back, taking the record id from item_id.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import java.util.List;

public class CommonVideoProjectionProvider extends CommonProjectionProvider {
    private final String TAG = "DATADRIVER";

    @Override
    public List<String> getProjList() {
        List<String> listProj = super.getProjList();

        SqlQueryTool.insertUniqElementIntoList(listProj, "item_id");
        SqlQueryTool.insertUniqElementIntoList(listProj, "artist");
        SqlQueryTool.insertUniqElementIntoList(listProj, "album");
        return listProj;
    }

    /**
     * 从cursor中读数据到MediaFileInfo中，有哪些字段要和getProjList的返回值一致
     */
    @Override
    public void importRecord(Cursor cur) {
        super.importRecord(cur);
        // The record id is taken from item_id, and it is written after the parent's import has
        // run.
        getMfi().setId(SqlQueryTool.getIntColumn("item_id", cur));
        getMfi().setArtist(SqlQueryTool.getStringColumn("artist", cur));
        getMfi().setAlbum(SqlQueryTool.getStringColumn("album", cur));
    }
}
