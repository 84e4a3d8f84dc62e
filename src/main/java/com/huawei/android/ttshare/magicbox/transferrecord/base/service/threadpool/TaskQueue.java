/*
 * Hands TaskObjects to a pool of TaskThreads. addTask appends a waiting handle and may start
 * workers, each worker takes the oldest handle through obtainTask, and workers leave through
 * obtainTask or deleteThread. All shared state is guarded by the queue's monitor, which obtainTask
 * waits on and which addTask and updateDownloadMaxCount notify. idleCount changes only through
 * increaseIdleCount and decreaseIdleCount and is used by the start rule.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A first-in first-out queue of tasks run by at most maxCount worker threads at once. Workers are
 * started as tasks arrive and end after they have been idle for a while.
 */
public class TaskQueue {
    /** How long an idle worker waits for a task before it ends, in ms */
    private static final long IDLE_KEEP_ALIVE = 30 * 1000;

    private final LinkedList<TaskHandleImpl> waitingTasks = new LinkedList<TaskHandleImpl>();

    private final List<TaskThread> threads = new ArrayList<TaskThread>();

    /**
     * Read on every pass of obtainTask, so a lowered limit retires workers one at a time as they
     * come back for work.
     */
    private int maxCount;

    private int idleCount = 0;

    public TaskQueue(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Queues a task and starts a worker for it if none is free and the limit allows one.
     */
    public synchronized TaskHandle addTask(TaskObject taskObject) {
        TaskHandleImpl handle = new TaskHandleImpl(this, taskObject);
        handle.setState(TaskHandle.TASK_STATE_WAITING);
        waitingTasks.addLast(handle);
        startThreadsIfNeeded();
        notifyAll();
        return handle;
    }

    /**
     * Changes the limit. Surplus workers end when they next look for a task.
     */
    public synchronized void updateDownloadMaxCount(int maxCount) {
        this.maxCount = maxCount;
        startThreadsIfNeeded();
        notifyAll();
    }

    public synchronized void increaseIdleCount() {
        idleCount++;
    }

    public synchronized void decreaseIdleCount() {
        idleCount--;
    }

    public synchronized int getThreadCount() {
        return threads.size();
    }

    public synchronized int getMaxThreadCount() {
        return maxCount;
    }

    /**
     * Waits for the next task and marks it running on the given worker.
     * 
     * @return the task, or null when the worker should end (terminated, over the limit, or idle too
     *         long)
     */
    public synchronized TaskHandleImpl obtainTask(TaskThread thread) throws InterruptedException {
        // The deadline is fixed on entry, so wakeups for tasks that another worker takes first do
        // not extend the 30 s idle wait.
        long deadline = System.currentTimeMillis() + IDLE_KEEP_ALIVE;
        while (true) {
            // If maxCount drops from 3 to 1 while 3 workers run, the first two to arrive here see
            // a size of 3 and then 2, both above 1, and end; the third stays.
            if (thread.isTerminate() || threads.size() > maxCount) {
                threads.remove(thread);
                return null;
            }
            if (!waitingTasks.isEmpty()) {
                TaskHandleImpl handle = waitingTasks.removeFirst();
                handle.setTaskThread(thread);
                handle.setState(TaskHandle.TASK_STATE_RUNNING);
                return handle;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                threads.remove(thread);
                return null;
            }
            // wait releases the monitor so addTask can run, and notifyAll there wakes the worker
            // early so the loop checks again.
            wait(left);
        }
    }

    /**
     * Forgets an ending worker and starts another if tasks still wait.
     */
    public synchronized void deleteThread(TaskThread thread) {
        threads.remove(thread);
        startThreadsIfNeeded();
    }

    /**
     * Takes a waiting task out of the queue.
     * 
     * @return true if it was still waiting
     */
    public synchronized boolean removeTask(TaskHandleImpl handle) {
        boolean removed = waitingTasks.remove(handle);
        if (removed) {
            handle.setState(TaskHandle.TASK_STATE_CANCEL);
        }
        return removed;
    }

    /**
     * Ends the worker that runs the given task: it is interrupted and does not take another task.
     * It stays counted until it has ended, so the limit holds.
     */
    public synchronized void terminateTaskRunning(TaskThread thread, TaskHandleImpl handle) {
        if (handle != null) {
            // The interrupt makes a wait in obtainTask throw InterruptedException, and the
            // terminate flag keeps the worker from taking another task.
            handle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
        }
        if (thread != null) {
            thread.setTerminate(true);
            thread.interrupt();
        }
    }

    private void startThreadsIfNeeded() {
        // The waiting count does not change inside this loop, so while more tasks wait than
        // workers are idle, workers are added until maxCount is reached. For example, with 2 idle,
        // 3 waiting and 2 of 4 slots in use, two start. A negative idleCount counts as 0.
        while (threads.size() < maxCount && waitingTasks.size() > Math.max(idleCount, 0)) {
            TaskThread thread = new TaskThread(this);
            threads.add(thread);
            thread.start();
        }
    }
}
