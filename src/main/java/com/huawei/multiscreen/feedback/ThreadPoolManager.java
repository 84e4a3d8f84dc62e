/*
 * Process-wide holder for one ThreadPoolExecutor that getInstance creates lazily and recreates
 * after release has shut it down. Callers should reach execute through getInstance, which
 * guarantees a live pool.
 */
package com.huawei.multiscreen.feedback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager {
    
    private static final int QUEUECAPACITY = 3;
    
    private static final int CORE_POOLSIZE = 2;
    
    private static final int MAX_POOLSIZE = 5;
    
    private static final int KEEPALIVETIME = 3600;
    
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    
    private static ThreadPoolManager manager = new ThreadPoolManager();
    
    private volatile ThreadPoolExecutor mThreadPool = null;
    
    /**
     * With core 2, max 5 and queue 3, the first two tasks start threads, the next three wait in
     * the queue, then up to three more threads start; a ninth concurrent task evicts the oldest
     * queued one.
     */
    private RejectedExecutionHandler mRejectedExecutionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
    
    private BlockingQueue<Runnable> mWorkQueue = new ArrayBlockingQueue<Runnable>(QUEUECAPACITY);
    
    private ThreadPoolManager() {

    }

    public static ThreadPoolManager getInstance() {
        // Locking on the singleton stops two callers from both building a pool; each new executor
        // reuses the same queue and handler.
        synchronized (manager) {
            if (manager.mThreadPool == null || manager.mThreadPool.isShutdown()) {
                manager.mThreadPool = new ThreadPoolExecutor(CORE_POOLSIZE, MAX_POOLSIZE, KEEPALIVETIME,
                        TIME_UNIT, manager.mWorkQueue, manager.mRejectedExecutionHandler);
            }
            
            return manager;
        }
    }
    
    public void execute(Runnable run) {
        mThreadPool.execute(run);
    }
    
    public void release() {
        if (mThreadPool != null && !mThreadPool.isShutdown()) {
            mThreadPool.shutdown();
        }
    }
}
