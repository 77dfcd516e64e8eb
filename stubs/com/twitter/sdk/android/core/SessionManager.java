package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's SessionManager (twitter-core, not served). No sign-in can succeed
 * here, so nothing ever sets a session: the active session stays null.
 */
public class SessionManager<T> {

	private T activeSession;

	public T getActiveSession() {
		return activeSession;
	}

	public void clearActiveSession() {
		activeSession = null;
	}
}
