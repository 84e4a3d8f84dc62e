/*
 * Keeps the folder info's provider-driven projection and row import, but points the URI and table
 * at videos rather than video folders. Date grouping therefore runs over individual video rows.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

/**
 * videofolder info
 */
public class VideoDateFolderInfo extends VideoFolderInfo {

    private static final String TAG = "DATADRIVER";

    /**
     * initialize
     * 
     * @param pp
     *            ProjectionProvider
     */
    public VideoDateFolderInfo(ProjectionProvider pp) {
        super(pp);
    }

    @Override
    public Uri getUri() {
        return Constant.URI.DLNA_VIDEO_URI;
    }

    @Override
    protected String getTableName() {
        return "video";
    }

    /**
     * clone
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        VideoDateFolderInfo o = null;
        try {
            o = (VideoDateFolderInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.E(TAG, "class imageinfo function CloneNotSupportedException: exception :"
                    + e.getLocalizedMessage());
        }
        // Returns null if super.clone throws, because the exception is only logged.
        return o;
    }
}
