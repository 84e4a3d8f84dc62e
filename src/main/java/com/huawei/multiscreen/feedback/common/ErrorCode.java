package com.huawei.multiscreen.feedback.common;

/**
 * 错误码
 * 
 * 
 */
public class ErrorCode
{
    /**
     * Field SUCCESS.
     */
    public static final int SUCCESS = 0;
    
    /**
     * Field INPUT_PARAM_INVALID.
     */
    public static final int INPUT_PARAM_INVALID = 1001;
    /**
     * Field NOT_RUNTIME_EXCEPTION.
     */
    public static final int NOT_RUNTIME_EXCEPTION = 1002;
    /**
     * Field NUMBER_FORMAT_EXCEPTION.
     */
    public static final int NUMBER_FORMAT_EXCEPTION = 1003;
    
    /**
     * Field JSON_EXCEPTION.
     */
    public static final int JSON_EXCEPTION = 1004;
}
