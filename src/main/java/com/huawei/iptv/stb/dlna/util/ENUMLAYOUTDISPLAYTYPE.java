package com.huawei.iptv.stb.dlna.util;

/**
 * 布局的显示的类型。<br/>
 * 
 */
public enum ENUMLAYOUTDISPLAYTYPE
{
    /** 未知的类型，或不需要关注的类型。 */
    ENUM_LDT_NONE,
    
    /** 显示所有布局。 */
    ENUM_LDT_ALL,
    
    /** 按时间分类。 */
    ENUM_LDT_TIME,
    
    /** 按目录浏览。 */
    ENUM_LDT_DIR,
    
    /** 按艺术家分类。 */
    ENUM_LDT_ARTIST,
    
    /** 按专辑分类 */
    ENUM_LDT_ALBUM,
    
    /** 按指定的Title显示。 */
    ENUM_LDT_SPE_LIST,
    
    /** 按艺术家的指定的专辑显示。 */
    ENUM_LDT_SPE_LIST_OF_ARTIST,
    
    /** 本地搜索结果。 */
    ENUM_LDT_SEARCH
    
}
