// Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android.Logger):
// writes the stand-in's own messages to the Android log at the chosen level.
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Log output of the analytics library.
 */
public class Logger
{
    private static final String TAG = "GAV3";

    /**
     * How much is logged, from everything (VERBOSE) to errors only.
     */
    public enum LogLevel
    {
        VERBOSE, INFO, WARNING, ERROR
    }

    private volatile LogLevel mLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel level)
    {
        mLevel = level;
    }

    /**
     * The library's Logger is an interface that also has info, warn and error.
     */
    void verbose(String msg)
    {
        if (mLevel == LogLevel.VERBOSE)
        {
            Log.v(TAG, msg);
        }
    }
}
