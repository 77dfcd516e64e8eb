/*
 * Reads the sessionId field of a SessionState, giving a per-URL timer its stored session start
 * time.
 */
package com.garlelio.app.session;

final class SessionIdSource implements ItemSessionTracker.ElapsedSource {

    private final SessionState state;

    private SessionIdSource(SessionState state) {
        this.state = state;
    }

    static ItemSessionTracker.ElapsedSource of(SessionState state) {
        return new SessionIdSource(state);
    }

    @Override
    public long get() {
        return state.getSessionId();
    }
}
