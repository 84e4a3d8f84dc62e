/*
 * Handle to a queued task: it exposes the lifecycle state as one of the TASK_STATE constants, the
 * TaskObject it wraps, and a cancel request that reports success as a boolean.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

public interface TaskHandle {
    public static final int TASK_STATE_INITIALIZE = 0x00;
    public static final int TASK_STATE_WAITING = 0x01;
    public static final int TASK_STATE_RUNNING = 0x02;
    public static final int TASK_STATE_FINISHED = 0x03;
    public static final int TASK_STATE_CANCEL = 0x04;
    public static final int TASK_STATE_CANCELRUNNING = 0x05;

    public abstract int getState();

    public abstract TaskObject getTaskObject();

    public abstract boolean cancel();
}
