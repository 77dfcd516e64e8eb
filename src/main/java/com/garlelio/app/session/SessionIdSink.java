/*
 * Writes a timer's session start into the sessionId field of a shared SessionState, for use by
 * PersistedTimeStore.
 */
package com.garlelio.app.session;

final class SessionIdSink implements ItemSessionTracker.ElapsedSink {

    private final SessionState state;

    private SessionIdSink(SessionState state) {
        this.state = state;
    }

    static ItemSessionTracker.ElapsedSink of(SessionState state) {
        return new SessionIdSink(state);
    }

    @Override
    public void set(long time) {
        state.setSessionId(time);
    }
}
