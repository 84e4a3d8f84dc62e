// Stand-in for Google Analytics for Android v3 (com.google.analytics.tracking.android.Tracker).
// Hits go to the in-memory list of GoogleAnalytics, never to the network.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the fields set on it and adds them, with the property id, to every hit it sends.
 */
public class Tracker
{
    private final GoogleAnalytics mAnalytics;

    private final Map<String, String> mFields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId)
    {
        mAnalytics = analytics;
        mFields.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value)
    {
        mFields.put(key, value);
    }

    /**
     * Sends the hit; its own fields win over those set on the tracker.
     */
    public void send(Map<String, String> params)
    {
        Map<String, String> hit;
        synchronized (this)
        {
            hit = new HashMap<String, String>(mFields);
        }
        if (params != null)
        {
            hit.putAll(params);
        }
        mAnalytics.dispatch(hit);
    }
}
