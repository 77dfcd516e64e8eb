/*
 * Reads the timePaused field of a SessionState so a per-URL timer can resume its paused total.
 */
package com.garlelio.app.session;

final class TimePausedSource implements ItemSessionTracker.ElapsedSource {

    private final SessionState state;

    private TimePausedSource(SessionState state) {
        this.state = state;
    }

    static ItemSessionTracker.ElapsedSource of(SessionState state) {
        return new TimePausedSource(state);
    }

    @Override
    public long get() {
        return state.getTimePaused();
    }
}
