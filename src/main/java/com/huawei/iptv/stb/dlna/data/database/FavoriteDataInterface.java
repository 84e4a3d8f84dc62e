package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;

import java.util.List;

/**
 * @category 收藏数据库操作接口
 */
public interface FavoriteDataInterface {
    /**
     * @category 针对数据库的插入操作
     * @param context context
     * @param value value
     */
    public abstract void insert(Context context, MediaFileInfo value);

    /**
     * @category 针对数据库的批量插入操作
     * @param context 上下文
     * @param values 插入值列表
     */
    public abstract void bulkInsert(Context context, List<MediaFileInfo> values);

    /**
     * @param context 上下文
     * @param fCollectionInfo 需要更新的数据内容
     * @param selectCollected true：收藏挑选框选上
     * @param star 更新的星级字段
     * @category 对收藏数据库更新
     * @return int
     */
    public abstract int update(Context context, MediaFileInfo fCollectionInfo,
        boolean selectCollected, int star);

    /**
     * @param context 上下文
     * @param value 对该参数是否进行过收藏
     * @category 判断该内容是否进行过收藏了
     * @return boolean true：收藏在数据库文件中存在
     */
    public abstract boolean isCollected(Context context, MediaFileInfo value);

}
