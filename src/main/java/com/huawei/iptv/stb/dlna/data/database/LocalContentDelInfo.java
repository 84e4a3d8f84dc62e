/*
 * Same fields and Bundle format as LocalContentInfo, but queried from the provider's
 * query_dir_file path instead of Folders.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

public class LocalContentDelInfo extends LocalContentInfo implements Cloneable {
    private static final String TAG = "LocalContentDelInfo";

    public LocalContentDelInfo(ProjectionProvider pp) {
        super(pp);
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(LocalDevConst.LOCAL_PROVIDER_URI, "query_dir_file");
    }
}
