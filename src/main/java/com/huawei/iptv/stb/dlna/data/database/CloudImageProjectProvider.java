/*
 * Maps single cloud image rows into a CloudMediaInfo. getProjList selects the account, folder,
 * time, description, name and size columns along with both remote and local URLs, and importRecord
 * reads columns by those names into the object returned by getMfi. setMi refuses other types so
 * that getMfi's cast can succeed for objects set through it. getWhere joins the given conditions
 * with AND and returns an empty string, not null, when there are none. No ORDER BY is supplied.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务图片查询处理
 */
public class CloudImageProjectProvider extends CommonProjectionProvider
{
    /**
     * log
     */
    private static final String TAG = null;

    /**
     * 从游标导入记录
     * @param cursor
     * @see com.huawei.iptv.stb.dlna.data.database.CommonProjectionProvider#importRecord(android.database.Cursor)
     */
    @Override
    public void importRecord(Cursor cursor)
    {
        // ACCOUNTID is stored as the device id, as in the folder providers.
        getMfi().setDeviceId(SqlQueryTool.getStringColumn("ACCOUNTID", cursor));
        getMfi().setDisplayName(SqlQueryTool.getStringColumn("MEDIANAME", cursor));
        getMfi().setFolderName(SqlQueryTool.getStringColumn("FOLDERNAME", cursor));
        getMfi().setAlbumartUri(SqlQueryTool.getStringColumn("MEDIATHUMBURL", cursor));
        // Integer.parseInt throws NumberFormatException if a time column is null or not a whole
        // number; for example '1400000000' parses but '' does not.
        getMfi().setDateAdded(Integer.parseInt(SqlQueryTool.getStringColumn("MEDIACREATETIME",
                cursor)));
        getMfi().setDateModified(Integer.parseInt(SqlQueryTool.getStringColumn(
                "MEDIAMODIFYTIME", cursor)));
        getMfi().setData(SqlQueryTool.getStringColumn("MEDIAURL", cursor));
        Log.D(TAG, "getMfi().getData() = " + getMfi().getData());
        getMfi().setMediaDesc(SqlQueryTool.getStringColumn("MEDIADESC", cursor));
        getMfi().setScreenLocalPath(
                SqlQueryTool.getStringColumn("MEDIAURLLOCAL", cursor));
        getMfi().setThumLocalPath(
                SqlQueryTool.getStringColumn("MEDIATHUMBURLLOCAL", cursor));
        String size = SqlQueryTool.getStringColumn("MEDIASIZE", cursor);
        // An empty size becomes 0 instead of reaching parseInt; a non-empty size still has to be
        // numeric.
        if(StringUtils.isEmpty(size))
        {
            getMfi().setSize(0);
        }
        else
        {
            getMfi().setSize(Integer.parseInt(SqlQueryTool.getStringColumn("MEDIASIZE", cursor)));
        }
        
    }

    /**
     * <Projection方法>
     * @return 查询列
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getProjList()
     */
    @Override
    public List<String> getProjList()
    {
        List<String> projectionColWithFunc = new ArrayList<String>();
        
        // Column names listed here must match the names importRecord reads.
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "ACCOUNTID");
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIAINFOID");
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "FOLDERNAME");        
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIACREATETIME");
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIAMODIFYTIME");
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIADESC");
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIANAME");        
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIASIZE");
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIATHUMBURL");//缩略图
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIATHUMBURLLOCAL");//本地缩略图
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIAURL");
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIAURLLOCAL");

        return projectionColWithFunc;
    }

    /**
     * <查询条件方法>
     * @param listData
     * @return where语句
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getWhere(java.util.List)
     */
    @Override
    public String getWhere(List<DyadicData> listData)
    {
        StringBuilder strWhere = new StringBuilder(256);
        if (null == listData || listData.size() <= 0)
        {
            //nothing
        }
        else
        {
            for (int i = 0; i < listData.size(); i++)
            {
                DyadicData dd = listData.get(i);
                if (null == dd || !StringUtils.isNotEmpty(dd.getStrName()))
                {
                    //empty
                }
                else
                {
                    // AND goes only between kept clauses, so skipped entries never leave a
                    // dangling separator; ('FOLDERNAME=', "'a'") and ('ACCOUNTID=', '5') give
                    // "FOLDERNAME='a' AND ACCOUNTID=5".
                    if (StringUtils.isNotEmpty(strWhere.toString()))
                    {
                        strWhere.append(" AND ");
                    }
                    strWhere.append(dd.getStrName());
                    strWhere.append(dd.getStrValue());
                }
            }
        }
        // Unlike the friend folder class, no conditions yield an empty string rather than null.
        return strWhere.toString();
    }

    /**
     * <排序方式>
     * @param qs
     * @return 不排序
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getOrderBy(com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary)
     */
    @Override
    public String getOrderBy(QuerySummary qs)
    {
        // Returning null adds no ORDER BY clause.
        return null;
    }

    /**
     * 获取云端媒体结构体
     * @return 云端媒体结构体
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getMi()
     */
    @Override
    public CloudMediaInfo getMfi()
    {
        // Throws ClassCastException if the held media object is not a CloudMediaInfo.
        return (CloudMediaInfo)getMi();
    }

    /**
     * 设置结构体，只接受云端媒体结构体
     * @param mfi 媒体结构体
     */
    @Override
    public void setMi(MediaInfo mfi)
    {
        // Other types are only logged, and the previously held object stays in place.
        if(mfi instanceof CloudMediaInfo)
        {
            super.setMi(mfi);
        }
        else
        {
            Log.E(TAG, "class CommonProjectionProvider function setMfi : input mfi type is not mediafileinfo");
        }
        
    }

}
