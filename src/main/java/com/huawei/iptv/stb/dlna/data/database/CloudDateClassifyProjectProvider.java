/*
 * Builds a per-day view of cloud media. Each row yields a YYYY-MM-DD date label, an item count,
 * the account id and a thumbnail URI, all written into the bound folder info as device type 22.
 * The where clause and ordering come unchanged from CloudFoldProjectProvider.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;
import android.util.Log;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CloudDateClassifyProjectProvider extends CloudFoldProjectProvider
{
    private static final String TAG = "CloudDateClassifyProjectProvider";

    // 按天分类
    public static final String julianDay = "julianday(date('now'))-julianday(date(MEDIAMODIFYDATE)) as MEDIAMODIFYDATE";

    /**
     * strftime trims the MEDIAMODIFYDATE timestamp to its calendar-day string in YYYY-MM-DD form.
     */
    public static final String MDISPLAYNAME = "strftime('%Y-%m-%d',MEDIAMODIFYDATE) as MDISPLAYNAME";

    /**
     * count over the day string counts rows with a non-null MEDIAMODIFYDATE, giving a per-day
     * total only when the query groups by that day.
     */
    public static final String FOLDERSUM = "count (strftime('%Y-%m-%d',MEDIAMODIFYDATE)) as FOLDERSUM";

    /**
     * Bare day expression with no alias, for use in grouping text.
     */
    public static final String MODIFY = "strftime('%Y-%m-%d',MEDIAMODIFYDATE)";

    /**
     * Alias names used to read back the aliased date expressions above.
     */
    private String mdisplayname = "MDISPLAYNAME";

    private String foldersum = "FOLDERSUM";
    
    // 缩略图MEDIATHUMBURL
    private static final String IMG_ALBUM_URI = "MEDIATHUMBURL as ALBUM_URI";

    private static final String IMG_ALBUM_LOCAL_URI = "MEDIATHUMBURLLOCAL as ALBUM_URI_LOCAL";
    
    /**
     * Aliases under which the remote and local thumbnail columns are read back from the cursor.
     */
    private static final String IMG_ALBUM_URI_COL = "ALBUM_URI";
    
    private static final String IMG_ALBUM_URI_LOCAL = "ALBUM_URI_LOCAL";

    public CloudDateClassifyProjectProvider()
    {
        super();
    }

    public List<String> getProjList()
    {
        List<String> keyList = new ArrayList<String>();
        SqlQueryTool.insertUniqElementIntoList(keyList, FOLDERSUM);
        SqlQueryTool.insertUniqElementIntoList(keyList, "ACCOUNTID");
        SqlQueryTool.insertUniqElementIntoList(keyList, MDISPLAYNAME);
        SqlQueryTool.insertUniqElementIntoList(keyList, IMG_ALBUM_URI);
        SqlQueryTool.insertUniqElementIntoList(keyList, IMG_ALBUM_LOCAL_URI);
        return keyList;
    }

    public void importRecord(Cursor cur)
    {
        Log.d(TAG, "this----:diaplayer=" + cur.getString(0) + "--name==" + cur.getColumnName(0));
        Log.d(TAG, "this----:sum=" + cur.getInt(1) + "--name==" + cur.getColumnName(1));
        Log.d(TAG, "this----:sum=" + cur.getString(2) + "--name==" + cur.getColumnName(2));
        String date = SqlQueryTool.getStringColumn(mdisplayname, cur);
        //缩略图
        String url_local = SqlQueryTool.getStringColumn(IMG_ALBUM_URI_LOCAL, cur);
        // The local thumbnail is used only when it is a non-empty absolute path starting with "/";
        // otherwise the remote ALBUM_URI value is taken.
        if(null != url_local && !url_local.equals("") && url_local.startsWith("/"))
        {
            getFi().setAlbumarturi(url_local);
        }
        else
        {
            
            getFi().setAlbumarturi(SqlQueryTool.getStringColumn(IMG_ALBUM_URI_COL, cur));
        }
        Log.d(TAG, "date =" + date);
        // 获取当前时间
        new Date(System.currentTimeMillis());

        // The day string doubles as the display name, and FOLDERSUM supplies the item count for
        // that day.
        getFi().setDisplayName(date);
        getFi().setDeviceId(SqlQueryTool.getStringColumn("ACCOUNTID", cur));
        getFi().setSum(SqlQueryTool.getIntColumn(foldersum, cur));
        getFi().setDeviceType(22);
    }

    public String getWhere(List<DyadicData> data)
    {
        return super.getWhere(data);

    }

    public String getOrderBy(QuerySummary qs)
    {
        return super.getOrderBy(qs);
    }

}
