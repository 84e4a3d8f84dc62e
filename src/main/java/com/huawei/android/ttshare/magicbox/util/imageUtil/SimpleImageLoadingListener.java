package com.huawei.android.ttshare.magicbox.util.imageUtil;

/**
 * onStartLoading runs on the caller's thread before the task starts. Complete and failed run on
 * the UI thread, and neither runs if the view's tag no longer matches the url.
 */
public interface SimpleImageLoadingListener {
    /**
     * Is called when the image begins to load.
     */
    void onStartLoading();

    /**
     * Is called when the image fails to load.
     */
    void onLoadingFailed();

    /**
     * Is called when the image has been loaded.
     */
    void onLoadingComplete();

}
