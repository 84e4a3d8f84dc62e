/*
 * Turns a disk size counted in KB into the platform's readable size text.
 */
package com.huawei.iptv.stb.dlna.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Disk size text.
 */
public final class DiskUtil
{
    private DiskUtil()
    {
    }

    /**
     * Formats a size given in KB, e.g. 2048 gives "2.00 MB" (the platform's wording).
     */
    public static String getDiskSizeString(Context context, int sizeKb)
    {
        // The value is widened to long before shifting by 10 (times 1024), so 4194304 KB gives
        // 2^32 bytes instead of overflowing an int.
        return Formatter.formatFileSize(context, ((long) sizeKb) << 10);
    }
}
