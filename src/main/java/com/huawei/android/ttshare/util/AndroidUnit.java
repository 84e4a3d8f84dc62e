/*
 * Converts between dp and pixels with a screen density cached by init; both conversions throw
 * until init replaces the -1 starting value.
 */
package com.huawei.android.ttshare.util;

import android.content.Context;

/**
 * Android 度量单位转换工具
 */
//CHECKSTYLE:OFF
public class AndroidUnit {
    // 当前屏幕密度
    private static float sDensity = -1;

    public static void init(Context context) {
        sDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * 根据手机的分辨率(density) 将dip 转成 px
     */
    public static int dip2px(float dpValue) {
        if (sDensity == -1)
            throw new RuntimeException("error density, call AndroidUnit.init(Context) first.");

        // Adds 0.5 before truncating so positive results round to nearest: density 1.5 and 15 dp
        // gives 22.5 + 0.5, so 23 px.
        return (int)(dpValue * sDensity + 0.5f);
    }

    /**
     * 根据手机的分辨率(density) 将px转成dip
     */
    public static int px2dip(float pxValue) {
        if (sDensity == -1)
            throw new RuntimeException("error density, call AndroidUnit.init(Context) first.");

        return (int)(pxValue / sDensity + 0.5f);
    }
}
//CHECKSTYLE:ON
