/*
 * Holds the content URIs and column names for two transfer tables, one for downloads and one for
 * uploads, both under a single provider authority. Each nested class implements BaseColumns, so
 * each table also has the standard _ID and _COUNT names, and each defines a default sort order on
 * its time column.
 */
package com.huawei.android.ttshare.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TransferRecordColumns {

    /**
     * Shared by both CONTENT_URI values, so changing it moves both tables to a different provider.
     */
    public static final String AUTHORITY = "com.huawei.dbank.v8.provider.router";

    /**
     * used to record download information
     */
    public static final class DownloadDBItem implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/downloaditem");

        /**
         * Column names are the string values, not the constant names; for example ITEMNAME maps to
         * the column "itemName".
         */
        public static final String ITEMNAME = "itemName";
        public static final String ITEMSIZE = "itemSize";
        public static final String ITEMSTATUS = "itemStatus";
        public static final String SAVEPATH = "savePath";
        public static final String SAVENAME = "saveName";
        /**
         * The constant FROM names the column "fromWhere".
         */
        public static final String FROM = "fromWhere";
        public static final String FILE_MD5 = "fileMD5";
        public static final String DOWNLOADDATE = "downloadDate";
        public static final String DOWNLOADTIME = "downloadTime";
        public static final String DOWNLOADURL = "downloadURL";
        public static final String USERNAME = "userName";
        public static final String FILEPATH = "filePath";
        /**
         * The constant name differs from its column: DOWNLOAD_THUMBNAIL_PATH maps to
         * "fileThumbnailPath".
         */
        public static final String DOWNLOAD_THUMBNAIL_PATH = "fileThumbnailPath";

        /**
         * common part which could be used to change or extend
         */
        public static final String DATA1 = "data1";
        /**
         * DATA1 through DATA5 are generic columns with no fixed meaning in this class.
         */
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";
        public static final String DATA4 = "data4";
        public static final String DATA5 = "data5";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "downloadTime DESC";
    }

    /**
     * The upload table, with its own URI path "uploaditem". It shares the columns itemName,
     * itemSize, itemStatus, saveName, userName, filePath and data1 to data5 with the download
     * table, but has no URL, MD5 or thumbnail column.
     */
    public static final class UpLoadDBItem implements BaseColumns {

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/uploaditem");

        public static final String ITEMNAME = "itemName";
        public static final String ITEMSIZE = "itemSize";
        public static final String ITEMSTATUS = "itemStatus";
        public static final String SAVENAME = "saveName";
        public static final String UPLOADPATH = "uploadPath";
        public static final String ROOTFS = "rootfs";
        public static final String UPLOADDATE = "uploadDate";
        public static final String UPLOADTIME = "uploadTime";
        /**
         * Referenced as UPLOADlENGTH, with a lower-case l, and maps to the column "uploadLength".
         */
        public static final String UPLOADlENGTH = "uploadLength";
        public static final String FILETYPE = "fileType";
        public static final String GROUPID = "groupId";

        /**
         * Same column values as the download table's USERNAME and FILEPATH, so code that reads
         * these two columns works with either table.
         */
        public static final String USERNAME = "userName";
        public static final String FILEPATH = "filePath";

        /**
         * common part which could be used to change or extend
         */
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";
        public static final String DATA4 = "data4";
        public static final String DATA5 = "data5";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "uploadTime DESC";
    }
}
