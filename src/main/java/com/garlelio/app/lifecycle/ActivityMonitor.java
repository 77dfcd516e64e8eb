package com.garlelio.app.lifecycle;

import android.app.Activity;
import android.os.SystemClock;

import com.garlelio.sdk.debug.Log2;

/**
 * Times the creation of activities that are not ActivityHosts, which the ActivityTracker does not see.
 */
public final class ActivityMonitor {

    /**
     * Only one start time is kept. Each onCreateFinished must follow its own onCreateStarted, with
     * no other start in between.
     */
    private static long createStarted;

    private ActivityMonitor() {}

    public static void onCreateStarted(Activity activity) {
        createStarted = SystemClock.elapsedRealtime();
    }

    public static void onCreateFinished(Activity activity) {
        Log2.debug("ActivityMonitor", activity.getClass().getSimpleName() + " created in " + (SystemClock.elapsedRealtime() - createStarted) + " ms");
    }
}
