package com.garlelio.sdk.user;

/**
 * A part of the app with state that belongs to the signed-in user. The app calls these, in
 * order, when a user signs in and when one signs out.
 */
public interface UserLifecycle {

	/** A user signed in: start the user's work. */
	default void start() {}

	/**
	 * Called once the sign-in is done, after start.
	 */
	default void onLoggedIn() {}

	/**
	 * Called as the sign-out begins, before finish and cleanup.
	 */
	default void onLogoutStarted() {}

	/** The user is signing out: stop the user's work. */
	default void finish() {}

	/** The user signed out: delete what was kept for the user. */
	default void cleanup() {}

	default void onLogoutFinished() {}

	default void onLoggedOut() {}

	/** The signed-in user's details changed. */
	default void onLoginInfoChanged() {}
}
