/*
 * Holds the content URIs the data layer queries, each built once from a fixed authority plus a
 * table name when its nested class loads. It also holds a debug flag and a test for SD card paths.
 * The nested classes hold only constants and cannot be instantiated.
 */
package com.huawei.iptv.stb.dlna.util;

import android.net.Uri;
import android.os.Environment;

import java.util.Locale;

/**
 * Content URIs of the media and cloud providers, and shared flags.
 */
public final class Constant
{
    /**
     * Turns on per-row debug logging in the data layer.
     */
    public static final boolean DataBaseDebugFlag = false;

    private Constant()
    {
    }

    /**
     * Tables of the DLNA media provider.
     */
    public static final class URI
    {
        /**
         * Every DLNA table below is this prefix plus its table name, so changing it moves all of
         * them together.
         */
        private static final String BASE = "content://com.huawei.iptv.stb.dlna.provider/";

        public static final Uri DLNA_AUDIO_URI = Uri.parse(BASE + "audio");

        public static final Uri DLNA_AUDIOFOLDER_URI = Uri.parse(BASE + "audiofolder");

        public static final Uri DLNA_DEVICES_URI = Uri.parse(BASE + "devices");

        public static final Uri DLNA_FOLDER_URI = Uri.parse(BASE + "folder");

        public static final Uri DLNA_IMAGE_URI = Uri.parse(BASE + "image");

        public static final Uri DLNA_IMAGEFOLDER_URI = Uri.parse(BASE + "imagefolder");

        public static final Uri DLNA_SERVICE_URI = Uri.parse(BASE + "service");

        /**
         * For queries whose projection names its own tables.
         */
        public static final Uri DLNA_UNKNOWN_URI = Uri.parse(BASE + "unknown");

        public static final Uri DLNA_VIDEO_URI = Uri.parse(BASE + "video");

        public static final Uri DLNA_VIDEOFOLDER_URI = Uri.parse(BASE + "videofolder");

        public static final Uri LOCAL_DEVICE_URI = Uri.parse(BASE + "localdevice");

        private URI()
        {
        }
    }

    /**
     * Tables of the cloud service provider.
     */
    public static final class CloudProvider
    {
        /**
         * Shared prefix of the three cloud tables below.
         */
        private static final String BASE = "content://com.huawei.stb.cloud.provider/";

        public static final Uri ACCOUNTURI = Uri.parse(BASE + "account");

        public static final Uri PRODUCTURI = Uri.parse(BASE + "product");

        public static final Uri SHAREFRIENDURI = Uri.parse(BASE + "sharefriend");

        private CloudProvider()
        {
        }
    }

    /**
     * True when the mount path lies on the SD card: under the external storage directory or
     * named sdcard.
     */
    public static boolean isSdCard(String path)
    {
        // A null or empty path is never treated as the SD card, and this check keeps the string
        // calls below from running on null.
        if (null == path || path.length() == 0)
        {
            return false;
        }
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        // The name test ignores case and lowers the text under a fixed English locale, so the
        // result does not depend on the device language; a mount such as /mnt/SDCARD1 also counts.
        return path.startsWith(sdPath) || path.toLowerCase(Locale.US).contains("sdcard");
    }
}
