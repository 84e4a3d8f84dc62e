/*
 * Lists the media filters a layout display can apply: all, video, audio or image.
 */
package com.huawei.iptv.stb.dlna.ui.common;

public enum ENUMLAYOUTDISPLAYFILTERTYPE {
    /** 显示所有 */
    ENUM_LDFT_ALL,
            /** 视频 */
    ENUM_LDFT_VIDEO,
            /** 音頻 */
    ENUM_LDFT_AUDIO,
            /** 图片 */
    ENUM_LDFT_IMAGE
}
