package com.huawei.iptv.stb.dlna.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.List;

/**
 * 描述:FavoriteInfo的接口
 *
 */
public interface FavoriteInfoInterface {
    
    /**
     * 
     * 描述： 将一条记录插入到收藏表
     * 
     * @param cr 数据库连接
     * @param mfi 插入所需的数据源
     */
    void insert(ContentResolver cr, MediaFileInfo mfi);
    
    /**
     * 
     * 
     * 描述： 批量插入收藏
     * 
     * @param cr 数据库连接
     * @param list 插入所需的数据源
     */
    void bulkInsert(ContentResolver cr, List<MediaFileInfo> list);
    
    /**
     * 
     * 描述： 按where语句更新表中的一条或多条记录
     * 
     * @param cr 数据库连接
     * @param values 强制更新的字段
     * @param where 修改Where语句
     * @param selectArgs 修改where语句参数
     * @return int 更新的记录数
     */
    int update(ContentResolver cr, ContentValues values, String where, String[] selectArgs);
    
    /**
     * 
     * 描述： 删除一条收藏记录
     * 
     * @param cr 数据库连接
     * @param mfi 删除所需的参数
     */
    void delete(ContentResolver cr, MediaFileInfo mfi);
    
    /** 
     * 是否存在相同的收藏
     * @param cr ContentResolver
     * @param mfi MediaFileInfo 媒体文件
     * @return true存在相同收藏，false不存在
     */
    boolean isExisted(ContentResolver cr, MediaFileInfo mfi);
}
