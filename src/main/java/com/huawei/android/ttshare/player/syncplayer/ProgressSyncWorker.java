/*
 * Polls the renderer's playback position each time runSync is called and forwards each changed
 * position to the owning manager as a Progress state change. One ReentrantLock with a 4.9 s
 * timeout serializes polling, seeks and the manager's play commands, which use lockProcess and
 * unlockProcess. Eight failed polls in a row, or three polls whose track URI differs from the
 * manager's current media outside a 6 s grace window after newMediaReset, are reported through
 * performFaild and then close the manager. notifyPlay, notifySeek and newMediaReset reset the
 * baseline that decides which positions are filtered out.
 */
package com.huawei.android.ttshare.player.syncplayer;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ProgressSyncWorker implements IProgressSyncWorker {

    /**
     * Set when the error threshold fires, so the failure is reported once; only a successful poll
     * clears it.
     */
    protected boolean isLastFailed = false;
    protected ISyncWorkerManager manager;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Last seek target in milliseconds, paired with lastSeekTime (wall clock) so isNeedFilter can
     * drop stale positions for one second after a seek.
     */
    private int lastSeekValue;
    private long lastSeekTime;
    /**
     * Set by newMediaReset; it starts the 6 s window in which a media mismatch is not counted as
     * preemption.
     */
    private long mLastSetPlayTime;
    /**
     * When false, runSync returns without polling; both seek overloads and startProcessSync set it
     * back to true.
     */
    private boolean processFlag = true;
    private int errorTimes = 0;
    /**
     * A reported position of zero is filtered until a non-zero position has been seen since the
     * last notifyPlay or newMediaReset.
     */
    private boolean isFirstNonZeroFromPlay = false;
    private int preemptTimes = 0;
    private static final int TIMES_MAX_PREEMPT = 3; // 媒体抢占次数，确认被抢占后，终止同屏

    /**
     * Baseline for change detection and the old value sent to listeners; null makes the next
     * successful poll count as changed.
     */
    private DLNAPositionInfo lastSucessValue;
    private static final long TIME_OUT_LOCK = 4900L;

    public ProgressSyncWorker(ISyncWorkerManager manager) {
        this.manager = manager;
    }

    @Override
    public void notifySeek(int args) {
        lastSeekValue = args;
        lastSeekTime = System.currentTimeMillis();
    }

    @Override
    public String getName() {
        return "IShare.DLNA.ProgressSyncWorker";
    }

    @Override
    public DLNAPositionInfo getPositionInfo() {
        DLNAPositionInfo positionInfo = AVTransportImpl.getInstance().getPositionInfo(manager.getDevice());

        return positionInfo;
    }

    @Override
    public void runSync() {
        boolean isLocked = false;

        try {
            // If a seek or play command holds the lock for longer than 4.9 s, this poll is
            // skipped; an interrupt while waiting ends up in the catch below.
            isLocked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!isLocked) {
                return;
            }
            if (!processFlag) {
                return;
            }

            DLNAPositionInfo positionInfo = AVTransportImpl.getInstance().getPositionInfo(manager.getDevice());

            if (null != positionInfo && positionInfo.getReturnValue() == 0) {
                isLastFailed = false;
                errorTimes = 0;

                // A poll that matches the baseline in rel time, duration and URI produces no
                // notification and leaves the preemption counter unchanged.
                if (isDifferentBetweenLastTime(positionInfo)) {
                    if (!positionInfo.getTrackURI().equals(manager.getCurrentMedia())) {
                        long nowTime = System.currentTimeMillis();
                        LogUtil.d(getName(), "抢占被忽略 between play time:" + (nowTime - mLastSetPlayTime));
                        // 新媒体设置后6秒内的媒体不一致不算抢占
                        if ((nowTime - mLastSetPlayTime) < 6000) {
                            return;
                        }

                        preemptTimes++;
                        LogUtil.d(getName(), "被其他dmr抢占" + preemptTimes + manager.getCurrentMedia());
                        // On the third counted mismatch a DeviceSteal failure is reported;
                        // manager.close clears its running flag, so the polling loop stops calling
                        // runSync.
                        if (preemptTimes >= TIMES_MAX_PREEMPT) {
                            SyncFaildMessage faildMessage = new SyncFaildMessage();
                            faildMessage.setLastValue(lastSucessValue);
                            faildMessage.setMessage("call JNI->DeviceSteal faild");
                            manager.performFaild(ESyncType.DeviceSteal, faildMessage);
                            manager.close();
                            LogUtil.d(getName(), "runSync退出轮训，原因是媒体信息不一致，被其他dmr抢占"
                                    + manager.getCurrentMedia());
                        }
                        return;
                    }
                    // A changed position on the expected media shows no preemption, so the count
                    // starts over.
                    preemptTimes = 0;
                    if (!processFlag) {
                        return;
                    }
                    if (isNeedFilter(positionInfo)) {
                        return;
                    }
                    notifyChanged(positionInfo);
                }
            } else {
                // errorTimes counts consecutive failures, because any success resets it; at one
                // poll per second the report comes after about 8 s of errors.
                errorTimes++;
                LogUtil.w(getName(), "获取播放进度出错");
                if (errorTimes >= 8 && !isLastFailed) {
                    isLastFailed = true;
                    SyncFaildMessage faildMessage = new SyncFaildMessage();
                    faildMessage.setLastValue(lastSucessValue);
                    faildMessage.setMessage("call JNI->getPositionInfo faild");
                    manager.performFaild(ESyncType.Progress, faildMessage);
                    manager.close();
                }
            }

        } catch (Exception e) {
            LogUtil.e(getName(), e.getMessage(), e);
        } finally {
            // Unlock only if tryLock succeeded, since ReentrantLock.unlock throws
            // IllegalMonitorStateException when the lock is not held.
            if (isLocked) {
                lock.unlock();
            }
        }
    }

    /**
     * The listener receives the previous baseline as the old value; the new position then becomes
     * the baseline for the next comparison.
     */
    private void notifyChanged(DLNAPositionInfo newPositionInfo) {
        StateChangedObject changedValue = new StateChangedObject();
        changedValue.setNewValue(newPositionInfo);
        changedValue.setOldValue(lastSucessValue);
        lastSucessValue = newPositionInfo;

        manager.performStateChanged(ESyncType.Progress, changedValue);

    }

    // reltime不是0 不需要过滤
    // 如果reltime是刚开始的0 需要过滤
    // 如果seek过，时间戳又小于一秒，则过滤
    private boolean isNeedFilter(DLNAPositionInfo positionInfo) {
        boolean needFilter = true;
        // The cast applies before the multiplication, so whole seconds are converted to
        // milliseconds and any fraction is dropped.
        int currentSeek = (int) Util.timeStr2TimeSecond(positionInfo.getRelTime()) * 1000;
        // Example: seek to 60000 ms, then 0.5 s later the renderer still reports 10 s; the
        // difference of 50000 exceeds 1000, so the position is filtered.
        if (Math.abs(currentSeek - lastSeekValue) > 1000 && (System.currentTimeMillis() - lastSeekTime < 1000)) {
            LogUtil.d(getName(), "isNeedFilter,时间和进度偏差为1秒内，过滤内容：" + positionInfo);
        } else {
            if (0 == currentSeek) {
                if (isFirstNonZeroFromPlay) {
                    needFilter = false;
                }
            } else {
                isFirstNonZeroFromPlay = true;
                needFilter = false;
            }
        }

        return needFilter;
    }

    /**
     * Reports "unchanged" only when the baseline has non-empty rel time, duration and URI and all
     * three equal the new values; any other case counts as a change.
     */
    private boolean isDifferentBetweenLastTime(DLNAPositionInfo positionInfo) {
        boolean isDifferent = true;
        if (null != lastSucessValue) { // 有上次的值和当前的值做比较
            String lastRelTime = lastSucessValue.getRelTime();
            String lastTrackDur = lastSucessValue.getTrackDur();
            String lastTrackURI = lastSucessValue.getTrackURI();

            if (!TextUtils.isEmpty(lastRelTime) && !TextUtils.isEmpty(lastTrackDur) && !TextUtils.isEmpty(lastTrackURI)
                    && lastTrackURI.equals(positionInfo.getTrackURI())) {
                if (lastRelTime.equals(positionInfo.getRelTime()) && lastTrackDur.equals(positionInfo.getTrackDur())) {
                    isDifferent = false;
                }
            }
        }

        return isDifferent;
    }

    @Override
    public Object getLastValue() {
        return lastSucessValue;
    }

    @Override
    public boolean seek(String relTime) {
        return seek(2, 0, relTime);
    }

    @Override
    public boolean seek(int seekType, int seekTarget, String relTime) {
        // Set before taking the lock, so a seek resumes polling even after stopProcessSync.
        processFlag = true;
        int seekIntValue = (int) Util.timeStr2TimeSecond(relTime) * 1000;
        boolean isSuccess = false;
        boolean isLocked = false;
        try {
            isLocked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!isLocked) {
                return false;
            }
            isSuccess = AVTransportImpl.getInstance().seek(manager.getDevice(), seekType, relTime);
            if (isSuccess) {
                // Recorded only when the seek succeeded, so isNeedFilter suppresses stale
                // positions only after a seek the renderer accepted.
                notifySeek(seekIntValue);
            }
        } catch (Exception e) {
        } finally {
            if (isLocked) {
                lock.unlock();
            }
        }
        return isSuccess;
    }

    @Override
    public void deviceReset() {

    }

    @Override
    public void stopProcessSync() {
        processFlag = false;
    }

    @Override
    public void startProcessSync() {
        processFlag = true;
    }

    /**
     * Lets the manager hold the polling lock around a play command; callers must call
     * unlockProcess only after this returned true.
     */
    @Override
    public boolean lockProcess() {
        boolean isLocked = false;
        try {
            isLocked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
        } catch (Exception e) {

        }
        return isLocked;
    }

    @Override
    public void unlockProcess() {
        lock.unlock();

    }

    @Override
    public void notifyPlay(String playRelTime) {
        // The new baseline carries only the start time, and zero positions are filtered again
        // until playback reports a non-zero time.
        isFirstNonZeroFromPlay = false;
        lastSucessValue = new DLNAPositionInfo();
        lastSucessValue.setRelTime(playRelTime);
    }

    @Override
    public void reset() {
        lastSucessValue = null;
    }

    @Override
    public void newMediaReset() {
        lastSucessValue = null;
        errorTimes = 0;
        // Starts the preemption grace window and clears the baseline and error count for the new
        // media.
        mLastSetPlayTime = System.currentTimeMillis();
        isFirstNonZeroFromPlay = false;
    }

}
