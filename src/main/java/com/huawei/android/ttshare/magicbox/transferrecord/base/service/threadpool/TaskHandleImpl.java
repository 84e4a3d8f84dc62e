/*
 * Tracks one task's lifecycle for its TaskQueue: the queue moves it from waiting to running and
 * attaches the worker thread, and cancel picks how to stop from the current state. Access to the
 * handle's fields is synchronized on the handle, while removal from the queue uses the queue's
 * lock.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

/**
 * The handle of one task in a TaskQueue: its state, and the worker thread that runs it.
 */
public class TaskHandleImpl implements TaskHandle {
    private final TaskQueue taskQueue;

    private TaskObject taskObject;

    private TaskThread taskThread;

    private int state = TASK_STATE_INITIALIZE;

    protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
        this.taskQueue = taskQueue;
        this.taskObject = taskObject;
    }

    @Override
    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    @Override
    public synchronized TaskObject getTaskObject() {
        return taskObject;
    }

    public synchronized TaskThread getTaskThread() {
        return taskThread;
    }

    synchronized void setTaskThread(TaskThread taskThread) {
        this.taskThread = taskThread;
    }

    /**
     * A waiting task leaves the queue; a running task is told to stop; a finished one only lets go
     * of its thread.
     * 
     * @return true if the task was waiting or running
     */
    @Override
    public boolean cancel() {
        // removeTask checks again under the queue lock, so a task taken by a worker between these
        // two steps falls through to the running branch.
        if (getState() == TASK_STATE_WAITING && taskQueue.removeTask(this)) {
            return true;
        }
        TaskObject object = null;
        synchronized (this) {
            if (state == TASK_STATE_RUNNING) {
                state = TASK_STATE_CANCELRUNNING;
                object = taskObject;
            } else if (state == TASK_STATE_FINISHED) {
                taskThread = null;
            }
        }
        // onCancelTask is called outside the handle's lock, so the task's abort cannot hold up
        // callers of getState.
        if (object != null) {
            object.onCancelTask();
            return true;
        }
        return false;
    }
}
