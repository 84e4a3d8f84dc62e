/*
 * Defines media category words, renderer transport state strings, and device-type codes for DMR
 * and DMS in both string and integer form.
 */
package com.huawei.android.ttshare.constant;

/**
 * 定义DMR/DMS相关的协议常量
 *
 */
public class DLNAProtocol {

    public static final String FILE = "file";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String IMAGE = "image";
    public static final String PHOTO = "photo";
    public static final String MUSIC = "music";
    public static final String MOVIE = "movie";
    public static final String STOPPED = "STOPPED";
    public static final String PLAYING = "PLAYING";

    /**
     * Each device type has a paired int code, DMR 1 and DMS 0, for callers that store or compare
     * the type numerically.
     */
    public static final String DEVICE_TYPE_DMR = "DMR";
    public static final int DEVICE_TYPE_DMR_INT = 1;
    public static final String DEVICE_TYPE_DMS = "DMS";
    public static final int DEVICE_TYPE_DMS_INT = 0;
}
