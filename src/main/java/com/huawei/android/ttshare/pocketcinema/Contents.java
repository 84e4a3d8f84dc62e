/*
 * Constants shared by the command layer. They cover the server port and packet markers, command
 * codes, server status codes, byte widths of packet fields, XML tag names, item and report status
 * values, socket-layer error codes and the Bundle keys carried by a command Message. Server status
 * codes (101 to 200) and communication codes (-1 to 6) sit in separate ranges, which lets
 * CommErrorStringUtil handle both in one switch.
 */
package com.huawei.android.ttshare.pocketcinema;

public class Contents {
    /**
     * TCP port opened on the address returned by discovery.
     */
    public final static int TCP_SERVERPORT = 9003; // 连接AS时AS上的TCP服务端口

    /**
     * As unsigned bytes, -1 and -2 are 0xFF and 0xFE; they mark the start and end of a command
     * packet.
     */
    public final static byte CMD_PREFIX = (byte) -1;// 命令包的开始标志
    public final static byte CMD_SUFFIX = (byte) -2;// 命令包的结束标志

    /*********************** 命令值及命令格式 ****************************/
    public static final int COMMAND_GET_FOR_TEST = 0;
    /**
     * Command codes travel as Message.what. CMD_WORD_LEN_BYTES gives the command word one byte, so
     * a code must fit in a single byte.
     */
    public static final int COMMAND_GET_DOWNLOADABLE_LIST = 1;
    public static final int COMMAND_GET_DOWNLOADED_LIST = 2;
    public final static int COMMAND_REPORT_STATUS = 3;// 上报状态命令

    // 返回错误常量 区别于通信错误 只代表处理这一条命令时候出现的情况
    public final static int CMD_EXCU_SUCCESS = 200;// 执行命令成功
    /**
     * Per-command status codes returned by the server, separate from the CommunicationError codes
     * for transport failures; 200 is success.
     */
    public final static int CMD_EXCU_FAILED = 101;// 执行命令失败
    public final static int SERVER_PROCESS_ERROR = 120;
    public final static int CMD_USERNAME_OR_PASSWD_INVAILD = 104;// 不是合法用户
    public final static int CMD_PASSWD_NOT_SAME = 102;// 两次输入的密码不一致
    public final static int CMD_NOT_LOGIN = 105;// 命令在登录之前,无法执行
    public final static int CMD_NEW_USER_USED = 110;// 新建用户已经存在,请更换新用户名
    public final static int CMD_USER_NO_REGISTER = 106;// 用户没有注册，请执行注册后再登陆
    public final static int CMD_NEED_PASSWD = 107;
    public final static int CMD_SQL_ERROR = 112;// 数据库链接错误
    public final static int CMD_FORMAT_ERROR = 108;// 命令格式错误
    public final static int CMD_LOGIN_NO_HARDDISK = 109;// 没有硬盘无法操作
    public final static int CMD_AUTH_FAILED = 111;// 用户授权失败
    public final static int CMD_LOGIN_PASSWD_ERROR = 103;// 硬盘登录密码错误

    public final static String COMMAND_PARAMS_LEVEL_ONE = "|";
    /**
     * Four-byte header holding the number of command bytes that follow.
     */
    public final static int POCKCINAME_CMD_DATA_LEN_BYTES = 4; // TCP/IP报文头四个字节，包含具体的命令字节个数
    public final static int CMD_DATA_MAX_LEN = 256;
    /**
     * A two-byte length field can express at most 65535.
     */
    public final static int CMD_DATA_LEN_BYTES = 2; // 命令中表示命令长度的字段的字节个数

    /**
     * Element and tag names read from file-list XML replies.
     */
    public final static String XML_NODE_ITEM = "item";// 文件的条目节点
    public final static String XML_TAG_FILE_PATH = "path";// 文件路径
    public final static String XML_TAG_FILE_SIZE = "size";// 文件大小
    public final static String XML_TAG_FILE_STATUS = "status";// 文件状态
    public final static String XML_TAG_DATE = "date";// 时间

    // The box address used where discovery has found none; a run may set it as box.fallback.ip.
    public static final String SERVER_IP = System.getProperty("box.fallback.ip", "192.168.3.253");
    public static final String DOWNLOAD_SAVE_PATH = "/PocketCinema/download";// 下载
    /**
     * Bits per byte, for shifting multi-byte fields.
     */
    public final static int BYTE_LEN = 8; // 一个字节的长度位数
    public final static int STATUS_CODE_LEN_BYTES = 2; // 用于表示返回状态信息的字段的字节个数
    public final static int CMD_WORD_LEN_BYTES = 1; // 命令字所占的字节数
    public final static int CMD_SEQ_LEN_BYTES = 4; // 命令序列号所占的字节数
    public final static int CMD_RET_DATA_LEN_BYTES = 4; // TCP/IP报文头四个字节，包含具体的命令字节个数
    public final static int CMD_OTHER_BYTE_LEN = CMD_PREFIX // 粘包处理,头部标识符的字节长度
            + CMD_SEQ_LEN_BYTES // 序列号的字节长度
            + CMD_WORD_LEN_BYTES // 命令字的字节长度
            + CMD_DATA_LEN_BYTES // 控制命令长度的字节长度
            + STATUS_CODE_LEN_BYTES // 状态字字节长度
            + CMD_SUFFIX;// 尾标识符的字节长度

    /*********************** 截图的尺寸 **************************/
    public final static int THNUMNAILWIDTH = 120; // 截图的宽
    public final static int THNUMNAILHIGHT = 120; // 截图的高

    /**
     * Client-side error codes in the 400s, kept apart from the server codes in the 100s and 200.
     */
    public final static int ERROR_TYPE_CMD_FORMAT_ERROR = 400;// 操作命令格式异常
    public final static int ERROR_TYPE_CMD_NO_HARDISK = 401;// 设备硬盘不存在
    public final static int ERROR_TYPE_CMD_NO_CAN_DOWNLOAD_FILE = 402;// 查询设备可下载列表为空
    public final static int ERROR_TYPE_CMD_NO_DOWNLOAD_HISTORY = 403;// 刷新设备可下载历史列表为空
    public final static int ERROR_TYPE_CMD_NO_IGNORE_HISTORY = 404;// 刷新终端忽略历史列表为空
    public final static int ERROR_TYPE_CMD_NO_DEVICEID = 405;// 缺少设备ID
    public final static int ERROR_TYPE_CMD_CLIENT_ACTION_INVAILD = 406;// 客户端操作异常
    public final static int ERROR_CMD_EXCU_FAILED = 420;// 指令操作失败

    /************************ AS文件信息状态 ************************/

    public static class ItemDownloadStatus {
        /**
         * Download state of a file entry, numbered 1 to 3.
         */
        public final static int ITEM_UNDOWNLOAD = 1;// 未下载
        public final static int ITEM_DOWNLOADING = 2;// 下载中
        public final static int ITEM_DOWNLOADED = 3;// 已下载
    };

    /*********************** 通信异常类型 ************************/
    public static class CommunicationError {
        /**
         * Transport-level error codes passed as the type of ReceiveDataCallBack.onError and the
         * errorType checked in CommErrorStringUtil; -1 is used when the device replies -1.
         */
        public final static int COMM_CMD_ERROR = -1;//下位机返回-1
        public final static int COMM_TIMEOUT = 0; // 命令发送超时
        public final static int COMM_NET_NO_CONNECT = 1;// 获取不成功当前连接的wifi名字 或者 网络连接不通这两种情况时，说明当前的网络处在未连接的状态中
        public final static int COMM_SOCKET_NO_CONNECT = 2;// WIFI切换或者被抢占 网络可以连接但socket连接不通表示网络没有准备好 ，则在socket连接上时再尝试发送命令
        public final static int COMM_SENDDATA_NULL = 3;// socket连接上时发送数据为空
        public final static int COMM_SENDDATA_ENCODE_ERROR = 4;// 发送数据时进行编码异常
        public final static int COMM_SENDDATA_WRITE_ERROR = 5;// 发送数据时写数据的异常
        public final static int COMM_DATAPARSE_ENCODE_ERROR = 6;// 解析数据时编码异常
    };

    /**
     * Status values sent with COMMAND_REPORT_STATUS. They reuse 1 to 3 from ItemDownloadStatus but
     * mean different things.
     */
    public final static int REPORT_STATUS_FINISHED = 1;// 上报状态命令 下载完成
    public final static int REPORT_STATUS_IGNORE = 2;// 上报状态命令 终端忽略
    public final static int REPORT_STATUS_DELETE = 3;// 上报状态命令 删除文件

    /**
     * Bundle keys for command messages. Command.sendCmdMsgToSendThread fills the command id, IMEI
     * (the device id), input and type keys.
     */
    public final static String MSG_STRING_COMMAND_ID = "commandId";
    public final static String MSG_STRING_COMMAND = "command";
    public final static String MSG_STRING_USERNAME = "username";
    public final static String MSG_STRING_BROWSERTYPE = "browserType";
    public final static String MSG_STRING_IMEI = "imei";
    public final static String MSG_STRING_COMMAND_UID = "uid";
    public final static String MSG_STRING_INPUT = "inData";
    public final static String MSG_CMD_TYPE = "type";
}
