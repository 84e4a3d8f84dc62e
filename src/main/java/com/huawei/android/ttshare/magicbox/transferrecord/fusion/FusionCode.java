/*
 * Holds shared integer codes for server status, download callbacks and UI messages, plus two
 * static counters of selected download and upload files. The counters are static fields, so every
 * caller in the process reads and changes the same two values, and the increase, sub and set
 * methods are their only writers.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.fusion;

public class FusionCode {

    // 服务器返回状态
    public static final int NETWORK_TIMEOUT_ERROR = 520; // 网络超时
    public static final int NETWORK_BUSY = 503; // 服务不可用
    public static final int NSP_TS_ERROR = 109; // NSP_TS错误
    public static final int NETWORK_ERROR = 505; // HTTP网络错误
    public static final int SERVEROK = 200;
    public static final int LOW_MEMORY = 1014; // 磁盘空间不足
    public static final int NO_SDCARD = 1016; // 没有SD卡
    public static final int UPDATE_URL_ERROR = 1020; // 解析下载(升级)地址错误
    public static final int GET_IMAGE_ICON_DOWNURL_FAIL = 15;

    // 下载过程中 自定义回调的错误码
    public static final int DOWN_RECEIVE_MESSAGE = 6; // 下载消息通知类型
    /**
     * The download states use 0 to 7 below, while DOWN_DEFAULT_CALLBACK and VERIFY_CODE sit
     * outside that range at 901 and 900.
     */
    public static final int DOWN_PROCESSING = 1; // 下载进度条通知
    public static final int DOWN_DEFAULT_CALLBACK = 901; // 下载默认的回调信息
    public static final int VERIFY_CODE = 900; // 验证码
    public static final int DOWN_CANCEL = 0; // 下载被取消
    public static final int DOWN_WAIT = 2; // （从暂停到）下载开始或者等待下载 更新界面
    public static final int DOWN_PAUSE = 3; // 下载暂停
    public static final int DOWN_FAIL = 4; // 下载失败
    public static final int DOWN_SUCCESS = 5; // 下载成功
    public static final int DOWN_INIT = 6; // 重新初始化
    public static final int DOWN_DELETE = 7; // 永久删除

    // 没有上传文件
    public static final int MSG_NO_UPLOAD = 8888;

    /**
     * These are eight consecutive message codes, 3001 to 3008, kept apart from the 0 to 7 download
     * states and the 900s callback codes.
     */
    public static final int MESSAGE_DOWNLOAD_SELECTNUM = 3001;
    public static final int MESSAGE_DOWNLOAD_PAGE_CHANGE = 3002;
    public static final int MESSAGE_DOWNLOAD_DIALOG_SHOW = 3003;
    public static final int MESSAGE_UPLAOD_SELECTNUM = 3004;
    public static final int MESSAGE_UPLOAD_PAGE_CHANGE = 3005;
    public static final int MESSAGE_UPLAOD_DIALOG_SHOW = 3006;
    public static final int MESSAGE_TITLE_BACKGROUND_CHANGE = 3007;
    public static final int MESSAGE_UPDATE_DOWNLOAD_NUM = 3008;

    /**
     * Starts at zero, and setDownloadSelectNum can overwrite it with any value. The download and
     * upload counters are independent, so changing one never touches the other.
     */
    private static int m_iDownloadSelectNum = 0;
    private static int m_iUploadSelectNum = 0;

    /**
     * <p>
     * 自增
     */
    public static void increaseDownloadSelectNum() {
        m_iDownloadSelectNum++;
    }

    /**
     * <p>
     * 自减
     */
    public static void subDownloadSelectNum() {
        // No lower bound is checked, so calling this at 0 leaves the count at -1. Callers must
        // pair each decrement with an earlier increment or a set.
        m_iDownloadSelectNum--;
    }

    /**
     * <p>
     *
     * @return ：返回已选中文件个数
     */
    public static int getDownloadSelectNum() {
        return m_iDownloadSelectNum;
    }

    /**
     * <p>
     * 设置已选中文件个数
     *
     * @param iAdd 设定选中个数
     */
    public static void setDownloadSelectNum(int iAdd) {
        m_iDownloadSelectNum = iAdd;
    }

    /**
     * <p>
     * 自增
     */
    public static void increaseUploadSelectNum() {
        m_iUploadSelectNum++;
    }

    /**
     * <p>
     * 自减
     */
    public static void subUploadSelectNum() {
        // As with subDownloadSelectNum, nothing stops the upload count from dropping below zero.
        m_iUploadSelectNum--;
    }

    /**
     * <p>
     *
     * @return ：返回已选中文件个数
     */
    public static int getUploadSelectNum() {
        return m_iUploadSelectNum;
    }

    /**
     * <p>
     * 设置已选中文件个数
     *
     * @param iAdd 设定选中个数
     */
    public static void setUploadSelectNum(int iAdd) {
        m_iUploadSelectNum = iAdd;
    }

}
