package com.huawei.android.ttshare.player.playerService.playerInterface;

import android.view.SurfaceView;

import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;

/**
 * Common playback interface. The remote factories hand out their DLNA players through it. Control
 * calls return an int status, while listener and device-id setters return nothing. The media type
 * codes for play (1 image, 2 audio, 3 video) are a separate code space from the factories'
 * protocol type, where 1 means DLNA, so the two must not be swapped. Volume, mute and the DMR
 * listeners let the player mirror the renderer's own changes.
 */
public interface IMediaplayer
{
    /**
     * <br>功能简述: 原有协议播放
     * <br>功能详细描述: 根据传入的参数，选择原有协议播放方式
     * <br>输入参数:
     * MediaType有以下三种
     * public static final int MediaType_image = 1;
     * public static final int MediaType_audio = 2;
     * public static final int MediaType_video = 3;
     * mMetaData（常用的字段如下）
     * id  媒体文件ID
     * albumArtURI 专辑封面
     * creator 创建者ID
     * albumArtURI 专辑封面图片地址
     * album 专辑图片
     * title 多媒体任命
     * description 多媒体描述
     * playUrl 多媒体播放地址
     * upnpClass 媒体类型，包括IMAGE，VIDEO，MUSIC
     * size 文件大小
     * resolution 文件分辩率
     * durationTime 文件播放时长
     * @param mediaType：媒体类型
     * @param playUrl：播放路径
     * @param mMetaData：播放的媒体文件的mMetaData数据
     */
    public int play(final int mediaType, final String playUrl, final String mMetaData);

    /**
     * <br>功能简述: 暂停播放
     * <br>功能详细描述: 暂停
     * <br>输入参数:
     * <br>返回类型:
     * <br>父类方法:
     */
    public int pause();

    /**
     * <br>功能简述: 继续播放
     * <br>功能详细描述: 播放
     * <br>输入参数:
     * <br>返回类型:
     * <br>父类方法:
     */
    public int resume();

    /**
     * <br>功能简述: 停止播放
     * <br>功能详细描述: 媒体播放操作统一接口，如停止
     * <br>输入参数: force 是否是部分停止
     * <br>返回类型:
     * <br>父类方法:
     * @param force
     * @return
     */
    public int stop(boolean force);

    /**
     * <br>功能简述: 跳转
     * <br>功能详细描述: 快进快退
     * <br>输入参数: position跳转的位置
     * <br>返回类型:
     * <br>父类方法:
     * @param position
     */
    public int seekTo(int position);

    /**
     * <br>功能简述: 获取时长
     * <br>功能详细描述:
     * <br>输入参数: 无
     * <br>返回类型: 时长
     * <br>父类方法:
     * + @return
     */
    public int getDuration();


    /**
     * <br>功能简述: 获取播放进度
     * <br>功能详细描述:
     * <br>输入参数: 无
     * <br>返回类型: 播放进度
     * <br>父类方法:
     * + @return
     */
    public int getPlayPosition();

    /**
     * <br>功能简述: 获取播放状态
     * <br>功能详细描述:
     * <br>输入参数: 无
     * <br>返回类型: 播放状态
     * <br>父类方法:
     * + @return
     */
    public int getPlayState();

    /**
     * <br>功能简述: 获取音量
     * <br>功能详细描述:
     * <br>输入参数: 无
     * <br>返回类型: 音量值
     * <br>父类方法:
     * + @return
     */
    public int getVolume();

    /**
     * <br>功能简述: 获取当前播放路径url
     * <br>功能详细描述:
     * <br>输入参数:
     * <br>返回类型: 播放路径
     * <br>父类方法:
     */
    public String getPlayingUrl();


    /**
     * <br>功能简述: 音量设置
     * <br>功能详细描述:
     * <br>输入参数: 音量大小
     * <br>返回类型:
     * <br>父类方法:
     */
    public int setVolume(int volume);

    /**
     * <br>功能简述: 获取播放缓冲百分比
     * <br>功能详细描述:
     * <br>输入参数: 无
     * <br>返回类型: 播放缓冲百分比
     * <br>父类方法:
     * + @return
     */
    public int getBufferPercent();

    /**
     * <br>功能简述: 播放缓冲监听事件监听
     * <br>功能详细描述:
     * <br>输入参数: BufferUpdate监听接口
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setPlayBufferUpdateListener(IPlayBufferUpdateListener listener);

    /**
     * <br>功能简述: 播放完成监听事件监听
     * <br>功能详细描述:
     * <br>输入参数: Complete监听接口
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setPlayCompleteListener(IPlayCompleteListener listener);


    /**
     * <br>功能简述: 播放错误监听事件监听
     * <br>功能详细描述:
     * <br>输入参数: Error错误监听接口
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setPlayErrorListener(IPlayErrorListener listener);

    /**
     * <br>功能简述: 播放状态改变监听事件监听
     * <br>功能详细描述:
     * <br>输入参数: StateChange监听接口
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setPlayStateChangeListener(IPlayStateChangeListener listener);

    /**
     * <br>功能简述: DMR音量改变监听事件监听
     * <br>功能详细描述:
     * <br>输入参数: DMRVolumeChange监听接口
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener listener);

    /**
     * <br>功能简述: DMR播放抢占监听事件监听
     * <br>功能详细描述:
     * <br>输入参数: DMRPreempted监听接口
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setDMRPreemptedListener(IDMRPreemptedListener listener);

    /**
     * <br>功能简述: 设置跳转完成监听
     * <br>功能详细描述:
     * <br>输入参数: seek完成监听器
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setOnSeekCompleteListener(
            ISeekCompleteListener listener);

    /**
     * <br>功能简述: 设置静音
     * <br>功能详细描述:
     * <br>输入参数: mute 为true静音，为false解除静音
     * <br>返回类型:
     * <br>父类方法:
     */
    public int setMute(boolean mute);

    /**
     * <br>功能简述: TVPlus上点击推屏时，有界面切换，同步数据一次
     * <br>功能详细描述:
     * <br>输入参数:
     * <br>返回类型:
     * <br>父类方法:
     */
    public int reSyncWithDMR();

    /**
     * <br>功能简述: 获取正在播放的设备Id之前的session号
     * <br>功能详细描述:
     * <br>输入参数:
     * <br>返回类型:
     * <br>父类方法:
     */
    public String getPlayingDeviceId();

    /**
     * <br>功能简述: TVPlus设置播放时手机正在播放的设备Id
     * <br>功能详细描述:
     * <br>输入参数:
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setPlayingDeviceId(String playingDeviceId);

    /**
     * <br>功能简述: 播放画面
     * <br>功能详细描述:
     * <br>输入参数:
     * <br>返回类型:
     * <br>父类方法:
     */
    public void setSurface(SurfaceView mSurfaceView);
}
