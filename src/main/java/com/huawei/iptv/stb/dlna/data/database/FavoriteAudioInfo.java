/*
 * Represents one favorite music entry: an AudioInfo whose URI and table name point at the music
 * favorite table. It adds an online flag and a favorite star value, which
 * FavoriteAudioProjectionProvider fills from each row.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

import com.huawei.iptv.stb.dlna.data.favorite.MusicFavoriteMetaData;
import com.huawei.iptv.stb.dlna.util.Log;

/**
 *@category 收藏音乐实体类
 */
public class FavoriteAudioInfo extends AudioInfo {
    private static final String TAG = "DATADRIVER";

    /**
     * @category 该首音乐是否是网上搜索的 true：网上,一般是网上搜索的 false：说明该首音乐存在于硬盘上
     */
    private boolean isOnline = false;
    /**
     * @category 收藏的标记：是否有收藏，有收藏显示*号
     */
    private int favoritestar = 1;

    public FavoriteAudioInfo(ProjectionProvider pp) {
        super(pp);
        // Media type 6 matches the code the search query gives to Audio rows.
        this.setMediaType(6);
    }

    public Uri getUri() {
        // Every instance points at the music favorite table's URI.
        return MusicFavoriteMetaData.MusicFavoriteTableMetaData.getUri();
    }

    protected String getTableName() {
        return "musicfavorite";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FavoriteAudioInfo o = null;
        try {
            // Shallow copy through the parent; a failure is only logged, and null is returned.
            o = (FavoriteAudioInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            Log.E(TAG, "class favoriteaudioinfo function CloneNotSupportedException: exception :"
                + e.getLocalizedMessage());
        }
        return o;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);

        // Puts the count and total duration ahead of the parent's text, and logs the result at
        // verbose level on each call.
        sb.append("SUM: ");
        sb.append(this.getSum());
        sb.append("| ");
        sb.append("T-DURATION: ");
        sb.append(this.getTotalduration());
        sb.append("| ");
        sb.append(super.toString());
        Log.V(TAG, "class favoriteaudioinfo function tostring: print sb :" + sb.toString());
        return sb.toString();
    }

    /**
     * 设置音乐类型
     * 
     * @param isOnline isOnline
     */
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * 获取音乐类型 true：网上
     * 
     * @return boolean
     */
    public boolean isOnline() {
        return this.isOnline;
    }

    /**
     * 设置星级
     * 
     * @param favoritestar 音乐星级
     */
    public void setFavoritestar(int favoritestar) {
        this.favoritestar = favoritestar;
    }

    /**
     * 获取星级
     * 
     * @return 星级
     */
    public int getFavoritestar() {
        return this.favoritestar;
    }

}
