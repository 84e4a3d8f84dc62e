/*
 * Holds constants shared by the DLNA media server and renderer code: cache file prefixes, action
 * strings, size and paging thresholds, and four maps from DIDL-Lite tag or attribute names to
 * database column names. BrowseResultDao.getColumnName picks one map by table type to turn parsed
 * DIDL-Lite fields into insert columns, and tags missing from the chosen map are dropped from the
 * insert. The maps are mutable HashMaps filled once in the static initializer, so they are
 * complete before any caller can read them. The server load threshold is derived as 100 / 2 + 6 =
 * 56 rows.
 */
package com.huawei.android.ttshare.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 对DLNA的MediaServer和MediaRenderer一些通用常量进行定义
 * 
 */
public final class DLNAConst {

    /**
     * 缓存的Prefix
     */
    public static final String THUMBNAILS_IMAGE_CACHE_PREFIX = "thumb_";
    public static final String FULL_IMAGE_CACHE_PREFIX = "image_";
    /*
     * 临时文件最后修改时间
     */
    public final static String FILE_MODIFY_ACTION = "FILE_MODIFY_ACTION";
    /*
     * 临时文件删除
     */
    public final static String FILE_DELETE_ACTION = "FILE_DELETE_ACTION";
    /**
     * 垃圾清理的空间--150M
     */
    public static final long CLEAR_CACHE_THRESHOLD_KB = 150 * 1024L;
    public static final String ABNORMAL_FILENAME_SUFFIX = "too_long_name";
    /**
     * The start marker has no closing bracket, so it also matches a start tag that carries
     * attributes, such as namespace declarations.
     */
    public static final String DIDL_LITE_START = "<DIDL-Lite";
    public static final String DIDL_LITE_END = "</DIDL-Lite>";

    // 文件夹映射表
    public static final Map<String, String> FOLDER_MAP = new HashMap<String, String>();
    // 音频映射表
    public static final Map<String, String> AUDIO_MAP = new HashMap<String, String>();
    // 视频映射表
    public static final Map<String, String> VIDEO_MAP = new HashMap<String, String>();
    // 图片映射表
    public static final Map<String, String> IMAGE_MAP = new HashMap<String, String>();

    static {
        // for folder
        FOLDER_MAP.put("id", "folder_id");
        // Folders store the title as _display_name, while the Audio, Video and Image maps send the
        // same dc:title to a title column.
        FOLDER_MAP.put("dc:title", "_display_name");
        FOLDER_MAP.put("parentID", "parent_id");

        // for audio
        AUDIO_MAP.put("id", "item_id");
        // The res element's text is stored as _data, and its size and protocolInfo attributes go
        // to _size and mime_type.
        AUDIO_MAP.put("res", "_data");
        AUDIO_MAP.put("size", "_size");
        // The whole protocolInfo string is stored in mime_type; nothing here splits out the MIME
        // part.
        AUDIO_MAP.put("protocolInfo", "mime_type");
        AUDIO_MAP.put("validityStart", "date_added");
        AUDIO_MAP.put("validityEnd", "date_modified");
        AUDIO_MAP.put("dc:title", "title");
        AUDIO_MAP.put("dc:date", "date_created");
        AUDIO_MAP.put("duration", "duration");
        AUDIO_MAP.put("upnp:artist", "artist");
        AUDIO_MAP.put("upnp:producer", "composer");
        // Audio sends upnp:album to album_id, but Video sends the same tag to album, so a tag can
        // land in different columns depending on the table.
        AUDIO_MAP.put("upnp:album", "album_id");
        AUDIO_MAP.put("upnp:originalTrackNumber", "track");
        AUDIO_MAP.put("upnp:bookmarkID", "bookmark");
        AUDIO_MAP.put("parentID", "parent_id");
        // createInsertDataSql drops the whole row when refID has a non-blank value, so ref_id
        // never receives data through that path.
        AUDIO_MAP.put("refID", "ref_id");
        AUDIO_MAP.put("upnp:albumArtURI", "albumart_uri");
        AUDIO_MAP.put("upnp:class", "upnp_class");

        // for video
        VIDEO_MAP.put("id", "item_id");
        VIDEO_MAP.put("res", "_data");
        VIDEO_MAP.put("size", "_size");
        VIDEO_MAP.put("protocolInfo", "mime_type");
        VIDEO_MAP.put("validityStart", "date_added");
        VIDEO_MAP.put("validityEnd", "date_modified");
        VIDEO_MAP.put("dc:title", "title");
        VIDEO_MAP.put("dc:date", "date_created");
        VIDEO_MAP.put("duration", "duration");
        VIDEO_MAP.put("upnp:artist", "artist");
        VIDEO_MAP.put("upnp:album", "album");
        VIDEO_MAP.put("resolution", "resolution");
        VIDEO_MAP.put("dc:description", "description");
        VIDEO_MAP.put("dc:language", "language");
        VIDEO_MAP.put("upnp:bookmarkID", "bookmark");
        VIDEO_MAP.put("parentID", "parent_id");
        VIDEO_MAP.put("refID", "ref_id");
        VIDEO_MAP.put("upnp:albumArtURI", "albumart_uri");
        VIDEO_MAP.put("upnp:class", "upnp_class");

        // for image
        IMAGE_MAP.put("id", "item_id");
        IMAGE_MAP.put("res", "_data");
        IMAGE_MAP.put("size", "_size");
        IMAGE_MAP.put("protocolInfo", "mime_type");
        IMAGE_MAP.put("validityStart", "date_added");
        IMAGE_MAP.put("validityEnd", "date_modified");
        IMAGE_MAP.put("dc:title", "title");
        IMAGE_MAP.put("dc:date", "date_created");
        IMAGE_MAP.put("dc:description", "description");
        IMAGE_MAP.put("parentID", "parent_id");
        IMAGE_MAP.put("refID", "ref_id");
        IMAGE_MAP.put("upnp:albumArtURI", "albumart_uri");
        IMAGE_MAP.put("upnp:class", "upnp_class");

    }

    /**
     * 表格的变化事件
     */
    public static final byte AUDIO_TABLE_CHANGE_EVENT = 8;
    /**
     * The events are bit flags: folder 1, image 2, video 4, audio 8, and ALL is 1|2|4|8 = 15. A
     * combined value can therefore be tested with a bitwise AND.
     */
    public static final byte ALL_TABLE_CHANGE_EVENT = 15;
    public static final byte VIDEO_TABLE_CHANGE_EVENT = 4;
    public static final byte IMAGE_TABLE_CHANGE_EVENT = 2;
    public static final byte FOLDER_TABLE_CHANGE_EVENT = 1;

    /*
     * 缩略图转化压缩率
     */
    public final static int COMPRESS_RATE = 60;
    /*
     * JPG文件的后缀名
     */
    public final static String JPEG_SUFFIX = ".jpg";

    /**
     * MediaServer数据分页读取的大小，分成100个为一个查询
     */
    public static final int DATABASE_PAGINATION_SIZE = 100;

    /**
     * MediaServer数据分页的阀值<br>
     * 如果小于该值，则所有的数据一次写入数据库
     */
    public static final int DATABASE_LOAD_THRESHOLD = DATABASE_PAGINATION_SIZE / 2 + 6;

    /**
     * 本地媒体库MediaServer分页的大小
     */
    public static final int DATABASE_PAGINATION_SIZE_LOCAL = 100;

    /**
     * 本地媒体库MediaServer加载的阀值
     */
    public static final int DATABASE_LOAD_THRESHOLD_LOCAL = 84;

    // 定义视频类型，可定制增加其他类型
    public static final String DLNA_VIDEO_TYPES = "mp4;3gp";

    /**
     * 获取缩略图失败次数的最大阀值
     */
    public static final int THUMBNAIL_FETCH_RETRY_COUNT_THRESHOLD = 6;
    /**
     * 获取缩略图重试的最大等待时间（毫秒）
     */
    public static final long THUMBNAIL_FETCH_RETRY_WAIT_MAX_DELAY = 200L;

}
