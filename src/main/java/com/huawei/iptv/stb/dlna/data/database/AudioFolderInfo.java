/*
 * Audio record variant for folder rows. It reuses AudioInfo's bundle handling but reads the
 * audiofolder URI and table. It hands column selection and cursor import entirely to its
 * ProjectionProvider, and with no provider bound both calls log an error and do nothing.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

public class AudioFolderInfo extends AudioInfo
{
    private static final String TAG = "DATADRIVER";

    public AudioFolderInfo(ProjectionProvider pp)
    {
        super(pp);
        // Sets the same media type value that AudioInfo's constructor has already assigned.
        setMediaType(6);
    }

    @Override
    public Uri getUri()
    {
        return Constant.URI.DLNA_AUDIOFOLDER_URI;
    }

    protected String getTableName()
    {
        return "audiofolder";
    }

    protected List<String> getProjList()
    {
        List<String> list = null;

        // Returns null rather than an empty list when no provider is bound.
        if (null == getPp())
        {
            Log.E(TAG, "class audiofolderinfo function getProjList : pp is null");
        }
        else
        {
            list = getPp().getProjList();
        }

        return list;
    }

    public void importRecord(Cursor cursor)
    {
        if (null == cursor)
        {
            Log.E(TAG, "class audiofolderinfo function importRecord : input parameter cursor is null");
        }
        else if (null == getPp())
        {
            Log.E(TAG, "class audiofolderinfo function getProjList : pp is null");
        }
        else
        {
            // Row mapping lives in the provider; this method only guards the inputs before
            // delegating.
            getPp().importRecord(cursor);
        }

    }

    public Object clone() throws CloneNotSupportedException
    {
        AudioFolderInfo audiofolderinfo = null;
        try
        {
            // Copy comes from the parent clone chain; if it fails, the error is logged and null is
            // returned.
            audiofolderinfo = (AudioFolderInfo) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            Log.E(TAG, "class audiofolderinfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
        }

        return audiofolderinfo;
    }
}
