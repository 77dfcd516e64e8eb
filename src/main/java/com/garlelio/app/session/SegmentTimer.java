package com.garlelio.app.session;

import com.garlelio.sdk.prefs.PrefValue;
import com.garlelio.util.json.Clock;
import com.garlelio.util.json.SystemClock2;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Manages when time has elapsed since the last segment ended.
 * </p><p>
 * A segment is a period of time, and its duration is considered to be the time elapsed from the time the first
 * listener is added to when the last listener is removed.
 * </p><p>
 * Time is persisted so that sessions can continue across app restarts.
 * </p>
 */
public final class SegmentTimer {

    private final long timeoutMillis;
    private final PrefValue sessionStartStore;
    private final PrefValue pausedAtStore;

    private final SystemClock2 clock;

    /**
     * A segment stays active while this set is non-empty. Adding the same listener twice counts
     * once.
     */
    private final Set<SegmentListener> listeners = new HashSet<>();
    private PrefValue pausedTimeStore = PrefValue.ZERO;

    private SegmentState state = SegmentState.INACTIVE;
    private org.threeten.bp.Duration sessionDuration = org.threeten.bp.Duration.ZERO;

    public interface SegmentListener {
    }

    enum SegmentState {
        INACTIVE,
        ACTIVE,
        PAUSED,
        EXPIRED
    }

    /**
     * @param timeoutMillis time from last segment ending until the session expires and a new session begins.
     * @param sessionStartStore stores the epoch millis of when the current session started.
     * @param pausedAtStore stores the epoch millis of when the most recent segment ended.
     */
    SegmentTimer(long timeoutMillis, PrefValue sessionStartStore, PrefValue pausedAtStore, SystemClock2 clock) {
        this.timeoutMillis = timeoutMillis;
        this.sessionStartStore = sessionStartStore;
        this.pausedAtStore = pausedAtStore;
        this.clock = clock;

        // A nonzero stored start means a session from before a restart. It begins PAUSED so it can
        // either expire or continue.
        if (sessionStartStore.get() != 0) {
            state = SegmentState.PAUSED;
        }
    }

    void setPausedTimeStore(PrefValue pausedTimeStore) {
        this.pausedTimeStore = pausedTimeStore;
    }

    /** Returns the time when the first segment started for this session. */
    synchronized long getSessionStartTime() {
        // getState may first turn PAUSED into EXPIRED. An inactive or expired timer starts a new
        // session stamped with now. Otherwise the stored start is returned.
        SegmentState state = getState();
        long now;
        if (state == SegmentState.INACTIVE || state == SegmentState.EXPIRED) {
            now = clock.currentTimeMillis();
            sessionStartStore.set(now);
        } else {
            now = sessionStartStore.get();
        }
        return Clock.clamp(now);
    }

    synchronized SegmentState getState() {
        if (isExpired()) {
            state = SegmentState.EXPIRED;
            pausedTimeStore.set(0);
        }
        return state;
    }

    private boolean isExpired() {
        if (state == SegmentState.PAUSED) {
            long pausedAt = pausedAtStore.get();
            // No recorded pause, or a pause older than the current session start, never expires.
            if (pausedAt <= 0) {
                return false;
            }
            if (pausedAt < sessionStartStore.get()) {
                return false;
            }
            long timeElapsedSincePaused = clock.currentTimeMillis() - pausedAt;
            // If the clock moved backwards, the session is treated as expired.
            if (timeElapsedSincePaused < 0) {
                return true;
            }
            // With a timeout of 180,000, pausedAt of 1,000,000 and now of 1,180,000, the session
            // has expired.
            return timeElapsedSincePaused >= timeoutMillis;
        }
        return false;
    }

    /**
     * Attaches a listener. When it is the first one, starts the session if needed and adds the time spent paused.
     * @param listener attach to a segment.
     */
    synchronized void addListener(SegmentListener listener) {
        // Only the first listener starts the session and adds the paused gap. With start 1,000,
        // pause 5,000 and resume 8,000, paused time grows by 3,000.
        if (listeners.isEmpty()) {
            getSessionStartTime();
            long pausedAt = pausedAtStore.get();
            if (pausedAt > 0) {
                if (pausedAt > sessionStartStore.get()) {
                    pausedTimeStore.set(pausedTimeStore.get() + clock.currentTimeMillis() - pausedAt);
                }
            }
        }
        listeners.add(listener);
        state = SegmentState.ACTIVE;
    }

    void release(SegmentListener listener) {
        removeListener(listener, false);
    }

    void releaseAndReset(SegmentListener listener) {
        removeListener(listener, true);
    }

    private synchronized void removeListener(SegmentListener listener, boolean reset) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            long now = clock.currentTimeMillis();
            pausedAtStore.set(now);
            // Duration is pause time minus start minus total paused. With start 1,000, end 10,000
            // and 3,000 paused, that is 6,000 ms.
            sessionDuration = org.threeten.bp.Duration.ofMillis(pausedAtStore.get() - sessionStartStore.get() - pausedTimeStore.get());
            if (reset) {
                reset();
            } else {
                state = SegmentState.PAUSED;
            }
        }
    }

    void reset() {
        // pausedAtStore and sessionDuration are kept, so getDuration still reports the segment
        // that just ended.
        sessionStartStore.set(0);
        pausedTimeStore.set(0);
        state = SegmentState.INACTIVE;
    }

    synchronized org.threeten.bp.Duration getDuration() {
        return sessionDuration;
    }
}
