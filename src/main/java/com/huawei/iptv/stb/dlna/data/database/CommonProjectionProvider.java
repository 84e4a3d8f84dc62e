/*
 * Base provider for media files. It lists the shared columns and copies a row into the
 * MediaFileInfo held by ProjectionProvider. It also builds the filter and the sort-plus-paging
 * text for the query. Subclasses extend getProjList and importRecord and call these methods first.
 * setMi accepts only MediaFileInfo, and getWhere depends on the start time, end time and year
 * already set on that object.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class CommonProjectionProvider extends ProjectionProvider
{

private final String TAG = "DATADRIVER";

public CommonProjectionProvider()
{
}

public List<String> getProjList()
{
    List<String> lst = super.getProjList();
	// Adds the shared columns to the base list; importRecord reads each of them by the same name.
	SqlQueryTool.insertUniqElementIntoList(lst, "_data");
	SqlQueryTool.insertUniqElementIntoList(lst, "item_id");
	SqlQueryTool.insertUniqElementIntoList(lst, "_display_name");
	SqlQueryTool.insertUniqElementIntoList(lst, "title");
	SqlQueryTool.insertUniqElementIntoList(lst, "date_modified");	
	SqlQueryTool.insertUniqElementIntoList(lst, "device_id");
	SqlQueryTool.insertUniqElementIntoList(lst, "folder_id");
	SqlQueryTool.insertUniqElementIntoList(lst, "albumart_uri");
	SqlQueryTool.insertUniqElementIntoList(lst, "_size");
	return lst;
}

public void importRecord(Cursor cursor)
{
    super.importRecord(cursor);
	getMfi().setId(SqlQueryTool.getIntColumn("_id", cursor));
	// item_id is read after _id, so the id ends up as the item_id value.
	getMfi().setId(SqlQueryTool.getIntColumn("item_id", cursor));
    getMfi().setData(SqlQueryTool.getStringColumn("_data", cursor));
    getMfi().setDisplayName(SqlQueryTool.getStringColumn("_display_name", cursor));
    getMfi().setTitle(SqlQueryTool.getStringColumn("title", cursor));
    getMfi().setDateModified(SqlQueryTool.getIntColumn("date_modified", cursor));	
    getMfi().setDeviceId(SqlQueryTool.getStringColumn("device_id", cursor));
    getMfi().setFolderId(SqlQueryTool.getStringColumn("folder_id", cursor));
	getMfi().setAlbumartUri(SqlQueryTool.getStringColumn("albumart_uri", cursor));

	// dmsid is used only to choose the device type: 0 becomes -11 and any other value becomes 20.
	// Below, shifting the byte count right by 10 truncates, so 1500 bytes becomes 1.
	getMfi().setDeviceType(SqlQueryTool.getIntColumn("dmsid",cursor));
	
	if (getMi().getDeviceType() == 0)
	{
		getMfi().setDeviceType(-11);
	}
	else
	{
		getMfi().setDeviceType(20);
	}
	// Size is stored in bytes, kept here in KB
	getMfi().setSize((int)(SqlQueryTool.getLongColumn("_size", cursor) >> 10));
	// Only an empty display name is filled from the title; the title is not filled from the
	// display name here.
	if (StringUtils.isEmpty(getMfi().getDisplayName()) && StringUtils.isNotEmpty(getMfi().getTitle()))
	{
        getMfi().setDisplayName(getMfi().getTitle());
	}
}

/**
 * Each pair is written as its name followed directly by its value, with AND between pairs. The
 * non-null _data clause is always appended, so the result is never empty, even when data is null.
 */
public String getWhere(List<DyadicData> data)
{
    StringBuilder sb = new StringBuilder(256);

    if ((null != data) && (data.size() > 0))
    {
        for (int i = 0; i < data.size(); i++)
        {
            DyadicData dd = data.get(i);
            if ((null != dd) && (StringUtils.isNotEmpty(dd.getStrName())))
            {
                if (StringUtils.isNotEmpty(sb.toString()))
                {
                    sb.append(" AND ");
                }

                sb.append(dd.getStrName());
                sb.append(dd.getStrValue());
            }
        }
    }
	
    if (sb.toString().length() > 0)
    {
        sb.append(" AND ");
    }

    sb.append(" ");
    sb.append("_data");
    sb.append(" is not null ");
	
    // Zero start and end times mean no range. If the year is also -994, only rows without
    // date_modified match; otherwise no date condition is added. Other times give a half-open
    // range: start 100 and end 200 match 100 through 199.
    if ((0 == getMfi().getStartTime()) && (0 == getMfi().getEndTime()))
    {

        if (-994 == getMfi().getYear())
        {
            sb.append(" AND ");
            sb.append("date_modified");
            sb.append(" is null ");
            sb.append(" ");
        }
    }
    else
    {
        sb.append(" AND ");
        sb.append("date_modified");
        sb.append(" >= ");
        sb.append(getMfi().getStartTime());
        sb.append(" AND ");
        sb.append("date_modified");
        sb.append(" < ");
        sb.append(getMfi().getEndTime());
        sb.append(" ");
    }

    return sb.toString();
}

public String getOrderBy(QuerySummary qm)
{
    // Orders newest first by date_modified. When qm is given, paging is appended to the same text:
    // length 20 and begin position 40 give "date_modified DESC  limit 20 offset 40 ". A null qm
    // returns the sort alone.
    StringBuilder sb = new StringBuilder(128);
    StringBuilder limitsb = new StringBuilder(128);
    sb.append("date_modified");

    sb.append(" DESC ");
    if (null != qm)
    {
        limitsb.append(" limit ");
        limitsb.append(qm.getLength());
        limitsb.append(" offset ");
        limitsb.append(qm.getBeginPos());
        limitsb.append(" ");
        sb.append(limitsb);
    }

    return sb.toString();
}

public  void setMi(MediaInfo mfi)
{
	// Other types are logged and ignored, so the held object is unchanged.
	if (mfi instanceof MediaFileInfo)
	{
        super.setMi(mfi);
	}
	else
	{
		Log.E(TAG, "class CommonProjectionProvider function setMfi : input mfi type is not mediafileinfo");
	}
}

public  MediaFileInfo getMfi()
{
    // Subclasses override this with narrower casts, and importRecord and getWhere here call it, so
    // those methods get the subclass's cast.
    return (MediaFileInfo) super.getMi();
}

}
