/*
 * Polls a DLNA renderer's transport state and sends play, pause and stop commands to it for a sync
 * manager, which supplies the target device id and receives change notices. runSync and every
 * command method take one shared lock with a 4.9 second timeout, so a poll never overlaps a
 * command, and a timeout makes the call give up. Polls report PLAYING, STOPPED and PAUSED_PLAYBACK
 * changes to the manager as PlayState events, keeping the last reported transport info. A
 * successful play, or a new-media reset, stamps a time, and STOPPED readings within six seconds of
 * that stamp are ignored.
 */
package com.huawei.android.ttshare.player.syncplayer;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerStateSynWorker implements IPlayerStateWorker
{

    /**
     * 上次发起播放的时间
     */
    private long lastSetplaytime;

    protected boolean isLastFailed = false;

    /**
     * 同步管理
     */
    protected ISyncWorkerManager manager;

    /**
     * Shared by runSync and the command methods; each caller uses tryLock with TIME_OUT_LOCK and
     * unlocks only if it got the lock.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Lock wait bound in milliseconds; when it expires a command returns false and a poll is
     * skipped, not queued.
     */
    private static final long TIME_OUT_LOCK = 4900l;

    /**
     * 构造
     *
     * @param manager
     */
    public PlayerStateSynWorker(ISyncWorkerManager manager)
    {
        this.manager = manager;
    }

    @Override
    public String getName()
    {
        // Used as the log tag for every message this worker writes.
        return "IShare.DLNA.PlayerStateSynWorker";
    }

    /**
     * 获取播放状态
     */
    @Override
    public DLNATransportInfo.DlnaTransportStateEnum getPlayerState()
    {
        // Reads without taking the lock, so it can run while a command is in progress; a null info
        // or a nonzero return value maps to INVALID.
        DLNATransportInfo dlnaTransInfo = AVTransportImpl.getInstance()
                .getTransportInfo(manager.getDevice());
        if (dlnaTransInfo != null && dlnaTransInfo.getReturnValue() == 0)
        {
            return dlnaTransInfo.getTranState();
        }
        return DLNATransportInfo.DlnaTransportStateEnum.INVALID;
    }

    /**
     * Last transport info taken as the reported state; null after reset or newMediaReset, which
     * makes the next accepted reading notify.
     */
    private DLNATransportInfo lastPlayStateValue;

    @Override
    public void runSync()
    {
        boolean bLock = false;
        try
        {
            // If a command still holds the lock after 4.9 seconds, this poll is dropped and the
            // stored state is left as it was.
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            if (!bLock)
            {
                return;
            }
            DLNATransportInfo transportInfo = AVTransportImpl.getInstance()
                    .getTransportInfo(manager.getDevice());

            // Only a zero return value with status OK counts as a valid reading; anything else is
            // logged and the previous state stays.
            if (transportInfo != null && transportInfo.getReturnValue() == 0
                    && transportInfo.getTranStatus() == DLNATransportInfo.DlnaTransportStatusEnum.OK)
            {
                isLastFailed = false;
                // 具体的数据同步
                syncPlayStateCheck(transportInfo);
            }
            else
            {

                LogUtil.e(getName(), "获取播放状态出错");

            }

        }
        catch (Exception e)
        {
            LogUtil.e(getName(), e.getMessage(), e);
        }
        finally
        {
            // Unlock only when tryLock succeeded, since unlocking a ReentrantLock the thread does
            // not hold throws IllegalMonitorStateException.
            if (bLock)
            {
                lock.unlock();
            }
        }
    }

    /**
     * 数据的核心同步判断
     *
     * @param transportInfo
     */
    private void syncPlayStateCheck(DLNATransportInfo transportInfo)
    {
        // Any state other than these three is dropped without touching lastPlayStateValue.
        if (transportInfo.getTranState().equals(
                DLNATransportInfo.DlnaTransportStateEnum.PLAYING)
                || transportInfo.getTranState().equals(
                        DLNATransportInfo.DlnaTransportStateEnum.STOPPED)
                || transportInfo.getTranState().equals(
                        DLNATransportInfo.DlnaTransportStateEnum.PAUSED_PLAYBACK))
        {
            if (transportInfo.getTranState().equals(
                    DLNATransportInfo.DlnaTransportStateEnum.STOPPED))
            {
                long nowTime = System.currentTimeMillis();
                LogUtil.d(getName(), "stop between play time:" + (nowTime - lastSetplaytime));

                // Example: a play succeeds at t=10000; a STOPPED reading at t=14000 gives 4000 <
                // 6000 and is ignored, while the same reading at t=17000 is reported.
                if ((nowTime - lastSetplaytime) < 6000)
                {
                    return;
                }
            }
            nofityChanged(transportInfo);
        }

    }

    private void nofityChanged(DLNATransportInfo transportInfo)
    {

        DLNATransportInfo.DlnaTransportStateEnum newValue = transportInfo.getTranState();
        // With no previous value, the first accepted state always notifies.
        if (lastPlayStateValue == null)
        {
            notifyChanged(transportInfo);
        }
        else
        {
            DLNATransportInfo.DlnaTransportStateEnum oldvalue = lastPlayStateValue.getTranState();
            // Same state as before: the stored info is refreshed but no event is sent, so PLAYING
            // followed by PLAYING notifies once.
            if (oldvalue != null && oldvalue.equals(newValue))
            {
                lastPlayStateValue = transportInfo;
                // do nothing
            }
            else
            {
                notifyChanged(transportInfo);
            }
        }
    }

    /**
     * Passes the previous info as the old value and the new info as the new value, and stores the
     * new one before calling the manager.
     */
    private void notifyChanged(DLNATransportInfo transportInfo)
    {
        StateChangedObject value = new StateChangedObject();
        value.setNewValue(transportInfo);
        value.setOldValue(lastPlayStateValue);
        lastPlayStateValue = transportInfo;
        manager.performStateChanged(ESyncType.PlayState, value);
    }

    @Override
    public void reset()
    {
        lastPlayStateValue = null;
    }

    @Override
    public Object getLastValue()
    {
        // Returns the raw DLNATransportInfo, or null before any report or after a reset.
        return lastPlayStateValue;
    }

    /**
     * Pushes a local image to the renderer. AVTransportImpl returns a string that becomes the
     * current media, and an empty result triggers one retry.
     */
    public boolean playLocalImage(String uri)
    {

        boolean res = false;
        boolean bLock = false;
        try
        {
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            if (!bLock)
            {
                return false;
            }
            // Returns false at once when the device id is not in the device map.
            Device device = DeviceManager.getInstance().getDeviceMap().get(manager.getDevice());
            if (device == null)
            {
                return false;
            }

            // 播放图片
            String result = AVTransportImpl.getInstance().playLocalImage(
                    manager.getDevice(), uri);
            LogUtil.d(getName(), "privatePlay:" + result);
            // The returned string is stored as current media even when empty; only a successful
            // retry replaces it.
            manager.setCurrentMedia(result);
            if (TextUtils.isEmpty(result))
            {
                res = false;
            }
            else
            {
                res = true;
            }
            if (res)
            {
                lastSetplaytime = System.currentTimeMillis();
            }
            else
            {
                // 内部重试一次
                result = AVTransportImpl.getInstance().playLocalImage(
                        manager.getDevice(), uri);
                // Retry path: an empty result again means failure, and a success updates both the
                // current media and the play stamp.
                LogUtil.d(getName(), "privatePlay:" + result);
                if (TextUtils.isEmpty(result))
                {
                    res = false;
                }
                else
                {
                    res = true;
                }
                if (res)
                {
                    manager.setCurrentMedia(result);
                    lastSetplaytime = System.currentTimeMillis();
                }
                // Returning inside try still runs the finally unlock, but skips the log line at
                // the end of the method.
                return res;
            }

        }
        catch (InterruptedException e)
        {
        }
        finally
        {
            if (bLock)
            {
                lock.unlock();
            }
        }
        // Reached after a first-attempt success, or with res false when the wait for the lock was
        // interrupted.
        LogUtil.d(getName(), "play:" + uri
                + "result:" + res);
        return res;
    }

    /**
     * Sends a URL with metadata as an image in a single attempt; on success the URL itself becomes
     * the current media and the play stamp is set.
     */
    public boolean playImage(String url, String metaData)
    {
        boolean res = false;

        boolean bLock = false;
        try
        {
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            if (!bLock)
            {
                return false;
            }
            Device device = DeviceManager.getInstance().getDeviceMap().get(manager.getDevice());
            if (device == null)
            {
                return false;
            }

            res = AVTransportImpl.getInstance().playImage(
                    manager.getDevice(), url, metaData);
            // 设置当前播放视频
            if (res)
            {
                manager.setCurrentMedia(url);
            }
            if (res)
            {
                lastSetplaytime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (bLock)
            {
                lock.unlock();
            }
        }
        LogUtil.d(getName(), "play:" + url + ",result:" + res);
        return res;
    }

    /**
     * Starts a URL at the given position. checkPlayingState returns true, so the device-map check
     * and one AVTransportImpl call decide the result.
     */
    @Override
    public boolean play(String url, String metaData, String playPosition,
                        Boolean isAdvBreakAutoPlayControl)
    {
        boolean res = false;

        boolean bLock = false;
        try
        {
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            if (!bLock)
            {
                return false;
            }
            if (!checkPlayingState())
            {
                return false;
            }
            Device device = DeviceManager.getInstance().getDeviceMap().get(manager.getDevice());
            if (device == null)
            {
                return false;
            }

            // On success the URL becomes the current media and the stamp starts the six-second
            // STOPPED suppression.
            res = AVTransportImpl.getInstance().play(
                    manager.getDevice(), url, metaData, playPosition, isAdvBreakAutoPlayControl);
            // 设置当前播放视频
            if (res)
            {
                manager.setCurrentMedia(url);
            }
            if (res)
            {
                lastSetplaytime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (bLock)
            {
                lock.unlock();
            }
        }
        LogUtil.d(getName(), "play:" + url + ",," + playPosition + "result:" + res);
        return res;
    }

    /**
     * Plays a URL at a position with the same one-retry shape as playLocalImage; the string
     * AVTransportImpl returns, not the URL, is stored as current media.
     */
    @Override
    public boolean privatePlay(String url, String playPosition,
                               Boolean isAdvBreakAutoPlayControl)
    {
        boolean res = false;
        boolean bLock = false;
        try
        {
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            if (!bLock)
            {
                return false;
            }
            if (!checkPlayingState())
            {
                return false;
            }

            Device device = DeviceManager.getInstance().getDeviceMap().get(manager.getDevice());
            if (device == null)
            {
                return false;
            }

            // 直接播放视频
            String result = AVTransportImpl.getInstance().play(
                    manager.getDevice(), url, playPosition, isAdvBreakAutoPlayControl);
            LogUtil.d(getName(), "privatePlay:" + result);
            // Set before the result is checked, so an empty string is stored until a retry
            // succeeds.
            manager.setCurrentMedia(result);
            if (TextUtils.isEmpty(result))
            {
                res = false;
            }
            else
            {
                res = true;
            }
            if (res)
            {
                lastSetplaytime = System.currentTimeMillis();
            }
            else
            {
                // 内部重试一次
                result = AVTransportImpl.getInstance().play(
                        manager.getDevice(), url, playPosition, isAdvBreakAutoPlayControl);
                // Retry result: only a non-empty string counts as success and refreshes the
                // current media and stamp.
                LogUtil.d(getName(), "privatePlay:" + result);
                if (TextUtils.isEmpty(result))
                {
                    res = false;
                }
                else
                {
                    res = true;
                }
                if (res)
                {
                    manager.setCurrentMedia(result);
                    lastSetplaytime = System.currentTimeMillis();
                }
                // Return inside try; finally still releases the lock.
                return res;
            }

        }
        catch (InterruptedException e)
        {
        }
        finally
        {
            if (bLock)
            {
                lock.unlock();
            }
        }
        LogUtil.d(getName(), "play:" + url + "," + playPosition + "result:" + res);
        return res;
    }

    /**
     * 播放
     */
    @Override
    public boolean play()
    {
        boolean res = false;
        boolean bLock = false;
        try
        {
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!bLock)
            {
                return false;
            }
            // 防止对端对象不存在
            Device device = DeviceManager.getInstance().getDeviceDMRMap().get(manager.getDevice());
            // Resume looks the id up in the DMR map, while the URL play methods use the general
            // device map.
            if (device == null)
            {
                return false;
            }

            // Resumes whatever the renderer already holds; success still stamps the time, so
            // STOPPED readings in the next six seconds are ignored.
            res = AVTransportImpl.getInstance().play(manager.getDevice());
            LogUtil.d(getName(), "play:" + manager.getCurrentMedia());
            if (res)
            {
                lastSetplaytime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (bLock)
            {
                lock.unlock();
            }
        }
        LogUtil.d(getName(), "play:" + res);
        return res;
    }

    @Override
    public boolean sendStop()
    {
        boolean res = false;
        boolean bLock = false;
        try
        {
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            if (!bLock)
            {
                return false;
            }
            // No device lookup and no stamp update, so a STOPPED reading after this is reported on
            // the next poll unless a play was stamped within six seconds.
            res = AVTransportImpl.getInstance().stop(manager.getDevice());

        }
        catch (Exception e)
        {
        }
        finally
        {
            if (bLock)
            {
                lock.unlock();
            }
        }
        LogUtil.d(getName(), "sendStop:" + res);
        return res;
    }

    /**
     * Keeps lastPlayStateValue and the play stamp; only reset and newMediaReset clear state.
     */
    @Override
    public void deviceReset()
    {
    }

    @Override
    public boolean pause()
    {
        boolean res = false;
        boolean bLock = false;
        try
        {
            bLock = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

            if (!bLock)
            {
                return false;
            }

            // Like sendStop, pause skips the device lookup and leaves the play stamp alone.
            res = AVTransportImpl.getInstance().pause(manager.getDevice());
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (bLock)
            {
                lock.unlock();
            }
        }
        LogUtil.d(getName(), "pause:" + res);
        return res;
    }

    /**
     * 播放前的状态检查，当前始终允许播放
     */
    private boolean checkPlayingState()
    {
        return true;
    }

    /**
     * The given progress worker is ignored, and this class keeps no reference to it.
     */
    @Override
    public void setProcessWorker(IProgressSyncWorker processWorker)
    {
        // do nothing here

    }

    @Override
    public void newMediaReset()
    {

        // After this, the next accepted state is always reported, except a STOPPED reading within
        // six seconds of this reset.
        lastPlayStateValue = null;
        lastSetplaytime = System.currentTimeMillis();

    }
}
