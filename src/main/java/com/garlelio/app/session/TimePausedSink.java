/*
 * Writes a timer's accumulated paused time into the timePaused field of a shared SessionState.
 */
package com.garlelio.app.session;

final class TimePausedSink implements ItemSessionTracker.ElapsedSink {

    private final SessionState state;

    private TimePausedSink(SessionState state) {
        this.state = state;
    }

    static ItemSessionTracker.ElapsedSink of(SessionState state) {
        return new TimePausedSink(state);
    }

    @Override
    public void set(long time) {
        state.setTimePaused(time);
    }
}
