package com.huawei.iptv.stb.dlna.util;

/**
 * 方向
 *
 */
public enum Direction
{

    /**
     * LEFT:向左<br>
     */
    LEFT, 

    /**
     * TOP:向上<br>
     */
    TOP, 

    /**
     * RIGHT:向右<br>
     */
    RIGHT,
    
    /**
     * Bottom:向下<br>
     */
    BOTTOM 
}
