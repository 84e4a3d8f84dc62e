/*
 * Holds fixed minimum thresholds for audio duration, video duration and photo size.
 */
package com.huawei.android.ttshare.base;

/**
 * 
 * SystemParams，记录部分设定值
 * 
 */
public class SystemParams
{
    
    public static final int MIN_AUDIO_DURATION = 8000;
    
    public static final int MIN_VIDEO_DURATION = 0;
    
    public static final int MIN_PHOTO_SIZE = 2048;
    
}
