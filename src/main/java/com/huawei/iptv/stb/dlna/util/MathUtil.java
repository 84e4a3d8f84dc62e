/*
 * Scales a ratio below 1 by duration (0.25 of 200 gives 50); negatives give -1.
 */
package com.huawei.iptv.stb.dlna.util;

public class MathUtil {

    public static int ConvertPercentageToValue(float ratio, int duration) {
        if (ratio < 0) {
            return -1;
        }
        if (ratio >= 1) {
            return (int) ratio;
        }

        return (int) (ratio * duration);
    }

}
