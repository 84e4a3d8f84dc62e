package com.huawei.android.ttshare.listener;

/**
 * the listener of MediaService for the change of the media information
 */
public interface MediaServiceListener {
	
	/**
	 * -1 lies outside the range 1 to 3 used by the active play states, so it cannot be mistaken
	 * for any of them.
	 */
	static final int PLAY_STATE_NONE	= -1;
	//play state is playing
	static final int PLAY_STATE_PLAYING = 1;
	//play state is pause
	static final int PLAY_STATE_PAUSE = 2;
	//play state is stop
	static final int PLAY_STATE_STOP = 3;
	
	/**
	 * when the media is changed the method will be called
     * @param isPlayInLocal : whether play in local
     * @param mediaPath : the path of the media
	 */
	void onMediaChanged(boolean isPlayInLocal, String mediaPath);
	
	/**
	 * when the media play state is changed the method will be called
     * @param playState : PLAY_STATE_NONE or PLAY_STATE_PLAYING or PLAY_STATE_PAUSE or PLAY_STATE_STOP 
	 */
	void onMediaStateChanged(int playState);
}
