/*
 * Image folder record whose projection list and row import are handed to the attached projection
 * provider instead of the image superclass. It reads from the imagefolder table and its own URI.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

public class ImageFolderInfo extends ImageInfo {
    private static final String TAG = "DATADRIVER";

    public ImageFolderInfo(ProjectionProvider pp) {
        super(pp);
        // This runs after super, so this media type overrides anything the parent constructors
        // chose.
        setMediaType(8);
    }

    @Override
    public Uri getUri() {
        return Constant.URI.DLNA_IMAGEFOLDER_URI;
    }

    @Override
    protected List<String> getProjList() {
        // Without a provider there is no column list, and null is returned after logging.
        if (getPp() != null) {
            return getPp().getProjList();
        }
        Log.E("DATADRIVER", "class ImageFolderInfo function getProjList : pp is null");
        return null;
    }

    @Override
    public void importRecord(Cursor cursor) {
        if (cursor == null) {
            Log.E("DATADRIVER", "class ImageFolderInfo function importRecord : input parameter cursor is null");
        } else if (getPp() != null) {
            getPp().importRecord(cursor);
        } else {
            Log.E("DATADRIVER", "class ImageFolderInfo function getProjList : pp is null");
        }
    }

    @Override
    protected String getTableName() {
        return "imagefolder";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A clone failure yields null rather than a propagated exception.
        try {
            ImageFolderInfo o = (ImageFolderInfo) super.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            Log.E("DATADRIVER", "class imageinfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
            return null;
        }
    }
}
