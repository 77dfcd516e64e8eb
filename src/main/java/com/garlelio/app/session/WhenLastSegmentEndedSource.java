/*
 * Reads the whenLastSegmentEnded field of a SessionState, which the timer compares with the clock
 * to decide expiry.
 */
package com.garlelio.app.session;

final class WhenLastSegmentEndedSource implements ItemSessionTracker.ElapsedSource {

    private final SessionState state;

    private WhenLastSegmentEndedSource(SessionState state) {
        this.state = state;
    }

    static ItemSessionTracker.ElapsedSource of(SessionState state) {
        return new WhenLastSegmentEndedSource(state);
    }

    @Override
    public long get() {
        return state.getWhenLastSegmentEnded();
    }
}
