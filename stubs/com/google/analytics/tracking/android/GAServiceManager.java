// Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android.GAServiceManager).
// There is no dispatcher here (hits are kept in memory at once); it only holds the period asked for.
package com.google.analytics.tracking.android;

/**
 * Controls how often queued hits would be dispatched.
 */
public class GAServiceManager
{
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private volatile int mDispatchPeriod = 1800;

    private GAServiceManager()
    {
    }

    public static GAServiceManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Dispatch period in seconds.
     */
    public void setLocalDispatchPeriod(int seconds)
    {
        // The period is only stored here, unlike the library, which dispatches hits on it.
        mDispatchPeriod = seconds;
    }
}
