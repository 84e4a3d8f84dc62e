/*
 * Adapts Android's MediaPlayer to the IMediaplayer interface for on-device video playback, with
 * audio-focus and phone-call handling. play() creates the MediaPlayer or reuses the current one,
 * registers the anonymous callback fields, sets the data source and calls prepareAsync(). When
 * preparation finishes, onPrepared hands off to realPlay(), which seeks, takes audio focus and
 * starts playback. All methods share the integer mPlayState: 5 while loading, 2 after start, 1
 * after pause, 3 while buffering, 0 on completion, stop or error, and -1 initially and after
 * release(). onPlayStateChanged() reports each change to the registered state listener.
 */
package com.huawei.android.ttshare.player.playerService.player.localPlayer.localVideoPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.android.ttshare.magicbox.util.EncodeConversion;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.ui.view.VideoSurface;
import com.huawei.android.ttshare.util.LogUtil;

public class AndroidMediaPlayer implements IMediaplayer,
		OnAudioFocusChangeListener {
	public static final String TAG = "IShare.Player.AndroidMediaPlayer";
	/**
	 * Holds one of -1, 0, 1, 2, 3 or 5, and isPrepared() and most public calls branch on it; -1
	 * and 5 mean no prepared media yet.
	 */
	private int mPlayState;
	private ListenerInfo mListenerInfo;
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private AudioManager mAudioManager; // 音频管理
	private SurfaceView mSurfaceView;
	private String mPlayUrl;
	private int mBufferPercent;
	/**
	 * Position in milliseconds applied by realPlay() once preparation ends; seekTo() also stores
	 * here while the player is still loading.
	 */
	private int mStartPosition;
	/**
	 * Last focus change seen by onAudioFocusChange(), used to tell whether the next
	 * AUDIOFOCUS_GAIN follows a duck (volume only) or a pause.
	 */
	private int mLastAudioFocus;
	/**
	 * These three timestamps are only written to the log to measure the time from setting the URL
	 * to the start of playback.
	 */
	private long startseturltime = 0L;
	private long startplaytime = 0L;
	private long realstartplay = 0L;

	public AndroidMediaPlayer(Context context) {
		synchronized (this) {
			mContext = context;
		}

		mListenerInfo = new ListenerInfo();
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Starts at -1 so isPrepared() is false and getters return 0 until play() has prepared
		// media.
		mPlayState = -1;
	}

	private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.v(TAG , "onPrepared");
			// prepareAsync() in play() returns at once; playback actually starts here, on the
			// prepared callback.
			realPlay();
		} 
	};

	private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			LogUtil.v(TAG , "onBufferingUpdate: percent: " + percent);
			// Cached so getBufferPercent() can answer without querying the player; play() and
			// release() reset it to 0.
			mBufferPercent = percent;
			if (mListenerInfo.mIPlayBufferUpdateListener != null) {
				mListenerInfo.mIPlayBufferUpdateListener.onPlayBufferUpdate(
						percent, AndroidMediaPlayer.this);
			}
		}
	};

	private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.v(TAG , "onCompletion");
			// Playback ended on its own, so focus is given back and the state becomes 0; the
			// player object is kept, so resume() can start it again.
			abandonFocus();
			onPlayStateChanged(0);
			if (null != mMediaPlayer) {
				if (mListenerInfo.mIPlayCompleteListener != null) {
					mListenerInfo.mIPlayCompleteListener.onPlayComplete(true,
							AndroidMediaPlayer.this);
				}
			}
		}
	};

	private OnErrorListener mOnErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.v(TAG , "onError: what: " + what + "extra: "
					+ extra);
			// With no error listener, false is returned and MediaPlayer then calls the completion
			// callback itself, as its documented contract says.
			if (mListenerInfo.mIPlayErrorListener != null) {
				int errorCode = what;
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					// The media server died, so the player is rebuilt: release() nulls
					// mMediaPlayer, and play() creates a new one and reloads the same URL from
					// mStartPosition, without telling the error listener.
					release();
					play(mStartPosition, mPlayUrl, null);
					return true;
				case 260:
					// For code 260 the player is released only when extra is Integer.MIN_VALUE,
					// which is then reported as -6. Any other extra reports 260 unchanged and
					// leaves the player as it is.
					if (extra == Integer.MIN_VALUE) {
						errorCode = -6;
						release();
						onPlayStateChanged(0);
					}
					break;
				default:
					// Every other code is reported as -7 after the player is released, and the
					// state goes from -1 to 0 so the state listener is notified.
					errorCode = -7;
					release();
					onPlayStateChanged(0);
					break;
				}

				mListenerInfo.mIPlayErrorListener.onPlayError(extra, errorCode,
						AndroidMediaPlayer.this);
				return true;
			}
			return false;
		}
	};

	private OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			LogUtil.v(TAG , "onSeekComplete: "
					+ mMediaPlayer.getCurrentPosition());
			if (mListenerInfo.mISeekCompleteListener != null) {
				mListenerInfo.mISeekCompleteListener
						.onSeekComplete(AndroidMediaPlayer.this);
			}
		}
	};

	private OnInfoListener mOnInfoListener = new OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtil.v(TAG , "onInfo: what: " + what + "  extra: "
					+ extra);
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// Buffering start and end switch between states 3 and 2. Returning false leaves
				// the info unhandled for MediaPlayer.
				onPlayStateChanged(3);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				onPlayStateChanged(2);
				break;
			default:
				break;
			}

			return false;
		}
	};

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LogUtil.v(TAG , "onVideoSizeChanged,  width: "
					+ width + " height: " + height);
			// Zero sizes mean the size is not yet known and are ignored. Only a VideoSurface gets
			// the size, so a plain SurfaceView keeps its own layout.
			if (width != 0 && height != 0) {
				if (mSurfaceView == null) {
					LogUtil.e(TAG ,
							"should set surfaceview before prepered");
				} else {
					if (mSurfaceView instanceof VideoSurface) {
						VideoSurface videoSurface = (VideoSurface)mSurfaceView;
						videoSurface.setVideoSize(width, height);
					}
				}
			}
		}
	};

	@Override
	public void setPlayingDeviceId(String deviceId) {
	}

	@Override
	public void setDMRPreemptedListener(IDMRPreemptedListener listener) {
		// Each listener setter keeps one listener per kind; passing null clears that slot.
		if (mListenerInfo.mIDMRPreemptedListener != listener) {
			mListenerInfo.mIDMRPreemptedListener = listener;
		}
	}

	@Override
	public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener listener) {
		if (mListenerInfo.mIDMRVolumeUpdateListener != listener) {
			mListenerInfo.mIDMRVolumeUpdateListener = listener;
		}
	}

	@Override
	public void setPlayBufferUpdateListener(IPlayBufferUpdateListener listener) {
		if (mListenerInfo.mIPlayBufferUpdateListener != listener) {
			mListenerInfo.mIPlayBufferUpdateListener = listener;
		}
	}

	@Override
	public void setPlayCompleteListener(IPlayCompleteListener listener) {
		if (mListenerInfo.mIPlayCompleteListener != listener) {
			mListenerInfo.mIPlayCompleteListener = listener;
		}
	}

	@Override
	public void setPlayErrorListener(IPlayErrorListener listener) {
		if (mListenerInfo.mIPlayErrorListener != listener) {
			mListenerInfo.mIPlayErrorListener = listener;
		}
	}

	@Override
	public void setPlayStateChangeListener(IPlayStateChangeListener listener) {
		if (mListenerInfo.mIPlayStateChangeListener != listener) {
			mListenerInfo.mIPlayStateChangeListener = listener;
		}
	}

	@Override
	public void setSurface(SurfaceView surface) {
		mSurfaceView = surface;
		// The display is attached here only for state 1, 2, 3 or 5; otherwise play() attaches it
		// when it creates the player.
		if (isSurfaceValid(mSurfaceView)
				&& null != (mMediaPlayer)
				&& (mPlayState == 2 || mPlayState == 1
						|| mPlayState == 3 || mPlayState == 5)) {
			mMediaPlayer.setDisplay(surface.getHolder());
		}

		// A plain SurfaceView is accepted but only logged, because onVideoSizeChanged passes video
		// dimensions to VideoSurface alone.
		if (null != surface && !(surface instanceof VideoSurface)) {
			LogUtil.e(TAG , "the SurfaceView use VideoSurface is better");
		}
	}

	@Override
	public synchronized int getBufferPercent() {
		// Returns 0 when there is no player or it is still loading (state 5) or released (-1).
		if (mMediaPlayer == null || !isPrepared()) {
			return 0;
		}

		return mBufferPercent;
	}

	@Override
	public synchronized int getDuration() {
		if (mMediaPlayer == null || !isPrepared()) {
			return 0;
		}

		return mMediaPlayer.getDuration();
	}

	@Override
	public String getPlayingDeviceId() {
		// This player only plays locally, so it reports the fixed id "-1".
		return "-1";
	}

	@Override
	public String getPlayingUrl() {
		return mPlayUrl;
	}

	@Override
	public synchronized int getPlayPosition() {
		if (mMediaPlayer == null || !isPrepared()) {
			return 0;
		}

		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public int getPlayState() {
		return mPlayState;
	}

	@Override
	public int getVolume() {
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales the music stream to 0–100 and truncates; e.g. current 7 of max 15 gives 7/15*100
		// = 46.67, returned as 46.
		return (int) ((float) currentVolume / maxVolume * 100);
	}

	@Override
	public int pause() {
		return pause(false);
	}
	
	/**
	 * isActive true pauses without abandoning audio focus, so the focus-loss path stays registered
	 * and receives the later AUDIOFOCUS_GAIN. Calls outside state 2 do nothing and return 0.
	 */
	public synchronized int pause(boolean isActive) {
		int res = 0;
		if (mMediaPlayer == null || mPlayState != 2) {
			return res;
		}

		if (!isPrepared()) {
			res = -52;
		} else {
			mMediaPlayer.pause();
			if (!isActive) {
				abandonFocus();
			}
			onPlayStateChanged(1);
		}

		return res;
	}

	@Override
	public synchronized int play(int startPosition, String playUrl,
			String mediaInfo) {
		int res = 0;
		LogUtil.v(TAG , "request play, startPosition: "
				+ startPosition + " url: " + playUrl + " metadata: " + mediaInfo);
		// The start position, URL and buffer percent are stored before any loading begins, so the
		// server-died recovery in onError can replay the same request.
		mStartPosition = startPosition;
		mPlayUrl = playUrl;
		mBufferPercent = 0;

		// A new player gets every callback field and the surface if it is usable. A reused player
		// keeps its callbacks, and its display is cleared when the current surface is no longer
		// valid.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setLooping(false);

			mMediaPlayer.setOnInfoListener(mOnInfoListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);

			if (isSurfaceValid(mSurfaceView)) {
				mMediaPlayer.setDisplay(mSurfaceView.getHolder());
			}
		} else {
			if (!isSurfaceValid(mSurfaceView)) {
				mMediaPlayer.setDisplay(null);
			}
		}

		try {
			startseturltime = System.currentTimeMillis();
			LogUtil.d(TAG, "set the video url time = " + startseturltime);
			// State 5 makes isPrepared() false and makes onAudioFocusChange ignore focus events
			// until realPlay() moves to state 2.
			onPlayStateChanged(5);
			/**
			 * 判断是本地还是远程的播放,如果是远程的播放需要进行转码,如果是本地文件直接播放
			 */
			if (playUrl.startsWith("http")) {
				// HTTP URLs containing "/sd" are converted from that index with EncodeConversion
				// and passed as a string. A null conversion returns -1 with no error callback, and
				// the state stays 5.
				int sd_index = playUrl.indexOf("/sd");
				if (-1 != sd_index) {
					String encodestr = EncodeConversion.convertToUTF8(playUrl,
							sd_index);
					if (encodestr == null) {
						return -1;
					}
					LogUtil.d(TAG, "远程 ：" + encodestr);
					mMediaPlayer.setDataSource(encodestr);
				} else {
					LogUtil.d(TAG, "本地 ：" + Uri.parse(playUrl));
					mMediaPlayer.setDataSource(mContext, Uri.parse(playUrl));
				}
			} else {
				LogUtil.d(TAG, "本地 ：" + Uri.parse(playUrl));
				mMediaPlayer.setDataSource(mContext, Uri.parse(playUrl));
			}
			startplaytime = System.currentTimeMillis();
			LogUtil.d(TAG,
					"end set url ,mMediaPlayer.prepareAsync(), time = "
							+ startplaytime);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while setting the source or preparing returns -7 and reports it to the
			// error listener with extra 0.
			res = -7;
			if (mListenerInfo.mIPlayErrorListener != null) {
				mListenerInfo.mIPlayErrorListener.onPlayError(0, -7, this);
			}
		}

		return res;
	}

	/**
	 * 此时才会真正的执行播放
	 */
	private void realPlay() {
		// Runs on the prepared callback and locks on the player object, not on this, so it does
		// not wait for the synchronized public methods.
		synchronized (mMediaPlayer) {
			// Seeks only to a positive position that differs from the current one; e.g. play(0, …)
			// or a stored 0 starts from the beginning without a seek.
			if (mStartPosition > 0
					&& mStartPosition != mMediaPlayer.getCurrentPosition()) {
				LogUtil.v(TAG , "seekTo : "
						+ mStartPosition);
				mMediaPlayer.seekTo(mStartPosition);
			}
			LogUtil.v(TAG , "real play...");
			requestFocus();
			/*
			 * at this point the ativity has start, call the phone so we need to
			 * pasue the mediaplayer
			 */
			realstartplay = System.currentTimeMillis();
			LogUtil.d(TAG, "from set url to real paly, use time is : "
					+ (realstartplay - startseturltime));
			// start() comes before onPlayStateChanged(2), because pause() below acts only in state
			// 2; while a call is active the video is paused right after it starts.
			mMediaPlayer.start();
			onPlayStateChanged(2);
			if (isTelephone()) {
				pause();
			}
		}
	}

	@Override
	public synchronized int resume() {
		int res = 0;
		// Returns 0 when already playing; -53 means the media is still loading or the player was
		// released.
		if (mMediaPlayer == null || mPlayState == 2) {
			return res;
		}

		if (!isPrepared()) {
			res = -53;
		} else {
			requestFocus();
			mMediaPlayer.start();
			onPlayStateChanged(2);
		}

		return res;
	}

	@Override
	public int reSyncWithDMR() {
		return 0;
	}

	@Override
	public synchronized int seekTo(int positionInMilliSecs) {
		// Ignored with no player, after stop or completion (state 0), or when already at the
		// requested position.
		if (mMediaPlayer == null
				|| mPlayState == 0
				|| positionInMilliSecs == mMediaPlayer.getCurrentPosition()) {
			return 0;
		}

		if (!isPrepared()) {
			// While loading, the position is stored so realPlay() seeks there once prepared. In
			// state 3 (buffering) a seek request is dropped.
			mStartPosition = positionInMilliSecs;
		} else if (mPlayState == 2
				|| mPlayState == 1) {
			mMediaPlayer.seekTo(positionInMilliSecs);
		}

		return 0;
	}

	@Override
	public int setMute(boolean isMute) {
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
		return 0;
	}

	@Override
	public int setVolume(int percent) {
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Maps a percentage to stream steps and truncates; e.g. 50% of max 15 gives 7.5, set as 7.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (percent / 100.0f * maxVolume),
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		return 0;
	}

	public boolean requestFocus() {
		boolean result;
		// Requests lasting music-stream focus with this object as the focus listener, so focus
		// changes arrive in onAudioFocusChange().
		int focusResult = mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResult) {
			result = true;
		} else {
			result = false;
		}
		LogUtil.v(TAG , "requestFocus!! result:  " + result);
		return result;
	}

	public boolean abandonFocus() {
		boolean result;
		int focusResult = mAudioManager.abandonAudioFocus(this);
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResult) {
			result = true;
		} else {
			result = false;
		}

		LogUtil.v(TAG , "abandonFocus!! result:  " + result);
		return result;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		LogUtil.v(TAG, "***  onAudioFocusChange: " + focusChange
				+ " , mPreparing: " + mPlayState);
		// Focus events during loading are skipped and not recorded in mLastAudioFocus; realPlay()
		// requests focus itself.
		if (mPlayState == 5) {
			return;
		}

		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN: // 获得焦点
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(1.0f, 1.0f);
			}

			// A duck only lowered the volume and never paused, so regaining focus after a duck
			// restores volume without calling resume().
			if (mLastAudioFocus != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				resume();
			}
			LogUtil.v(TAG , "after onAudioFocusChange");
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.setVolume(0.1f, 0.1f);
			}
			LogUtil.v(TAG , "after onAudioFocusChange");
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
			LogUtil.v(TAG , "after onAudioFocusChange");
			// Pauses with isActive true, so focus is not abandoned and the later GAIN can resume
			// playback.
			pause(true);
			break;
		default:
			break;
		}
		
		mLastAudioFocus = focusChange;
	}

	/**
	 * 获取MediaPlayer是否已经准备好
	 * 
	 */
	private boolean isPrepared() {
		// States 0, 1, 2 and 3 count as prepared; only loading (5) and released or initial (-1) do
		// not.
		if (mPlayState != 5
				&& mPlayState != -1) {
			return true;
		}

		return false;
	}

	/**
	 * release MediaPlayer
	 * 
	 */
	private void release() {
		// The state becomes -1 without notifying the listener, which is why stop() and the error
		// paths call onPlayStateChanged(0) first.
		mPlayState = -1;
		if (null != mMediaPlayer) {
			abandonFocus();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mBufferPercent = 0;
		}
	}

	@Override
	public synchronized int stop(boolean stopSyncOnly) {
		if (null != mMediaPlayer) {
			// stop() is only called on a player that has finished preparing; either way the state
			// is reported as 0 and the player is then released.
			if (isPrepared()) {
				mMediaPlayer.stop();
			}

			onPlayStateChanged(0);
			release();
		}
		return 0;
	}

	private synchronized boolean isTelephone() {
		TelephonyManager tmr = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Any call state other than idle (ringing or off-hook) counts as a phone call in progress.
		if (null != tmr
				&& (tmr.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
			return true;
		}
		return false;
	}

	private void onPlayStateChanged(int newState) {
		LogUtil.v(TAG , "onPlayStateChanged: state: " + newState
				+ "  previous state: " + mPlayState);
		// Repeating the current state is not reported, so listeners see each transition once.
		if (mPlayState == newState) {
			return;
		}

		mPlayState = newState;
		if (mListenerInfo.mIPlayStateChangeListener != null) {
			mListenerInfo.mIPlayStateChangeListener.onPlayStateChange(
					mPlayState, this);
		}
	}

	/**
	 * Holds the callbacks for all seven listener kinds; each stays null until its setter is
	 * called, and every use checks for null first.
	 */
	static class ListenerInfo {
		IDMRPreemptedListener mIDMRPreemptedListener;
		IDMRVolumeUpdateListener mIDMRVolumeUpdateListener;
		IPlayBufferUpdateListener mIPlayBufferUpdateListener;
		IPlayCompleteListener mIPlayCompleteListener;
		IPlayErrorListener mIPlayErrorListener;
		IPlayStateChangeListener mIPlayStateChangeListener;
		ISeekCompleteListener mISeekCompleteListener;
	}

	@Override
	public void setOnSeekCompleteListener(ISeekCompleteListener listener) {
		if (this.mListenerInfo.mISeekCompleteListener != listener) {
			mListenerInfo.mISeekCompleteListener = listener;
		}
	}

	/**
	 * A surface can be used only when the view, its holder and the holder's Surface all exist and
	 * the Surface is still valid; a destroyed surface fails the last check.
	 */
	private static boolean isSurfaceValid(SurfaceView surfaceView) {
		if (surfaceView == null) {
			return false;
		}
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (surfaceHolder == null) {
			return false;
		}

		Surface surface = surfaceHolder.getSurface();
		if (surface == null) {
			return false;
		}

		return surface.isValid();
	}
}
