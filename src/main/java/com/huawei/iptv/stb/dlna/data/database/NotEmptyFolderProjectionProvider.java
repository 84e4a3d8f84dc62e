/*
 * Folder query provider that keeps the inherited projection and cursor import, takes its condition
 * from getWhereClauseByList, and orders by display name with optional paging.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.List;

public class NotEmptyFolderProjectionProvider extends FolderProjectionProvider
{
    private final String TAG = "DATADRIVER";
    
    public NotEmptyFolderProjectionProvider()
    {

    }

    @Override
    public List<String> getProjList()
    {
        List<String> projectionList = super.getProjList();

        return projectionList;
    }

    @Override
    public void importRecord(Cursor cursor)
    {
        super.importRecord(cursor);

    }
    
    @Override
    public String getWhere(List<DyadicData> list)
    {
        
        return getWhereClauseByList(list);
    }
    
    @Override
    public String getOrderBy(QuerySummary qs)
    {
    	StringBuilder strOrderBy = new StringBuilder(128);
    	StringBuilder strLimit = new StringBuilder(128);

    	
    	strOrderBy.append(MediaFileInfo.DISPLAY_NAME);

    	// With a QuerySummary of length 20 and begin position 40 the result is "_display_name
    	// limit 20 offset 40 "; with null only the sort column is returned and no limit applies.
    	if (null != qs)
    	{
    		strLimit.append(" limit ");
    		strLimit.append(qs.getLength());
    		strLimit.append(" offset ");
    		strLimit.append(qs.getBeginPos());
    		strLimit.append(" ");
    		strOrderBy.append(strLimit);
    	}

    	return strOrderBy.toString();

    }

}
