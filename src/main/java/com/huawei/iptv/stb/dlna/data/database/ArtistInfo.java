/*
 * Query descriptor that targets the DLNA audio URI, returns a null projection and leaves imported
 * cursor rows unread.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;

public class ArtistInfo implements SqlQueryInfoInterface
{
    public ArtistInfo()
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
