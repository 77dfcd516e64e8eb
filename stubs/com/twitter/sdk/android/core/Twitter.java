package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Twitter (twitter-core 3.x, not served by any registry): keeps the
 * config it is initialized with. There is no Twitter service behind it.
 */
public class Twitter {

	private static TwitterConfig config;

	public static void initialize(TwitterConfig config) {
		Twitter.config = config;
	}
}
