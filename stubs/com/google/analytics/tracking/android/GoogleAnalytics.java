// Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android.GoogleAnalytics).
// Nothing leaves the machine: hits the app sends are kept in memory, where a test can read them.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point: hands out one tracker per property id and keeps every hit sent through them.
 */
public class GoogleAnalytics
{
    private static GoogleAnalytics sInstance;

    private static final List<Map<String, String>> SENT_HITS = new ArrayList<Map<String, String>>();

    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

    private final Logger mLogger = new Logger();

    private volatile boolean mDryRun;

    private GoogleAnalytics()
    {
    }

    /**
     * The context is ignored here; the library keeps the application context it takes from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracker of this property id, made on first use.
     */
    public synchronized Tracker getTracker(String trackingId)
    {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null)
        {
            tracker = new Tracker(this, trackingId);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public synchronized void closeTracker(String trackingId)
    {
        mTrackers.remove(trackingId);
    }

    /**
     * In a dry run hits are built and logged but not kept as sent.
     */
    public void setDryRun(boolean dryRun)
    {
        mDryRun = dryRun;
    }

    public Logger getLogger()
    {
        return mLogger;
    }

    /**
     * Copies of every hit sent so far, oldest first.
     */
    public static List<Map<String, String>> getSentHits()
    {
        synchronized (SENT_HITS)
        {
            return new ArrayList<Map<String, String>>(SENT_HITS);
        }
    }

    void dispatch(Map<String, String> hit)
    {
        mLogger.verbose("hit " + hit + (mDryRun ? " (dry run)" : ""));
        if (!mDryRun)
        {
            synchronized (SENT_HITS)
            {
                // The hit is kept in memory here; the library instead queues it for dispatch to
                // the Google Analytics servers.
                SENT_HITS.add(hit);
            }
        }
    }
}
