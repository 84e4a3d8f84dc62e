/*
 * An Android service that owns five media players built by PlayerFactory (local audio and video;
 * remote audio, image and video) and hands itself to in-process clients through LocalBinder. Most
 * public operations come in two forms: one takes a media type and device id, picks a player with
 * getBasePlayer and usually records it through saveCurrentPlayerInfo as the last-used player; the
 * other takes no target and acts on that recorded player. Local images have no player, only the
 * plain mLocalPicturePlayList. Player callbacks are turned into broadcasts whose action names come
 * from per-player tables in mBroadcastHashMap, while a receiver maps notification actions onto the
 * audio players. onCreate must have run before any method that touches the players.
 */
package com.huawei.android.ttshare.player.playerService;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceView;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.player.playerService.basePlayer.BasePlayer;
import com.huawei.android.ttshare.player.playerService.basePlayer.PlayList;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayItemChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The service implements every player listener interface itself, so setPlayerListener can register
 * this one object for all seven callback kinds on any player; the callbacks then tell players
 * apart only by the player argument.
 */
public class PlayerService extends Service implements IPlayStateChangeListener,IPlayErrorListener,IPlayItemChangeListener,
                                                                                                                       IPlayCompleteListener,IPlayBufferUpdateListener,
                                                                                                                       IDMRPreemptedListener,IDMRVolumeUpdateListener {
    private static final String TAG = "IShare.Player.PlayerService";
    /**
     * Keys into the per-player broadcast-name tables below, with one key per callback kind.
     * getBroadcastName relies on LISTENER_TYPE_PLAY_STATE_CHANGE being the largest key, because it
     * rejects any type above it.
     */
    private static final Integer LISTENER_TYPE_PLAY_ERROR = 1;
    private static final Integer LISTENER_TYPE_PLAY_COMPLETE = 2;
    private static final Integer LISTENER_TYPE_DMRVOLUME_UPDATE = 3;
    private static final Integer LISTENER_TYPE_DMR_PREEMPTED = 4;
    private static final Integer LISTENER_TYPE_PLAYITEM_CHANGE = 5;
    private static final Integer LISTENER_TYPE_BUFFER_UPDATE = 6;
    private static final Integer LISTENER_TYPE_PLAY_STATE_CHANGE = 7;
    
    /**
     * Created in onCreate from the application context and used only by createPlayer, so it must
     * exist before the players are built.
     */
    private PlayerFactory mPlayerFactory;
    /**
     * Written only by saveCurrentPlayerInfo. Every caller except setPlaylist passes this field
     * back in unchanged, so only setPlaylist ever gives it a new value.
     */
    private int mCurrentRemotePlayProtocol;
    private BasePlayer mLocalAudioPlayer;
    private BasePlayer mLocalVideoPlayer;
    private BasePlayer mRemoteVideoPlayer;
    private BasePlayer mRemoteAudioPlayer;
    private BasePlayer mRemoteImagePlayer;
    private NotificationMusicReceiver mNotificationReceiver;
    
    /**
     * Holds the playlist for local image viewing, because getBasePlayer has no local image player.
     * Methods that find no player fall back to this list, which gets no listeners and sends no
     * broadcasts.
     */
    private PlayList mLocalPicturePlayList = new PlayList(); 
    
    /**
     * Derived from the device id in saveCurrentPlayerInfo, where "-1" gives true. Together with
     * mCurrentPlayMediaType it selects mLastUsePlayer.
     */
    private boolean mIsPlayingLocal;
    private int mCurrentPlayMediaType;
    
    /**
     * Broadcast action names for the local audio player. It has no DMR volume or preempted
     * entries, so those callback kinds give a null name for this player.
     */
    private HashMap<Integer, String> mLocalAudioListenerHashMap = new HashMap<Integer, String>(){{
        put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_LOCAL_AUDIO");
        put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_LOCAL_AUDIO");
        put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_LOCAL_AUDIO");
        put(LISTENER_TYPE_BUFFER_UPDATE, "PLAY_BUFFER_UPDATE_LOCAL_AUDIO");
        put(LISTENER_TYPE_PLAY_STATE_CHANGE, "PLAY_STATE_CHANGE_LOCAL_AUDIO");
    };};
    
    /**
     * The local video table has the same five kinds as local audio: no DMR entries, but it does
     * have a buffer-update entry.
     */
    private HashMap<Integer, String> mLocalVideoListenerHashMap = new HashMap<Integer, String>(){{
        put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_LOCAL_VIDEO");
        put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_LOCAL_VIDEO");
        put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_LOCAL_VIDEO");
        put(LISTENER_TYPE_BUFFER_UPDATE, "PLAY_BUFFER_UPDATE_LOCAL_VIDEO");
        put(LISTENER_TYPE_PLAY_STATE_CHANGE, "PLAY_STATE_CHANGE_LOCAL_VIDEO");
    };};
    
    /**
     * The remote audio table has both DMR entries but no buffer-update entry, so
     * onPlayBufferUpdate from this player gets a null action name.
     */
    private HashMap<Integer, String> mRemoteAudioListenerHashMap = new HashMap<Integer, String>(){{
        put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_REMOTE_AUDIO");
        put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_REMOTE_AUDIO");
        put(LISTENER_TYPE_DMRVOLUME_UPDATE, "AUDIO_DMR_VOLUME_UPDATE");
        put(LISTENER_TYPE_DMR_PREEMPTED, "AUDIO_DMR_PREEMPTED");
        put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_REMOTE_AUDIO");
        put(LISTENER_TYPE_PLAY_STATE_CHANGE, "PLAY_STATE_CHANGE_REMOTE_AUDIO");
    };};
    
    /**
     * Remote video mirrors remote audio: DMR volume and preempted entries are present, and there
     * is no buffer-update entry.
     */
    private HashMap<Integer, String> mRemoteVideoListenerHashMap = new HashMap<Integer, String>(){{
        put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_REMOTE_VIDEO");
        put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_REMOTE_VIDEO");
        put(LISTENER_TYPE_DMRVOLUME_UPDATE, "VIDEO_DMR_VOLUME_UPDATE");
        put(LISTENER_TYPE_DMR_PREEMPTED, "VIDEO_DMR_PREEMPTED");
        put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_REMOTE_VIDEO");
        put(LISTENER_TYPE_PLAY_STATE_CHANGE, "PLAY_STATE_CHANGE_REMOTE_VIDEO");
    };};
    
    /**
     * Remote image lacks both DMR volume update and buffer update, so it has five of the seven
     * kinds.
     */
    private HashMap<Integer, String> mRemoteImageListenerHashMap = new HashMap<Integer, String>(){{
        put(LISTENER_TYPE_PLAY_ERROR, "PLAY_ERROR_REMOTE_IMAGE");
        put(LISTENER_TYPE_PLAY_COMPLETE, "PLAY_COMPLETE_REMOTE_IMAGE");
        put(LISTENER_TYPE_DMR_PREEMPTED, "IMAGE_DMR_PREEMPTED");
        put(LISTENER_TYPE_PLAYITEM_CHANGE, "PLAY_ITEM_CHANGE_REMOTE_IMAGE");
        put(LISTENER_TYPE_PLAY_STATE_CHANGE, "PLAY_STATE_CHANGE_REMOTE_IMAGE");
    };};
    
    /**
     * Maps each player object to its table of broadcast names. It is filled by
     * createBroadcastHashMap after the players exist and is read by getBroadcastName for every
     * callback.
     */
    private HashMap<BasePlayer, HashMap> mBroadcastHashMap = new HashMap<BasePlayer, HashMap>();
    
    /**
     * The player that every no-argument method acts on. It is replaced whenever
     * saveCurrentPlayerInfo runs, and it becomes null when that method is given a local image or
     * an unknown media type, because getBasePlayer returns null for those.
     */
    private BasePlayer mLastUsePlayer = null;
    private BasePlayer mLastUseLocalPlayer = null;
    /**
     * The most recent remote player recorded by saveCurrentPlayerInfo. It is kept apart from
     * mLastUsePlayer so that getRemotelPlayingInfo and reSyncWithDMR still reach the remote player
     * after local calls have moved mLastUsePlayer.
     */
    private BasePlayer mLastUseRemotePlayer = null;

    @Override
    public void onCreate() {
        LogUtil.i(TAG, "onCreate");
        super.onCreate();
        // The order matters. createPlayer needs the factory, and createBroadcastHashMap uses the
        // player objects as keys, so building the map before the players would store every table
        // under a null key.
        mPlayerFactory = new PlayerFactory(getApplicationContext());
        createPlayer();
        createBroadcastHashMap();
        createMusicNotificationListener();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        // The players are destroyed first, then the notification receiver is unregistered, then
        // the broadcast tables are cleared and dropped.
        destroyPlayer();
        unregistMusicNotificationListener();
        destroyBroadcastHashMap();   
    }
    
    /**
     * Listens for four notification actions (next song, previous song, play, pause) and routes
     * them to one of the two audio players. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private void createMusicNotificationListener(){
        mNotificationReceiver = new NotificationMusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.notification.next.song");
        filter.addAction("com.huawei.notification.pre.song");
        filter.addAction("com.huawei.notification.play");
        filter.addAction("com.huawei.notification.pause");
        this.registerReceiver(mNotificationReceiver,filter);
    }
    
    private void unregistMusicNotificationListener(){
        this.unregisterReceiver(mNotificationReceiver);
        mNotificationReceiver = null;
    }
    
    private class NotificationMusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Local only when the device-id extra is exactly "-1". A missing extra makes
            // getStringExtra return null, so isLocal is false and the command goes to the remote
            // audio player.
            boolean isLocal = "-1".equals(intent.getStringExtra("BROADCAST_EXTRA_INFO_DEVICEID"));
            if ("com.huawei.notification.next.song".equals(action)) {
                if(isLocal){
                    LogUtil.i(TAG, "Play local next music");
                    mLocalAudioPlayer.playNext();
                }else{
                    LogUtil.i(TAG, "Play remote next music");
                    mRemoteAudioPlayer.playNext();
                }
            } else if ("com.huawei.notification.pre.song".equals(action)) {
                if(isLocal){
                    LogUtil.i(TAG, "Play local next music");
                    mLocalAudioPlayer.playPre();
                }else{
                    LogUtil.i(TAG, "Play remote next music");
                    mRemoteAudioPlayer.playPre();
                }
            } else if ("com.huawei.notification.play".equals(action)) {
                if(isLocal){
                    LogUtil.i(TAG, "Resume local music");
                    mLocalAudioPlayer.resume();
                }else{
                    LogUtil.i(TAG, "Resume remote music");
                    mRemoteAudioPlayer.resume();
                }
            } else if ("com.huawei.notification.pause".equals(action)) {
                if(isLocal){
                    LogUtil.i(TAG, "Puase local music");
                    mLocalAudioPlayer.pause();
                }else{
                    LogUtil.i(TAG, "Puase remote music");
                    mRemoteAudioPlayer.pause();
                }
            }
        }
    }
    
    /**
     * The map is set to null after clearing, so any later getBroadcastName call would find no map.
     */
    private void destroyBroadcastHashMap(){
        mBroadcastHashMap.clear();
        mBroadcastHashMap = null;
    }
    
    /**
     * Builds five players. No local image player is created, so getBasePlayer returns null for
     * local images and callers fall back to mLocalPicturePlayList.
     */
    private void createPlayer(){
        LogUtil.d(TAG, "createPlayer");
        // 媒体类型：1 图片，2 音频，3 视频
        mLocalAudioPlayer =  mPlayerFactory.createPlayer(true,2);
        mLocalVideoPlayer = mPlayerFactory.createPlayer(true,3);
        mRemoteAudioPlayer = mPlayerFactory.createPlayer(false,2);
        mRemoteImagePlayer = mPlayerFactory.createPlayer(false,1);
        mRemoteVideoPlayer = mPlayerFactory.createPlayer(false,3);
    }
    
    /**
     * Each field is null-checked and then nulled after destroy, so a second call skips players
     * that are already gone.
     */
    private void destroyPlayer(){
        LogUtil.d(TAG, "destroyPlayer");
        if(mLocalAudioPlayer != null){
            mLocalAudioPlayer.destroy();
            mLocalAudioPlayer = null;
        }
        if(mLocalVideoPlayer != null){
            mLocalVideoPlayer.destroy();
            mLocalVideoPlayer = null;
        }
        if(mRemoteAudioPlayer != null){
            mRemoteAudioPlayer.destroy();
            mRemoteAudioPlayer = null;
        }
        if(mRemoteImagePlayer != null){
            mRemoteImagePlayer.destroy();
            mRemoteImagePlayer = null;
        }
        if(mRemoteVideoPlayer != null){
            mRemoteVideoPlayer.destroy();
            mRemoteVideoPlayer = null;
        }
    }
    
    /**
     * Turns an item's media-type string into the numeric codes used by getBasePlayer: 1 image, 2
     * audio, 3 video. Any other string, including null, gives -1, which matches no player.
     */
    private int getIntMediaTypeFromString(String mediaTyep){
        if("image".equals(mediaTyep)){
            return 1;
        }else if("audio".equals(mediaTyep)){
            return 2;
        }else if("video".equals(mediaTyep)){
            return 3;
        }
        return -1;
    }
    
    /**
     * The deviceid must not be null, because equals is called on it. For example, (2, p, "-1")
     * sets mIsPlayingLocal to true and makes mLocalAudioPlayer both the last-used and the
     * last-used local player. (3, p, "devA") makes mRemoteVideoPlayer both the last-used and the
     * last-used remote player.
     */
    private void saveCurrentPlayerInfo(int mediaType,int protocol,String deviceid){
        // 设备ID为"-1"表示本地播放
        mIsPlayingLocal = deviceid.equals("-1");
        mCurrentPlayMediaType = mediaType; 
        mCurrentRemotePlayProtocol = protocol;

        mLastUsePlayer = getBasePlayer(mCurrentPlayMediaType,mIsPlayingLocal);
        if(mIsPlayingLocal){
            mLastUseLocalPlayer = mLastUsePlayer;
        }else{
            mLastUseRemotePlayer = mLastUsePlayer;
        }
    }
    
    /**
     * Selects a player from the type code and the locality flag. For example, (1, true) gives
     * null, because there is no local image player, and (2, false) gives mRemoteAudioPlayer. A
     * code outside 1 to 3 also gives null.
     */
    private BasePlayer getBasePlayer(int mediaType,boolean isLocal){
        BasePlayer player=null;
        if(mediaType == 1){
            player = isLocal?null:mRemoteImagePlayer;
        }else if(mediaType == 2){
            player = isLocal?mLocalAudioPlayer:mRemoteAudioPlayer;
        }else if(mediaType == 3){
            player = isLocal?mLocalVideoPlayer:mRemoteVideoPlayer;
        }
        return player;
    }
    
    /**
     * This overload also needs a non-null deviceid. Only "-1" counts as local; an empty string
     * counts as remote.
     */
    private BasePlayer getBasePlayer(int mediaType,String deviceid){
        boolean isLocal = deviceid.equals("-1");
        return getBasePlayer(mediaType, isLocal);
    }
    
    /**
     * Counts play states 1, 2, 3 and 5 as active. A null player counts as not playing.
     */
    private boolean isPlaying(BasePlayer basePlayer){
        boolean isPlaying = false;
        if(basePlayer != null){
            int playState = basePlayer.getPlayState();
            isPlaying = (playState == 2 || playState == 1 || playState == 3 || playState == 5);
        }
        return isPlaying;
    }
    
    /**
     * Like isPlaying, but state 1 is not counted. The public isPlaying() uses this narrower test
     * for the two local players only.
     */
    private boolean isLocalPlaying(BasePlayer basePlayer){
        boolean isPlaying = false;
        if(basePlayer != null){
            int playState = basePlayer.getPlayState();
            isPlaying = (playState == 2 || playState == 3 || playState == 5);
        }
        return isPlaying;
    }
    
    /**
     * Local audio is checked before local video, so if both report an active state, the audio
     * player's info is returned. The result is null when neither is active.
     */
    private PlayingInfo getLocalPlayingInfo(){
        PlayingInfo result = null;
        if(isPlaying(mLocalAudioPlayer)) {
            result = mLocalAudioPlayer.getPlayingInfo();
        }else if(isPlaying(mLocalVideoPlayer)) {
            result = mLocalVideoPlayer.getPlayingInfo();
        }
        return result;  
    }
    
    /**
     * Only the last-used remote player is checked, so a remote player that is still active but was
     * not the most recent one recorded is not reported.
     */
    private PlayingInfo getRemotelPlayingInfo(){
        PlayingInfo result = null;
        if(isPlaying(mLastUseRemotePlayer)) {
            result = mLastUseRemotePlayer.getPlayingInfo();
        }
        return result;
    }
    
    /**
     * Each player object is the key for its own name table. This must run after createPlayer, or
     * the keys would be null.
     */
    private void createBroadcastHashMap(){
        mBroadcastHashMap.put(mLocalAudioPlayer, mLocalAudioListenerHashMap);    
        mBroadcastHashMap.put(mLocalVideoPlayer, mLocalVideoListenerHashMap);    
        mBroadcastHashMap.put(mRemoteAudioPlayer, mRemoteAudioListenerHashMap);    
        mBroadcastHashMap.put(mRemoteImagePlayer, mRemoteImageListenerHashMap);    
        mBroadcastHashMap.put(mRemoteVideoPlayer, mRemoteVideoListenerHashMap);   
    }
    
    /**
     * Looks up a callback's action name in two steps. For example, (mRemoteAudioPlayer,
     * LISTENER_TYPE_BUFFER_UPDATE) passes the range check, finds the remote audio table, and
     * returns null because key 6 is absent. Any type above 7, or a null player, is logged and
     * gives null.
     */
    private String getBroadcastName(BasePlayer basePlayer,Integer type){
        String broadcastName = null;
        if(type <= LISTENER_TYPE_PLAY_STATE_CHANGE && basePlayer != null){ 
            HashMap<Integer, String> broadcastNameHashMap = mBroadcastHashMap.get(basePlayer);
            if(broadcastNameHashMap !=null){
                broadcastName = broadcastNameHashMap.get(type);
            }
        }else{
            LogUtil.e(TAG, "getBroadcastName invalid para");
        }
        return broadcastName;
    }
    
    /**
     * Compares object identity against the three remote players. The callbacks use it to decide
     * whether to attach the playing device id.
     */
    private boolean isRemotePlayer(BasePlayer player){
       return (player == mRemoteAudioPlayer || player == mRemoteImagePlayer ||player == mRemoteVideoPlayer);
    }
    
    /**
     * Before local video starts, local audio is stopped with stop(false) if it is in an active
     * state. The play methods call this; remote playback never stops local audio.
     */
    private void stopLocalAudioPlayWhenPlayLocalVideo(BasePlayer player){
        if(player == mLocalVideoPlayer && isPlaying(mLocalAudioPlayer)){ 
             mLocalAudioPlayer.stop(false);
        }
    }
    
    /**
     * Registers this service as all seven listeners on the player. Only setPlaylist and
     * setPlaylistItem call it, so a player sends no callbacks here until it has been given a list
     * through one of them.
     */
    private void setPlayerListener(BasePlayer basePlayer) {  
        if(basePlayer != null){
            basePlayer.setPlayBufferUpdateListener(this);
            basePlayer.setPlayCompleteListener(this);
            basePlayer.setPlayErrorListener(this);
            basePlayer.setPlayItemChangeListener(this);
            basePlayer.setPlayStateChangeListener(this);
            basePlayer.setDMRPreemptedListener(this);
            basePlayer.setDMRVolumeUpdateListener(this);
        }
    }
 
    /**
     * 覆盖当前播放列表
     */
    public int updatePlayList(List<PlayListItemInfo> playlist){
       // Acts on the last-used player without changing it, or on the local picture list when there
       // is none. A null or empty list returns -100 straight away.
       int result = -100;
       List<PlayListItemInfo> nextPlayList = null;
       if (playlist != null && playlist.size() != 0) {
           nextPlayList = new ArrayList<PlayListItemInfo>();
           nextPlayList.addAll(playlist);
           if(mLastUsePlayer != null){
               result = mLastUsePlayer.updatePlayList(playlist);
           }else{
               result = mLocalPicturePlayList.updatePlayList(playlist);
           }
       } else {
           LogUtil.e(TAG, "Invalid playList" + (playlist));
           return result;
       }
       return result;
    }
    
    /**
     * The target player is chosen by the first item's media type and the device id. A found player
     * is recorded as last used with the protocol unchanged. A local image list goes to
     * mLocalPicturePlayList without changing the last-used player. An unknown type gives -101, and
     * an empty device id or list gives -100.
     */
    public int updatePlayList(final String deviceid,List<PlayListItemInfo> playlist){
        int result = -100;
        List<PlayListItemInfo> nextPlayList = null;
        BasePlayer player =null;
        if(deviceid != null && deviceid.length() != 0){
            if (playlist != null && playlist.size() != 0) {
                nextPlayList = new ArrayList<PlayListItemInfo>();
                nextPlayList.addAll(playlist);  
                PlayListItemInfo itemInfo = playlist.get(0);
                // Only the first item decides the media type; the rest of the list is not checked.
                int mediaType = getIntMediaTypeFromString(itemInfo.getItemMediaType());
                player = getBasePlayer(mediaType,deviceid);
                if(player!=null){
                    saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
                    result = player.updatePlayList(playlist);
                }else if(mediaType == 1){
                    result = mLocalPicturePlayList.updatePlayList(playlist);
                }else{
                    result = -101;
                }
            } else {
                LogUtil.e(TAG, "Invalid playList" + (playlist));
            }
        }else{
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceid);
        }
        return result;
    }
    
    /**
     * 在播放列表尾部追加列表
     */
    public int addPlaylistToTail(String deviceid,List<PlayListItemInfo> playlist){
        // Follows the same selection as updatePlayList(deviceid, list) but appends instead of
        // replacing. An empty device id or list returns -100, and an unknown media type returns
        // -101.
        int result = -100;
        BasePlayer player =null;
        if(deviceid != null && deviceid.length() != 0){
            if (playlist != null && playlist.size() != 0) {
                PlayListItemInfo itemInfo = playlist.get(0);
                int mediaType = getIntMediaTypeFromString(itemInfo.getItemMediaType());
                player = getBasePlayer(mediaType,deviceid);
                if(player!=null){
                    saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
                    result =  player.addPlaylistToTail(playlist);
                }else if(mediaType == 1){
                    result = mLocalPicturePlayList.addPlaylistToTail(playlist);
                }else{
                    result = -101;
                }
            }else {
               LogUtil.e(TAG, "Invalid playList" + (playlist));
            }
        }else{
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceid);
        }
        return result;
    }
    
    /**
     * Appends to the last-used player, or to the local picture list when none has been recorded.
     */
    public int addPlaylistToTail(List<PlayListItemInfo> playlist){
        int result = -100;
        if (playlist != null && playlist.size() != 0) {
            if(mLastUsePlayer != null){
                result = mLastUsePlayer.addPlaylistToTail(playlist);
            }else{
                result = mLocalPicturePlayList.addPlaylistToTail(playlist);
            }
        }else{
           LogUtil.e(TAG, "Invalid playList" + (playlist));
        }
        return result;
    }    
    
    /**
     * Unlike the add and update methods, this one has no picture-list fallback: with no last-used
     * player it returns -101.
     */
    public int deletePlaylist(List<PlayListItemInfo> playlist){
        int result = -100;
        if (playlist != null && playlist.size() != 0) {
            if(mLastUsePlayer != null){
                result = mLastUsePlayer.deletePlaylist(playlist);
            }else{
                result = -101;
            }
        }else{
           LogUtil.e(TAG, "Invalid playList" + (playlist));
        }
        return result;
    }
    
    /**
     * The player is chosen by the first item's type. A local image or unknown type gives -101
     * here, because there is no fallback to mLocalPicturePlayList for deletion.
     */
    public int deletePlaylist(String deviceid,List<PlayListItemInfo> playlist){
        int result = -100;
        BasePlayer player =null;
        if(deviceid != null && deviceid.length() != 0){
            if (playlist != null && playlist.size() != 0) {
                PlayListItemInfo itemInfo = playlist.get(0);
                int mediaType = getIntMediaTypeFromString(itemInfo.getItemMediaType());
                player = getBasePlayer(mediaType, deviceid);
                if(player!=null){
                    saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
                    result =  player.deletePlaylist(playlist);
                }else{
                    result = -101;
                }
            }else {
               LogUtil.e(TAG, "Invalid playList" + (playlist));
            }
        }else{
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceid);
        }
        return result;
    }
    
    /**
     * Reads the buffer percentage only when the last-used player is one of the two local players;
     * otherwise it returns -101.
     */
    public int getBufferPercent(){
        int result = 0;
        if(mLastUsePlayer == mLocalAudioPlayer || mLastUsePlayer == mLocalVideoPlayer){
            result = mLastUsePlayer.getBufferPercent();
        }else{
            result = -101;
        }
        return result;
    }
    
    /**
     * Always looks up a local player. For audio or video, that player becomes last used through
     * the "-1" device id. For an image or unknown type, no player is found, nothing is recorded,
     * and 0 is returned.
     */
    public int getBufferPercent(int mediatype){
        int result = 0;
        BasePlayer  basePlayer = getBasePlayer(mediatype, true);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediatype, mCurrentRemotePlayProtocol, "-1");
            result = basePlayer.getBufferPercent();
        }
        return result;
    }
    
    /**
     * When no player matches, such as a local image, the index comes from mLocalPicturePlayList.
     * An empty or null device id gives -100.
     */
    public int getCurrentPlayingIndex(int mediaType,String deviceID){
        int result = -100;
        BasePlayer player =null;
        if(deviceID != null && deviceID.length() != 0){
            player = getBasePlayer(mediaType, deviceID);
            if(player != null){
                saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
                result = player.getCurrentPlayingIndex();
            }else{
                result = mLocalPicturePlayList.getCurrentPlayingIndex();
            }
        }else{
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceID);
        }
        return result;    
    }

    /**
     * Falls back to the local picture list's index when no player has been recorded.
     */
    public int getCurrentPlayingIndex(){
        int result = -100;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.getCurrentPlayingIndex();
        }else{
            result = mLocalPicturePlayList.getCurrentPlayingIndex();
        }
        return result;
    }

    /**
     * A null device id gives -100. Otherwise saveCurrentPlayerInfo runs whenever the selected
     * player is not the remote image player. For a local image it runs with a null player, which
     * clears mLastUsePlayer, and the method returns -101.
     */
    public int getDuration(int mediaType,String deviceid){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceid == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceid);
        // The remote image player has no duration here, so it returns -101 without being recorded
        // as last used.
        if(basePlayer != mRemoteImagePlayer){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
            if(basePlayer != null){
                result =basePlayer.getDuration();
            }else{
                result = -101;
            }
        }else{
            result =-101;
        }

        return result;
    }
    
    /**
     * Returns -101 when no player has been recorded or the last one is the remote image player.
     */
    public int getDuration(){
        int result = -100;
        if(mLastUsePlayer != null &&  mLastUsePlayer != mRemoteImagePlayer){
            result = mLastUsePlayer.getDuration();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Returns zero, one or two entries: the active local player's info first, then the last-used
     * remote player's info.
     */
    public List<PlayingInfo> getPlayingInfo(){
        List<PlayingInfo> playlist = new ArrayList<PlayingInfo>();
        PlayingInfo playingInfo = getLocalPlayingInfo();
        if(playingInfo != null){
            playlist.add(playingInfo);
        }
        playingInfo = getRemotelPlayingInfo();
        if(playingInfo != null){
            playlist.add(playingInfo);
        }
        return playlist;
    }
    
    /**
     * "-1" asks for local info and any other non-empty id asks for the last-used remote player's
     * info; the id is not compared with that player's device. An empty or null id is logged and
     * gives null.
     */
    public PlayingInfo getPlayingInfo(String deviceid){
        PlayingInfo playingInfo = null;
        if(deviceid != null && deviceid.length() != 0){
            if(deviceid.equals("-1")){
                playingInfo = getLocalPlayingInfo();
            }else{
                playingInfo = getRemotelPlayingInfo();
            }
        }else{
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceid);
        }
        return playingInfo;
    }

    /**
     * Local players use the narrower isLocalPlaying test and remote players use isPlaying. For
     * example, a local player in state 1 does not make this true, but a remote player in state 1
     * does.
     */
    public boolean isPlaying(){
        boolean result = false;
        result = isLocalPlaying(mLocalAudioPlayer) || isLocalPlaying(mLocalVideoPlayer)
            || isPlaying(mRemoteAudioPlayer) ||isPlaying(mRemoteVideoPlayer)
            || isPlaying(mRemoteImagePlayer);
        return result;
    }

    /**
     * Returns -101 for a missing last-used player or the remote image player.
     */
    public int getPlayingPosition(){
        int result = 0;
        if(mLastUsePlayer != null && mLastUsePlayer != mRemoteImagePlayer){
            result = mLastUsePlayer.getPlayPosition();
        }else{
            result = -101;
        }
        return result;
    }
    
    /**
     * Follows the same selection and recording as getDuration(mediaType, deviceid): a null id
     * gives -100, and an image or a missing player gives -101.
     */
    public int getPlayingPosition(int mediaType,String deviceid){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceid == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceid);
        if(basePlayer != mRemoteImagePlayer){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
            if(basePlayer != null){
                result =basePlayer.getPlayPosition();
            }else{
                result = -101;
            }
        }else{
            result =-101;
        }
        return result;
    }

    /**
     * Returns the last-used player's list, or the local picture list when none has been recorded.
     */
    public List<PlayListItemInfo> getPlaylist(){
        List<PlayListItemInfo> result ;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.getPlayList();
        }else{
            result = mLocalPicturePlayList.getPlayList();
        }
        return result;
    }

    /**
     * A null device id is logged and gives null. A found player is recorded as last used. A local
     * image or unknown type returns the local picture list without changing the last-used player.
     */
    public List<PlayListItemInfo> getPlaylist(String deviceid,int mediatype){
        List<PlayListItemInfo> result = null;
        BasePlayer  basePlayer =null;
        if(deviceid == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
        }else{
            basePlayer = getBasePlayer(mediatype,deviceid);
            if(basePlayer != null){
                saveCurrentPlayerInfo(mediatype, mCurrentRemotePlayProtocol, deviceid);
                result = basePlayer.getPlayList();
            }else{
                result = mLocalPicturePlayList.getPlayList();
            }
        }
        return result;
    }

    /**
     * The index goes to the last-used player, or to the local picture list when there is none.
     */
    public PlayListItemInfo getPlayListItemByIndex(int index){
        PlayListItemInfo PlayListItemInfo = null;
        if(mLastUsePlayer != null){
            PlayListItemInfo = mLastUsePlayer.getPlayListItemByIndex(index);
        }else{
            PlayListItemInfo = mLocalPicturePlayList.getPlayListItemByIndex(index);
        }
        return PlayListItemInfo;
    }
    
    /**
     * No null check is made on deviceid before getBasePlayer, so the caller must pass a non-null
     * id. A found player becomes last used; otherwise the item is read from the local picture
     * list.
     */
    public PlayListItemInfo getPlayListItemByIndex(int mediaType,String deviceid,int index){
        PlayListItemInfo PlayListItemInfo = null;
        BasePlayer  basePlayer =null;
        basePlayer = getBasePlayer(mediaType,deviceid);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
            PlayListItemInfo = basePlayer.getPlayListItemByIndex(index);
        }else{
            PlayListItemInfo = mLocalPicturePlayList.getPlayListItemByIndex(index);
        }
        return PlayListItemInfo;
    }
    
    /**
     * Deletes the item by first reading it at the index, then passing a one-item list to
     * deletePlaylist, or using deletePlayItem on the picture list. Unlike the other per-device
     * methods, this one leaves the last-used player unchanged.
     */
    public void removePlayListItemByIndex(int mediaType,String deviceid,int index){
        BasePlayer  basePlayer =null;
        basePlayer = getBasePlayer(mediaType,deviceid);
        if(basePlayer != null){
            List<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
            list.add(basePlayer.getPlayListItemByIndex(index));
            basePlayer.deletePlaylist(list);
        }else{
            mLocalPicturePlayList.deletePlayItem(mLocalPicturePlayList.getPlayListItemByIndex(index));
        }
        
    }

    /**
     * A null device id gives -100. The remote image player and a missing player both give -101,
     * and in the missing-player case the last-used player is cleared through
     * saveCurrentPlayerInfo.
     */
    public int getPlayState(int mediaType,String deviceid){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceid == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceid);
        if(basePlayer != mRemoteImagePlayer){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
            if(basePlayer != null){
                result =basePlayer.getPlayState();
            }else{
                result = -101;
            }
        }else{
            result =-101;
        }
        return result;
    }
    
    /**
     * Unlike most no-argument getters, this one also answers for the remote image player.
     */
    public int getPlayState(){
        int result = -100;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.getPlayState();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * The remote image player has no volume here, so it returns -101, as does a missing player.
     */
    public int getVolume(){
        int result = 0;
        if(mLastUsePlayer != null && mLastUsePlayer != mRemoteImagePlayer){
            result = mLastUsePlayer.getVolume();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * This uses the same pattern as getDuration(mediaType, deviceid), except that it reads the
     * volume.
     */
    public int getVolume(int mediaType,String deviceid){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceid == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceid);
        if(basePlayer != mRemoteImagePlayer){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
            if(basePlayer != null){
                result =basePlayer.getVolume();
            }else{
                result = -101;
            }
        }else{
            result =-101;
        }
        return result;
    }

    /**
     * Any found player, the remote image player included, is recorded and paused. A local image or
     * unknown type gives -101.
     */
    public int pause(int mediaType,String deviceID){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceID == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            result =basePlayer.pause();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Pauses whichever player was recorded last, the remote image player included.
     */
    public int pause(){
        int result = 0;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.pause();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * The arguments reach BasePlayer.play in the opposite order: this method takes (index,
     * startPosition) and calls play(startPosition, index). Keep that in mind when changing either
     * signature.
     */
    public int play(int index,int startPosition){
        int result = 0;
        if(mLastUsePlayer != null){
            stopLocalAudioPlayWhenPlayLocalVideo(mLastUsePlayer);
            return mLastUsePlayer.play(startPosition,index);
        }else{
            result = -101;
        }
        return result;
    }
    
    /**
     * The local-audio check runs before saveCurrentPlayerInfo and play, so local audio is already
     * stopped when local video starts. Here too, index and startPosition are swapped when passed
     * to the player.
     */
    public int play(int index,int startPosition,int mediaType,String deviceID){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceID == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            stopLocalAudioPlayWhenPlayLocalVideo(basePlayer);
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            result =basePlayer.play(startPosition,index);
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Plays the last-used player from startPosition, stopping local audio first if that player is
     * local video.
     */
    public int play(int startPosition){
        int result = 0;
        if(mLastUsePlayer != null){
            stopLocalAudioPlayWhenPlayLocalVideo(mLastUsePlayer);
            return mLastUsePlayer.play(startPosition);
        }else{
            result = -101;
        }
        return result;
    }
    
    /**
     * This single-position variant selects and records the player the same way as play(index,
     * startPosition, mediaType, deviceID).
     */
    public int play(int startPosition,int mediaType,String deviceID){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceID == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            stopLocalAudioPlayWhenPlayLocalVideo(basePlayer);
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            result =basePlayer.play(startPosition);
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Moves the last-used player to its next item, or returns -101 when none has been recorded.
     */
    public int playNext(){
        int result = 0;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.playNext();
        }else{
            result = -101;
        }
        return result;
    }
    
    /**
     * Unlike most per-device methods, this one does not call saveCurrentPlayerInfo, so the
     * last-used player stays as it was.
     */
    public int playNext(int mediaType,String deviceID){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceID == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            result =basePlayer.playNext();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Moves the last-used player back one item, or returns -101 when none has been recorded.
     */
    public int playPre(){
        int result = 0;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.playPre();
        }else{
            result = -101;
        }
        return result;
    }
    
    /**
     * Like playNext(mediaType, deviceID), this leaves the last-used player unchanged.
     */
    public int playPre(int mediaType,String deviceID){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceID == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            result =basePlayer.playPre();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Any found player, the remote image player included, is recorded and resumed. A null id gives
     * -100, and a missing player gives -101.
     */
    public int resume(int mediaType,String deviceID){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceID == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            result =basePlayer.resume();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Unlike pause(), this excludes the remote image player and returns -101 for it.
     */
    public int resume(){
        int result = 0;
        if(mLastUsePlayer != null && mLastUsePlayer != mRemoteImagePlayer){
            result = mLastUsePlayer.resume();
        }else{
            result = -101;
        }
        return result;
    }
    
    /**
     * Uses mLastUseRemotePlayer rather than mLastUsePlayer, so it reaches the remote device even
     * after later local calls. It returns -101 when no remote player has been recorded or the last
     * one is the remote image player.
     */
    public int reSyncWithDMR(){
        int result = 0;
        if(mLastUseRemotePlayer != null && mLastUseRemotePlayer != mRemoteImagePlayer){
            result = mLastUseRemotePlayer.reSyncWithDMR();
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Unlike seekTo(position), this variant does not exclude the remote image player; any found
     * player is recorded and asked to seek.
     */
    public int seekTo(int position,int mediaType,String deviceID){
        int result = 0;
        BasePlayer  basePlayer =null;
        if(deviceID == null ) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            result =basePlayer.seekTo(position);
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Seeks the last-used player, or returns -101 when it is missing or is the remote image
     * player.
     */
    public int seekTo(int position){
        int result = 0;
        if(mLastUsePlayer != null && mLastUsePlayer != mRemoteImagePlayer){
            result = mLastUsePlayer.seekTo(position);
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Loads a list into the player chosen by the first item's type and the device id. Remote
     * players also get the device id and protocol, and gain this service as listener. The call
     * then records the player, along with the new protocol, as last used and returns 0.
     */
    public int setPlaylist(int remoteProtocol,String deviceID, int startIndex,
            List<PlayListItemInfo> playlist){
        int result = -100;
        List<PlayListItemInfo> nextPlayList = null;
        if (playlist == null || playlist.size() == 0) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }

        if (deviceID == null) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return -100;
        }
        
        // The player receives this copy of the list's contents, not the caller's list object.
        nextPlayList = new ArrayList<PlayListItemInfo>();
        nextPlayList.addAll(playlist);  
        boolean isLocalPlay = deviceID.equals("-1");
        // The protocol is checked only for remote targets and must be 1 or 2. For example, a
        // remote video list with protocol 3 returns -100 before any player is touched, while a
        // local list with protocol 3 is accepted.
        if((!isLocalPlay) && (remoteProtocol > 2 || remoteProtocol < 1)){
            LogUtil.e(TAG, "Invalid push protocol");
            return -100;
        }
        
        // A first item whose type is not image, video or audio matches no branch. The call still
        // reaches saveCurrentPlayerInfo with code -1, which clears the last-used player, and
        // returns 0.
        PlayListItemInfo itemInfo = nextPlayList.get(0);
        if("image".equals(itemInfo.getItemMediaType())){
            if(!isLocalPlay){
                mRemoteImagePlayer.setPlayList(nextPlayList, startIndex);
                mRemoteImagePlayer.setPlayingDeviceId(deviceID);
                mRemoteImagePlayer.setRemotePlayUseProtocol(remoteProtocol);
                setPlayerListener(mRemoteImagePlayer);
            }else{
                mLocalPicturePlayList.setPlayList(nextPlayList, startIndex);
            }
        }else if("video".equals(itemInfo.getItemMediaType())){
            if(!isLocalPlay){
                mRemoteVideoPlayer.setPlayList(nextPlayList, startIndex);
                mRemoteVideoPlayer.setPlayingDeviceId(deviceID);
                mRemoteVideoPlayer.setRemotePlayUseProtocol(remoteProtocol);
                setPlayerListener(mRemoteVideoPlayer);
            }else{
                mLocalVideoPlayer.setPlayList(nextPlayList, startIndex);
                setPlayerListener(mLocalVideoPlayer);
            }
        }else if("audio".equals(itemInfo.getItemMediaType())){
            if(!isLocalPlay){
                mRemoteAudioPlayer.setPlayList(nextPlayList, startIndex);
                mRemoteAudioPlayer.setPlayingDeviceId(deviceID);
                mRemoteAudioPlayer.setRemotePlayUseProtocol(remoteProtocol);
                setPlayerListener(mRemoteAudioPlayer);
            }else{
                mLocalAudioPlayer.setPlayList(nextPlayList, startIndex);
                setPlayerListener(mLocalAudioPlayer);
            }
        }
        // Runs for every type, the local image included. For a local image, getBasePlayer gives
        // null, so mLastUsePlayer becomes null and later no-argument calls fall back to
        // mLocalPicturePlayList.
        saveCurrentPlayerInfo(getIntMediaTypeFromString(itemInfo.getItemMediaType()),remoteProtocol,deviceID);
        result =  0;
        return result;
    }

    /**
     * Loads a single item into the player that matches its type, with the same null and protocol
     * checks as setPlaylist. Unlike setPlaylist, it does not call saveCurrentPlayerInfo, so the
     * last-used player is not changed.
     */
    public int setPlaylistItem(int remoteProtocol,String deviceID, int startIndex,
            PlayListItemInfo playItem){
        int result = -100;
        if (playItem == null) {
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return result;
        }
        if(deviceID == null){
            LogUtil.e(TAG, "Playlist is null or size is zero");
            return result;
        }
        boolean isLocalPlay = deviceID.equals("-1");
        if((!isLocalPlay) && (remoteProtocol > 2 || remoteProtocol < 1)){
            LogUtil.e(TAG, "Invalid push protocol");
            return result;
        }
        // Only image and audio items are handled. A video item, or any other type, passes every
        // check, changes nothing and still returns 0.
        if("image".equals(playItem.getItemMediaType())){
            if(!isLocalPlay){
                mRemoteImagePlayer.setPlayListItem(playItem, startIndex);
                mRemoteImagePlayer.setPlayingDeviceId(deviceID);
                mRemoteImagePlayer.setRemotePlayUseProtocol(remoteProtocol);
                setPlayerListener(mRemoteImagePlayer);
            }else{
                mLocalPicturePlayList.setPlayListItem(playItem, startIndex);
            }
        }else if("audio".equals(playItem.getItemMediaType())){
            if(!isLocalPlay){
                mRemoteAudioPlayer.setPlayListItem(playItem, startIndex);
                mRemoteAudioPlayer.setPlayingDeviceId(deviceID);
                mRemoteAudioPlayer.setRemotePlayUseProtocol(remoteProtocol);
                setPlayerListener(mRemoteAudioPlayer);
            }else{
                mLocalAudioPlayer.setPlayListItem(playItem, startIndex);
                setPlayerListener(mLocalAudioPlayer);
            }
        }
        result = 0;
        return result;
    }
    
    public void setNextSuffeIndexCallBackListener(
            MusicPlayerActivity.NextSuffeIndexCallBackListener nextSuffeIndexCallBackListener){
        // Both audio players, as setPlayMode gives both the mode.
        mLocalAudioPlayer.setNextSuffeIndexCallBackListener(nextSuffeIndexCallBackListener);
        mRemoteAudioPlayer.setNextSuffeIndexCallBackListener(nextSuffeIndexCallBackListener);
    }

    /**
     * Only the local video player gets the surface; remote video renders elsewhere.
     */
    public void setSurface(SurfaceView surface){
        mLocalVideoPlayer.setSurface(surface);
    }

    /**
     * Passes the volume to the last-used player, the remote image player included, or returns -101
     * when none has been recorded.
     */
    public int setVolume(int volume){
       int result = -100;
       if(mLastUsePlayer != null){
           result = mLastUsePlayer.setVolume(volume);
       }else{
           result = -101;
       }
       return result;
    }

    /**
     * A negative volume or an empty or null device id gives -100 before any lookup. The rest
     * follows getVolume(mediaType, deviceid): the remote image player and a missing player give
     * -101.
     */
    public int setVolume(int volume,int mediaType,String deviceID){
        int result = -100;
        BasePlayer  basePlayer =null;
        if(volume <0 || deviceID == null || deviceID.length() == 0)
        {
            LogUtil.e(TAG, "Invalid param volume"+volume+"deviceid:" + deviceID);
            return result;
        }
        
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != mRemoteImagePlayer){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            if(basePlayer != null){
                result =basePlayer.setVolume(volume);
            }else{
                result = -101;
            }
        }else{
            result =-101;
        }
        return result;
    }
    
    /**
     * Records the player and passes cleanAll through. An empty or null device id gives -100, and a
     * local image or unknown type gives -101.
     */
    public int stop(int mediaType,boolean cleanAll,String deviceid){
        int result = -100;
        BasePlayer  basePlayer =null;
        if(deviceid == null || deviceid.length() == 0){
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceid);
            return result;
        }
        basePlayer = getBasePlayer(mediaType,deviceid);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceid);
            result =  basePlayer.stop(cleanAll);
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * Stops the last-used player with cleanAll, or returns -101 when none has been recorded.
     */
    public int stop(boolean cleanAll){
        int result = -100;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.stop(cleanAll);
        }else{
            result = -101;
        }
        return result;
    }

    /**
     * An empty or null id is logged and the call returns; a missing player is silently ignored.
     */
    public void setAutoNext(boolean autoNext,int mediaType,String deviceID){
        BasePlayer  basePlayer =null;
        if(deviceID == null || deviceID.length() == 0) 
        {
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceID);
            return; 
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            basePlayer.setAutoNext(autoNext);
        }
    }
    
    /**
     * Pairs each audio or video player with its counterpart on the other side, local with remote.
     * The remote image player and null both give null.
     */
    private BasePlayer getSameTypePlay(BasePlayer basePlayer){
        BasePlayer relatedBasePlayer = null;
        if (basePlayer != null){
             if(basePlayer == mLocalAudioPlayer){
                 relatedBasePlayer = mRemoteAudioPlayer;
             }else if(basePlayer == mRemoteAudioPlayer){
                 relatedBasePlayer = mLocalAudioPlayer;
             }else if(basePlayer == mLocalVideoPlayer){
                 relatedBasePlayer = mRemoteVideoPlayer;
             }else if(basePlayer == mRemoteVideoPlayer){
                 relatedBasePlayer = mLocalVideoPlayer;
             }
        }
        return relatedBasePlayer;
    }

    /**
     * The player is recorded and set only when one is found, but the audio pairing below runs
     * either way.
     */
    public void setPlayMode(int playmode,int mediaType,String deviceID){
        BasePlayer  basePlayer =null;
        if(deviceID == null || deviceID.length() == 0) 
        {
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceID);
            return; 
        }
        basePlayer = getBasePlayer(mediaType,deviceID);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediaType, mCurrentRemotePlayProtocol, deviceID);
            basePlayer.setPlayMode(playmode);
        }
        // Only audio keeps its local and remote modes in step, even though getSameTypePlay also
        // pairs video. For example, (mode, 2, "-1") sets both local and remote audio, while (mode,
        // 3, "-1") sets only local video.
        if(mediaType == 2){
            BasePlayer relatedBasePlayer = getSameTypePlay(basePlayer);
            if(relatedBasePlayer != null){
                LogUtil.d(TAG, "Set local/remote same playmode");
                relatedBasePlayer.setPlayMode(playmode);
            } 
        }
    }
    
    /**
     * Does nothing when no player has been recorded.
     */
    public void setAutoNext(boolean autoNext){
        if(mLastUsePlayer != null){
            mLastUsePlayer.setAutoNext(autoNext);
        }
    }
    
    /**
     * Applies the mode to the last-used player and, when that is one of the audio players, to the
     * other audio player too. For example, if the last-used player is mRemoteAudioPlayer,
     * mLocalAudioPlayer gets the same mode.
     */
    public void setPlayMode(int playMode){
        if(mLastUsePlayer != null){
            mLastUsePlayer.setPlayMode(playMode);
        }
        if(mLastUsePlayer == mLocalAudioPlayer){
            LogUtil.d(TAG, "Set remote same playmode");
            mRemoteAudioPlayer.setPlayMode(playMode);
        }else if(mLastUsePlayer == mRemoteAudioPlayer){
            LogUtil.d(TAG, "Set locale same playmode");
            mLocalAudioPlayer.setPlayMode(playMode);
        }
    }
    
    /**
     * Returns -1 when no player has been recorded.
     */
    public int getPlayMode(){
        int result = -1;
        if(mLastUsePlayer != null){
            result = mLastUsePlayer.getPlayMode();
        }
        return result;
    }
    
    /**
     * An empty or null id, a local image and an unknown type all give -1; a found player is
     * recorded before its mode is read.
     */
    public int getPlayMode(int mediatype,String deviceid){
        int result = -1;
        BasePlayer  basePlayer =null;
        if(deviceid == null || deviceid.length() == 0) 
        {
            LogUtil.e(TAG, "Invalid param deviceid:" + deviceid);
            return result; 
        }
        basePlayer = getBasePlayer(mediatype,deviceid);
        if(basePlayer != null){
            saveCurrentPlayerInfo(mediatype, mCurrentRemotePlayProtocol, deviceid);
            result = basePlayer.getPlayMode();
        }
        return result;
    }
    
    /**
     * The sliding interval always applies to the remote image player, whatever player was used
     * last.
     */
    public void setSlidingInterval(int slidingInterval){
        mRemoteImagePlayer.setSlidingInterval(slidingInterval);
    }
    
    public int getSlidingInterval(){
        return mRemoteImagePlayer.getSlidingInterval();
    }
    
    /**
     * The player is cast to BasePlayer for the name lookup, so a callback from any other
     * IMediaplayer would throw ClassCastException. The error code and extra are sent as two int
     * extras, and the device id is added only for remote players.
     */
    @Override
    public void onPlayError(int extra, int errCode, IMediaplayer player) {
        LogUtil.d(TAG,player+"onPlayError:"+errCode+" "+extra+"////getBroadcastName((BasePlayer)player=="+getBroadcastName((BasePlayer)player,LISTENER_TYPE_PLAY_ERROR));
        Intent notificationIntent =null;
        notificationIntent = new Intent(getBroadcastName((BasePlayer)player,LISTENER_TYPE_PLAY_ERROR));
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO",errCode); 
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO_EXTRA",extra); 
        if(isRemotePlayer((BasePlayer)player)){   
            notificationIntent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID", player.getPlayingDeviceId());
        }
        sendBroadcast(notificationIntent);   
    }

    /**
     * The device id is attached unconditionally here. Only the remote audio and remote video
     * tables have an entry for this kind.
     */
    @Override
    public void onDMRVolumeUpdate(IMediaplayer player, int volume) {
        LogUtil.d(TAG,player+"onDMRVolumeUpdate:"+volume);
        Intent notificationIntent =null;
        notificationIntent = new Intent(getBroadcastName((BasePlayer)player,LISTENER_TYPE_DMRVOLUME_UPDATE));
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO",volume); 
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID", player.getPlayingDeviceId());
        sendBroadcast(notificationIntent);    
    }

    /**
     * The broadcast carries only the device id. Local players have no table entry for this kind,
     * so their name lookup gives null.
     */
    @Override
    public void onDMRPreempted(IMediaplayer player) {
        LogUtil.d(TAG,player+"onDMRPreempted:");
        Intent notificationIntent =null;
        notificationIntent = new Intent(getBroadcastName((BasePlayer)player,LISTENER_TYPE_DMR_PREEMPTED));
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID", player.getPlayingDeviceId());
        sendBroadcast(notificationIntent);       
    }

    /**
     * The completion flag is sent as a boolean extra, with the device id added for remote players.
     */
    @Override
    public void onPlayComplete(boolean isComplete, IMediaplayer player) {
        LogUtil.d(TAG,player+"onPlayComplete:"+isComplete);
        Intent notificationIntent =null;
        notificationIntent = new Intent(getBroadcastName((BasePlayer)player,LISTENER_TYPE_PLAY_COMPLETE));
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO",isComplete!=false);     
        if(isRemotePlayer((BasePlayer)player)){
            notificationIntent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID", player.getPlayingDeviceId());
        }
        sendBroadcast(notificationIntent);
    }

    /**
     * The new item index is sent as an int extra, with the device id added for remote players.
     */
    @Override
    public void onPlayItemChange(int index,IMediaplayer player) {     
        LogUtil.d(TAG,player+"onPlayItemChange:"+index);
        Intent notificationIntent =null;
        notificationIntent = new Intent(getBroadcastName((BasePlayer)player,LISTENER_TYPE_PLAYITEM_CHANGE));        
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO",index);     
        if(isRemotePlayer((BasePlayer)player)){
            notificationIntent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID", player.getPlayingDeviceId());
        }
        sendBroadcast(notificationIntent);
    }

    /**
     * The new state is sent under the same extra key as the other callbacks, with the device id
     * added for remote players.
     */
    @Override
    public void onPlayStateChange(int playState, IMediaplayer player) {
        LogUtil.d(TAG,player+"onPlayStateChange:"+playState);
        Intent notificationIntent =null;
        notificationIntent = new Intent(getBroadcastName((BasePlayer)player,LISTENER_TYPE_PLAY_STATE_CHANGE));
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO",playState); 
        if(isRemotePlayer((BasePlayer)player)){
            notificationIntent.putExtra("BROADCAST_EXTRA_INFO_DEVICEID", player.getPlayingDeviceId());
        }
        sendBroadcast(notificationIntent);     
    }

    /**
     * No device id is ever attached, and only the two local tables name this kind, so remote
     * players get a null action name.
     */
    @Override
    public void onPlayBufferUpdate(int updateValue, IMediaplayer player) {
        LogUtil.d(TAG,player+"onPlayBufferUpdate:"+updateValue);
        Intent notificationIntent =null;
        notificationIntent = new Intent(getBroadcastName((BasePlayer)player,LISTENER_TYPE_BUFFER_UPDATE));
        notificationIntent.putExtra("BROADCAST_EXTRA_INFO",updateValue);        
        sendBroadcast(notificationIntent);       
    }
    
    /**
     * Each bind returns a new LocalBinder, and every binder gives back this same service instance,
     * so it works only for clients in the same process.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
   
    /**
     * Clients call getPlayerService on the binder they receive to get a direct reference to this
     * service, then call its public methods.
     */
    public class LocalBinder extends Binder {
        public PlayerService getPlayerService() {
            return PlayerService.this;
        }
    }
    
    /**
     * Returns whatever Service.onUnbind returns, so whether onRebind is requested is left to the
     * framework default.
     */
    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }
}
