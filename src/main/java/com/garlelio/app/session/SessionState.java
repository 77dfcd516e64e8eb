/*
 * Mutable holder for one URL's timer values, all in milliseconds: session start, when the last
 * segment ended, and total paused time. ItemSessionTracker keeps one per URL and round-trips the
 * map through Jackson JSON. Equality, hashing and toString cover all three fields.
 */
package com.garlelio.app.session;

public final class SessionState {

    private long sessionId;

    private long whenLastSegmentEnded;

    private long timePaused;

    public SessionState(long sessionId, long whenLastSegmentEnded, long timePaused) {
        this.sessionId = sessionId;
        this.whenLastSegmentEnded = whenLastSegmentEnded;
        this.timePaused = timePaused;
    }

    /**
     * Uses 0 for each argument whose bit is set in defaultsMask: bit 1 for sessionId, bit 2 for
     * whenLastSegmentEnded, bit 4 for timePaused. For example, mask 5 keeps only
     * whenLastSegmentEnded. The marker argument is unused.
     */
    public SessionState(long sessionId, long whenLastSegmentEnded, long timePaused, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? 0L : sessionId, (defaultsMask & 2) != 0 ? 0L : whenLastSegmentEnded, (defaultsMask & 4) != 0 ? 0L : timePaused);
    }

    public final long getSessionId() {
        return this.sessionId;
    }

    public final void setSessionId(long value) {
        this.sessionId = value;
    }

    public final long getWhenLastSegmentEnded() {
        return this.whenLastSegmentEnded;
    }

    public final void setWhenLastSegmentEnded(long value) {
        this.whenLastSegmentEnded = value;
    }

    public final long getTimePaused() {
        return this.timePaused;
    }

    public final void setTimePaused(long value) {
        this.timePaused = value;
    }

    public SessionState() {
        this(0L, 0L, 0L);
    }

    /**
     * Folds each long to an int by XOR of its high and low 32 bits, then combines the three fields
     * with factor 31, matching equals.
     */
    @Override
    public int hashCode() {
        long value = this.sessionId;
        int result = (int) (value ^ value >>> 32);
        value = this.whenLastSegmentEnded;
        result = result * 31 + (int) (value ^ value >>> 32);
        value = this.timePaused;
        return result * 31 + (int) (value ^ value >>> 32);
    }

    /**
     * Same instance is true. Otherwise it is true only for a SessionState whose three fields all
     * match; any mismatch, or any other type, gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this != o) {
            label52:
            {
                if (o instanceof SessionState) {
                    SessionState other = (SessionState) o;
                    if (this.sessionId == other.sessionId) {
                        result = true;
                    } else {
                        result = false;
                    }

                    if (result && this.whenLastSegmentEnded == other.whenLastSegmentEnded) {
                        result = true;
                    } else {
                        result = false;
                    }

                    if (result && this.timePaused == other.timePaused) {
                        break label52;
                    }
                }

                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    @Override
    public String toString() {
        return "SessionState(id=" + this.sessionId + ", whenLastSegmentEnded=" + this.whenLastSegmentEnded + ", timePaused=" + this.timePaused + ")";
    }
}
