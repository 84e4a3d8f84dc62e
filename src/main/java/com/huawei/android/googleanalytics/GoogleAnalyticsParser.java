/*
 * Sends screen-view and event hits to Google Analytics through one static tracker that is created
 * lazily, but only while the shared preference "analytics_partake" is true, which is also its
 * default. initializeGa gets the GoogleAnalytics singleton, sets the local dispatch period,
 * obtains the tracker for the fixed property id, and applies the dry-run and log settings. Each
 * send method calls initializeGa on first use, while the tracker field is still null, so a
 * non-null Context is needed at that point. closeTracker uses mGoogleAnalytics directly, so
 * initializeGa must have run before it.
 */
package com.huawei.android.googleanalytics;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.util.LogUtil;

public class GoogleAnalyticsParser {

    /**
     * Shared by every static method; it is assigned only in initializeGa.
     */
    private static GoogleAnalytics mGoogleAnalytics;

    private static Tracker mTracher;

    /**
     * Passed to GAServiceManager.setLocalDispatchPeriod, which takes seconds, so queued hits are
     * sent about every 5 seconds.
     */
    private static final int GA_DISPATCH_PERIOD = 5;

    /**
     * The same id opens the tracker in initializeGa and closes it in closeTracker, so both calls
     * refer to one tracker.
     */
    private static final String GA_PROPERTY_ID = "UA-00000000-0";

    /**
     * Because this is false, hits are dispatched for real rather than only built locally.
     */
    private static final boolean GA_IS_DRY_RUN = false;

    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.VERBOSE;

    public static void initializeGa(Context context) {
        mGoogleAnalytics = GoogleAnalytics.getInstance(context);
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mTracher = mGoogleAnalytics.getTracker(GA_PROPERTY_ID);
        mGoogleAnalytics.setDryRun(GA_IS_DRY_RUN);
        mGoogleAnalytics.getLogger().setLogLevel(GA_LOG_VERBOSITY);
    }

    public static void closeTracker() {
        mGoogleAnalytics.closeTracker(GA_PROPERTY_ID);
    }

    public static void setTracker(String key, String value) {
        mTracher.set(key, value);
    }

    /**
     * Analytics UI.
     */
    public static void sendTrackerView(Context context) {
        // The opt-out check comes first, so an opted-out user triggers neither initialization nor
        // the Context check.
        boolean isPartake = SharedPreferenceManager.getInstance().getBoolean("analytics_partake", true);
        if (isPartake) {
            if (context == null) {
                LogUtil.e("GoogleAnalyticsParser", "Context is null, sendTrackerView is fail ");
                return;
            }
            if (mTracher == null) {
                initializeGa(context);
            }
            // Keeps the part before the last "@" of the Context's toString; for example
            // "com.example.MainActivity@41a2b3c8" becomes "com.example.MainActivity".
            String sreenName = context.toString().substring(0, context.toString().lastIndexOf("@"));
            // The screen name is set on the shared tracker itself, not in the hit map, so the
            // app-view hit sent next carries it.
            setTracker("&cd", sreenName);
            mTracher.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Analytics UI.
     */
    public static void sendTrackerView(Context context, String sreenName) {
        boolean isPartake = SharedPreferenceManager.getInstance().getBoolean("analytics_partake", true);
        if (isPartake) {
            if (context == null) {
                LogUtil.e("GoogleAnalyticsParser", "Context is null, sendTrackerView is fail ");
                return;
            }
            if (mTracher == null) {
                initializeGa(context);
            }
            LogUtil.e("GoogleAnalytics", sreenName);
            setTracker("&cd", sreenName);
            mTracher.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Analytics 按鈕事件或者其他動作事件.
     */
    public static void sendTrackerEvent(String category, String action, String label, Long value, Context context) {
        boolean isPartake = SharedPreferenceManager.getInstance().getBoolean("analytics_partake", true);
        if (isPartake) {
            // A Context is needed only when the tracker has not been created yet; once it exists,
            // a null Context is accepted.
            if (mTracher == null) {
                if (context == null) {
                    LogUtil.e("GoogleAnalyticsParser", "Context null led to Tracher for null, sendTrackerEvent is fail ");
                    return;
                } else {
                    initializeGa(context);
                }
            }
            // Checked again because the branch above may just have created the tracker.
            if (mTracher != null) {
                mTracher.send(MapBuilder.createEvent(category, action, label, value).build());
            }
        }
    }
}
