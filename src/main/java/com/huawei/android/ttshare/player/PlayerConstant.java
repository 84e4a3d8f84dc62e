/*
 * Constants shared by the player code: broadcast action strings grouped by event (completion,
 * error, buffer update, state change, item change, preemption, volume) and by local or remote
 * video, audio and image. There are also int codes for protocol, playback state, media type, play
 * mode, item sentinels and errors, string keys for broadcast extras, and notification button
 * actions. The state codes do not follow a lifecycle order: IDLE -1, STOP 0, PAUSE 1, PLAYING 2,
 * BUFFERING 3, STOP_SYNC 4, PREPARING 5, so compare them for equality, not by range.
 */
package com.huawei.android.ttshare.player;

/**
 * 播放属性类
 */
public class PlayerConstant {
    
	/**
	 * A String, not an int: compare it with equals, and keep it apart from int codes such as
	 * PLAYBACK_ERRORCODE_DMS_DOWN that also use -1.
	 */
	public static final String DEVICE_ID_LOCAL = "-1";
	
	/** 启动服务广播：播放核心组件初始化**/
	public static final String  PLAYER_SERVICE_START = "PLAYER_SERVICE_START";
	
	/***播放完成**/
	public static final String PLAY_COMPLETE_LOCAL_VIDEO = "PLAY_COMPLETE_LOCAL_VIDEO";
	public static final String PLAY_COMPLETE_LOCAL_AUDIO = "PLAY_COMPLETE_LOCAL_AUDIO";
	public static final String PLAY_COMPLETE_REMOTE_VIDEO = "PLAY_COMPLETE_REMOTE_VIDEO";
	public static final String PLAY_COMPLETE_REMOTE_AUDIO = "PLAY_COMPLETE_REMOTE_AUDIO";
	public static final String PLAY_COMPLETE_REMOTE_IMAGE = "PLAY_COMPLETE_REMOTE_IMAGE";
	
	/***播放出错**/
	public static final String PLAY_ERROR_LOCAL_VIDEO = "PLAY_ERROR_LOCAL_VIDEO";
	public static final String PLAY_ERROR_LOCAL_AUDIO = "PLAY_ERROR_LOCAL_AUDIO";
	public static final String PLAY_ERROR_REMOTE_VIDEO = "PLAY_ERROR_REMOTE_VIDEO";
	public static final String PLAY_ERROR_REMOTE_AUDIO = "PLAY_ERROR_REMOTE_AUDIO";
	public static final String PLAY_ERROR_REMOTE_IMAGE = "PLAY_ERROR_REMOTE_IMAGE";
	
	/***播放缓存更新**/
	public static final String PLAY_BUFFER_UPDATE_LOCAL_VIDEO = "PLAY_BUFFER_UPDATE_LOCAL_VIDEO";
	/**
	 * Buffer updates exist only for local video and audio; there is no remote or image variant.
	 */
	public static final String PLAY_BUFFER_UPDATE_LOCAL_AUDIO = "PLAY_BUFFER_UPDATE_LOCAL_AUDIO";
	
	
	/***播放状态改变***/
	public static final String PLAY_STATE_CHANGE_LOCAL_VIDEO = "PLAY_STATE_CHANGE_LOCAL_VIDEO";
	public static final String PLAY_STATE_CHANGE_LOCAL_AUDIO = "PLAY_STATE_CHANGE_LOCAL_AUDIO";
	public static final String PLAY_STATE_CHANGE_REMOTE_VIDEO = "PLAY_STATE_CHANGE_REMOTE_VIDEO";
	public static final String PLAY_STATE_CHANGE_REMOTE_AUDIO = "PLAY_STATE_CHANGE_REMOTE_AUDIO";
	public static final String PLAY_STATE_CHANGE_REMOTE_IMAGE = "PLAY_STATE_CHANGE_REMOTE_IMAGE";
	
	/***播放项改变**/
	public static final String PLAY_ITEM_CHANGE_LOCAL_VIDEO = "PLAY_ITEM_CHANGE_LOCAL_VIDEO";
	public static final String PLAY_ITEM_CHANGE_LOCAL_AUDIO = "PLAY_ITEM_CHANGE_LOCAL_AUDIO";
	public static final String PLAY_ITEM_CHANGE_REMOTE_VIDEO = "PLAY_ITEM_CHANGE_REMOTE_VIDEO";
	public static final String PLAY_ITEM_CHANGE_REMOTE_AUDIO = "PLAY_ITEM_CHANGE_REMOTE_AUDIO";
	public static final String PLAY_ITEM_CHANGE_REMOTE_IMAGE = "PLAY_ITEM_CHANGE_REMOTE_IMAGE";
	
	
	/**
	 * Preemption is defined for video, audio and image, while the volume updates below cover only
	 * video and audio.
	 */
	public static final String VIDEO_DMR_PREEMPTED = "VIDEO_DMR_PREEMPTED";
	public static final String AUDIO_DMR_PREEMPTED = "AUDIO_DMR_PREEMPTED";
	public static final String IMAGE_DMR_PREEMPTED = "IMAGE_DMR_PREEMPTED";
	
	public static final String VIDEO_DMR_VOLUME_UPDATE = "VIDEO_DMR_VOLUME_UPDATE";
	public static final String AUDIO_DMR_VOLUME_UPDATE = "AUDIO_DMR_VOLUME_UPDATE";
	
	/***播放协议定义***/
	public static final int PLAY_PROTOCOL_DLNA = 1;
	/**
	 * Protocol codes 1 and 2 share values with the media type and state codes, so the field an int
	 * came from decides its meaning.
	 */
	public static final int PLAY_PROTOCOL_HWREMOTE = 2;
    
    /**
     * 无效状态
     */
	public static final int PLAYBACK_STATE_IDLE = -1;
    /**
     * 未播放状态
     */
	public static final int PLAYBACK_STATE_STOP = 0;
	/**
	 * 停止播放同步状态
	 * */
	public static final int PLAYBACK_STATE_STOP_SYNC = 4 ;
	
	/**
     * 准备中状态
     */
	public static final int PLAYBACK_STATE_PREPARING = 5;
	
    /**
     * 暂停状态
     */
    public static final int PLAYBACK_STATE_PAUSE = 1;
    
	/**
     * 播放中状态
     */
    public static final int PLAYBACK_STATE_PLAYING = 2;
    
    /**
     * PLAYING的缓冲状态
     */
    public static final int PLAYBACK_STATE_BUFFERING = 3;
    
    
    /**
     * 播放类型定义
     */
    public static final int PLAYBACK_TYPE_IMAGE = 1;
    /**
     * Type codes run from 1 to 3; a value of 0 matches none of them.
     */
    public static final int PLAYBACK_TYPE_AUDIO = 2;
    public static final int PLAYBACK_TYPE_VIDEO = 3;
    
    /**
     * 播放模式定义
     */
    public static final int PLAYBACK_MODE_ORDAL = 0;
    /**
     * Mode codes are consecutive from 0 to 3, with 0 for ORDAL.
     */
    public static final int PLAYBACK_MODE_REPEATONE = 1;
    public static final int PLAYBACK_MODE_REPEATPLAYLIST = 2;
    public static final int PLAYBACK_MODE_SHUFFLE = 3;
    /**
     * Item sentinels are negative, -1 to -3, so they stay apart from any non-negative item value.
     */
    public static final int INVALID_PLAY_ITEM = -1;
    public static final int LAST_PLAY_ITEM = -2;
    public static final int FIRST_PLAY_ITEM = -3;
    
    /**
     * 播放广播服里附加消息的key
     */
    public static final String BROADCAST_EXTRA_INFO = "BROADCAST_EXTRA_INFO";
    /**
     * Keys for the extras attached to the broadcasts above.
     */
    public static final String BROADCAST_EXTRA_INFO_DEVICEID = "BROADCAST_EXTRA_INFO_DEVICEID";
    public static final String BROADCAST_EXTRA_INFO_EXTRA = "BROADCAST_EXTRA_INFO_EXTRA";
    
    /**
     * 播放错误码
     */
    public static final int PLAYBACK_ERRORCODE_SUCCESS = 0;
    /**
     * SUCCESS and PLAY_SUCCESS share the value 0, so a check against either accepts both.
     */
    public static final int PLAYBACK_ERRORCODE_PLAY_SUCCESS = 0;
    /**
     * Codes -1 to -7 cover device, storage, network and general failures, -50 to -55 failed
     * operations, and -100 and -101 bad arguments or operations; every failure code here is
     * negative.
     */
    public static final int PLAYBACK_ERRORCODE_DMS_DOWN = -1;//DMS 下线
    public static final int PLAYBACK_ERRORCODE_DMR_DOWN = -2;//DMR下线
    public static final int PLAYBACK_ERRORCODE_SDCARD_OUT = -3;//SD卡拔出
    public static final int PLAYBACK_ERRORCODE_WIFI_DOWN = -4;//网络断开
    public static final int PLAYBACK_ERRORCODE_STOP_ABNORMAL = -5;
    public static final int PLAYBACK_ERRORCODE_UNSUPPORT_MEDIA_TYPE = -6;// 不支持的媒体类型
    public static final int PLAYBACK_ERRORCODE_UNKNOWN = -7;// 未知错误
    
    public static final int PLAYBACK_ERRORCODE_INVALID_PARA = -100;// 无效的参数
    public static final int PLAYBACK_ERRORCODE_INVALID_OPERATION = -101;// 无效的操作
    
    public static final int PLAYBACK_ERRORCODE_PLAY_FAILED = -50;// 播放失败
    public static final int PLAYBACK_ERRORCODE_SEEK_FAILED = -51;// 跳转失败
    public static final int PLAYBACK_ERRORCODE_PAUSE_FAILED = -52;// 暂停失败
    public static final int PLAYBACK_ERRORCODE_RESUME_FAILED = -53;// 恢复失败
    public static final int PLAYBACK_ERRORCODE_SET_VOLUME_FAILED = -54;// 设置音量失败
    public static final int PLAYBACK_ERRORCODE_STOP_FAILED = -55;// 停止播放失败
    

    /**
     * 通知栏播放、暂停、上一首、下一首按钮 ACTION
     */
    public static final String ACTION_AIRSHARE_PRE_SONG = "com.huawei.notification.pre.song";
    /**
     * Unlike the broadcast strings above, these actions are dotted names rather than copies of the
     * constant name.
     */
    public static final String ACTION_AIRSHARE_NEXT_SONG = "com.huawei.notification.next.song";
    public static final String ACTION_AIRSHARE_PLAY = "com.huawei.notification.play";
    public static final String ACTION_AIRSHARE_PAUSE = "com.huawei.notification.pause";
}
