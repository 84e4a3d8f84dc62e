/*
 * Builds a grouped folder query over cloud media rows and copies each result row into the folder
 * object returned by getFi. getProjList selects a per-folder count aliased FOLDERSUM, the account
 * id, the folder name aliased MDISPLAYNAME and both thumbnail columns under aliases. importRecord
 * then reads those same aliases back from the cursor, so the two methods have to change together.
 * getWhere defers to the parent, and no ORDER BY is supplied.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务文件夹处理
 */
public class CloudFoldProjectProvider extends FolderProjectionProvider
{
    /**
     * log
     */
    private static final String TAG = "CloudFoldProjectProvider";
    
    /**
     * 显示名：文件夹名
     */
    public static final String MDISPLAYNAME = "FOLDERNAME as MDISPLAYNAME";
    
    /**
     * 总数
     */
    public static final String FOLDERSUM = "count (FOLDERNAME) as FOLDERSUM";

    /**
     * Alias name only, used to read the count back in importRecord; FOLDERSUM holds the expression
     * that produces it.
     */
    public static final String SUM = "FOLDERSUM";

    /**
     * 图片/缩略图/封面
     */
    private static final String IMG_ALBUM_URI_COL = "ALBUM_URI";

    /**
     * Select expression whose alias is the name IMG_ALBUM_URI_COL reads back.
     */
    private static final String IMG_ALBUM_URI = "MEDIATHUMBURL as ALBUM_URI";

    /**
     * Select expression whose alias is the name IMG_ALBUM_URI_LOCAL reads back.
     */
    private static final String IMG_ALBUM_LOCAL_URI = "MEDIATHUMBURLLOCAL as ALBUM_URI_LOCAL";

    private static final String IMG_ALBUM_URI_LOCAL = "ALBUM_URI_LOCAL";

    /**
     * <Projection方法>
     * @return 查询列
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getProjList()
     */
    @Override
    public List<String> getProjList()
    {
        List<String> projectionColWithFunc = new ArrayList<String>();
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, FOLDERSUM);
        // The account id is selected because importRecord stores it as the folder's device id.
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "ACCOUNTID");//ACCOUNTID作为deviceid
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, MDISPLAYNAME);
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, IMG_ALBUM_URI);
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, IMG_ALBUM_LOCAL_URI);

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
        return super.getWhere(listData);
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
        // Returning null leaves the query without an ORDER BY clause, so rows come back in
        // whatever order the grouped query yields.
        return null;
    }

    /**
     * 从游标导入记录
     * @param cursor
     */
    @Override
    public void importRecord(Cursor cursor)
    {
        // These debug lines read the first three cursor columns by position, apart from the named
        // lookups below.
        Log.D(TAG, "this--33--:diaplayer=" + cursor.getString(0) + "--name==" + cursor.getColumnName(0));
        Log.D(TAG, "this--33--:sum=" + cursor.getInt(1) + "--name==" + cursor.getColumnName(1));
        Log.D(TAG, "this--33--:sum=" + cursor.getString(2) + "--name==" + cursor.getColumnName(2));
        getFi().setDeviceId(SqlQueryTool.getStringColumn("ACCOUNTID", cursor));
        getFi().setDisplayName(SqlQueryTool.getStringColumn("MDISPLAYNAME", cursor));
        // The count is read by its alias SUM, not by the FOLDERSUM expression string.
        getFi().setSum(SqlQueryTool.getIntColumn(SUM, cursor));
        //获取缩略图的路径，优先使用本地路径
        String url = SqlQueryTool.getStringColumn(IMG_ALBUM_URI_LOCAL, cursor);
        // Only a non-empty value starting with '/' counts as a local file path; anything else,
        // including null, falls back to the remote thumbnail URL column.
        if (url != null && !url.equals("") && url.startsWith("/"))
        {
            getFi().setAlbumarturi(url);
        }
        else
        {
            getFi().setAlbumarturi(SqlQueryTool.getStringColumn(IMG_ALBUM_URI_COL, cursor));
        }
        // Device type 22 is the same value CloudMediaInfo reports for cloud items.
        getFi().setDeviceType(22);
        Log.E(TAG, "getDisplayName==" + getFi().getDisplayName());
        Log.E(TAG, "getDeviceId==" + getFi().getDeviceId());
        Log.E(TAG, "getSum==" + getFi().getSum());
    }

    /**
     * 设置结构体
     * @param mfi
     */
    @Override
    public void setMi(MediaInfo mfi)
    {
        super.setMi(mfi);
    }

    /**
     * 获取文件夹结构体
     * @return 文件夹结构体
     * @see com.huawei.iptv.stb.dlna.data.database.FolderProjectionProvider#getFi()
     */
    @Override
    public FolderInfo getFi()
    {
        // When the parent's folder object is a CloudFoldInfo it is cast, but the declared return
        // type stays FolderInfo, so callers get the same object either way and must cast it
        // themselves.
        if (super.getFi() instanceof CloudFoldInfo)
        {
            return (CloudFoldInfo) super.getFi();
        }
        else
        {
            return super.getFi();
        }
    }

}
