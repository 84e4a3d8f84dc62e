/*
 * Scales dp by the display density, e.g. 10 dp at density 1.5 gives 15.5, truncated to 15.
 */
package com.huawei.android.ttshare.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Rounds to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values half up.
        return (int) (dpValue * scale + 0.5f);
    }
}
