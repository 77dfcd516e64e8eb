/*
 * Holds one app-wide SegmentTimer whose session start and last-end times live in the sid and
 * whenLastSessionEnded preferences, with a 1,200,000 ms (20 minute) timeout. Static methods attach
 * and release listeners and read the session start. Reading the start after the timer has sat idle
 * past the timeout begins a new session.
 */
package com.garlelio.app.session;

import com.garlelio.app.AppMode;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.util.json.SystemClock2;

/** Manages active user sessions. */
public class SessionManager {

    private static final SegmentTimer timer = new SegmentTimer(20 * 60 * 1000, ApiPreferences.sid, ApiPreferences.whenLastSessionEnded, SystemClock2.INSTANCE);

    /** Starts a new session if none is currently running. */
    public static void refreshElapsed() {
        timer.getSessionStartTime();
    }

    public static synchronized long getSessionStartTime() {
        return timer.getSessionStartTime();
    }

    public static synchronized void addListener(SegmentTimer.SegmentListener listener) {
        timer.addListener(listener);
    }

    public static synchronized void removeListener(SegmentTimer.SegmentListener listener) {
        timer.release(listener);
    }

    /** Internal builds only. Resets all time stored. */
    public static void reset() {
        // Any non-internal build throws before touching the stored times.
        if (!AppMode.isInternal()) {
            throw new RuntimeException("not expected usage");
        }
        timer.reset();
    }
}
