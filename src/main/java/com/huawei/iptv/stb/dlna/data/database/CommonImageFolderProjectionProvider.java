/*
 * Maps rows of the imagefolder table into the ImageFolderInfo held by the base provider.
 * getProjList adds the folder columns, plus correlated subqueries that fetch _data and
 * albumart_uri from the image row sharing item_id. importRecord reads them back by alias. setMi
 * must be given an ImageFolderInfo before importRecord or getMfi is used. getWhere supplies the
 * filter and getOrderBy the title sort.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class CommonImageFolderProjectionProvider extends ProjectionProvider
{

    private final String TAG = "DATADRIVER";
    private final String IMAGE_ID = "image_id";
    /**
     * Aliased so importRecord can read it as _data; it is null when no image row has this item_id.
     */
    private final String _DATA
        = "(select _data from image where image.item_id=imagefolder.item_id) as _data";
    private final String _ALBUMART_URI
        = "(select albumart_uri from image where image.item_id=imagefolder.item_id) as albumart_uri";
    
    public CommonImageFolderProjectionProvider()
    {
    }

    public List<String> getProjList()
    {
        List<String> lst = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(lst, "item_id");
        SqlQueryTool.insertUniqElementIntoList(lst, "folder_id");
        SqlQueryTool.insertUniqElementIntoList(lst, "_display_name");
        SqlQueryTool.insertUniqElementIntoList(lst, "title");
        SqlQueryTool.insertUniqElementIntoList(lst, this._DATA);
        SqlQueryTool.insertUniqElementIntoList(lst, this._ALBUMART_URI);
        return lst;
    }

    public void importRecord(Cursor cursor)
    {
        super.importRecord(cursor);
        getMfi().setId(SqlQueryTool.getIntColumn("_id", cursor));
        // Read after _id, so the stored id is the item_id value.
        getMfi().setId(SqlQueryTool.getIntColumn("item_id", cursor));
        getMfi().setAlbum(SqlQueryTool.getStringColumn("folder_id", cursor));
        getMfi().setDisplayName(SqlQueryTool.getStringColumn("_display_name", cursor));
        getMfi().setTitle(SqlQueryTool.getStringColumn("title", cursor));
        getMfi().setData(SqlQueryTool.getStringColumn("_data", cursor));
        getMfi().setAlbumartUri(SqlQueryTool.getStringColumn("albumart_uri", cursor));

        // Title and display name fill each other. An empty display name takes the title first,
        // then an empty title takes the display name.
        if (StringUtils.isEmpty(getMfi().getDisplayName()) && StringUtils.isNotEmpty(getMfi().getTitle()))
        {
            getMfi().setDisplayName(getMfi().getTitle());
        }

        if (StringUtils.isEmpty(getMfi().getTitle()) && StringUtils.isNotEmpty(getMfi().getDisplayName()))
        {
            getMfi().setTitle(getMfi().getDisplayName());
        }
    }

    public void setMi(MediaInfo mfi)
    {
        // Other types are logged and not stored, so the held object is left as it was.
        if (mfi instanceof ImageFolderInfo)
        {
            super.setMi(mfi);
        }
        else
        {
            Log.E(TAG, "class CommonImageFolderProjectionProvider function setMfi : input mfi type is not mediafileinfo");
        }
    }

    public  ImageFolderInfo getMfi()
    {
        return (ImageFolderInfo) super.getMi();
    }

    @Override
    public String getWhere(List<DyadicData> data)
    {
        // Each name is followed by its value with no separator, so the value must supply the
        // operator. Pairs are joined with AND, and null or unnamed pairs are skipped.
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
      
            return sb.toString();
        }
        else
        {
            // Null or empty input returns null, not an empty condition.
            return null;
        }
    }

    @Override
    public String getOrderBy(QuerySummary qm)
    {
        // Rows are always sorted by title; qm is not used.
        return "title";
    }
}
