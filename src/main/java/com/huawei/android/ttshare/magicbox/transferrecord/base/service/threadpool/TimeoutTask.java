package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

import java.util.TimerTask;

/**
 * Acts on the task's state at the moment the timer fires.
 */
public class TimeoutTask extends TimerTask {
    /** Task queue */
    private TaskQueue taskQueue = null;

    /** Task processing interface */
    private TaskHandleImpl taskHandle = null;

    /**
     * Task overtime operation callback object
     * 
     * @param taskQueue
     *            Task queue
     * @param taskHandle
     *            Task objects
     */
    protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle) {
        this.taskQueue = taskQueue;
        this.taskHandle = taskHandle;
    }

    @Override
    public void run() {
        if (taskHandle != null && taskQueue != null) {
            // Finished, cancelled and initial states are ignored, so a timer firing after
            // completion has no effect.
            switch (taskHandle.getState()) {
            case TaskHandle.TASK_STATE_WAITING: {
                // Delete the task processing
                taskQueue.removeTask(taskHandle);

                // Overtime callback notice (1: wait timeout)
                taskHandle.getTaskObject().onTaskResponse(1);
            }
                break;
            case TaskHandle.TASK_STATE_RUNNING: {
                // Clean up threads
                taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);

                // Overtime callback notice (2: running timeout)
                taskHandle.getTaskObject().onTaskResponse(2);
            }
                break;
            default:
                break;
            }
        }
    }
}
