/*
 * Image record that adds an orientation value to the media file record and carries it through
 * Bundle serialization. compress adds it to the parent's bundle, and decompress restores it after
 * the parent has read its own fields. Projection, row import and cloning go to the parent, with
 * null checks and logging around them.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

public class ImageInfo extends MediaFileInfo {
    public static final String ORIENTATION = "orientation";
    private static final String TAG = "DATADRIVER";
    /**
     * Stays 0 until set or decompressed; Bundle.getInt also yields 0 when the key is absent.
     */
    private int orientation = 0;

    public ImageInfo(ProjectionProvider pp) {
        super(pp);
        setMediaType(8);
    }

    @Override
    public Uri getUri() {
        return Constant.URI.DLNA_IMAGE_URI;
    }

    @Override
    public Bundle compress() {
        // Parent fields go in first, then the orientation key is added to the same bundle.
        Bundle bundle = super.compress();
        bundle.putInt(ORIENTATION, getOrientation());
        return bundle;
    }

    @Override
    public void decompress(Bundle bundle) {
        // A null bundle leaves every field, including orientation, unchanged.
        if (bundle == null) {
            Log.E("DATADRIVER", "class imageinfo function decompress : input parameter bundle is null");
            return;
        }
        super.decompress(bundle);
        setOrientation(bundle.getInt(ORIENTATION));
    }

    @Override
    protected List<String> getProjList() {
        List<String> listproj = super.getProjList();
        return listproj;
    }

    @Override
    public void importRecord(Cursor cursor) {
        if (cursor == null) {
            // A null cursor is logged and skipped instead of reaching the parent import.
            Log.E("DATADRIVER", "class imageinfo function importRecord : input parameter cursor is null");
        } else {
            super.importRecord(cursor);
        }
    }

    @Override
    protected String getTableName() {
        return "image";
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            ImageInfo o = (ImageInfo) super.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            Log.E("DATADRIVER", "class imageinfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
            return null;
        }
    }
}
