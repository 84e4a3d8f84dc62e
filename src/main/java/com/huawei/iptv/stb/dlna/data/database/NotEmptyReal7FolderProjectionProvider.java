/*
 * Lists non-empty folders of one device with each folder's network id, device id, name, an
 * album-art URI and an item count. getProjList and getWhere together form a joined query over the
 * folder table and two tables named by the caller's list, getOrderBy adds nothing, and
 * importRecord copies the aliased columns into the record from getFi.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.ArrayList;
import java.util.List;

public class NotEmptyReal7FolderProjectionProvider extends NotEmptyFolderProjectionProvider
{

    private final String TAG = "DATADRIVER";

    /**
     * Select expressions with aliases; each *_COL constant below must equal the alias after its
     * "as", because importRecord reads columns by these alias names.
     */
    private static final String F_NET_ID ="f.net_id as NET_ID";
    
    private static final String F_DISPLAY_NAME = "f._display_name as DN";
    
    private static final String DEVID = "f.device_id as DEVID";
    
    private static final String IMG_ALBUM_URI = "img.albumart_uri as ALBUM_URI";
    
    private static final String SUM = "count(imgF.[folder_id]) as TOTAL";
    
    private static final String F_NET_ID_COL  = "NET_ID";
    
    private static final String F_DISPLAY_NAME_COL = "DN";
    
    private static final String DEVID_COL = "DEVID";
    
    private static final String IMG_ALBUM_URI_COL = "ALBUM_URI";
    
    private static final String SUM_COL = "TOTAL";
    
    
    
    public NotEmptyReal7FolderProjectionProvider()
    {

    }

    @Override
    public List<String> getProjList()
    {
        // Builds a new list instead of extending the inherited one, so none of the parent's
        // columns are selected.
        List<String> projectionList = new ArrayList<String>();
        
        projectionList.add(F_NET_ID);
        projectionList.add(DEVID);
        projectionList.add(F_DISPLAY_NAME);
        projectionList.add(IMG_ALBUM_URI);
        projectionList.add(SUM);

        return projectionList;
    }

    @Override
    public void importRecord(Cursor cursor)
    {

        getFi().setFolderId(SqlQueryTool.getStringColumn(F_NET_ID_COL,cursor));
        getFi().setDeviceId(SqlQueryTool.getStringColumn(DEVID_COL,cursor));
        getFi().setDisplayName(SqlQueryTool.getStringColumn(F_DISPLAY_NAME_COL,cursor));
        getFi().setAlbumarturi(SqlQueryTool.getStringColumn(IMG_ALBUM_URI_COL,cursor));
        getFi().setSum(SqlQueryTool.getIntColumn(SUM_COL,cursor));

    }
    
    @Override
    public String getWhere(List<DyadicData> list)
    {
        
        // Returns a FROM clause, not a condition: list entry 0 names the table linking folder_id
        // and item_id per device, entry 1 the item table holding albumart_uri, so the list needs
        // at least two entries. Both ? placeholders bind device_id_hc. Grouping by f.net_id makes
        // TOTAL the count of matching rows per folder, and the descending album-art sort puts
        // folders with a URI before those without.
        String selectStr = " from " +
        		           "(select _id, net_id, parent_id, device_id, _display_name " +
        		           "from folder " +
        		           " where net_id IN " +
        		           "(select distinct folder_id from " + list.get(0).getStrName()+
        		           " where  device_id_hc=?" +
        		           " group by folder_id)" +
        		           "  AND device_id_hc = ?" +
        		           " order by " + MediaFileInfo.DISPLAY_NAME +" ) " +
        		           "f" +
        		           " left join " +
        		           list.get(0).getStrName() + " "+
        		           "imgF" +
        		           " on " +
        		           "f.net_id = imgF.folder_id" +  
                           " " +
                           "   " +
                           "AND imgF.device_id=DEVID" +
                           " left join " +
                           list.get(1).getStrName() + " " +
                           "img" +
                           " on " +
                           "imgF.item_id = img.item_id" +
                           "   " +
                           "AND img.device_id=imgF.device_id" + 
                           " group by f.net_id" + " order by img.[albumart_uri] DESC";  
        		           
        
        
        return selectStr;
    }
    
    @Override
    public String getOrderBy(QuerySummary qs)
    {    	
    	// Null because ordering and grouping are already part of the getWhere text.
    	return null;

    }


}
