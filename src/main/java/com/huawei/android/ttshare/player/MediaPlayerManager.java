package com.huawei.android.ttshare.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.SurfaceView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.player.playerService.PlayerService;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 处理media播放相关的管理类
 */
public final class MediaPlayerManager{
	private static final String TAG = "MeidaPlayerManager";
	private static MediaPlayerManager gMediaPlayerManager = null;
    @Deprecated
    public static final String VIDEOPUSHTYPE = "VideoPushType";
    public static final String PUSH_DMR_ID = "PushDmrId"; 
    
    private PlayerService mPlayerService=null;
    private Context mContext = null;
    
    private ServiceConnection mServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.i(TAG, "MediaplayerManager onServiceDisconnected, service may died");
			mPlayerService = null;
			//重启服务
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					// The restart runs on a separate thread, so startPlayerService is also entered
					// outside the synchronized init. Its only guard is the null check on
					// mPlayerService.
					LogUtil.i(TAG, "MediaplayerManager retart service now ");
					startPlayerService();
				}
			}).start();
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.i(TAG, "MediaplayerManager onServiceConnected");
			// The cast to PlayerService.LocalBinder holds only when the service runs in this
			// process. A binder from another process would throw ClassCastException here.
			mPlayerService = ((PlayerService.LocalBinder)service).getPlayerService();
			//通知应用服务已经启动
			if(mPlayerService != null)
				notifyPlayerSericeStart();
		}
	};

    private MediaPlayerManager(){
    }
    
    //初始化并启动播放服务
    public synchronized void init(Context context){
    	// The application context is kept because this singleton outlives any activity. It is also
    	// the context that pushToDMR starts activities from and that a restart binds with, so init
    	// must run before either.
    	mContext = context.getApplicationContext();
    	//启动播放服务
		startPlayerService();
    }
    
    @Deprecated
    public static final boolean isAudioActivityUp = false;
    @Deprecated
    private static int PLAYTYPE_MUSIC = 0;
    @Deprecated
    private static int PLAYTYPE_OTHER = 1;

    @Deprecated
    public static enum AudioPlayeMode {
    	Orderly,//顺序
    	RepeatPlaylist,//列表循环
    	Shuffle,//随机
    	RepeatSingleSong//单曲循环
    }
    @Deprecated
    public static final AudioPlayeMode mAudioPlayeMode = AudioPlayeMode.Orderly;
    
    @Deprecated
    private static MediaPlayerManager sImagePlayerManager = null;
    @Deprecated
    private static MediaPlayerManager sMusicPlayerManager = null;
    @Deprecated
    private static MediaPlayerManager sVideoPlayerManager = null;
    @Deprecated
    public int playMode = 0;

    @Deprecated
    private List<PlayListItemInfo> playList = new ArrayList<PlayListItemInfo>();
    @Deprecated
    private List<PlayListItemInfo> musicList = new ArrayList<PlayListItemInfo>();

    @Deprecated
    private int currentPlayingIndex = 0;
    
    @Deprecated
    private int currentMusicIndex = 0;
    @Deprecated
    private int mCurrentPlayType = PLAYTYPE_OTHER;

    @Deprecated
    public void setCurrentPlayingIndex(int index){
        // Only negatives are clamped. An index past the end is stored as is, and the item getters
        // then return null for it.
        if(index >= 0)
        	currentPlayingIndex = index;
        else
        	currentPlayingIndex = 0;
    }
    @Deprecated
    public void setCurrentMusicIndex(int index){
        if(index >= 0)
        	currentMusicIndex = index;
        else
        	currentMusicIndex = 0;
    }
    @Deprecated
    public int getCurrentMusicIndex(){
    	return currentMusicIndex;
    }

    public static synchronized MediaPlayerManager getInstance() {
    	// This is a lazily created, process-wide instance. The service binding made by init
    	// belongs to this instance only.
    	if(gMediaPlayerManager == null)
    		gMediaPlayerManager = new MediaPlayerManager();
    	return gMediaPlayerManager;
    }
    
    @Deprecated
    public static synchronized MediaPlayerManager getInstance(String mediaPlayeMode) {
        
        // Each mode string gets its own instance, separate from the one returned by getInstance().
        // None of them is bound to the service unless init is called on it. An unknown mode
        // returns null, and a null mode throws NullPointerException.
        if (mediaPlayeMode.equals("video")) {
            if (sVideoPlayerManager == null) {
                sVideoPlayerManager = new MediaPlayerManager();
            }
            return sVideoPlayerManager;
        } else if(mediaPlayeMode.equals("audio")) {
            if (sMusicPlayerManager == null) {
                sMusicPlayerManager = new MediaPlayerManager();
            }
            return sMusicPlayerManager;
        }else if(mediaPlayeMode.equals("image")) {
            if (sImagePlayerManager == null) {
                sImagePlayerManager = new MediaPlayerManager();
            }
            return sImagePlayerManager;
        }
        else
            return null;
    }
    
    @Deprecated
    public static synchronized void destroyInstance() {
    	// This only drops the static reference. The binding and any started service remain. The
    	// next getInstance() returns a fresh instance with no context, which needs init again.
    	gMediaPlayerManager = null;
    }
    
    @Deprecated
	public void setPlayList(List<PlayListItemInfo> itemnodeinfolist,int index){
        LogUtil.d("IShare.Media", "setPlayList-----"+itemnodeinfolist+","+index);   
        // A null or empty list is ignored, and the previous list, index and play type stay as they
        // were. Only the first item's media type decides the target, so a list starting with audio
        // goes entirely into musicList even if later items are video.
        if(itemnodeinfolist!=null&&itemnodeinfolist.size()>0){
            if(itemnodeinfolist.get(0).getItemMediaType().equals("audio")){
                mCurrentPlayType = PLAYTYPE_MUSIC;
                // The items are copied into musicList, so later changes to the caller's list do
                // not affect it, but the item objects themselves are shared.
                musicList.clear();
                musicList.addAll(itemnodeinfolist);
                // An out-of-range index falls back to 0. For example, with size 3, an index of 3
                // or -1 both give 0.
                if(index >= 0 && index < itemnodeinfolist.size()){
                	setCurrentMusicIndex(index);
                }else
                	setCurrentMusicIndex(0);
            }else{
                mCurrentPlayType = PLAYTYPE_OTHER;
                playList.clear();
                playList.addAll(itemnodeinfolist);
                if(index >= 0 && index < itemnodeinfolist.size()){
                	setCurrentPlayingIndex(index);
                }else
                	setCurrentPlayingIndex(0);
            }
        }
    }
    @Deprecated
    public void setMusicList(List<PlayListItemInfo> itemnodeinfolist,int index){
        LogUtil.d("IShare.Media", "setMusicList-----"+itemnodeinfolist+","+index);   
        // Unlike setPlayList, an empty list is accepted here. It clears musicList and switches to
        // music, after which getCurrentMusicItem returns null.
        if(itemnodeinfolist!=null){
            mCurrentPlayType = PLAYTYPE_MUSIC;
            musicList.clear();
            musicList.addAll(itemnodeinfolist);
            if(index >= 0 && index < itemnodeinfolist.size()){
            	setCurrentMusicIndex(index);
            }else
            	setCurrentMusicIndex(0);
        }
    }

    /**
     * Builds the player intent for the current item; the intent is not started.
     * 
     * @param fromWhere the module the request comes from
     */
    @Deprecated
    public void runPlayer(int fromWhere) {
        PlayListItemInfo currItemInfo = null;
        if (mCurrentPlayType == PLAYTYPE_MUSIC)
            currItemInfo = getCurrentMusicItem();
        else    
            currItemInfo = getCurrentPlayingItem();
        
        if (currItemInfo != null) {
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.putExtra("fromModule", fromWhere);
        }
    }    

    @Deprecated
    public void runPlayer(boolean mFlag) {
        PlayListItemInfo currItemInfo = null;
        if (mCurrentPlayType == PLAYTYPE_MUSIC)
            currItemInfo = getCurrentMusicItem();
        else    
            currItemInfo = getCurrentPlayingItem();
        
        if(currItemInfo!=null){
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IS_SLIDING_ENABLED", true);
            if (mFlag)
                intent.putExtra("IS_UPDATE_PLAYLIST_ENABLED", true);
            else
                intent.putExtra("IS_UPDATE_PLAYLIST_ENABLED", false);
            // The activity is started from the one held by GlobalVariables, not from mContext.
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }   
    public void pushToDMR(int dmrDeviceId, int playingIndex, boolean isSlidingEnable, boolean isFromCamera,Class<?> clazz) {
    	// The device is recorded as the last push target before the activity is launched, even if
    	// the launch then fails.
    	GlobalVariables.setLastPushDMR(dmrDeviceId);
        Intent intent = new Intent();
        intent.setClass(mContext, clazz);
        // FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context. Android
        // rejects starting an activity from a non-activity context without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The device id travels as a String under CHOICED_DEVICE_ID. The deprecated pushToDMR(int)
        // sends it as an int under PUSH_DMR_ID, so the receiving activity must read the key and
        // type that match the caller.
        intent.putExtra("CHOICED_DEVICE_ID", String.valueOf(dmrDeviceId));
        intent.putExtra("PLAY_INDEX", playingIndex);
        intent.putExtra("IS_SLIDING_ENABLED", isSlidingEnable); 
        intent.putExtra("IS_FROM_CAMERA", isFromCamera);
        mContext.startActivity(intent);
    }
    public void pushToDMR(int dmrDeviceId, int playingIndex, boolean isSlidingEnable,boolean isFromCamera,Class<?> clazz,String flag) {
    	GlobalVariables.setLastPushDMR(dmrDeviceId);
        Intent intent = new Intent();
        intent.setClass(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CHOICED_DEVICE_ID", String.valueOf(dmrDeviceId));
        intent.putExtra("PLAY_INDEX", playingIndex);
        intent.putExtra("IS_SLIDING_ENABLED", isSlidingEnable); 
        intent.putExtra("IS_FROM_CAMERA", isFromCamera);
        intent.putExtra("extra", flag);
        
        mContext.startActivity(intent);
    }
    public void pushToDMR(int dmrDeviceId, int playingIndex, boolean isSlidingEnable,boolean isFromCamera,Class<?> clazz,String flag,List<FloderDataInfo> mfolderinfo,String currentPhotoType) {
    	GlobalVariables.setLastPushDMR(dmrDeviceId);
        Intent intent = new Intent();
        intent.setClass(mContext, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CHOICED_DEVICE_ID", String.valueOf(dmrDeviceId));
        intent.putExtra("PLAY_INDEX", playingIndex);
        intent.putExtra("IS_SLIDING_ENABLED", isSlidingEnable); 
        intent.putExtra("IS_FROM_CAMERA", isFromCamera);
        intent.putExtra("extra", flag);
        intent.putExtra("currentPhotoType", currentPhotoType);
        mContext.startActivity(intent);
    }
    @Deprecated
    public void pushToDMR(int dmrDeviceId) {
        PlayListItemInfo currItemInfo = null;
        if (mCurrentPlayType == PLAYTYPE_MUSIC)
            currItemInfo = getCurrentMusicItem();
        else    
            currItemInfo = getCurrentPlayingItem();
        
        // Nothing is recorded or launched when there is no current item.
        if(currItemInfo!=null){
            GlobalVariables.setLastPushDMR(dmrDeviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PUSH_DMR_ID, dmrDeviceId);
            intent.putExtra(VIDEOPUSHTYPE, true);
            intent.putExtra("IS_SLIDING_ENABLED",true);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }
    @Deprecated
    public void pushToDMRWithoutSliding(int dmrDeviceId) {
        PlayListItemInfo currItemInfo = null;
        if (mCurrentPlayType == PLAYTYPE_MUSIC)
            currItemInfo = getCurrentMusicItem();
        else    
            currItemInfo = getCurrentPlayingItem();
        
        if(currItemInfo!=null){
            GlobalVariables.setLastPushDMR(dmrDeviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PUSH_DMR_ID, dmrDeviceId);
            intent.putExtra("IS_SLIDING_ENABLED",false);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }
    
    @Deprecated
    public void pushToDMRFromCamera(int dmrDeviceId) {
        PlayListItemInfo currItemInfo = null;
        if (mCurrentPlayType == PLAYTYPE_MUSIC)
            currItemInfo = getCurrentMusicItem();
        else    
            currItemInfo = getCurrentPlayingItem();
        
        if(currItemInfo!=null){
            GlobalVariables.setLastPushDMR(dmrDeviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PUSH_DMR_ID, dmrDeviceId);
            intent.putExtra("IS_SLIDING_ENABLED",false);
            intent.putExtra("IS_FROM_CAMERA", true);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }
    @Deprecated
    public void pushToDMRWithoutPlaylistUpdate(int dmrDeviceId) {
        PlayListItemInfo currItemInfo = null;
        if (mCurrentPlayType == PLAYTYPE_MUSIC)
            currItemInfo = getCurrentMusicItem();
        else    
            currItemInfo = getCurrentPlayingItem();
        
        if(currItemInfo!=null){
            GlobalVariables.setLastPushDMR(dmrDeviceId);
            Intent intent = getIntentByItemInfo(currItemInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PUSH_DMR_ID, dmrDeviceId);
            intent.putExtra("IS_SLIDING_ENABLED",false);
            intent.putExtra("IS_FROM_CAMERA", true);
            GlobalVariables.getgNowActivity().startActivity(intent);
        }
    }
    @Deprecated
    private Intent getIntentByItemInfo(PlayListItemInfo item){
        Intent intent = new Intent();
        Context context = DlnaApplication.getContext();
		String mediatype = item.getItemMediaType();
        // An item whose media type is none of video, audio or image yields an intent with no
        // target class. A null media type throws NullPointerException.
        if(mediatype.equals("video")){
            intent.setClass(context, NativePlayerActivity.class);
        }else if(mediatype.equals("audio")){
            intent.setClass(context, MusicPlayerActivity.class);
        }else if(mediatype.equals("image")){
            intent.setClass(context, ImagePlayerActivity.class);
        }
        return intent;
    }

    @Deprecated
	public List<PlayListItemInfo> getPlayList(){
		// This returns the internal list itself, so changes made through it alter this manager's
		// state.
		return playList;
	}
    @Deprecated
	public List<PlayListItemInfo> getMusicList(){
		// This also returns the internal list itself.
		return musicList;
	}
    @Deprecated
	public PlayListItemInfo getItemInfoByIndex(int index){
		PlayListItemInfo nodeinfo = null;
		if(playList!=null&&playList.size()>0){
			if(index >= 0 && index < playList.size())
				nodeinfo = playList.get(index);
		}
		return nodeinfo;
	}

    @Deprecated
	public PlayListItemInfo getMusicInfoByIndex(int index){
		PlayListItemInfo nodeinfo = null;
		if(musicList!=null&&musicList.size()>0){
			if(index >= 0 && index < musicList.size())
				nodeinfo = musicList.get(index);
		}
		return nodeinfo;
	}

    @Deprecated
	public PlayListItemInfo getCurrentPlayingItem(){
		PlayListItemInfo nodeinfo = null;
		if(playList!=null&&playList.size()>0){
			if(currentPlayingIndex >= 0 && currentPlayingIndex < playList.size())
				nodeinfo = playList.get(currentPlayingIndex);
		}
        return nodeinfo;
	}
	
    @Deprecated
	public PlayListItemInfo getCurrentMusicItem(){
		PlayListItemInfo nodeinfo = null;
		if(musicList!=null&&musicList.size()>0){
			if(currentMusicIndex >= 0 && currentMusicIndex < musicList.size())
				nodeinfo = musicList.get(currentMusicIndex);
		}
        return nodeinfo;
	}
	
    @Deprecated
	public PlayListItemInfo getNextPlayingItem(){
		PlayListItemInfo nodeinfo = null;
		if(playList!=null&&playList.size()>0){
			// The index advances only when a later item exists. At the last item it returns null
			// and leaves the index unchanged; for example, size 3 with index 2 gives null.
			if(currentPlayingIndex >= 0 && currentPlayingIndex < playList.size()-1){
				currentPlayingIndex++;
				nodeinfo = playList.get(currentPlayingIndex);
			}
		}
        return nodeinfo;
	}

    @Deprecated
	public PlayListItemInfo getNextMusicItem(){
		PlayListItemInfo nodeinfo = null;
		if(musicList!=null&&musicList.size()>0){
			// Same rule for the music list: at the last item it returns null and the index stays
			// put.
			if(currentMusicIndex >= 0 && currentMusicIndex < musicList.size()-1){
				currentMusicIndex++;
				nodeinfo = musicList.get(currentMusicIndex);
			}
		}
        return nodeinfo;
	}
	
    @Deprecated
	public PlayListItemInfo getNextPlayingItemWithoutChange() {
		PlayListItemInfo nodeinfo = null;
		if(playList!=null&&playList.size()>0){
			// Same bounds as getNextPlayingItem, but this only peeks; the index is not moved.
			if(currentPlayingIndex >= 0 && currentPlayingIndex < playList.size()-1){
				nodeinfo = playList.get(currentPlayingIndex+1);
			}
		}
        return nodeinfo;
	}

    @Deprecated
	public PlayListItemInfo getNextMusicItemWithoutChange() {
		PlayListItemInfo nodeinfo = null;
		if(musicList!=null&&musicList.size()>0){
			if(currentMusicIndex >= 0 && currentMusicIndex < musicList.size()-1){
				nodeinfo = musicList.get(currentMusicIndex+1);
			}
		}
        return nodeinfo;
	}
	
    @Deprecated
	public PlayListItemInfo getPrevPlayingItem(){
		PlayListItemInfo nodeinfo = null;
		if(playList!=null&&playList.size()>0){
			if(currentPlayingIndex >= 0 && currentPlayingIndex < playList.size()){
				// There is no wrap-around. At index 0 it returns null and the index stays 0.
				if(currentPlayingIndex>0){
				    currentPlayingIndex--;
				    nodeinfo = playList.get(currentPlayingIndex);
				}
			}
		}
        return nodeinfo;
	}

    @Deprecated
	public PlayListItemInfo getPrevMusicItem(){
		PlayListItemInfo nodeinfo = null;
		if(musicList!=null&&musicList.size()>0){
			if(currentMusicIndex >= 0 && currentMusicIndex < musicList.size()){
				// Same for music: at index 0 it returns null without wrapping to the end.
				if(currentMusicIndex>0){
			    	currentMusicIndex--;
			    	nodeinfo = musicList.get(currentMusicIndex);
				}
			}
		}
        return nodeinfo;
	}
	
    @Deprecated
	public PlayListItemInfo getPrevPlayingItemWithoutChange() {
		PlayListItemInfo nodeinfo = null;
		if(playList!=null&&playList.size()>0){
			if(currentPlayingIndex >= 0 && currentPlayingIndex < playList.size()){
				// Same bounds as getPrevPlayingItem, but the index is not moved.
				if(currentPlayingIndex>0){
				    nodeinfo = playList.get(currentPlayingIndex-1);
				}
			}
		}
        return nodeinfo;
	}

    @Deprecated
	public PlayListItemInfo getPrevMusicItemWithoutChange() {
		PlayListItemInfo nodeinfo = null;
		if(musicList!=null&&musicList.size()>0){
			if(currentMusicIndex >= 0 && currentMusicIndex < musicList.size()){
				if(currentMusicIndex>0){
			    	nodeinfo = musicList.get(currentMusicIndex-1);
				}
			}
		}
        return nodeinfo;
	}
	
    @Deprecated
	public Boolean removeCurrentMediaFromPlayList(){
		Boolean ok = true;
		// An index at or past the end counts as success without removing anything, so an empty
		// list also returns true.
		if(currentPlayingIndex >= playList.size()){
			ok = true;
		}else{
			PlayListItemInfo node = playList.get(currentPlayingIndex);
			// remove(Object) drops the first element equal to node, which may be an earlier entry.
			// The index is not adjusted, so afterwards it names the following item, or lies past
			// the end when the last item was removed.
			ok = playList.remove(node);
		}
		return ok;
	}

    @Deprecated
	public Boolean removeCurrentMusicFromPlayList(){
		Boolean ok = true;
		if(currentMusicIndex >= musicList.size()){
			ok = true;
		}else{
			PlayListItemInfo node = musicList.get(currentMusicIndex);
			// Same as for playList: the first equal element goes, and currentMusicIndex is left
			// where it was.
			ok = musicList.remove(node);
		}
		return ok;
	}

    @Deprecated
	public void resetValues(){
		// Both lists and both indexes are reset, but mCurrentPlayType is left untouched.
		currentPlayingIndex = 0;
		currentMusicIndex = 0;
        if(playList != null){
        	playList.clear();
        }
        if(musicList != null){
        	musicList.clear();
        }
	}
    
    ////////////////////////////////////////////////////////
    ///////////////////Interface to service/////////////////
    ////////////////////////////////////////////////////////
    private void startPlayerService(){
    	if(mPlayerService == null){
			// Both start and bind are issued. The started service keeps running apart from this
			// binding, and BIND_AUTO_CREATE creates it if the start has not yet taken effect.
			// mContext must already be set by init, or this throws NullPointerException.
			Intent startIntent = new Intent(mContext, PlayerService.class);
			mContext.startService(startIntent);
			mContext.bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			LogUtil.d(TAG, "Start player service");
    	}
    }
    
    
    private void notifyPlayerSericeStart(){
    	// This is sent on every connection, including each reconnect after the service died.
    	// Receivers of "PLAYER_SERVICE_START" may therefore see it more than once per run.
    	Intent startIntent = new Intent("PLAYER_SERVICE_START");
    	mContext.sendBroadcast(startIntent);
    }
    
    /**
     * This is true only between onServiceConnected and a disconnect or clear(). A started service
     * that is not yet bound counts as not started.
     */
    public boolean isPlayerServiceStarted(){
    	if(mPlayerService == null)
    		return false;
    	else
    		return true;
    }
    
    /**
     * 更新本地播放列表
     * 
     * @param newPlayList 新的播放列表
     * @return -1 if the player service is not bound
     */
    public int updatePlayList(List<PlayListItemInfo> newPlayList){
		// Every wrapper below follows this pattern. With no bound service, the call is only logged
		// and dropped, not queued for after the connection arrives, and the default (-1 here) is
		// returned.
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.updatePlayList(newPlayList);
		}
		return returnValue;
    }

    /**
     * 更新指定设备的播放列表
     * 
     * @param deviceId the device id
     * @param newPlayList 新的播放列表
     * @return -1 if the player service is not bound
     */
	public int updatePlayList(String deviceId, List<PlayListItemInfo> newPlayList) {
		int returnValue = -1;

		if (mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else {
			returnValue = mPlayerService.updatePlayList(deviceId, newPlayList);
		}
		return returnValue;
	}

    /**
     * 将参数中的播放列表添加到指定设备播放列表的末尾
     * 
     * @param deviceid the deviceid
     * @param list A list of playing items wait to enqueue the playlist
     * @return the int
     */
	public int addPlaylistToTail(String deviceid, List<PlayListItemInfo> list) {
		int returnValue = -1;

		if (mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else {
			returnValue = mPlayerService.addPlaylistToTail(deviceid, list);
		}
		return returnValue;
	}
    
    /**
     * If we do not specify a deviceId, 将参数中的播放列表添加到本地播放列表的末尾
     * 
     * @param list A list of playing items wait to enqueue the playlist
     * @return the int
     */
    public int addPlaylistToTail(List<PlayListItemInfo> list){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.addPlaylistToTail(list);
		}
		return returnValue;
    }
    
    /**
     * Delete playlist.
     * 
     * @param list A list of playing items to delete
     * @return the int
     */
    public int deletePlaylist(List<PlayListItemInfo> list){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			returnValue = mPlayerService.deletePlaylist(list);
		return returnValue;
    }

	/**
	 * Delete playlist.
	 * 
	 * @param deviceId the device id
	 * @param list A list of playing items to delete
	 * @return the int
	 */
	public int deletePlaylist(String deviceId, List<PlayListItemInfo> list) {
		int returnValue = -1;

		if (mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			returnValue = mPlayerService.deletePlaylist(deviceId, list);
		return returnValue;
	}

    /**
     * Sets the playlist to play with the given protocol.
     * 
     * @param remotePlayProtocol Decide which protocol to playlistitem 
     * @param deviceId the device id
     * @param startIndex the start index
     * @param playList A list of playing items
     * @return -1 if the player service is not bound
     */
    public int setPlaylist(int remotePlayProtocol, String deviceId, 
    		int startIndex, List<PlayListItemInfo> playList){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.setPlaylist(remotePlayProtocol, deviceId, startIndex, playList);
		}
		return returnValue;
    }
    
    /**
     * Sets a single playlist item to play with the given protocol.
     * 
     * @param playerProtocol Decide which protocol to playlistitem 
     * @param deviceid the deviceid
     * @param startIndex the start index
     * @param item the item
     * @return -1 if the player service is not bound
     */
    public int setPlaylistItem(int playerProtocol, String deviceid, 
    		int startIndex, PlayListItemInfo item){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.setPlaylistItem(playerProtocol, deviceid, startIndex, item);
		}
		return returnValue;
    }

    /**
     * Play.
     * 
     * @param startPosition the start position
     * @return -1 if the player service is not bound
     */
    public int play(int startPosition){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.play(startPosition);
		}
		return returnValue;
    }

    /**
     * Play.
     * 
     * @param index the index
     * @param startPosition the start position
     * @return -1 if the player service is not bound
     */
	public int play(int index, int startPosition) {
		int returnValue = -1;

		if (mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else {
			returnValue = mPlayerService.play(index, startPosition);
		}
		return returnValue;
	}

    /**
     * Pause.
     * 
     * @return -1 if the player service is not bound
     */
    public int pause(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.pause();
		}
		return returnValue;
    }

    /**
     * Pause.
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int pause(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.pause(mediaType, deviceId);
		}
		return returnValue;
    }

    /**
     * Resume.
     * 
     * @return -1 if the player service is not bound
     */
    public int resume(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
	    	returnValue = mPlayerService.resume();
		}
		return returnValue;
    }

    /**
     * Resume.
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int resume(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.resume(mediaType, deviceId);
		}
		return returnValue;
    }

    /**
     * Stop.
     * 
     * @param reserved whether only the sync is stopped
     * @return -1 if the player service is not bound
     */
    public int stop(boolean reserved){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			returnValue = mPlayerService.stop(reserved);
		return returnValue;
    }

    /**
     * Stop.
     * 
     * @param mediaType the media type
     * @param reserved whether only the sync is stopped
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int stop(int mediaType, boolean reserved, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			returnValue = mPlayerService.stop(mediaType, reserved, deviceId);
		return returnValue;
    }

    /**
     * 获取本地播放的buffer percent
     * 
     * @return the int
     */
    public int getBufferPercent(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
	    	returnValue = mPlayerService.getBufferPercent();
		}
		return returnValue;
    }

    /**
     * 获取本地播放或者DLNA播放的buffer percent
     * 
     * @param mediaType the media type
     * @return -1 if the player service is not bound
     */
	public int getBufferPercent(int mediaType) {
		int returnValue = -1;

		if (mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else {
			returnValue = mPlayerService.getBufferPercent(mediaType);
		}
		return returnValue;
	}

    /**
     * Play.
     * 
     * @param index the index
     * @param startPosition the start position
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
	public int play(int index, int startPosition, int mediaType, String deviceId) {
		int returnValue = -1;

		if (mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else {
			returnValue = mPlayerService.play(index, startPosition, mediaType, deviceId);
		}
		return returnValue;
	}

    /**
     * Play.
     * 
     * @param startPosition the start position
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int play( int startPosition, int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.play(startPosition, mediaType, deviceId);
		}
		return returnValue;
    }

    /**
     * Seek to.
     * 
     * @param position the position
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int seekTo(int position, int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.seekTo(position, mediaType, deviceId);
		}
		return returnValue;
    }

    /**
     * Seek to.
     * 
     * @param position the position
     * @return -1 if the player service is not bound
     */
    public int seekTo(int position){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.seekTo(position);
		}
		return returnValue;
    }

    /**
     * 获取指定设备当前播放的index
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int getCurrentPlayingIndex(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getCurrentPlayingIndex(mediaType, deviceId);
		}
		return returnValue;
    }

    /**
     * 获取本地播放media当前播放的index
     * 
     * @return -1 if the player service is not bound
     */
    public int getCurrentPlayingIndex(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getCurrentPlayingIndex();
		}
		return returnValue;
    }

    /**
     * 获取local或者DLNA播放media的时长
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int getDuration(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getDuration(mediaType, deviceId);
		}
		return returnValue;
    }

    /**
     * 
     * @return the local duration, -1 if the player service is not bound
     */
    public int getDuration(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getDuration();
		}
		return returnValue;
    }

    /**
     * 获取当前播放/暂停/停止等状态
     * 
     * @return the int, 0 if the player service is not bound
     */
    public int getPlayState(){
		// Unlike the other getters, this returns 0 rather than -1 when unbound. The overload
		// taking a device id returns -1.
		int returnValue = 0;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayState();
		}
		return returnValue;
    }
    
    /**
     * 根据不同的DeviceId和MediaType获取当前播放的状态
     * 
     * @param mediaType 播放的类型，如audio, video or image
     * @param deviceId the device id
     * @return the int, -1 if the player service is not bound
     */
    public int getPlayState(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayState(mediaType, deviceId);
		}
		return returnValue;
    }
    
    /**
     * 获取播放的volume
     * 
     * @return the int, -1 if the player service is not bound
     */
    public int getVolume(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getVolume();
		}
		return returnValue;
    }

    /**
     * 根据DLNA设备的id和media type获取相应的播放volume
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @return the int, -1 if the player service is not bound
     */
    public int getVolume(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getVolume(mediaType, deviceId);
		}
		return returnValue;
    }

    /**
     * 设置播放音量
     * 
     * @param volume 音量
     * @return the int
     */
    public int setVolume(int volume){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.setVolume(volume);
		}
		return returnValue;
    }

    /**
     * 根据设备的特征(ID和media type)设置播放的音量
     * 
     * @param volume the volume
     * @param mediaType the media type
     * @param deviceId the device id
     * @return the int, -1 if the player service is not bound
     */
    public int setVolume(int volume, int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.setVolume(volume, mediaType, deviceId);
		}
		return returnValue;
    }

	/**
	 * Sets whether playback moves on to the next item automatically.
	 * 
	 * @param autoNext the auto next
	 */
    public void setAutoNext(boolean autoNext){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			mPlayerService.setAutoNext(autoNext);
    }

	/**
	 * Sets whether playback moves on to the next item automatically.
	 * 
	 * @param autoNext the auto next
	 * @param mediaType the media type
	 * @param deviceId the device id
	 */
    public void setAutoNext(boolean autoNext, int mediaType, String deviceId){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			mPlayerService.setAutoNext(autoNext, mediaType, deviceId);
    }

    /**
     * 设置本地播放模式
     * 
     * @param playMode the play mode
     */
    public void setPlayMode(int playMode){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			mPlayerService.setPlayMode(playMode);
    }

    /**
     * 设置指定设备的播放模式
     * 
     * @param playMode the play mode
     * @param mediaType the media type
     * @param deviceId the device id
     */
    public void setPlayMode(int playMode, int mediaType, String deviceId){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else
			mPlayerService.setPlayMode(playMode, mediaType, deviceId);
    }

    
    /**
     * Play next index.
     * 
     * @return -1 if the player service is not bound
     */
    public int playNext(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.playNext();
		}
		return returnValue;
    }

    /**
     * Play next index.
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int playNext(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.playNext(mediaType, deviceId);
		}
		return returnValue;
    }
    
    /**
     * Play pre index.
     * 
     * @return -1 if the player service is not bound
     */
    public int playPre(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.playPre();
		}
		return returnValue;
    }

    /**
     * Play pre index.
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @return -1 if the player service is not bound
     */
    public int playPre(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.playPre(mediaType, deviceId);
		}
		return returnValue;
    }

    
    /**
     * Set the surface used for playing
     * 
     * @param sv surface
     */
    public void setSurface(SurfaceView sv){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			mPlayerService.setSurface(sv);
		}
    }
    
    /**
     * Set the time interval for image sliding
     * 
     * @param time the sliding interval
     */
    public void setSlidingInterval(int time){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			mPlayerService.setSlidingInterval(time);
		}
    }
    
    /**
     * Get the time interval for image sliding
     * 
     * @return the time interval, -1 if the player service is not bound
     */
    public int getSlidingInterval(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getSlidingInterval();
		}
		return returnValue;
    }

	/**
	 * Get current play mode for the local player
	 * 
	 * @return the play mode, -1 if the player service is not bound
	 */
    public int getPlayMode(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayMode();
		}
		return returnValue;
    }
    
	/**
	 * Get local/dlna player's current mode
	 * 
	 * @param mediaType the media type
	 * @param deviceId the device id
	 * @return the play mode, -1 if the player service is not bound
	 */
    public int getPlayMode(int mediaType, String deviceId){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayMode(mediaType, deviceId);
		}
		return returnValue;
    }
    
    /**
     * Resync with DMR
     * 
     * @return -1 if the player service is not bound
     */
    public int reSyncWithDMR(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.reSyncWithDMR();
		}
		return returnValue;
    }

	/**
	 * Get playing info.
	 * 
	 * @return the list of playinginfo, null if the player service is not bound
	 */
    public List<PlayingInfo> getPlayingInfo(){
    	// This is null, not an empty list, when unbound, so callers must check before iterating.
    	List<PlayingInfo> returnValue = null;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayingInfo();
		}
		return returnValue;
    }

	/**
	 * Gets the playing info for a give deviceid
	 * 
	 * @param deviceid the deviceid
	 * @return the playing info of the deviceid, null if the player service is not bound
	 */
    public PlayingInfo getPlayingInfo(String deviceid){
    	PlayingInfo returnValue = null;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayingInfo(deviceid);
		}
		return returnValue;
    }
    
    /**
	 * Gets the current playing state.
	 * 
	 * @return true if playing, false otherwise or if the player service is not bound
	 */
    public boolean isPlaying(){
    	boolean bPlaying = false;
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			bPlaying = mPlayerService.isPlaying();
		}
		return bPlaying;
    }

	/**
	 * Gets the playing position.
	 * 
	 * @return the playing position, -1 if the player service is not bound
	 */
    public int getPlayingPosition(){
		int returnValue = -1;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayingPosition();
		}
		return returnValue;
    }
    
	/**
	 * Gets the playing position.
	 * 
	 * @param mediaType the media type
	 * @param deviceId the device id
	 * @return the playing position, -1 if the player service is not bound
	 */
	public int getPlayingPosition(int mediaType, String deviceId) {
		int returnValue = -1;

		if (mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else {
			returnValue = mPlayerService.getPlayingPosition(mediaType, deviceId);
		}
		return returnValue;
	}
	
	/**
	 * Gets the local playlist.
	 * 
	 * @return 本地的播放列表, null if the player service is not bound
	 */
    public List<PlayListItemInfo> getPlaylist() {
    	List<PlayListItemInfo> returnValue = null;
		// This is also null when unbound.
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlaylist();
		}
		return returnValue;
    }
    
	/**
	 * Gets the playlist.
	 * 
	 * @param deviceId the device id
	 * @param mediaType the media type
	 * @return the playlist
	 */
    public List<PlayListItemInfo> getPlaylist(String deviceId, int mediaType) {
    	List<PlayListItemInfo> returnValue = null;
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlaylist(deviceId, mediaType);
		}
		return returnValue;
    }

	/**
	 * Gets the play list item by index.
	 * 
	 * @param index the index
	 * @return the play list item by index
	 */
    public PlayListItemInfo getPlayListItemByIndex(int index){
    	PlayListItemInfo returnValue = null;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayListItemByIndex(index);
		}
		return returnValue;
    }
    
    /**
     * Gets the play list item by index.
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @param index the index
     * @return the play list item by index
     */
    public PlayListItemInfo getPlayListItemByIndex(int mediaType, String deviceId, int index){
    	PlayListItemInfo returnValue = null;

		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			returnValue = mPlayerService.getPlayListItemByIndex(mediaType, deviceId, index);
		}
		return returnValue;
    }

    /**
     * Removes the play list item by index.
     * 
     * @param mediaType the media type
     * @param deviceId the device id
     * @param index the index
     */
    public void removePlayListItemByIndex(int mediaType, String deviceId, int index){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			mPlayerService.removePlayListItemByIndex(mediaType, deviceId, index);
		}
    }
    
    /**
     * 设置下一首随机index的回调
     * 
     * @param listener the listener
     */
    public void setNextSuffeIndexCallBackListener(com.huawei.android.ttshare.ui.MusicPlayerActivity.NextSuffeIndexCallBackListener listener){
		if(mPlayerService == null)
			LogUtil.e(TAG, "Playerservice is null");
		else{
			// A listener set while unbound is lost. It is not handed over when the service
			// connects later.
			mPlayerService.setNextSuffeIndexCallBackListener(listener);
		}
	}
    
    /**
     * 清除对播放服务的引用
     */
    public void clear(){
    	// This only forgets the reference; the binding itself stays. Afterwards
    	// isPlayerServiceStarted reports false and all wrappers return their unbound defaults
    	// until a later onServiceConnected.
    	if(mPlayerService != null){
    		mPlayerService = null;
    	}	
    }
    
    
}
