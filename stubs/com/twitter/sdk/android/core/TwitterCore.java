package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterCore (twitter-core, not served). Twitter can't be reached
 * here, so its session manager never holds a session and its API client fails every call.
 */
public class TwitterCore {

	private static final TwitterCore instance = new TwitterCore();

	private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
	private final TwitterApiClient apiClient = new TwitterApiClient();

	public static TwitterCore getInstance() {
		// Needs no Twitter.initialize first, unlike Twitter Kit.
		return instance;
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return sessionManager;
	}

	public TwitterApiClient getApiClient() {
		return apiClient;
	}
}
