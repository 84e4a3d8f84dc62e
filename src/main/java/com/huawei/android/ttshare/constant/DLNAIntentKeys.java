/*
 * Names the Intent extra keys passed between screens. The selected-media key is fully qualified,
 * while each other key's value is simply its own constant name.
 */
package com.huawei.android.ttshare.constant;

/**
 * 定义DMR内部Intent TAG常量和公用TAG常量
 *
 */
public class DLNAIntentKeys {

    /** 所选媒体信息 */
    public final static String INTENT_KEY_SELECTED_MEDIAINFO = "com.huawei.android.ttshare.intentkey.selectedmediaInfo";

    /**
     * These keys share one extras namespace, so a new key must not reuse an existing string.
     */
    public static final String PLAY_INDEX = "PLAY_INDEX";
    public static final String IS_UPDATE_PLAYLIST_ENABLED = "IS_UPDATE_PLAYLIST_ENABLED";
    public static final String IS_FROM_CAMERA = "IS_FROM_CAMERA";
    public static final String IS_SLIDING_ENABLED = "IS_SLIDING_ENABLED";
    public static final String IS_NEW_PLAY = "IS_NEW_PLAY";
    public static final String IS_FROM_PLAYING = "IS_FROM_PLAYING";
    public static final String FILE_TITLE = "FILE_TITLE";
    public static final String FILE_MEDIA_DURATION = "FILE_MEDIA_DURATION";
    public static final String CHOICED_DEVICE_ID = "CHOICED_DEVICE_ID";
}
