/*
 * Gives the music favourite table a name of its own while pointing at FavoriteInfo's URI, so reads
 * and writes through either name reach the same rows.
 */
package com.huawei.iptv.stb.dlna.data.favorite;

import android.net.Uri;

import com.huawei.iptv.stb.dlna.data.database.FavoriteInfo;

/**
 * Names of the music favourite store.
 */
public final class MusicFavoriteMetaData
{
    /**
     * Holds only nested types, so no instance is ever made.
     */
    private MusicFavoriteMetaData()
    {
    }

    /**
     * The music favourite table.
     */
    public static final class MusicFavoriteTableMetaData
    {
        private MusicFavoriteTableMetaData()
        {
        }

        /**
         * The same table FavoriteInfo writes to.
         */
        public static Uri getUri()
        {
            return FavoriteInfo.getUri();
        }
    }
}
