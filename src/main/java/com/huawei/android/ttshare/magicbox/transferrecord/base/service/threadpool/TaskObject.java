package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

/**
 * A unit of work run by a TaskThread of a TaskQueue.
 */
public interface TaskObject {
    /**
     * Does the work on the worker thread.
     */
    public void runTask() throws InterruptedException;

    /**
     * Called by the worker thread just before runTask.
     */
    public void startTimeoutTimer();

    /**
     * Outcome of the task: 0 finished, 1 timed out while waiting, 2 timed out while running.
     */
    public void onTaskResponse(int resultCode);

    /**
     * Stops the running work at once.
     */
    public void onCancelTask();
}
