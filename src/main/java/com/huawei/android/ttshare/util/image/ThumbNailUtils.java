/*
 * Works out a decode subsampling factor from outWidth and outHeight in Options; missing bounds
 * give 1.
 */
package com.huawei.android.ttshare.util.image;

import android.graphics.BitmapFactory.Options;

/**
 * Picks decode sample sizes for thumbnails.
 */
public class ThumbNailUtils {

    private ThumbNailUtils() {
    }

    /**
     * Returns a power of two for inSampleSize from the bounds in options (outWidth, outHeight).
     * The image is shrunk as far as its shorter side stays at least minSideLength, then further
     * until it fits in maxNumOfPixels. A value <= 0 turns either limit off.
     */
    public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return 1;
        }
        int power = 1;
        if (minSideLength > 0) {
            // E.g. 4000x3000 with minSideLength 500 gives 3000 / 500 = 6, so power doubles to 4
            // and stops, since 8 > 6.
            while (power * 2 <= Math.min(w, h) / minSideLength) {
                power <<= 1;
            }
        }
        if (maxNumOfPixels > 0) {
            // Continuing with maxNumOfPixels 500000: 1000x750 = 750000 is too many, so power
            // becomes 8 (500x375). This step may push the short side below minSideLength.
            while ((long) (w / power) * (h / power) > maxNumOfPixels) {
                power <<= 1;
            }
        }
        return power;
    }
}
