/*
 * Measures the wall-clock time of one named step: start records the clock and end logs the gap
 * since then.
 */
package com.huawei.iptv.stb.dlna.util;

/**
 * Times one named step and logs how long it took.
 */
public class Performance
{
    private static final String TAG = "PERFORMANCE";

    private final String name;

    private long startTime = 0L;

    public Performance(String name)
    {
        this.name = name;
    }

    /**
     * Must run before end; otherwise end measures from 0, the epoch.
     */
    public void start()
    {
        startTime = System.currentTimeMillis();
    }

    public void end()
    {
        Log.D(TAG, name + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
