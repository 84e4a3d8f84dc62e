/*
 * Video info that hands both its column list and its row parsing to the ProjectionProvider, while
 * its URI and table name point at video folders.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

/**
 * videofolder info
 */
public class VideoFolderInfo extends VideoInfo {

    private static final String TAG = "DATADRIVER";

    /**
     * initialize
     * 
     * @param pp
     *            ProjectionProvider
     */
    public VideoFolderInfo(ProjectionProvider pp) {
        super(pp);
        setMediaType(4);
    }

    @Override
    protected List<String> getProjList() {

        List<String> list = null;

        // Without a provider there is no column list, so null is returned rather than the
        // VideoInfo columns.
        if (getPp() == null) {
            Log.E(TAG, "class videofolderinfo function getProjList : pp is null");
        } else {
            list = getPp().getProjList();
        }

        return list;

    }

    /**
     * Import a record
     * 
     * @param cursor
     *            source data
     */
    public void importRecord(Cursor cursor) {

        // A null cursor returns before the provider is touched, so the provider never receives
        // null.
        if (null == cursor) {
            Log.E(TAG, "class videofolderinfo function importRecord : input parameter cursor is null");
            return;
        }

        if (getPp() == null) {
            Log.E(TAG, "class videofolderinfo function getProjList : pp is null");
        } else {
            // super.importRecord is not called, so this object parses no column itself; the
            // provider decides which cursor columns are read.
            getPp().importRecord(cursor);
        }
    }

    /**
     * Get tablename
     * 
     * @return tablename
     * @see VideoInfo#getTableName()
     */
    protected String getTableName() {
        return "videofolder";
    }

    @Override
    public Uri getUri() {
        return Constant.URI.DLNA_VIDEOFOLDER_URI;
    }
}
