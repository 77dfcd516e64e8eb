/*
 * Writes the time a timer's last segment ended into the whenLastSegmentEnded field of a shared
 * SessionState.
 */
package com.garlelio.app.session;

final class WhenLastSegmentEndedSink implements ItemSessionTracker.ElapsedSink {

    private final SessionState state;

    private WhenLastSegmentEndedSink(SessionState state) {
        this.state = state;
    }

    static ItemSessionTracker.ElapsedSink of(SessionState state) {
        return new WhenLastSegmentEndedSink(state);
    }

    @Override
    public void set(long time) {
        state.setWhenLastSegmentEnded(time);
    }
}
