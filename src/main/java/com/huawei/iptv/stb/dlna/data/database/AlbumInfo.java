/*
 * Query descriptor that targets the DLNA audio URI but supplies no projection and ignores every
 * imported cursor row.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;

public class AlbumInfo implements SqlQueryInfoInterface
{
    public AlbumInfo()
    {
    }

    public Uri getUri()
    {
        return Constant.URI.DLNA_AUDIO_URI;
    }

    public String[] getProjection()
    {
        return null;
    }

    public void importRecord(Cursor cursor)
    {
    }
}
