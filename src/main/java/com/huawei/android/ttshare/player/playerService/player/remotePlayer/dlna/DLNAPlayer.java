/*
 * Drives playback on a remote renderer through the AVTransport singleton and mirrors its state
 * locally through a SyncWorkerManager. play() starts the media via realPlay and then hands
 * mStateChangedListener, mFaildListener and mDevice to the sync manager and starts it. Transport
 * state, progress and volume reports from it update mPlayState, mDuration, mPosition and mVolume
 * and are forwarded to the registered listeners. Sync failures are mapped to a stop reason and
 * routed through notifyStop. The transport calls target mDevice, so setPlayingDeviceId has to be
 * called with a positive id before play or any control call.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.ttshare.player.playerService.listener.IDMRPreemptedListener;
import com.huawei.android.ttshare.player.playerService.listener.IDMRVolumeUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayBufferUpdateListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayCompleteListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayErrorListener;
import com.huawei.android.ttshare.player.playerService.listener.IPlayStateChangeListener;
import com.huawei.android.ttshare.player.playerService.listener.ISeekCompleteListener;
import com.huawei.android.ttshare.player.playerService.playerInterface.IMediaplayer;
import com.huawei.android.ttshare.player.syncplayer.ESyncType;
import com.huawei.android.ttshare.player.syncplayer.StateChangedListener;
import com.huawei.android.ttshare.player.syncplayer.StateChangedObject;
import com.huawei.android.ttshare.player.syncplayer.SyncFaildMessage;
import com.huawei.android.ttshare.player.syncplayer.SyncFailedListener;
import com.huawei.android.ttshare.player.syncplayer.SyncWorkerManager;
import com.huawei.android.ttshare.protocol.AVTransport;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.StringUtils;
import com.huawei.android.ttshare.util.Util;

public class DLNAPlayer implements IMediaplayer {
    private static final String TAG = "IShare.Player.DLNAPlayer";
    private static final int DLNA_DEFAULT_INSTANCEID = 0;
    private static final int DLNA_DEFAULT_CHANNEL = 6;
    private static final int DLNA_SEEK_MODE_REL_TIME = 2;
    private static final int STOP_REASON_STATESTOP = 1;
    private static final int STOP_REASON_DEVICESTEAL = 2;
    private static final int STOP_REASON_DEVICEDOWN = 3;
    private static final int STOP_REASON_SYNCERROR = 4;
    private static final int STOP_REASON_SYNCSYSTEM = 5;
    /**
     * Used twice in milliseconds: as the delay before a successful seek is reported complete, and
     * as the tolerance near the end of the track within which a remote stop counts as completion.
     */
    private static final int TIME_GAP_COMPLETE = 3000;
    protected AVTransport mAVTransportImpl = AVTransportImpl.getInstance();
    protected SyncWorkerManager mSyncManager = new SyncWorkerManager();
    private int mDevice;
    private int mLastDevice = -1;
    private IDMRPreemptedListener mIDMRPreemptedListener;
    private IDMRVolumeUpdateListener mIDMRVolumeUpdateListener;
    private IPlayBufferUpdateListener mIPlayBufferUpdateListener;
    private IPlayCompleteListener mIPlayCompleteListener;
    protected IPlayErrorListener mIPlayErrorListener;
    private IPlayStateChangeListener mIPlayStateChangeListener;
    private String mPlayingUrl;
    /**
     * Both values are in milliseconds. They are refreshed from progress reports by notifyProcess
     * and read by the getters and by doDMRStateStop.
     */
    private int mDuration;
    private int mPosition;
    /**
     * States set in this class are 5 while starting, 2 playing, 1 paused and 0 stopped; 4 is only
     * sent to the listener on a sync stop and is never stored here.
     */
    private int mPlayState = -1;// playstate invalid
    private ISeekCompleteListener mISeekCompleteListener;
    /**
     * DLNA play get volume
     */
    private int mVolume;

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public int getDuration() {
        // The cached value wins whenever it is not negative, so the sync manager is only asked
        // when the cache holds a negative number.
        if (mDuration >= 0) {
            LogUtil.d(TAG, "getDuration-----$" + mDuration);
            return mDuration;
        }
        int duration = -1;
        DLNAPositionInfo pos = mSyncManager.getPositionInfo();
        if(null != pos) {
        	String dura = pos.getTrackDur();
        	// The cast applies before the multiply, so fractional seconds are dropped: a value of
        	// 12.7 becomes 12000 ms.
        	duration = (int) Util.timeStr2TimeSecond(dura) * 1000;
        }
        LogUtil.d(TAG, "getDuration-----$" + duration);
        return duration;
    }

    @Override
    public String getPlayingDeviceId() {
        return String.valueOf(mDevice);
    }

    @Override
    public String getPlayingUrl() {
        return mPlayingUrl;
    }

    @Override
    public int getPlayPosition() {
        // Same cache-first rule as getDuration. Right after play this returns the requested start
        // offset until the first progress report arrives.
        if (mPosition >= 0) {
            LogUtil.d(TAG, "getPlayPosition-----$" + mPosition);
            return mPosition;
        }

        int position = -1;
        DLNAPositionInfo pos = mSyncManager.getPositionInfo();
        if (null != pos) {
            String p = pos.getRelTime();
            position = (int) Util.timeStr2TimeSecond(p) * 1000;
        }

        LogUtil.d(TAG, "getPlayPosition-----$" + position);
        return position;
    }

    @Override
    public int getPlayState() {
        LogUtil.d(TAG, "getPlayState-----$" + mPlayState);
        return mPlayState;
    }

    @Override
    public int getVolume() {
        LogUtil.d(TAG, "getVolume-----$" + mVolume);
        return mVolume;
    }

    @Override
    public int pause() {
        boolean succ = mAVTransportImpl.pause(mDevice);
        return succ ? 0 : -1;
    }

    @Override
    public int play(int timms, String url, String metadata) {
        int res = -1;
        // Sync polling is held off while the new media is being started, so a report from the
        // previous item cannot change state mid-start.
        mSyncManager.setShoudRunning(false);
        mPlayState = 5;

        if (mIPlayStateChangeListener != null) {
            mIPlayStateChangeListener.onPlayStateChange(5, this);
        }

        // Zeroing the duration makes doDMRStateStop treat a stop before the first progress report
        // as an error rather than as completion.
        mDuration = 0;
        mPosition = timms;
        String t = Util.timeMs2TimeStr(timms);

        // On failure the method returns -1 with mPlayState left at 5 and polling still held off.
        boolean res_1 = realPlay(mDevice, url, metadata, t);
        if (res_1) {
            res = 0;
            mPlayingUrl = url;
            mPlayState = 2;
            // Listeners and device are set and the media is reset before start(); polling is
            // re-enabled last, so the first report already sees the new media.
            mSyncManager.setStateChangedListener(mStateChangedListener);
            mSyncManager.setFaildListener(mFaildListener);
            mSyncManager.setDevice(mDevice);
            mSyncManager.newMediaReset();
            mSyncManager.start();
            mSyncManager.setShoudRunning(true);

            // Seeds mVolume from the renderer; later changes arrive through notifyVolume.
            DLNAVolumeInfo volumeInfo =
                    AVTransportImpl.getInstance().getVolumeInfo(mDevice, DLNA_DEFAULT_INSTANCEID, DLNA_DEFAULT_CHANNEL);

            if (volumeInfo != null) {
                mVolume = volumeInfo.getCurrentVolume();
                LogUtil.i(TAG, "mVolume-----$" + mVolume);
            }
        }

        return res;
    }

    /**
     * The media string given to the sync manager is the url when metadata is supplied. Otherwise
     * it is the non-empty string returned by the transport call, and an empty result means
     * failure. The calls use mDevice rather than the device argument.
     */
    protected boolean realPlay(int device, String url, String metadata, String t) {
        if (metadata != null) {
            boolean res = mAVTransportImpl.play(mDevice, url, metadata, t, false);
            if (res) {
                mSyncManager.setCurrentMedia(url);
                return true;
            }
        } else {
            String s = mAVTransportImpl.play(mDevice, url, t, false);
            if (!TextUtils.isEmpty(s)) {
                mSyncManager.setCurrentMedia(s);
                return true;
            }
        }

        return false;
    }

    @Override
    public int resume() {
        boolean succ = mAVTransportImpl.play(mDevice);
        return succ ? 0 : -1;
    }

    @Override
    public int reSyncWithDMR() {
        // Only re-enables polling; the sync manager is not restarted here.
        mSyncManager.setShoudRunning(true);
        return 0;
    }

    @Override
    public int seekTo(int timems) {
        String t = Util.timeMs2TimeStr(timems);
        boolean e = mAVTransportImpl.seek(mDevice, DLNA_SEEK_MODE_REL_TIME, t);
        // On success the seek listener is called from a new thread 3000 ms later. On failure it is
        // called at once on the caller's thread. Either way it is read at the moment it fires.
        if (e) {
            new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(TIME_GAP_COMPLETE);
                    if (mISeekCompleteListener != null)
                        mISeekCompleteListener.onSeekComplete(DLNAPlayer.this);
                }
            }.start();
        } else {
            if (mISeekCompleteListener != null)
                mISeekCompleteListener.onSeekComplete(this);
        }

        return e ? 0 : -1;
    }

    @Override
    public void setPlayingDeviceId(String id) {
        // Ids of zero or below are ignored. The first valid id sets both fields; a later different
        // id moves the old one into mLastDevice. For example, ids 7 then 9 leave mLastDevice 7 and
        // mDevice 9.
        int d = StringUtils.getInt(id);
        if (d > 0) {
            LogUtil.d(TAG, "device-----$" + d);
            if (mLastDevice == -1) {
                mLastDevice = d;
                mDevice = d;
            }

            if (d != mDevice) {
                mLastDevice = mDevice;
                mDevice = d;
            }
        }
    }

    @Override
    public void setDMRPreemptedListener(IDMRPreemptedListener l) {
        mIDMRPreemptedListener = l;
    }

    @Override
    public void setDMRVolumeUpdateListener(IDMRVolumeUpdateListener l) {
        mIDMRVolumeUpdateListener = l;
    }

    @Override
    public int setMute(boolean mute) {
        boolean b =
                mAVTransportImpl.setMute(mDevice, DLNA_DEFAULT_INSTANCEID, DLNA_DEFAULT_CHANNEL, mute);
        return b ? 0 : -1;
    }

    @Override
    public void setPlayBufferUpdateListener(IPlayBufferUpdateListener l) {
        mIPlayBufferUpdateListener = l;
    }

    @Override
    public void setPlayCompleteListener(IPlayCompleteListener l) {
        mIPlayCompleteListener = l;
    }

    @Override
    public void setPlayErrorListener(IPlayErrorListener l) {
        mIPlayErrorListener = l;
    }

    @Override
    public void setPlayStateChangeListener(IPlayStateChangeListener l) {
        mIPlayStateChangeListener = l;
    }

    @Override
    public void setSurface(SurfaceView surfaceView) {

    }

    @Override
    public int setVolume(int level) {
        boolean b =
                mAVTransportImpl.setVolume(mDevice, DLNA_DEFAULT_INSTANCEID, DLNA_DEFAULT_CHANNEL, level);
        return b ? 0 : -1;
    }

    @Override
    public int stop(boolean isSyncStop) {
        LogUtil.i(TAG, "stop-----$" + isSyncStop);
        int res = -1;
        // A user stop halts polling and reports state 0 before asking the renderer to stop. Only a
        // successful transport stop shuts the sync manager down and stores state 0; otherwise -1
        // is returned after the listener has already heard 0.
        if (!isSyncStop) {
            mSyncManager.setShoudRunning(false);
            if (mIPlayStateChangeListener != null) {
                mIPlayStateChangeListener.onPlayStateChange(0, this);
            }

            boolean e = mAVTransportImpl.stop(mDevice);
            if (e) {
                mSyncManager.stop();
                mPlayState = 0;
                res = 0;
            }
        } else {
            // A sync stop leaves the renderer, the sync manager and mPlayState untouched. It only
            // halts polling and reports state 4, and it returns 0.
            mSyncManager.setShoudRunning(false);

            if (mIPlayStateChangeListener != null) {
                mIPlayStateChangeListener
                        .onPlayStateChange(4, this);
            }

            res = 0;
        }

        return res;
    }

    private void notifyPlaying(boolean playing) {
        LogUtil.i(TAG, "notifyPlaying-----$" + playing);
        // Any non-playing report, such as PAUSED_PLAYBACK, maps to 1.
        mPlayState =
                playing ? 2 : 1;
        if (mIPlayStateChangeListener != null) {
            mIPlayStateChangeListener.onPlayStateChange(mPlayState, this);
        }
    }

    private void notifyStop(int reason) {
        LogUtil.i(TAG, "notifyStop-----$" + reason);
        // The listener hears 0 here and then 4 from stop(true) before the reason-specific callback
        // runs.
        if (mIPlayStateChangeListener != null) {
            mIPlayStateChangeListener.onPlayStateChange(0, this);
        }

        stop(true);
        mPlayState = 0;

        // Error codes sent are -2 for a device that went down and -7 for sync failures. A plain
        // remote stop is decided by doDMRStateStop.
        switch (reason) {
        case STOP_REASON_STATESTOP:
            doDMRStateStop();
            break;

        case STOP_REASON_DEVICESTEAL:
            if (mIDMRPreemptedListener != null)
                mIDMRPreemptedListener.onDMRPreempted(this);
            break;

        case STOP_REASON_DEVICEDOWN:
            if (mIPlayErrorListener != null)
                mIPlayErrorListener.onPlayError(0, -2, this);
            break;

        case STOP_REASON_SYNCERROR:
        case STOP_REASON_SYNCSYSTEM:
            if (mIPlayErrorListener != null)
                mIPlayErrorListener.onPlayError(0, -7, this);
            break;

        default:
            break;
        }
    }

    protected void doDMRStateStop() {
        boolean isComplete = false;

        // A zero duration means no progress report carried a track length, so completion cannot be
        // judged and the stop is reported as error -5.
        if (mDuration == 0) {
            isComplete = false;
        } else {
            // For example, with a duration of 180000, a position of 177500 reaches the 177000
            // threshold and counts as complete, while 170000 is reported as error -5.
            if (mPosition >= (mDuration - TIME_GAP_COMPLETE)) {
                isComplete = true;
            } else {
                isComplete = false;
            }
        }

        if (isComplete) {
            if (mIPlayCompleteListener != null) {
                mIPlayCompleteListener.onPlayComplete(true, this);
            }
        } else {
            if (mIPlayErrorListener != null) {
                mIPlayErrorListener.onPlayError(0, -5, this);
            }
        }
    }

    private void notifyVolume(Integer vol) {
        LogUtil.i(TAG, "notifyVolume-----$" + vol);
        mVolume = vol.intValue();

        if (mIDMRVolumeUpdateListener != null) {
            mIDMRVolumeUpdateListener.onDMRVolumeUpdate(this, vol.intValue());
        }
    }

    private void notifyProcess(int dur, int p) {
        // Only a positive duration replaces the cache, so a report without a track length keeps
        // the last known value; the position is always overwritten.
        if (dur > 0) {
            mDuration = dur;
        }
        mPosition = p;
    }

    private final SyncFailedListener mFaildListener = new SyncFailedListener() {

        @Override
        public void onFaild(ESyncType type, SyncFaildMessage s) {
            int reason;

            // PlayState and Progress failures share one reason. Any other type, apart from
            // DeviceSteal, falls into the system-failure reason, and both lead to error -7.
            if (type == ESyncType.DeviceSteal) {
                reason = STOP_REASON_DEVICESTEAL;
            } else if (type == ESyncType.PlayState || type == ESyncType.Progress) {
                reason = STOP_REASON_SYNCERROR;
            } else {
                reason = STOP_REASON_SYNCSYSTEM;
            }

            notifyStop(reason);
        }
    };

    private final StateChangedListener mStateChangedListener = new StateChangedListener() {
        // Marks a STOPPED report that has not yet been confirmed. It is cleared by any PLAYING or
        // PAUSED report that arrives during the confirmation delay.
        boolean mDoubtRemoteStopped = false;

        @Override
        public void onStateChanged(ESyncType type, StateChangedObject s) {
            if (type == ESyncType.PlayState) {
                Object newV = s.getNewValue();

                // A null value ends the whole callback, which is harmless because each call
                // carries a single type.
                if (newV == null) {
                    return;
                }

                DLNATransportInfo newT = (DLNATransportInfo) newV;
                switch (newT.getTranState()) {
                case PLAYING:
                    mDoubtRemoteStopped = false;
                    notifyPlaying(true);
                    break;

                case PAUSED_PLAYBACK:
                    mDoubtRemoteStopped = false;
                    notifyPlaying(false);
                    break;

                case STOPPED:
                    mDoubtRemoteStopped = true;
                    // A STOPPED report is confirmed after one second by querying the transport
                    // state again. Only STOPPED or INVALID then triggers notifyStop, which filters
                    // out short stops between tracks or during seeks. Each STOPPED report starts
                    // its own thread.
                    new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(1000);
                            if (mDoubtRemoteStopped) {
                                DLNATransportInfo.DlnaTransportStateEnum ep = mSyncManager.getTransportInfo();
                                LogUtil.d(TAG, "getTranState-----$" + ep);

                                if (ep == DLNATransportInfo.DlnaTransportStateEnum.STOPPED
                                        || ep == DLNATransportInfo.DlnaTransportStateEnum.INVALID) {
                                    notifyStop(STOP_REASON_STATESTOP);
                                } else {
                                    mDoubtRemoteStopped = false;
                                }
                            }

                        }
                    }.start();
                    break;

                default:
                    break;
                }
            }

            if (type == ESyncType.Progress) {
                Object newV = s.getNewValue();

                if (newV == null) {
                    return;
                }

                DLNAPositionInfo pos = (DLNAPositionInfo) newV;

                // Reports with a non-zero return value are dropped, leaving the cached duration
                // and position unchanged.
                if (pos.getReturnValue() == 0) {
                    String p = pos.getRelTime();
                    String dur = pos.getTrackDur();

                    int dura = (int) Util.timeStr2TimeSecond(dur) * 1000;
                    int posi = (int) Util.timeStr2TimeSecond(p) * 1000;

                    notifyProcess(dura, posi);
                }
            }

            if (type == ESyncType.Volume) {
                Object newV = s.getNewValue();

                if (newV == null) {
                    return;
                }

                Integer vol = (Integer) newV;

                notifyVolume(vol);
            }

        }
    };

    @Override
    public void setOnSeekCompleteListener(ISeekCompleteListener l) {
        mISeekCompleteListener = l;
    }
}
