/*
 * Wraps the native DLNA controller singleton DlnaUniswitch as an AVTransport, forwarding play,
 * seek, URI, volume and mute commands to a renderer identified by an integer device id. Each
 * device method first rejects negative ids and empty strings, returning false or null without
 * reaching native code, then logs the native result. Most commands count any native result of 0 or
 * below as success, while the play overloads that take a resume position require exactly 0. Those
 * overloads set the URI, send play, then poll getTransportInfo up to three times for the PLAYING
 * state before seeking to the saved position. The only state kept is the lazily created singleton.
 */
package com.huawei.android.ttshare.protocol.impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAMuteInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.protocol.AVTransport;
import com.huawei.android.ttshare.util.LogUtil;

/**
 * The Class AVTransportImpl.
 * 
 */
public class AVTransportImpl implements AVTransport {

    /**
     * TAG.
     */
    private static final String TAG = "DLNA.AVTransportImpl";

    /**
     * instance.
     */
    private static AVTransportImpl instance;

    /**
     * getInstance.
     * 
     * @return the AV transport impl
     */
    public static AVTransport getInstance() {
        // Created on the first call; every later call returns the same object.
        if (null == instance) {
            instance = new AVTransportImpl();
        }
        return instance;
    }

    @Override
    public boolean play(int dev) {
        boolean bflag = false;
        // 控制点播放
        if (dev < 0) {
            return bflag;
        }

        // Sends play at speed "1" on instance 0; any result of 0 or below counts as success, so -1
        // gives true and 1 gives false.
        int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(dev, 0, "1");
        LogUtil.d(TAG, "play:" + rtn);
        bflag = (rtn <= 0);

        return bflag;
    }

    @Override
    public boolean playImage(int dev, String datapath, String metaData) {
        boolean bflag = false;
        if (dev < 0 || TextUtils.isEmpty(datapath) || TextUtils.isEmpty(metaData)) {
            return bflag;
        }

        int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(dev, 0, datapath,
                metaData);
        LogUtil.d(TAG, "playImage->DlnaApiDMCSendSetTransportUri:(" + dev + "," + datapath + ","
                + metaData + ") result:" + rtn);
        // Play is sent only when setting the URI succeeded; if the set call returns 2, no play
        // command goes out and false is returned.
        if (rtn <= 0) {
            rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(dev, 0, "1");
            LogUtil.d(TAG, "playImage->DlnaApiDMCSendPlay:" + rtn);
            bflag = (rtn <= 0);
        }

        return bflag;
    }

    @Override
    public String playLocalImage(int dev, String datapath) {
        String uuid = null;

        if (dev < 0 || TextUtils.isEmpty(datapath)) { // error param
            return uuid;
        }

        // ttShare本地传输最大1M
        DlnaUniswitch.getInstance().dlnaApiSetConfig(1, 1048576);

        // This private set-URI call returns a uuid string instead of a status code, and a null or
        // empty uuid means the URI was not accepted.
        uuid = DlnaUniswitch.getInstance().dlnaApiDmcSetPrivateAVTransportURI(dev, 0, datapath);

        LogUtil.d(TAG, "playLocalImage->DlnaApiDmcSetPrivateAVTransportURI:(" + dev + ","
                + datapath + ") result:" + uuid);

        // Maps the uuid to a code (1 when empty, 0 otherwise) so the same positive-means-failure
        // check used for native results can be applied.
        int rtn = TextUtils.isEmpty(uuid) ? 1 : 0;

        if (rtn > 0) {
            uuid = null;
            return uuid;
        }

        // A positive play result discards the uuid so the caller gets null; a result of 0 or below
        // keeps the uuid as the success value.
        rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(dev, 0, "1");
        LogUtil.d(TAG, "playImage->DlnaApiDMCSendPlay:" + rtn);
        if (rtn > 0) {
            uuid = null;
        }

        return uuid;
    }

    @Override
    public boolean play(int dev, String path, String metaData, String curPosition, Boolean isImage) {
        boolean bflag = false;
        if (dev < 0 || TextUtils.isEmpty(path) || TextUtils.isEmpty(metaData)
                || TextUtils.isEmpty(curPosition)) {
            return bflag;
        }

        int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(dev, 0, path, metaData);
        LogUtil.d(TAG, "play->DlnaApiDMCSendSetTransportUri:(" + dev + "," + path + "," + metaData
                + "," + curPosition + "," + isImage + ") result:" + rtn);
        // Unlike the simpler commands, this path needs exactly 0; a negative result from setting
        // the URI also stops here with false.
        bflag = (rtn == 0);
        if (!bflag) // set avuti URI失败
        {
            return bflag;
        }

        rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(dev, 0, "1");
        LogUtil.d(TAG, "play->DlnaApiDMCSendPlay:" + rtn);
        bflag = (rtn == 0);
        if (!bflag) // play失败
        {
            return bflag;
        }

        LogUtil.d(TAG, "localPositionTime:" + curPosition);
        // A start position of zero in either format means there is nothing to resume, so the
        // method returns true without polling or seeking.
        if ("00:00:00.000".equals(curPosition) || "00:00:00".equals(curPosition)) {// 如果时间一直是从00:00:00.000开始，不进行seek.
            return bflag;
        }

        // Each round waits 1000 ms unless the seek succeeds, so this loop can block the calling
        // thread for about three seconds; the returned flag was fixed by the play step and does
        // not reflect whether the seek worked.
        for (int i = 0; i < 3; i++) {// 3次尝试seek.
            DLNATransportInfo playState = getTransportInfo(dev);
            LogUtil.d(TAG, "playState:" + playState);
            // For a non-negative id getTransportInfo returns a placeholder with return value 1
            // instead of null, so the return-value check is what catches a failed query.
            if (null == playState || playState.getReturnValue() != 0) {// 调用getTransportInfo出错或者返回值不为0
                SystemClock.sleep(1000);
                continue;
            } else if (playState.getTranState() == DLNATransportInfo.DlnaTransportStateEnum.PLAYING) {
                // Seeks only once the renderer reports PLAYING, on instance 0 with unit 2, and the
                // first result of 0 ends the retries.
                rtn = DlnaUniswitch.getInstance().dlnaApiDmcSeek(dev, 0, 2, 0, curPosition);
                LogUtil.d(TAG, "play->DlnaApiDmcSeek:" + rtn);
                if (rtn == 0) {
                    break;
                }
                SystemClock.sleep(1000);
            } else {
                SystemClock.sleep(1000);
            }
        }

        return bflag;
    }

    @Override
    public String play(int dev, String datapath, String curPosition, Boolean isUseADK1_5) {
        String uuid = null;
        if (dev < 0 || TextUtils.isEmpty(datapath) || TextUtils.isEmpty(curPosition)) {
            return uuid;
        }

        // Same private URI call as playLocalImage; the uuid it returns becomes this method's
        // result when play succeeds.
        uuid = DlnaUniswitch.getInstance().dlnaApiDmcSetPrivateAVTransportURI(dev, 0, datapath);

        LogUtil.d(TAG, "play->DlnaApiDmcSetPrivateAVTransportURI:(" + dev + "," + datapath
                + ") result:" + uuid);

        int rtn = TextUtils.isEmpty(uuid) ? 1 : 0;
        
        if (rtn > 0) { // set avuti URI失败
            uuid = null;
            return uuid;
        }

        rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendPlay(dev, 0, "1");
        LogUtil.d(TAG, "play->DlnaApiDMCSendPlay:" + rtn);
        // Any nonzero play result, negative or positive, counts as failure here and clears the
        // uuid.
        if(0 != rtn){   //play失败
        	uuid = null;
            return uuid;
        }

        LogUtil.d(TAG, "localPositionTime:" + curPosition);
        if ("00:00:00.000".equals(curPosition) || "00:00:00".equals(curPosition)) {// 如果时间一直是从00:00:00.000开始，不进行seek.
            return uuid;
        }

        // Same three-round poll-and-seek loop as the boolean overload; the returned uuid does not
        // depend on whether the seek succeeded.
        for (int i = 0; i < 3; i++) {// 3次尝试seek.
            DLNATransportInfo playState = getTransportInfo(dev);
            LogUtil.d(TAG, "playState:" + playState);
            if (null == playState || playState.getReturnValue() != 0) {// 调用getTransportInfo出错或者返回值不为0
                SystemClock.sleep(1000);
                continue;
            } else if (playState.getTranState() == DLNATransportInfo.DlnaTransportStateEnum.PLAYING) {
                    rtn = DlnaUniswitch.getInstance().dlnaApiDmcSeek(dev, 0, 2, 0, curPosition);
                    LogUtil.d(TAG, "play->DlnaApiDmcSeek:" + rtn);

                    if (rtn == 0) {
                        break;
                    } else {
                        SystemClock.sleep(1000);
                        continue;
                    }
            }
            // Reached when the state query worked but the renderer is not yet PLAYING.
            SystemClock.sleep(1000);
        }

        return uuid;
    }

    @Override
    public boolean setNextUri(int dev, String nextDataPath, String nextMetaData) {
        boolean bflag = false;
        if (dev < 0 || TextUtils.isEmpty(nextDataPath) || TextUtils.isEmpty(nextMetaData)) { // paramerror
            return bflag;
        }

        // Queues the item to follow the current one on instance 0; results of 0 or below count as
        // success.
        int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetNextAVTransportURI(dev, 0, nextDataPath,
                nextMetaData);
        LogUtil.d(TAG, "setNextUri->DlnaApiDmcSetNextAVTransportURI:(" + dev + "," + nextDataPath
                + "," + nextMetaData + ") result:" + rtn);

        bflag = (rtn <= 0);

        return bflag;
    }

    @Override
    public boolean setLocalNextUri(int dev, String filePath) {
        boolean bflag = false;
        if (dev < 0 || TextUtils.isEmpty(filePath)) { // paramerror
            return bflag;
        }

        // Local-file variant of setNextUri that takes only a file path and no metadata.
        int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetNextLocalFileTransferURI(dev, 0,
                filePath);
        LogUtil.d(TAG, "setLocalNextUri->DlnaApiDmcSetNextLocalFileTransferURI:(" + dev + ","
                + filePath + ") result:" + rtn);

        bflag = (rtn <= 0);

        return bflag;
    }

    @Override
    public boolean stop(int dev) {
        boolean bflag = false;
        if (dev < 0) {
            return bflag;
        }

        // Stop and pause below share the same pattern: instance 0, result of 0 or below is
        // success.
        int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendStop(dev, 0);
        LogUtil.d(TAG, "stop->DlnaApiDMCSendStop:" + rtn);
        bflag = (rtn <= 0);

        return bflag;
    }

    @Override
    public boolean pause(int dev) {
        boolean bflag = false;
        if (dev < 0) {
            return bflag;
        }

        int rtn = DlnaUniswitch.getInstance().dlnaApiDmcPause(dev, 0);
        LogUtil.d(TAG, "pause->DlnaApiDmcPause:" + rtn);
        bflag = (rtn <= 0);

        return bflag;
    }

    @Override
    public boolean seek(int dev, int aunit, String atarget) {
        boolean bflag = false;
        if (dev < 0 || aunit < 0 || TextUtils.isEmpty(atarget)) {
            return bflag;
        }

        // Instance and data type are fixed at 0, while the unit comes from the caller; a negative
        // unit is rejected above.
        int instanceID = 0;
        int dateType = 0;
        int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSeek(dev, instanceID, aunit, dateType,
                atarget);
        LogUtil.d(TAG, "seek->DlnaApiDmcSeek:(" + dev + "," + instanceID + "," + aunit + ","
                + dateType + "," + atarget + ") result:" + rtn);
        bflag = (rtn <= 0);

        return bflag;
    }

    /**
     * getTransportInfo.
     * 
     * @param deviceID
     *            the device id
     * @return the transport info
     */
    @Override
    public DLNATransportInfo getTransportInfo(int deviceID) {
        // Only a negative id yields null; an exception or a null native result becomes a
        // placeholder with return value 1, so callers test getReturnValue rather than null.
        if (deviceID < 0) {
            return null;
        }
        DLNATransportInfo info = null;
        try {
            info = DlnaUniswitch.getInstance().dlnaApiDmcGetTransportInfo(deviceID, 0);
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }

        if (null == info) {
            info = new DLNATransportInfo();
            info.setReturnValue(1);
        }
        return info;
    }

    /**
     * getPositionInfo.
     * 
     * @param deviceID
     *            int
     * @return the position info
     */
    @Override
    public DLNAPositionInfo getPositionInfo(int deviceID) {
        if (deviceID < 0) {
            return null;
        }
        DLNAPositionInfo info = null;
        try {
            info = DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(deviceID, 0);
            LogUtil.d(TAG, "getPositionInfo->DlnaApiDmcGetPositionInfo:" + info);
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }

        // Same placeholder rule as getTransportInfo: a failed query returns an object whose return
        // value is 1.
        if (null == info) {
            info = new DLNAPositionInfo();
            info.setReturnValue(1);
        }
        return info;
    }

    @Override
    public DLNAPositionInfo dlnaApiDmcGetPositionInfo(int deviceID) {
        if (deviceID < 0) {
            return null;
        }
        // Returns the native result as is, with no exception handling or placeholder, so a null
        // result or an exception reaches the caller, unlike getPositionInfo.
        DLNAPositionInfo info = DlnaUniswitch.getInstance().dlnaApiDmcGetPositionInfo(deviceID, 0);

        return info;
    }

    @Override
    public boolean setTransportUri(int deviceID, int instanceId, String dataPath, String metadata) {
        boolean bflag = false;
        if (deviceID < 0 || instanceId < 0 || TextUtils.isEmpty(dataPath)
                || TextUtils.isEmpty(metadata)) {
            return bflag;
        }
        // Instance id is supplied by the caller here, whereas the play methods always use instance
        // 0.
        int rtn = DlnaUniswitch.getInstance().dlnaApiDMCSendSetTransportUri(deviceID, instanceId,
                dataPath, metadata);
        LogUtil.d(TAG, "setTransportUri->DlnaApiDMCSendSetTransportUri:(" + deviceID + ","
                + instanceId + "," + dataPath + "," + metadata + ") result:" + rtn);
        bflag = (rtn <= 0);

        return bflag;
    }

    @Override
    public DLNAVolumeInfo getVolumeInfo(int deviceID, int instanceID, int channel) {
        if (deviceID < 0 || instanceID < 0 || channel < 0) {
            return null;
        }

        // Returns the native volume object directly; only negative arguments are turned into null
        // here.
        return DlnaUniswitch.getInstance().dlnaApiDmcGetVolume(deviceID, instanceID, channel);
    }

    @Override
    public DLNAMuteInfo getMuteInfo(int deviceID, int instanceID, int channel) {
        if (deviceID < 0 || instanceID < 0 || channel < 0) {
            return null;
        }

        return DlnaUniswitch.getInstance().dlnaApiDmcGetMute(deviceID, instanceID, channel);
    }

    @Override
    public boolean setVolume(int deviceID, int instanceID, int channel, int desiredVolume) {
        boolean bflag = false;
        // Negative volumes are rejected, but no upper bound is checked before the value is passed
        // to native code.
        if (deviceID < 0 || instanceID < 0 || channel < 0 || desiredVolume < 0) {
            return bflag;
        }

        int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetVolume(deviceID, instanceID, channel,
                desiredVolume);
        LogUtil.d(TAG, "setVolume->DlnaApiDmcSetVolume:(" + deviceID + "," + instanceID + ","
                + channel + "," + desiredVolume + ") result:" + rtn);
        bflag = (rtn <= 0);

        return bflag;
    }

    @Override
    public boolean setMute(int deviceID, int instanceID, int channel, boolean desiredMute) {
        boolean bflag = false;
        // The mute flag needs no range check, so only the three ids are validated.
        if (deviceID < 0 || instanceID < 0 || channel < 0) {
            return bflag;
        }

        int rtn = DlnaUniswitch.getInstance().dlnaApiDmcSetMute(deviceID, instanceID, channel,
                desiredMute);
        LogUtil.d(TAG, "setMute->DlnaApiDmcSetMute:(" + deviceID + "," + instanceID + ","
                + channel + "," + desiredMute + ") result:" + rtn);
        bflag = (rtn <= 0);

        return bflag;
    }
}
