/*
 * Static helpers that add, update, delete and look up rows of the favourites table through a
 * ContentResolver, all addressed by the URI that getUri builds. insert, bulkInsert and delete copy
 * fields of a MediaFileInfo into ContentValues and cast it to AudioInfo for the online flag,
 * modification date and favourite value, so callers must pass AudioInfo objects or a
 * ClassCastException is thrown. delete and isExisted both match a favourite on artist, album,
 * title and display name. delete writes those values into its WHERE text, while isExisted binds
 * them as arguments.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 操作Favorite表时的操作选项
 *
 */
public final class FavoriteInfo {
    /**
     * Provider authority that, together with TABLE_NAME, forms the URI returned by getUri.
     */
    public static final String AUTHORITY = "com.huawei.iptv.stb.dlna.data.favorite";
    public static final String TABLE_NAME = "musicfavorite";
    
    private static final String TAG = "DATADRIVER";
    /**
     * Column names of the favourites table used by the insert paths; delete and isExisted spell
     * the same columns as literals in their WHERE text, so a renamed column must change in both
     * places.
     */
    private static final String DATA = "_data";
    private static final String DISPLAY_NAME = "_display_name";
    private static final String TITLE = "title";
    private static final String DEVICE_ID = "device_id";
    private static final String ISONLINE = "is_online";
    private static final String DATE_MODIFIED = "date_modified";
    private static final String FAVORITESTART = "favorite_start";
    private static final String ARTIST = "artist";
    private static final String ALBUMART_URI = "albumart_uri";
    private static final String ALBUM = "album";
    
    /**
     * 
     * 描述： 获取收藏表对应的uri
     * 
     */
    public static Uri getUri() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("content://");
        sb.append(AUTHORITY);
        sb.append("/");
        sb.append(TABLE_NAME);
        return Uri.parse(sb.toString());
    }
    
    /**
     * 
     * 描述： 将一条记录插入到收藏表
     * 
     * @param cr 数据库连接
     * @param mfi 插入所需的数据源
     */
    public static void insert(ContentResolver cr, MediaFileInfo mfi) {
        // A null resolver or source only logs and returns, so the caller gets no sign that nothing
        // was written.
        if (cr == null) {
            Log.E(TAG, "class FavoriteInfo function insert : input-parameter cr is null");
            return;
        } else if (mfi == null) {
            Log.E(TAG, "class FavoriteInfo function insert : input-parameter mfi is null");
            return;
        }
        
        ContentValues values = new ContentValues();
        values.put(DATA, mfi.getData());
        values.put(DISPLAY_NAME, mfi.getDisplayName());
        values.put(TITLE, mfi.getTitle());
        values.put(DEVICE_ID, mfi.getDeviceId());
        values.put(ALBUMART_URI, mfi.getAlbumartUri());
        values.put(ARTIST, mfi.getArtist());
        values.put(ALBUM, mfi.getAlbum());
        // Stores the online flag as integer 1 for true and 0 for false.
        values.put(ISONLINE, (((AudioInfo) mfi).isOnline() ? 1 : 0));
        values.put(DATE_MODIFIED, ((AudioInfo) mfi).getDateModified());
        values.put(FAVORITESTART, ((AudioInfo) mfi).getFavoritestar());
        // The row URI returned by the provider is not kept, so callers cannot tell whether the row
        // was accepted.
        cr.insert(getUri(), values);
    }
    
    /**
     * 
     * 描述： 批量插入收藏
     * 
     * @param cr 数据库连接
     * @param list 插入所需的数据源
     */
    public static void bulkInsert(ContentResolver cr, List<MediaFileInfo> list) {
        if (cr == null) {
            Log.E(TAG, "class FavoriteInfo function bulkInsert : input-parameter cr is null");
            return;
        } else if (list == null) {
            Log.E(TAG, "class FavoriteInfo function bulkInsert : input-parameter list is null");
            return;
        }
        
        List<ContentValues> values = new ArrayList<ContentValues>();
        ContentValues value = null;
        MediaFileInfo mfi = null;
        // Builds one ContentValues per element, in list order; an empty list still reaches
        // bulkInsert with a zero-length array.
        for (int i = 0; i < list.size(); i++) {
            value = new ContentValues();
            mfi = list.get(i);
            value.put(DATA, mfi.getData());
            value.put(DISPLAY_NAME, mfi.getDisplayName());
            value.put(TITLE, mfi.getTitle());
            value.put(DEVICE_ID, mfi.getDeviceId());
            value.put(ALBUMART_URI, mfi.getAlbumartUri());
            value.put(ARTIST, mfi.getArtist());
            value.put(ALBUM, mfi.getAlbum());
            // Here the online flag is put as a Boolean value rather than as 1 or 0.
            value.put(ISONLINE, ((AudioInfo) mfi).isOnline());
            value.put(DATE_MODIFIED, ((AudioInfo) mfi).getDateModified());
            value.put(FAVORITESTART, ((AudioInfo) mfi).getFavoritestar());
            values.add(value);
        }

        // All rows go to the provider in a single bulkInsert call; the count it returns is not
        // used.
        cr.bulkInsert(getUri(), values.toArray(new ContentValues[values.size()]));
    }
    
    /**
     * 
     * 描述： 按where语句更新表中的一条或多条记录
     * 
     * @param cr 数据库连接
     * @param values 强制更新的字段
     * @param where 修改Where语句
     * @param selectArgs 修改where语句参数
     * @return int 更新的记录数，cr或values为空时返回0
     */
    public static int update(ContentResolver cr, ContentValues values, String where, String[] selectArgs) {
        // Stays 0 when cr or values is null, so a result of 0 means either that nothing matched or
        // that nothing was attempted.
        int count = 0;
        if (cr == null) {
            Log.E(TAG, "class FavoriteInfo function update : input-parameter cr is null");
        } else if (values == null) {
            Log.E(TAG, "class FavoriteInfo function update : input-parameter values is null");
        } else {
            // where and selectArgs pass through unchanged, so the number of ? placeholders must
            // equal the number of arguments.
            count = cr.update(getUri(), values, where, selectArgs);
        }
        return count;
    }
    
    /**
     * 
     * 描述： 删除一条收藏记录
     * 
     * @param cr 数据库连接
     * @param mfi 删除所需的参数
     */
    public static void delete(ContentResolver cr, MediaFileInfo mfi) {
        ContentValues values = new ContentValues();
        values.put(DATA, mfi.getData());
        values.put(DISPLAY_NAME, mfi.getDisplayName());
        values.put(TITLE, mfi.getTitle());
        values.put(DEVICE_ID, mfi.getDeviceId());
        values.put(ALBUMART_URI, mfi.getAlbumartUri());
        values.put(ARTIST, mfi.getArtist());
        values.put(ALBUM, mfi.getAlbum());
        values.put(DATE_MODIFIED, ((AudioInfo) mfi).getDateModified());
        values.put(FAVORITESTART, ((AudioInfo) mfi).getFavoritestar());
        // Joins four tests with AND: artist, album, title and display name. A null field becomes
        // an IS NULL test and any other value is quoted inline after sqlStandardization; for
        // example a null artist and album A give "artist is null  AND album = 'A' AND ...".
        StringBuilder sb = new StringBuilder(128);
        if (mfi.getArtist() == null) {
            sb.append("artist is null ");
        } else {
            sb.append("artist = '");
            sb.append(StringUtils.sqlStandardization(mfi.getArtist()));
            sb.append("' ");
        }
        
        sb.append(" AND ");
        
        if (mfi.getAlbum() == null) {
            sb.append("album is null ");
        } else {
            sb.append("album = '");
            sb.append(StringUtils.sqlStandardization(mfi.getAlbum()));
            sb.append("' ");
        }
        
        sb.append(" AND ");
        
        if (mfi.getTitle() == null) {
            sb.append("title is null ");
        } else {
            
            sb.append("title = '");
            sb.append(StringUtils.sqlStandardization(mfi.getTitle()));
            sb.append("' ");
        }
        
        sb.append(" AND ");
        if (mfi.getDisplayName() == null) {
            sb.append("_display_name is null ");
        } else {
            
            sb.append("_display_name = '");
            sb.append(StringUtils.sqlStandardization(mfi.getDisplayName()));
            sb.append("' ");
        }
        Log.D(TAG, "C Favorite F delete clause-where :" + sb.toString());
        // Selection arguments are null because every value is already inline; every row that
        // matches all four columns is removed, not only one.
        cr.delete(getUri(), sb.toString(), null);
    }
    
    /** 
     * 是否存在相同的收藏
     * @param cr ContentResolver
     * @param mfi MediaFileInfo 媒体文件
     * @return true存在相同收藏，false不存在
     */
    public static boolean isExisted(ContentResolver cr, MediaFileInfo mfi) {
        // false is also returned when mfi is null or the query yields no cursor.
        boolean result = false;
        if (mfi == null) {
            Log.E(TAG, "class FavoriteInfo function isexisted: input-parameter mfi is null");
        } else {
            // Unlike delete, a null field is left out of the filter instead of being tested with
            // IS NULL; with only artist and title set, the selection is "artist = ?  AND title =
            // ?" with two bound values.
            StringBuilder sb = new StringBuilder(128);
            List<String> selectList = new ArrayList<String>();
            if (mfi.getArtist() != null) {
                sb.append("artist = ? ");
                selectList.add(mfi.getArtist());
            }
            if (mfi.getAlbum() != null) {
                if (sb.toString().length() > 0) {
                    sb.append(" AND ");
                }
                sb.append("album = ? ");
                selectList.add(mfi.getAlbum());
            }
            if (mfi.getTitle() != null) {
                if (sb.toString().length() > 0) {
                    sb.append(" AND ");
                }
                sb.append("title = ? ");
                selectList.add(mfi.getTitle());
            }
            if (mfi.getDisplayName() != null) {
                if (sb.toString().length() > 0) {
                    sb.append(" AND ");
                }
                
                sb.append("_display_name = ? ");
                selectList.add(mfi.getDisplayName());
            }
            String[] selectArgs = null;
            // When all four fields are null the selection is an empty string and selectArgs stays
            // null, so the query carries no column filter.
            if (!selectList.isEmpty()) {
                selectArgs = new String[selectList.size()];
                selectList.toArray(selectArgs);
            }
            Log.D(TAG, "class FavoriteInfo function isExisted: print: sb: "
                    + sb.toString());
            if (null != selectArgs) {
                Log.D(TAG, "class FavoriteInfo function isExisted: print: selectArgs:"
                    + selectArgs.toString());
            }
            
            // Projects the constant 1 because only the row count matters, not any column value.
            String[] projection = { "1" };
            Cursor cursor_favorite = cr.query(getUri(), projection, sb.toString(), selectArgs, null);
            
            if (cursor_favorite == null) {
                Log.E(TAG, "class FavoriteInfo function isExisted : query return cursor_favorite is null");
            } else if (cursor_favorite.getCount() > 0) {
                result = true;
                cursor_favorite.close();
            } else {
                cursor_favorite.close();
            }
        }
        return result;
    }
}
