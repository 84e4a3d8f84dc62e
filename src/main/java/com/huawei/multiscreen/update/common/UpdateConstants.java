/*
 * Collects shared constants for the update flow: the check endpoints, the request content type,
 * key names for stored download and version state, local directory and file names, and a download
 * buffer size.
 */
package com.huawei.multiscreen.update.common;

public class UpdateConstants
{
    public static final String UNIFORM_UPDATE_URL = "http://query.update.example/RuMate/v2/check.action?latest=true";

    public static final String UNIFORM_UPDATE_URL_TEST = "http://testupdate.update.example:8180/RuMate/v2/check.action?latest=true";

    /**
     * Declares a JSON body with UTF-8 charset, for use as a Content-Type header value.
     */
    public static final String CONTENT_TYPE_VALUE = "text/json;charset=utf-8";

    public static final String DOWNLOAD_URL_PATRIAL = "downloadUrlPartial";

    public static final String DOWNLOAD_CANCLE_REASON = "downloadCancleReason";

    public static final String DOWNLOAD_FILE_LENGTH = "downloadFileLength";

    public static final String DOWNLOAD_LENGTH_SD = "downloadLengthSD";

    public static final String DOWNLOAD_LENGTH_MEM = "downloadLengthMem";

    public static final String UPDATE_SHARED_PERFERENCE = "updateInfo";

    public static final String IS_DOWNLOAD_SUCCESS = "isDownloadSuccess";

    public static final String VERSION_INFO = "versionInfo";

    public final static String EXTERNAL_DOWNLOAD_DIR = "/MyTime/downloadApk/";

    /**
     * Evaluates to 32 × 1024 = 32768 bytes.
     */
    public final static int DOWNLOAD_BUFFER = 32 * 1024;

    public static final String FILELIST = "filelist.xml";

    public static final String FILE = "file";

    public static final String FILE_COUNT = "fileCount";

    public static final String CHANGE_LOG = "changelog.xml";

    public static final String FILE_PATH = "full/";
}
