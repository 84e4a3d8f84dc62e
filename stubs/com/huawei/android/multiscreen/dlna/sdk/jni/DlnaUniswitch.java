/*
 * Stand-in for the vendor's native DLNA SDK (its JNI entry point). Instead of a network stack it
 * simulates one renderer, a TV on the local network, and sends no network traffic.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.ttshare.util.DLNACallBack;
import com.huawei.android.ttshare.util.DLNAEventCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The DLNA stack. While it is up, one TV (device id 1, instance 0) is announced on init and on
 * each search through DLNAEventCallBack, as the native library calls the app. The TV keeps the URI
 * it was given (TrackURI), the transport state, a position clock against the track duration, the
 * volume and the mute; a track that runs out stops with RelTime equal to its duration, a photo
 * stays PLAYING. Local files are given a URL of the phone's own media server, and local photos are
 * served through DLNACallBack. Commands return 0 on success and a positive code on error.
 */
public class DlnaUniswitch {
    private static final int ERROR = 1;
    private static final int TV_ID = 1;
    private static final int SEEK_UNIT_REL_TIME = 2;
    private static final int CONFIG_MAX_PHOTO_SIZE = 1;
    private static final String TV_NAME = "Living Room TV";
    private static final String TV_UDN = "uuid:3f6c2a1e-8b4d-4e27-9a15-c0d2e4f6a801";
    private static final String TV_BASE_URL = "http://127.0.0.1:49153";
    private static final String MEDIA_SERVER_URL = "http://127.0.0.1:49152/";
    private static final String[] PHOTO_TYPES = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    private static DlnaUniswitch instance;

    private final Map<Integer, Integer> mConfig = new HashMap<Integer, Integer>();
    private boolean mStackUp;
    private boolean mTvOnline = true;
    private long mTrackDurationMs = 180000L;
    private int mMediaCount;

    private String mUri = "";
    private String mPhotoPath;
    private boolean mImage;
    private String mNextUri;
    private String mNextPhotoPath;
    private boolean mNextImage;
    private DlnaTransportStateEnum mState = DlnaTransportStateEnum.NO_MEDIA_PRESENT;
    private long mPositionMs;
    private long mPlayingSince;
    private int mVolume = 30;
    private boolean mMute;

    public static synchronized DlnaUniswitch getInstance() {
        if (instance == null) {
            instance = new DlnaUniswitch();
        }
        return instance;
    }

    /**
     * Sets the length of every audio or video track the TV plays, the current one included.
     */
    public static void setTrackDuration(int seconds) {
        DlnaUniswitch sdk = getInstance();
        synchronized (sdk) {
            sdk.advance();
            sdk.mTrackDurationMs = seconds * 1000L;
        }
    }

    /**
     * Switches the TV on or off; while the stack is up this announces it or reports it gone.
     */
    public static void setTvOnline(boolean online) {
        DlnaUniswitch sdk = getInstance();
        synchronized (sdk) {
            if (sdk.mTvOnline == online) {
                return;
            }
            sdk.mTvOnline = online;
            if (!sdk.mStackUp) {
                return;
            }
        }
        if (online) {
            sdk.announceTv();
        } else {
            DLNAEventCallBack.onDeviceDown(TV_ID);
        }
    }

    public synchronized int dlnaApiSetLogLevel(int level) {
        return 0;
    }

    public synchronized int dlnaApiSetDeviceName(String name) {
        return name == null ? ERROR : 0;
    }

    public synchronized int dlnaApiSetProductType(int type) {
        return 0;
    }

    public synchronized int dlnaApiSetDmcAutoBrowseDisable(int disable) {
        return 0;
    }

    public synchronized int dlnaApiDmsEnableShare(boolean enable) {
        return mStackUp ? 0 : ERROR;
    }

    public synchronized int dlnaApiSetConfig(int key, int value) {
        mConfig.put(key, value);
        return 0;
    }

    public int dlnaApiStackInit(int mode, String dbDir) {
        synchronized (this) {
            if (mode < 0 || mode > 10 || dbDir == null || !new File(dbDir).isDirectory()) {
                return ERROR;
            }
            mStackUp = true;
        }
        announceTv();
        return 0;
    }

    public synchronized int dlnaApiStackDestroy() {
        mStackUp = false;
        return 0;
    }

    public int dlnaApiDmcSearchDevice() {
        synchronized (this) {
            if (!mStackUp) {
                return ERROR;
            }
        }
        announceTv();
        return 0;
    }

    public synchronized int dlnaApiDMCSendSetTransportUri(int dev, int inst, String uri, String didl) {
        if (!isTv(dev, inst) || uri == null || uri.length() == 0) {
            return ERROR;
        }
        setMedia(uri, null, didl != null && didl.contains("object.item.imageItem"));
        return 0;
    }

    /**
     * Shares a local file through the phone's media server and hands its URL to the TV.
     *
     * @return the URL, or null if the file or the TV is not there
     */
    public synchronized String dlnaApiDmcSetPrivateAVTransportURI(int dev, int inst, String localPath) {
        if (!isTv(dev, inst) || localPath == null || !new File(localPath).isFile()) {
            return null;
        }
        String url = shareFile(localPath);
        setMedia(url, isPhoto(localPath) ? localPath : null, isPhoto(localPath));
        return url;
    }

    public synchronized int dlnaApiDmcSetNextAVTransportURI(int dev, int inst, String uri, String didl) {
        if (!isTv(dev, inst) || uri == null || uri.length() == 0) {
            return ERROR;
        }
        mNextUri = uri;
        mNextPhotoPath = null;
        mNextImage = didl != null && didl.contains("object.item.imageItem");
        return 0;
    }

    public synchronized int dlnaApiDmcSetNextLocalFileTransferURI(int dev, int inst, String localPath) {
        if (!isTv(dev, inst) || localPath == null || !new File(localPath).isFile()) {
            return ERROR;
        }
        mNextUri = shareFile(localPath);
        mNextImage = isPhoto(localPath);
        mNextPhotoPath = mNextImage ? localPath : null;
        return 0;
    }

    public int dlnaApiDMCSendPlay(int dev, int inst, String speed) {
        String photo;
        synchronized (this) {
            if (!isTv(dev, inst) || mUri.length() == 0 || !"1".equals(speed)) {
                return ERROR;
            }
            advance();
            if (mState == DlnaTransportStateEnum.PLAYING) {
                return 0;
            }
            if (mPositionMs >= duration()) {
                mPositionMs = 0;
            }
            // The TV fetches a photo when it opens it, not when it resumes it.
            photo = mState == DlnaTransportStateEnum.STOPPED ? mPhotoPath : null;
            mState = DlnaTransportStateEnum.PLAYING;
            mPlayingSince = System.currentTimeMillis();
        }
        if (photo != null) {
            servePhoto(photo);
        }
        return 0;
    }

    public synchronized int dlnaApiDmcPause(int dev, int inst) {
        if (!isTv(dev, inst)) {
            return ERROR;
        }
        advance();
        if (mState != DlnaTransportStateEnum.PLAYING) {
            return ERROR;
        }
        mState = DlnaTransportStateEnum.PAUSED_PLAYBACK;
        return 0;
    }

    public synchronized int dlnaApiDMCSendStop(int dev, int inst) {
        if (!isTv(dev, inst) || mUri.length() == 0) {
            return ERROR;
        }
        mState = DlnaTransportStateEnum.STOPPED;
        mPositionMs = 0;
        return 0;
    }

    public synchronized int dlnaApiDmcSeek(int dev, int inst, int unit, int dataType, String target) {
        if (!isTv(dev, inst) || unit != SEEK_UNIT_REL_TIME || mUri.length() == 0 || mImage) {
            return ERROR;
        }
        advance();
        long ms = parseTime(target);
        if (ms < 0 || ms > duration()) {
            return ERROR;
        }
        mPositionMs = ms;
        mPlayingSince = System.currentTimeMillis();
        return 0;
    }

    public synchronized DLNATransportInfo dlnaApiDmcGetTransportInfo(int dev, int inst) {
        if (!isTv(dev, inst)) {
            DLNATransportInfo info = new DLNATransportInfo();
            info.setReturnValue(ERROR);
            return info;
        }
        advance();
        return new DLNATransportInfo(mState);
    }

    public synchronized DLNAPositionInfo dlnaApiDmcGetPositionInfo(int dev, int inst) {
        if (!isTv(dev, inst)) {
            DLNAPositionInfo info = new DLNAPositionInfo();
            info.setReturnValue(ERROR);
            return info;
        }
        advance();
        return new DLNAPositionInfo(formatTime(mPositionMs), formatTime(duration()), mUri);
    }

    public synchronized DLNAVolumeInfo dlnaApiDmcGetVolume(int dev, int inst, int channel) {
        return isTv(dev, inst) ? new DLNAVolumeInfo(0, mVolume) : new DLNAVolumeInfo(ERROR, 0);
    }

    public synchronized DLNAMuteInfo dlnaApiDmcGetMute(int dev, int inst, int channel) {
        return isTv(dev, inst) ? new DLNAMuteInfo(0, mMute) : new DLNAMuteInfo(ERROR, false);
    }

    public int dlnaApiDmcSetVolume(int dev, int inst, int channel, int volume) {
        synchronized (this) {
            if (!isTv(dev, inst) || volume < 0 || volume > 100) {
                return ERROR;
            }
            mVolume = volume;
        }
        DLNAEventCallBack.onVolumeChanged(new DlnaVolumeInfoEventValue(dev, inst, channel, volume));
        return 0;
    }

    public int dlnaApiDmcSetMute(int dev, int inst, int channel, boolean mute) {
        synchronized (this) {
            if (!isTv(dev, inst)) {
                return ERROR;
            }
            mMute = mute;
        }
        DLNAEventCallBack.onMuteChanged(new DlnaMuteInfoEventValue(dev, inst, channel, mute ? 1 : 0));
        return 0;
    }

    private boolean isTv(int dev, int inst) {
        return mStackUp && mTvOnline && dev == TV_ID && inst == 0;
    }

    private void announceTv() {
        synchronized (this) {
            if (!mStackUp || !mTvOnline) {
                return;
            }
        }
        DeviceInfo info = new DeviceInfo();
        info.setUDN(TV_UDN);
        info.setBaseUrl(TV_BASE_URL);
        info.setDeviceProduct(DlnaParas.DlnaProductTypeEn.DLNA_OTHER_PRODUCT);
        DLNAEventCallBack.onDeviceUp(TV_ID, TV_NAME, "DMR", info);
    }

    private String shareFile(String localPath) {
        mMediaCount++;
        return MEDIA_SERVER_URL + mMediaCount;
    }

    private void setMedia(String uri, String photoPath, boolean image) {
        mUri = uri;
        mPhotoPath = photoPath;
        mImage = image;
        mNextUri = null;
        mState = DlnaTransportStateEnum.STOPPED;
        mPositionMs = 0;
    }

    private long duration() {
        return mImage ? 0 : mTrackDurationMs;
    }

    /**
     * Moves the clock on while playing; at the end of a track the TV goes on to the next URI, if
     * one was set, or stops.
     */
    private void advance() {
        if (mState != DlnaTransportStateEnum.PLAYING || mImage) {
            return;
        }
        long now = System.currentTimeMillis();
        mPositionMs += now - mPlayingSince;
        mPlayingSince = now;
        if (mPositionMs < duration()) {
            return;
        }
        if (mNextUri != null) {
            String photo = mNextPhotoPath;
            setMedia(mNextUri, photo, mNextImage);
            mState = DlnaTransportStateEnum.PLAYING;
            if (photo != null) {
                servePhoto(photo);
            }
        } else {
            mPositionMs = duration();
            mState = DlnaTransportStateEnum.STOPPED;
        }
    }

    /**
     * Serves a local photo as the native media server does: photos above the configured size are
     * compressed first, the file the app names is read, and a compressed copy is closed after.
     */
    private void servePhoto(String path) {
        DLNACallBack callBack = DLNACallBack.getInstance();
        Integer maxSize = mConfig.get(CONFIG_MAX_PHOTO_SIZE);
        if (maxSize != null && new File(path).length() > maxSize) {
            callBack.doPhotoCompress(path);
        }
        String served = callBack.doWebServerOpenPhoto(path);
        boolean read = readFile(served);
        if (!served.equals(path)) {
            callBack.doCompressedPhotoClosed(served);
        }
        if (!read) {
            synchronized (this) {
                if (path.equals(mPhotoPath)) {
                    mState = DlnaTransportStateEnum.STOPPED;
                }
            }
        }
    }

    private static boolean readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the TV takes the bytes
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private static boolean isPhoto(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String type : PHOTO_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /**
     * Parses "H:MM:SS" with an optional fraction; returns -1 for anything else.
     */
    private static long parseTime(String time) {
        String[] parts = time == null ? new String[0] : time.split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60) * 1000
                    + Math.round(Double.parseDouble(parts[2]) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
