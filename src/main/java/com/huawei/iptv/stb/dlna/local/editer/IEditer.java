package com.huawei.iptv.stb.dlna.local.editer;

import android.content.Context;

/**
 * 负责文件处理，需要根据虚增文件特性作出具体的文件编辑逻辑的实现
 */
public interface IEditer
{
    /**
     * 根据url删除目录
     * @param url 需要删除的文件夹地址
     * @return 执行是否成功
     */
    public boolean removeDir(String url, Context context);
    
    /**
     * 根据url删除文件
     * @param url 需要删除的文件地址
     * @return 执行是否成功
     */
    public boolean removeFile(String url);
    
    /**
     * 复制文件夹
     * @param fromUrl 需要复制的文件夹地址
     * @param toUrl 复制到的目标地址文件夹地址
     * @return 执行是否成功
     */
    public boolean copyDir(String fromUrl, String toUrl);
    
    /**
     * 复制文件
     * @param fromUrl 需要复制的文件地址
     * @param toUrl 复制到的目标文件地址
     * @return 执行是否成功
     */
    public boolean copyFile(String fromUrl, String toUrl);
    
    /**
     * 移动文件夹
     * @param fromUrl 需要移动的文件夹地址
     * @param toUrl 移动到的文件夹地址
     * @return 执行是否成功
     */
    public boolean moveDir(String fromUrl, String toUrl);
    
    /**
     * 移动文件
     * @param fromUrl 需要移动的文件地址
     * @param toUrl 移动到的文件夹地址
     * @return 执行是否成功
     */
    public boolean moveFile(String fromUrl, String toUrl);
}
