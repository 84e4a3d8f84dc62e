/*
 * Reads, counts, adds, removes and checks favorite audio entries stored at the URI given by
 * FavoriteAudioInfo with FavoriteAudioProjectionProvider. getDataList counts the rows through
 * getSumOfDataList and then queries them through the inherited queryData, writing the total and
 * the returned length back into the caller's QuerySummary. Writes and existence checks go straight
 * to the provider through the context's ContentResolver. Each call creates its own provider, so no
 * state is kept between calls. Some interface methods return a fixed 0 or null.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.database.FavoriteAudioInfo;
import com.huawei.iptv.stb.dlna.data.database.FavoriteAudioProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.FavoriteDataInterface;
import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAudioData extends DataOperation implements FavoriteDataInterface,favoriteInterface{

    /**
     * TAG.
     */
    private static final String TAG = "DATADRIVER";
    
    public FavoriteAudioData() {
    }
    
    @Override
    public List<MediaFileInfo> getDataList(Context context, QuerySummary qs) {
        Log.D(TAG, "class FavoriteAudioData function getDataList: entrance");
        
        if (null == context) {
            Log.E(TAG, "class FavoriteAudioData function getDataList: input-parameter context is null");
            return null;
        }
        
        // A missing summary is replaced by one that starts at 0 with length Integer.MAX_VALUE. The
        // caller never sees this replacement, because it is held only in the local variable.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG, "class FavoriteAudioData function getDataList: input-parameter qs is null, but produce one");
        }
        
        // The total is stored before any query runs. With 0 rows the query is skipped and an empty
        // list is returned, and length keeps whatever value it had.
        int nTotalCount = getSumOfDataList(context);
        qs.setTotalRecord(nTotalCount);
        
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG, "class FavoriteAudioData function getDataList: getTotalRecord is zero, so return empty list");
            return new ArrayList<MediaFileInfo>();
        }
        
        ProjectionProvider pp = new FavoriteAudioProjectionProvider();
        MediaFileInfo dvi = new FavoriteAudioInfo(pp);
        List<MediaFileInfo> dataList = null;
        // No selection is applied. The only way qs affects the query is through pp.getOrderBy(qs).
        dataList = queryData(context, dvi, dvi.getUri(), dvi.getProjection(),
                        dvi.getWhere(null), null, pp.getOrderBy(qs));
        // Length is overwritten with the number of rows actually returned. For example, 7
        // favorites requested with length Integer.MAX_VALUE leave length at 7. A null result sets
        // length to 0 and is returned as null.
        if (null != dataList) {
            qs.setLength(dataList.size());
        } else {
            Log.E(TAG, "class FavoriteAudioData function getDataList: function queryData return null");
            qs.setLength(0);
        }
        
        return dataList;

    }
    
    @Override
    public int getSumOfDataList(Context context) {

        ProjectionProvider pp = new FavoriteAudioProjectionProvider();
        MediaInfo mi = new FavoriteAudioInfo(pp);
        // The count covers every row at the favorite URI, with no selection.
        int nTotalCount = DataBaseUtil.getRecordCount(context, mi.getUri(), null, null, null, null);
        return nTotalCount;
    }
    
    @Override
    public int getSumOfNotEmptyFolderList(Context context) {
        // Returns 0 whatever is stored.
        return 0;
    }
    
    @Override
    public List<MediaFileInfo> getDataListWithAlbumArtUri(Context context, QuerySummary qs) {
        // Returns null, so callers get no list from this path.
        return null;
    }
    
    @Override
    public void insert(Context context, MediaFileInfo mfi) {
        if (null == context) {
            Log.E(TAG, "class FavoriteAudioData function insert: input-parameter context is null");
            return;
        }
        if (null == mfi) {
            Log.E(TAG, "class FavoriteAudioData function getDataList: input-parameter mfi is null");
            return;
        }
        FavoriteAudioProjectionProvider pp = new FavoriteAudioProjectionProvider();
        pp.insert(context.getContentResolver(), mfi);
    }
    
    @Override
    public void bulkInsert(Context context, List<MediaFileInfo> mfiList) {
        // Unlike insert, nothing is checked here, so context must not be null, because
        // getContentResolver is called on it directly.
        FavoriteAudioProjectionProvider pp = new FavoriteAudioProjectionProvider();
        pp.bulkInsert(context.getContentResolver(), mfiList);
    }
    
    /**
     * Removes the item from the favorites when bFavorite is false; always returns 0.
     */
    @Override
    public int update(Context context, MediaFileInfo mfi, boolean bFavorite, int star) {
        Log.D(TAG, "C FavoriteAudioData F update:bFavorite- " + bFavorite + " star:" + star);
        // star is only logged. When bFavorite is true nothing is written, so adding a favorite
        // goes through insert or bulkInsert.
        if (false == bFavorite) {
            FavoriteAudioProjectionProvider pp = new FavoriteAudioProjectionProvider();
            pp.delete(context.getContentResolver(), mfi);
        }

        return 0;
    }
    
    @Override
    public boolean isCollected(Context context, MediaFileInfo mfi) {
        FavoriteAudioProjectionProvider pp = new FavoriteAudioProjectionProvider();
        // Membership is decided entirely by the provider's existence check against the resolver.
        return pp.isExisted(context.getContentResolver(), mfi);
    }
    
    @Override
    public boolean hasAnyData(Context context) {
        if (null == context) {
            Log.E(TAG, "class FavoriteAudioData function hasAnyData: input-parameter context is null");
            return false;
        }
        
        ProjectionProvider pp = new FavoriteAudioProjectionProvider();
        MediaFileInfo dvi = new FavoriteAudioInfo(pp);
        // Checks only whether the favorite URI holds any row at all, with no selection.
        return DataBaseUtil.hasAnyData(context, dvi.getUri(), null);
    }

    @Override
    public MediaFileInfo getDataByMediaId(Context mContext, MediaFileInfo mfi) {
        // Returns null for every input.
        return null;
    }

}
