/*
 * Defines upload manager message IDs as offsets from MSG_ID_MODULE_START (0x1000, which is 4096).
 * The range start and the records-changed message share 0x1000. Success, failure, duplicate name,
 * size exceeded and the two append-list results follow at +1 to +6.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.modelif;

/**
 * 模块接口定义
 * <p>
 * 执行list：<br/>
 * 1、定义消息区间<br/>
 * 2、定义业务逻辑处理后的消息<br/>
 * 3、定义业务逻辑处理后的失败消息<br/>
 */
public interface MsgIdDefine {
    // 消息区间定义
    public static final int MSG_ID_MODULE_START = 0x1000;

    // 记录发生变化的消息
    public static final int MSG_ID_UPLOAD_MANAGER_START = MSG_ID_MODULE_START;
    public static final int MSG_ID_UPLOAD_MANAGER_RECORDS_CHANGED = MSG_ID_MODULE_START;
    // 处理后的消息定义
    public static final int MSG_ID_UPLOAD_MANAGER_ONE_FILE_UPLOAD_SUCCESS = MSG_ID_MODULE_START + 1;
    // 处理后的失败消息
    public static final int MSG_ID_UPLOAD_MANAGER_ONE_FILE_UPLOAD_FAIL = MSG_ID_MODULE_START + 2;
    // 失败的消息
    // 同名文件存在
    public static final int MSG_ID_UPLOAD_MANAGER_EXIST_DUPLICATE_NAME = MSG_ID_MODULE_START + 3;
    // 大小超限
    public static final int MSG_ID_UPLOAD_MANAGER_EXIST_SIZE_EXCEED = MSG_ID_MODULE_START + 4;
    // 上传文件队列处理后的结果
    public static final int MSG_ID_UPLOAD_MANAGER_APPEND_UPLOADLIST_FAIL = MSG_ID_MODULE_START + 5;
    /**
     * The highest value in the range is 0x1006, which is 4102.
     */
    public static final int MSG_ID_UPLOAD_MANAGER_APPEND_UPLOADLIST_SUCCESS = MSG_ID_MODULE_START + 6;

}
