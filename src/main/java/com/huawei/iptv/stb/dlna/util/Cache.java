/*
 * Holds one process-wide current media path, stored after filter reduces it, and logs each read
 * and write.
 */
package com.huawei.iptv.stb.dlna.util;

public class Cache {
    private static final String TAG = "Cache";

    private static String currentMediaPath;

    public static String getCurrentMediaPath() {
        Log.D(TAG, "Cache.getCurrentMediaPath = " + currentMediaPath);
        return currentMediaPath;
    }

    public static void setCurrentMediaPath(String currentMediaPath) {
        Log.D(TAG, "Cache.setCurrentMediaPath = " + currentMediaPath);
        Cache.currentMediaPath = filter(currentMediaPath);
    }

    public static String filter(String mcurrentMediaPath) {

        String path = null;
        if (mcurrentMediaPath == null) {
            return path;
        }
        path = "";
        // Splits into at most five parts and joins all but the last with no separator:
        // "/mnt/usb/a/b/c.mp4" gives "mntusba". Null returns null; text without a slash returns
        // "".
        String[] dirParth = mcurrentMediaPath.split("/", 5);
        for (int i = 0; i < dirParth.length && i != dirParth.length - 1; i++) {
            path += dirParth[i];

        }
        return path;

    }
}
