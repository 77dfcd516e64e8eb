package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterSession (twitter-core, not served): a signed-in user's token.
 */
public class TwitterSession {

	private final TwitterAuthToken authToken;
	/**
	 * Twitter Kit has getters; this stub doesn't.
	 */
	private final long userId;
	private final String userName;

	public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
		this.authToken = authToken;
		this.userId = userId;
		this.userName = userName;
	}

	public TwitterAuthToken getAuthToken() {
		return authToken;
	}
}
