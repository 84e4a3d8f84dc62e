/*
 * Replaces only SystemClock's sleep and elapsedRealtime with real-time versions for the remote's
 * tests; everything else stays Robolectric's paused clock.
 */
package com.huawei.remote.client;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric's clock with a real SystemClock.sleep and elapsedRealtime: the remote's threads
 * (message slot, heartbeat, reconnects, the search's answer window) pace themselves with these and
 * would spin, or wait forever, on the fake clock, which only moves when a test idles the main looper
 * and goes back to its start between tests.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so a thread told to stop still sees it after the
            // sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static long elapsedRealtime() {
        // nanoTime never goes backwards, so intervals measured with this never turn negative; its
        // starting point has no meaning, only differences do.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }
}
