/*
 * Keeps a static reference to the running Application, so code without a Context can reach it
 * through getInstance.
 */
package com.huawei.multiscreen;

import com.huawei.android.ttshare.app.DlnaApplication;

/**
 * The application class the manifest declares: DlnaApplication's start-up, plus a static handle
 * on the live instance for the callers that have no Context of their own.
 */
public class MultiScreenApplication extends DlnaApplication {
    private static MultiScreenApplication sInstance;

    @Override
    public void onCreate() {
        // Set before super.onCreate so that code started from DlnaApplication's start-up already
        // finds the instance; getInstance returns null until this line runs.
        sInstance = this;
        super.onCreate();
    }

    public static MultiScreenApplication getInstance() {
        return sInstance;
    }
}
