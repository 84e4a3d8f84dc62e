/*
 * Image folder record that queries the same URI and table as plain images, while keeping the
 * folder class's provider-driven projection and cursor import.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

public class ImageDateFolderInfo extends ImageFolderInfo {
    private static final String TAG = "DATADRIVER";

    public ImageDateFolderInfo(ProjectionProvider pp) {
        super(pp);
    }

    @Override
    public Uri getUri() {
        return Constant.URI.DLNA_IMAGE_URI;
    }

    @Override
    protected String getTableName() {
        return "image";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A CloneNotSupportedException is logged and turned into a null result, so callers must
        // check for null.
        try {
            ImageDateFolderInfo o = (ImageDateFolderInfo) super.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            Log.E("DATADRIVER", "class imageinfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
            return null;
        }
    }
}
