/*
 * Groups cloud media rows by friend account name and fills a friend folder object with a count, a
 * thumbnail, a new-media flag and account data. It hides the parent's column constants with
 * friend-based ones and rewrites getProjList to use them, adding MEDIAISNEW, and importRecord
 * reads the same aliases back. getWhere is the parent's. getOrderBy asks for HASNEW descending,
 * and getFi narrows the folder object to CloudFreindFolderInfo.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务好友文件夹处理
 */
public class CloudFriendFolderClassifyProjectProvider extends CloudFoldProjectProvider
{

    /**
     * log
     */
    private static final String TAG = "CloudDateClassifyProjectProvider";
    
    /**
     * 显示名：好友帐号名
     */
    public static final String MDISPLAYNAME = "FRIENDACCOUNTNAME as MDISPLAYNAME";
    
    /**
     * 总数
     */
    public static final String FOLDERSUM = "count (FRIENDACCOUNTNAME) as FOLDERSUM";

    /**
     * Alias the count is read back by; it hides the parent's constant of the same name.
     */
    public static final String SUM = "FOLDERSUM";

    /**
     * 图片/缩略图/封面
     */
    private static final String IMG_ALBUM_URI_COL = "ALBUM_URI";

    private static final String IMG_ALBUM_URI = "MEDIATHUMBURL as ALBUM_URI";

    private static final String IMG_ALBUM_LOCAL_URI = "MEDIATHUMBURLLOCAL as ALBUM_URI_LOCAL";

    private static final String IMG_ALBUM_URI_LOCAL = "ALBUM_URI_LOCAL";
    
    /**
     * The constants used here are this class's own, so the display name and count are keyed on
     * FRIENDACCOUNTNAME rather than FOLDERNAME.
     */
    @Override
    public List<String> getProjList()
    {
        List<String> projectionColWithFunc = new ArrayList<String>();
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, FOLDERSUM);
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "ACCOUNTID");//ACCOUNTID作为deviceid
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, MDISPLAYNAME);
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, IMG_ALBUM_URI);
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, IMG_ALBUM_LOCAL_URI);
        // MEDIAISNEW is selected so importRecord can set the has-new flag.
        SqlQueryTool.insertUniqElementIntoList(projectionColWithFunc, "MEDIAISNEW");

        return projectionColWithFunc;
    }
    
    @Override
    public void importRecord(Cursor cursor)
    {
        // Friend name comes from FRIENDNAME; the account name comes from FRIENDACCOUNTNAME, aliased
        // as MDISPLAYNAME.
        getFi().setFriendName(SqlQueryTool.getStringColumn("FRIENDNAME", cursor));
        // MDISPLAYNAME is read twice, once as the friend account name and again as the display
        // name, so both carry the same value.
        getFi().setFriendAccountName(SqlQueryTool.getStringColumn("MDISPLAYNAME", cursor));
        // Only the value 1 sets the flag; any other value, including 0, clears it.
        getFi().setHasNew(SqlQueryTool.getIntColumn("MEDIAISNEW", cursor) == 1 ? true : false);
        getFi().setDeviceId(SqlQueryTool.getStringColumn("ACCOUNTID", cursor));
        getFi().setDisplayName(SqlQueryTool.getStringColumn("MDISPLAYNAME", cursor));        
        getFi().setSum(SqlQueryTool.getIntColumn(SUM, cursor));
        //获取缩略图的路径，优先使用本地路径
        String url = SqlQueryTool.getStringColumn(IMG_ALBUM_URI_LOCAL, cursor);
        // The local thumbnail path is used when it is non-empty and starts with '/'; otherwise the
        // remote URL is used.
        if (url != null && !url.equals("") && url.startsWith("/"))
        {
            getFi().setAlbumarturi(url);
        }
        else
        {
            getFi().setAlbumarturi(SqlQueryTool.getStringColumn(IMG_ALBUM_URI_COL, cursor));
        }
        getFi().setDeviceType(22);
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
     * 有新媒体的文件夹排在前面
     * @param qs
     * @return 排序语句
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getOrderBy(com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary)
     */
    @Override
    public String getOrderBy(QuerySummary qs)
    {
        // Descending order puts rows with a higher HASNEW value first.
        return "HASNEW DESC";
    }

    /**
     * 获取好友文件夹结构体
     * @return 好友文件夹结构体
     * @see com.huawei.iptv.stb.dlna.data.database.FolderProjectionProvider#getFi()
     */
    @Override
    public CloudFreindFolderInfo getFi()
    {
        // Throws ClassCastException if the parent holds a folder object of another type.
        return (CloudFreindFolderInfo) super.getFi();
    }

}
