/*
 * Base class for query records that leaves the SQL and cursor steps to its ProjectionProvider:
 * getProjList, getWhere, getOrderBy and importRecord forward to the provider, and when none is set
 * the first three return null and importRecord does nothing, each after a log line. Subclasses
 * supply identity, display name, Uri and Bundle conversion, and the constructor binds the provider
 * and passes this record to its setMi.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

public abstract class MediaInfo implements SqlQueryInfoInterface
{
    private static final String TAG = "DATADRIVER";
    
    private ProjectionProvider pp = null;
    
    public boolean isShared() {
        return isShared;
    }


    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }


    /**
     * Defaults to false; read and written only through isShared and setShared.
     */
    private boolean isShared = false;

    public MediaInfo(ProjectionProvider pp)
    {
        // setPp is overridable and runs before subclass field initializers, so an override may
        // rely only on state held here; a null provider is logged and left unset.
        if (null == pp)
        {
            Log.E(TAG,"class MediaInfo function construction : input parameter pp is null");
        }
        else
        {
            setPp(pp);
            getPp().setMi(this);
        }
    }

    public abstract void setDisplayName(String displayName);


    public abstract String getDisplayName();


    public abstract Bundle compress();

    public abstract void decompress(Bundle bundle);


    public abstract Uri getUri();


    public abstract int getDeviceType();


    public abstract int getId();

    public abstract String getData();
    
    
    /**
     * @return the mediaType
     */
    public int getMediaType()
    {
        // Default for record types without a media type.
        return -1;
    }

    /**
     * @brief.description:Get the fields that need to be query
     */
    public String[] getProjection()
    {
        // Calls getProjList twice, once for the array size and once for the contents, so the
        // provider is asked for its column list twice.
        return getProjList().toArray(new String[getProjList().size()]);

    }


    protected List<String> getProjList()
    {

        List<String> projectionList = null;

        if (null != getPp())
        {
            projectionList = getPp().getProjList();
        }
        else
        {
            Log.E(TAG,"class mediafileinfo function getProjList : pp is null");
        }
        return projectionList;
    }


    public void importRecord(Cursor cursor)
    {

        // A null cursor is logged and nothing is read.
        if (null == cursor)
        {
            Log.E(TAG,"class mediafileinfo function importRecord : input parameter cursor is null");
        }
        else
        {
            if (null != getPp())
            {
                getPp().importRecord(cursor);
            }
            else
            {
                Log.E(TAG,"class mediafileinfo function getProjList : pp is null");
            }

        }

    }


    /**
     * @brief.description:Construct a query condition statement
     */
    public String getWhere(List<DyadicData> list)
    {
        // Stays null when no provider is set; otherwise the provider's clause is returned
        // unchanged.
        String where = null;

        
        if (null == getPp())
        {
            Log.E(TAG,"class mediafileinfo function getwhere : pp is null");
        }
        else
        {
            where = getPp().getWhere(list);
        }

        return where;
    }


    /**
     * @brief.description:Construct query condition statement
     */
    public String getOrderBy(QuerySummary qs)
    {
        if (null == getPp())
        {
            Log.E(TAG,"class mediafileinfo function getorderby : pp is null");
            return null;
        }
        return getPp().getOrderBy(qs);

    }


    /**
     * @param pp the pp to set
     */
    public void setPp(ProjectionProvider pp)
    {
        this.pp = pp;
    }


    /**
     * @return return
     */
    public ProjectionProvider getPp()
    {
        return pp;
    }
}
