package com.huawei.android.ttshare.constant;

/**
 * 定义内部常量和公用常量
 * 
 */
public class GeneralConstants {

    // 空字符串
    public final static String EMPTY_STRING = "";
    // 斜杠字符串
    public final static String SLASH = "/";
    // 100%的透明度
    public static final int FULL_ALPHA = 255;
    // 50%的透明度
    public static final int HALF_ALPHA = 128;

    /**
     * 一兆字节
     */
    public static final long SIZE_MB = 1024 * 1024L;
    /**
     * 一千字节
     */
    public static final long SIZE_KB = 1024L;

}
