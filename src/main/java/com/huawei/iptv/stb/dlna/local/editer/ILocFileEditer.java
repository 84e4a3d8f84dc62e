package com.huawei.iptv.stb.dlna.local.editer;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.database.LocalContentInfo;

/**
 * Title: 本地内容文件接口层 提供移除文件、复制文件接口
 */
public interface ILocFileEditer
{
    /**
     * 移除文件的接口
     * @param context 上下文
     * @param info 本地内容信息
     * @return true:移除成功 false:失败
     */
    public boolean removeLocFile(Context context, LocalContentInfo info);
    
    /**
     * Returns true only when Url was copied or downloaded into the save directory under fileName.
     */
    boolean copyLocFile(Context context,
            int DeviceType,
            int MediaType,
            String Url,
            String fileName);
}
