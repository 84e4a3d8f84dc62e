/*
 * Reuses every field and the Bundle format of DlnaSearchInfo and changes only the URI, pointing
 * the query at the local provider's "search" path.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

/**
 * One hit of a search in the local content provider; same fields as a DLNA search hit.
 */
public class LocalSearchInfo extends DlnaSearchInfo
{
    public LocalSearchInfo(ProjectionProvider pp)
    {
        super(pp);
    }

    @Override
    public Uri getUri()
    {
        return Uri.withAppendedPath(LocalDevConst.LOCAL_PROVIDER_URI, "search");
    }
}
