package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterAuthToken (twitter-core, not served): an OAuth 1 token and its
 * secret, which do not expire.
 */
public class TwitterAuthToken {

	public final String token;
	public final String secret;

	public TwitterAuthToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public boolean isExpired() {
		return false;
	}
}
