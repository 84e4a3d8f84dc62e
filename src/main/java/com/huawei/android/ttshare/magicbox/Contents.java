/*
 * Holds the shared constants for the box protocol and the local media side: UDP discovery strings
 * and ports, the TCP command port, numeric command and reply codes, the byte framing of command
 * packets, handler message numbers, and state codes for backup, upload and download. Nested
 * classes group codes that belong to one kind of result or state. Only three things run code, all
 * when the class initialises: the MediaStore references, the Uri.parse calls in URI, and
 * SERVER_IP, which reads its system property then, so setting the property later has no effect.
 * Several groups reuse the same small numbers, and COMMAND_CHECKE_HARDDISK and
 * COMMAND_DELETE_FILES are both 1, so a value has meaning only together with the group it is
 * checked against.
 */
package com.huawei.android.ttshare.magicbox;

import android.provider.MediaStore;

/**
 * 常量定义
 */
public class Contents {

    /**
     * 
     * info: UDP socket 通信
     * description:
     */
    public static final String ID_REQUEST = "M660:Discovery";
    public static final String ID_REQUEST_RESPONSE = "M660:DiscResponse";

    public static final int UDP_SERVERPORT = 8082;
    public static final int UDP_CLIENTPORT = 8084;
    public static final String COMMEND_REDATA = "return_data";

    /**
     * The limited broadcast address: datagrams sent to it reach every host on the local network
     * segment and are not forwarded by routers.
     */
    public static final String BROADCAST_ADDRESS = "255.255.255.255";

    public static final int TCP_SERVERPORT = 9001;

    public static final int _MNT_LEN = 5;

    public static final int BUFFER_LENGTH = 1024;

    public static final String HOST_LIST = "host_list";

    /**
     * 设备类型
     */
    //图片
    public static final int COMMAND_INPUT_PHMIMETYPE = 1;

    //音频
    public static final int COMMAND_INPUT_AUMIMETYPE = 2;

    //视频
    public static final int COMMAND_INPUT_VIMIMETYPE = 3;

    //其它文件
    public static final int COMMAND_INPUT_FLMIMETYPE = 4;

    //未知类型
    public static final int COMMAND_INPUT_UNKOWNTYPE = -1;

    /**
     * 22 and 23 fill the gap between COMMAND_DELETE (21) and COMMAND_HEART_BEAT (24), so each
     * command number from 20 to 27 is used once; no command in this class uses 19.
     */
    public static final int COMMAND_SET_SAMBA = 22;

    public static final int COMMAND_SET_DLNA = 23;

    /*
     * 浏览类型
     */
    //按日浏览
    public static final String BROSWERTYPE_DAY = "1";

    //按月浏览
    public static final String BROSWERTYPE_MONTH = "2";

    //按年浏览
    public static final String BROSWERTYPE_YEAR = "3";

    /**
     * Width and height are equal, so thumbnails of this size are square.
     */
    public static final int THNUMNAILWIDTH = 120;
    public static final int THNUMNAILHIGHT = 120;

    /**
     * DOWNLOAD_PROGRESSBAR_NUM_MSG is also 11, the same as MSG_REQUEST_DEVICE, so a handler that
     * receives both cannot tell them apart by number alone.
     */
    public static final int MSG_CONNECT_SERVER = 10;
    public static final int MSG_REQUEST_DEVICE = 11;
    public static final int MSG_APK_DESTROY = 12;
    public static final int MSG_REPLY_DEVICE = 13;
    public static final int MSG_INIT_SOCKET_DEVICE = 14;
    public static final String MSG_STRING_COMMAND = "command";

    public static final String MSG_STRING_INPUT = "inData";

    public static final String MSG_STRING_COMMAND_ID = "commandId";

    public static final String MSG_STRING_COMMAND_UID = "uid";

    public static final String MSG_STRING_USERNAME = "username";

    public static final String MSG_STRING_MIMETYPE = "mimeType";

    public static final String MSG_STRING_BROWSERTYPE = "browserType";

    // 检查硬盘是否存在 | commandType 1|
    public static final int COMMAND_CHECKE_HARDDISK = 1;

    // 删除文件 | commandType 1|
    public static final int COMMAND_DELETE_FILES = 1;

    // 不删除文件 | commandType 0|
    public static final int COMMAND_NOT_DELETE_FILES = 0;

    // 获取所以用户列表 | commandType 2|
    public static final int COMMAND_GET_ALLUSER = 2;

    // 用户注册| commandType  3|
    public static final int COMMAND_REGISTER = 3;

    // 用户登录 | commandType 4|
    public static final int COMMAND_LOGIN = 4;

    // 用户退出 | commandType 5|
    public static final int COMMAND_LOGOUT = 5;

    // 创建目录 |commandType 6|
    public static final int COMMAND_CREATE_FILE = 6;

    // 设置口令 |commandType 7|
    public static final int COMMAND_SET_CODE = 7;

    // 修改密码 | commandType 8|
    public static final int COMMAND_SET_PASSWORD = 8;

    // 转换用户 |  commandType 9|
    public static final int COMMAND_CHANGE_USER = 9;

    // 照片浏览请求| commandType  10|
    public static final int COMMAND_PHOTO_DATES = 10;

    // 音频浏览请求| commandType  11|
    public static final int COMMAND_AUDIO_DATES = 11;

    // 视频浏览请求| commandType  12|
    public static final int COMMAND_VIDEO_DATES = 12;

    // 照片查看| commandType 13|
    public static final int COMMAND_PHOTO = 13;

    // 音频查看| commandType 14|
    public static final int COMMAND_AUDIO = 14;

    // 视频查看 |commandType 15|
    public static final int COMMAND_VIDEO = 15;

    // 文件查看请求 |commandType 16|
    public static final int COMMAND_FILE = 16;

    // 备份文件 |commandType 17|
    public static final int COMMAND_BACKUP = 17;

    // 上传文件之前请求 |commandType 18|
    public static final int COMMAND_UPLOAD = 18;

    // 下载文件之前请求 |commandType 20|
    public static final int COMMAND_DOWNLOAD = 20;

    // 删除之前 |commandType 21|
    public static final int COMMAND_DELETE = 21;

    // 心跳|commandType 24|
    public static final int COMMAND_HEART_BEAT = 24;

    // 删除单个用户|commandType 25|
    public static final int COMMAND_DELETE_USER = 25;

    // 格式化硬盘|commandType 26|
    public static final int COMMAND_FORMAT_HARDDISK = 26;

    // 检测能力集|commandType 27|
    public static final int COMMAND_CHECKE_CAPABILITYSET = 27;

    /**
     * As a signed byte, -1 is 0xFF, the start marker that DataParseThread scans for to find where
     * a packet begins.
     */
    public static final byte CMD_PREFIX = -1;

    /**
     * -2 is 0xFE, the end marker. DataParseThread accepts it only after more than ten bytes of the
     * packet, so an earlier 0xFE does not close a packet.
     */
    public static final byte CMD_SUFFIX = -2;

    /**
     * Width of the big-endian length field right after the start marker.
     * DataParseThread.checkBytes reads bytes 1 to 4 and requires a total length equal to that
     * value + 1 + 4 + 1.
     */
    public static final int CMD_RET_DATA_LEN_BYTES = 4;

    public static final int CMD_SEQ_LEN_BYTES = 4;

    public static final int CMD_DATA_LEN_BYTES = 2;

    public static final int CMD_WORD_LEN_BYTES = 1;

    public static final int CMD_DATA_MAX_LEN = 256;

    /**
     * Reply codes run from 100 to 112. CMD_LOGIN_NO_HARDDISK (109) is declared after 112 but fills
     * the gap, so each value in that range is used once.
     */
    public static final int CMD_EXCU_SUCCESS = 100;

    public static final int CMD_EXCU_FAILED = 101;

    //新密码与确认密码不一致 
    public static final int CMD_PASSWD_NOT_SAME = 102;

    //登录密码输入错误 
    public static final int CMD_LOGIN_PASSWD_ERROR = 103;

    //用户名或密码输入非法
    public static final int CMD_USERNAME_OR_PASSWD_INVAILD = 104;

    //没有登录
    public static final int CMD_NOT_LOGIN = 105;

    //用户未注册 
    public static final int CMD_USER_NO_REGISTER = 106;

    //需要输入口令 
    public static final int CMD_NEED_PASSWD = 107;

    //报文格式错误 。
    public static final int CMD_FORMAT_ERROR = 108;

    //该用户名已被占用。
    public static final int CMD_NEW_USER_USED = 110;

    //鉴权失败。 
    public static final int CMD_AUTH_FAILED = 111;

    //数据库操作失败。 
    public static final int CMD_SQL_ERROR = 112;

    //无硬盘，登录失败。 
    public static final int CMD_LOGIN_NO_HARDDISK = 109;

    /**
     * These continue the command numbering after COMMAND_CHECKE_CAPABILITYSET (27), with 28
     * declared after 29.
     */
    public static final int COMMAND_FILE_ADD = 29;

    public static final int COMMAND_FILE_DATES_ADD = 28;

    /**
     * Parameter separators for three nesting levels. The second level is enclosed by a start and
     * an end character instead of being split by one.
     */
    public static final String COMMAND_PARAMS_LEVEL_ONE = "#";

    public static final String COMMAND_PARAMS_LEVEL_TWO_S = "[";

    public static final String COMMAND_PARAMS_LEVEL_TWO_E = "]";

    public static final String COMMAND_PARAMS_LEVEL_THR = ":";

    /**
     * Equals the framing around the payload: 1 start byte + 4 length bytes + 1 end byte, the same
     * 6 that checkBytes adds to the length value.
     */
    public static final int CMD_OTHER_BYTE_LEN = 6;

    /**
     * Bits per byte. checkBytes shifts each length byte by multiples of 8 but writes the literal
     * instead of this constant.
     */
    public static final int BYTE_LEN = 8;

    public static final int REQUEST_SUCCESSED = 7;

    public static final int REQUEST_FAILED = 8;

    /**
     * CONNECT_OK and SOCKET equal COMMAND_SET_SAMBA and COMMAND_SET_DLNA (22 and 23), so these
     * results only make sense where a result, not a command, is expected.
     */
    public static final int CONNECT_EXCEPTION = 21;

    public static final int CONNECT_OK = 22;

    public static final int SOCKET = 23;

    public static final int DELETE_FILE_SUCCESS = 9;

    public static final int DELETE_FILE_Fail = 10;

    /**
     * 
     * info: 媒体内容 URI
     * description:
     */
    public static class URI {

        /**
         * Kept as a String, unlike the Uri objects below, so a caller has to build the Uri itself.
         */
        public static final String AUDIO_THUMBNAIL_URI = "content://media/external/audio/albumart";

        /**
         * Uri.parse runs once, when the class is first used. The MediaStore entries below are the
         * platform's content URIs for external storage.
         */
        public static final android.net.Uri IMAGE_URI = android.net.Uri.parse("content://media/external/images");

        public static final android.net.Uri LOCAL_AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        public static final android.net.Uri LOCAL_VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        public static final android.net.Uri LOCAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        public static final android.net.Uri LOCAL_FILE_URI = android.net.Uri.parse("content://media/external/file");

        public static final android.net.Uri VIDEO_THUMBNAIL_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

        public static final android.net.Uri IMAGE_THUMBNAIL_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

        /**
         * Refers to the MediaStore artists collection, not to album art.
         */
        public static final android.net.Uri AUDIO_THUMBNAIL_URI_SYS = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    }

    /**
     * 
     * info: 通信错误
     * description: 
     *
     */
    public static class CommunicationError {

        /**
         * The codes run from -1 to 6. Here 0 means a timeout, so a zero result is an error, not
         * success.
         */
        public static final int COMM_CMD_ERROR = -1;

        public static final int COMM_TIMEOUT = 0;

        public static final int COMM_NET_NO_CONNECT = 1;

        public static final int COMM_SOCKET_NO_CONNECT = 2;

        public static final int COMM_SENDDATA_NULL = 3;

        public static final int COMM_SENDDATA_ENCODE_ERROR = 4;

        public static final int COMM_SENDDATA_WRITE_ERROR = 5;

        public static final int COMM_DATAPARSE_ENCODE_ERROR = 6;
    }

    public static class ServiceCommand {

        public static final int BACKUP_DEFAULT = 0;

        public static final int BACKUP_HANDER = 1;

        public static final int BACKUP_CANCEL = 2;

        public static final int BACKUP_AUTO_CHANGE = 3;

        public static final int BACKUP_AUTO_CLICK = 4;
    }

    public static class FileState {

        /**
         * 0 is the state before any upload attempt. Upload outcomes take 1 to 5, and download
         * outcomes take 6 and 7.
         */
        public static final int UNUPLOAD = 0;

        public static final int UPLOADSUCCESS = 1;

        public static final int UPLOADFAIL = 2;

        public static final int FILENOTEXIST = 3;

        public static final int NOUPLOADDIR = 4;

        public static final int SOCKETEXCEPTION = 5;

        public static final int DOWNLOADSUCCESS = 6;

        public static final int DOWNLOADFAIL = 7;
    }

    public static class BackUpFileType {

        /**
         * 0 selects all files, 1 to 3 select a single media type, and 4 to 6 select the three
         * pairs of those types.
         */
        public static final int ALLFIELS = 0;

        public static final int IMAGEFIELS = 1;

        public static final int AUDIOFIELS = 2;

        public static final int VIDEOFIELS = 3;

        public static final int IMAGEANDAUDIOFIELS = 4;

        public static final int IMAGEANDVIDEOFIELS = 5;

        public static final int AUDIOANDVIDEOFIELS = 6;
    }

    public static class MediaFileType {

        /**
         * Uses the same numbers 1 to 4 as COMMAND_INPUT_PHMIMETYPE, COMMAND_INPUT_AUMIMETYPE,
         * COMMAND_INPUT_VIMIMETYPE and COMMAND_INPUT_FLMIMETYPE, and 1 to 3 match the single types
         * in BackUpFileType.
         */
        public static final int IMAGEFILE = 1;

        public static final int AUDIOFILE = 2;

        public static final int VIDEOFILE = 3;

        public static final int FILEFILE = 4;
    }

    public static class BackUpUtilState {

        public static final int INIT = 0;

        public static final int GETFILEDATAS = 1;

        public static final int UPLOADFILES = 2;
    }

    public static class BackUpCheckState {

        /**
         * The signs are mixed: the two file-count outcomes are negative and every other state is
         * positive, so a sign test alone picks out only those two outcomes.
         */
        public static final int CAN_BACKUP = 1;

        public static final int HASFILEUPLOD = -2;

        public static final int NOFILESUPLOAD = -1;

        public static final int NEED_LOGIN = 2;

        public static final int WIFI_OFF = 3;

        public static final int NEED_DISCOVER_DEVICE = 4;

        public static final int NO_HARDDISK = 5;

        public static final int AUTO_SWITCH_OFF = 6;

        public static final int CHECKFILESTOUPLOAD = 7;

    }

    public static class BackUpServiceState {

        public static final int STATE_COUNTDOWN = 0;

        public static final int STATE_AUTO = 1;

        public static final int STATE_HANDER = 2;

        public static final int STATE_OTHER = 3;
    }

    public static final String BACKUPBROADCASTNAME = "com.huawei.multiscreen.RECEIVER";

    public static final String SERVICEMSGKEY = "backup_key";

    public static final String BROADCASTVALUENAME = "backup_broadcast";

    public static final int WEB_SERVER_PORT = 80;

    // The box address used where discovery has found none; a run may set it as box.fallback.ip.
    public static final String SERVER_IP = System.getProperty("box.fallback.ip", "192.168.3.253");

    public static final String UPLOAD_REQUEST_URL = "/mnt/.lighttpd/accept.php";

    public static final int STATUS_CODE_LEN_BYTES = 2;

    /**
     * Download outcomes use -1 to 2, so here 0 is the no-space case, not success.
     */
    public static final int DOWN_LOAD_NOSPACE = 0;

    public static final int DOWN_LOAD_SUCCESS = 1;

    public static final int DOWN_LOAD_LOCAL_REFRESH = 2;

    public static final int DOWN_LOAD_FAIL = -1;

    /**
     * Disk status codes 122 to 125 lie above the reply codes 100 to 112 and beside
     * SERVER_PROCESS_ERROR (120), and they do not collide with any of them.
     */
    public static final int HARDDISK_STATUS_UNFORMATT = 123;

    public static final int HARDDISK_STATUS_FORMATTED = 122;

    public static final int HARDDISK_STATUS_FORMATTING = 124;

    public static final int HARDDISK_STATUS_OTHER = 125;

    public static final int SERVER_PROCESS_ERROR = 120;

    public static final int DOWNLOAD_PROGRESSBAR_NUM_MSG = 11;

    /**
     * 1000 + 1 places OTHERERROR directly after CANCELCOMMAND and above every other number in this
     * class.
     */
    public static final int OTHERERROR = 1000 + 1;

    public static final int CANCELCOMMAND = 1000;
}
