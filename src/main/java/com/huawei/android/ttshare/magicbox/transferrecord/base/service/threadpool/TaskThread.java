package com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool;

/**
 * Worker thread. Its idle count is raised on start and lowered on exit, and each taken task lowers
 * it once.
 */
public class TaskThread extends Thread {
    /** Task queue */
    private TaskQueue taskQueue = null;

    /** Termination status of the thread pool management thread */
    private boolean isTerminate = false;

    /**
     * Work thread
     * 
     * @param taskQueue
     *            Queue, work thread obtains task object from the queue
     */
    protected TaskThread(TaskQueue taskQueue) {
        super();
        this.taskQueue = taskQueue;
    }

    /** The thread to manage the cycle */
    @Override
    public void run() {
        // New work thread, the number of idle threads plus 1
        taskQueue.increaseIdleCount();

        while (true) { // Thread circulation, processing task
            try {
                // Thread count is greater than the maximum value inside threads, the exit
                if (taskQueue.getThreadCount() > taskQueue.getMaxThreadCount()) {
                    break;
                }

                // Wait for the task
                TaskHandleImpl taskHandle = taskQueue.obtainTask(this);
                if (taskHandle == null) {
                    // No task obtained
                    break;
                }

                // Number of idle threads down
                taskQueue.decreaseIdleCount();

                // Perform tasks
                try {
                    TaskObject taskObject = taskHandle.getTaskObject();
                    if (taskObject != null) {
                        // Start task timeout timer
                        taskObject.startTimeoutTimer();

                        // Perform tasks
                        taskObject.runTask();

                        // Task completion when the status after the callback
                        taskHandle.setState(TaskHandle.TASK_STATE_FINISHED);

                        // Idle thread count plus 1
                        taskQueue.increaseIdleCount();

                        // Complete the callback notification (0: finished)
                        taskObject.onTaskResponse(0);
                        
                        // Clear the task
                        taskHandle.cancel();
                    }
                } catch (InterruptedException e) {
                    // An interrupt without the terminate flag does not end the thread. It goes
                    // back to waiting for tasks.
                    if (!isTerminate()) { // Non management threads requests the termination
                                                            // abnormal
                        // Maintain normal idle thread counter
                        taskQueue.increaseIdleCount();
                    } else { // The thread management threads request the termination
                        break;
                    }
                }
            } catch (java.lang.InterruptedException e) {
                break; // Forced Termination
            }
        }

        taskQueue.decreaseIdleCount();
        // Idle threads reduced
        taskQueue.deleteThread(this); // Remove this work thread
    }

    /**
     * Set the termination status of the thread pool management thread
     * 
     * @param isTerminate
     *            False: continue boolean true: forced termination
     */
    public void setTerminate(boolean isTerminate) {
        synchronized (this) {
            this.isTerminate = isTerminate;
        }
    }

    /**
     * Thread pool management thread whether the termination state
     * 
     * @return True: forced termination requested; false: not terminated
     */
    public synchronized boolean isTerminate() {
        return this.isTerminate;
    }
}
