/*
 * Declares one check of whether a media file is already collected as a favourite, given an Android
 * Context.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;

public interface favoriteInterface
{

    /**是否已经收藏
     * @param mContext
     * @param fileInfo
     * @return
     */
    public boolean isCollected( Context mContext, MediaFileInfo fileInfo );
}
