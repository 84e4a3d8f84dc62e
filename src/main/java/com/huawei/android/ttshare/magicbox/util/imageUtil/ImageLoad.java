/*
 * Single shared entry point for loading images into views: callers get the instance, ask for a
 * view to be refreshed from a URL, and each request becomes an AsynLoadImage task. Started tasks
 * are kept in a list guarded by mTaskLock so they can be cancelled together or trimmed to the
 * newest few. A static flag gates both starting tasks and applying their results. Requests with a
 * listener bypass the memory cache and trim older tasks before starting.
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ImageLoad {

    private ImageManeger mImageManeger = null;

    private List<AsynLoadImage> mAsynTastList = null;

    /**
     * Static and read by every task; when false no new task starts, and AsynLoadImage drops
     * results of requests without a listener.
     */
    private static boolean m_bAllowLoad = true;

    private static ImageLoad mInstance = null;

    /**
     * Empty array used only as the monitor for the task list.
     */
    private byte[] mTaskLock = new byte[0];

    private ImageLoad(Context context) {
        if (null == mImageManeger) {
            mImageManeger = new ImageManeger(context);
        }
        if (null == mAsynTastList) {
            mAsynTastList = new ArrayList<AsynLoadImage>();
        }

    }

    public static boolean getM_bAllowLoad() {
        return m_bAllowLoad;
    }

    public static void setM_bAllowLoad(boolean m_bAllowLoad) {
        ImageLoad.m_bAllowLoad = m_bAllowLoad;
    }

    // 使用这个方法获取imageloader的实例，确保进程里只有imageloder的instance
    public static synchronized ImageLoad getInstance(Context context) {
        if (null == mInstance) {
            // Only the context from the first call is used; later contexts are ignored.
            mInstance = new ImageLoad(context);
        }
        return mInstance;
    }

    public void refreshImageUI(ImageView img, String url) {
        refreshImageUI(img, url, 0);
    }

    /**
     * Null URLs are ignored. The cache flag is set on the shared ImageManeger, so it also applies
     * to tasks already running that have not yet read it.
     */
    public void refreshImageUI(ImageView img, String url, int orientation) {
        if (null != url) {
            mImageManeger.setUseSoftCache(true);
            asynLoadImage(new Object[] {
                    img, url, orientation
            });
        }
    }

    /**
     * The listener must not be null: it is told of the start or an immediate failure before any
     * task exists. Disabling the memory cache forces the file cache or the network.
     */
    public void refreshImageUI(ImageView img, String url, int orientation,
            final SimpleImageLoadingListener listener) {
        if (url == null) {
            listener.onLoadingFailed();
        } else {
            listener.onStartLoading();
            mImageManeger.setUseSoftCache(false);
            cancelOtherTask();
            asynLoadImage(new Object[] {
                    img, url, orientation, listener
            });
        }
    }

    /**
     * When loading is disabled the request is dropped with no listener callback, even after
     * onStartLoading.
     */
    private void asynLoadImage(Object[] objects) {
        if (getM_bAllowLoad()) {
            AsynLoadImage task = new AsynLoadImage(mImageManeger);

            synchronized (mTaskLock) {
                if (null == mAsynTastList) {
                    mAsynTastList = new ArrayList<AsynLoadImage>();
                }

                mAsynTastList.add(task);
            }
            // A new cached pool per task lets tasks run in parallel instead of on AsyncTask's
            // serial default executor.
            task.executeOnExecutor(Executors.newCachedThreadPool(), objects);
        }
    }

    /**
     * Cancels each task with interruption, then empties the list.
     */
    public void cancelAllTask() {
        synchronized (mTaskLock) {
            if (null != mAsynTastList) {
                for (AsynLoadImage asycTask : mAsynTastList) {
                    asycTask.cancel(true);
                }
                mAsynTastList.clear();
            }
        }
    }

    // 只保留最近的两个任务，取消更早的任务
    private void cancelOtherTask() {
        synchronized (mTaskLock) {
            if (null != mAsynTastList) {
                // Tasks are appended, so index 0 is the oldest; finished tasks stay listed until
                // trimmed. Trimming runs before the new task is added, so three tasks can remain
                // afterwards.
                while (2 < mAsynTastList.size()) {
                    mAsynTastList.get(0).cancel(true);
                    mAsynTastList.remove(0);
                }
            }
        }
    }
}
