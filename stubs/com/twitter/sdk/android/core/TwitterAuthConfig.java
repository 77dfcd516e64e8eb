package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterAuthConfig (twitter-core, not served): the app's consumer key
 * and secret.
 */
public class TwitterAuthConfig {

	private final String consumerKey;
	private final String consumerSecret;

	/**
	 * Null key or secret is kept; Twitter Kit throws IllegalArgumentException.
	 */
	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
