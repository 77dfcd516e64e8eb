package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterRateLimit (twitter-core, not served): how many calls remain in
 * the current rate-limit window.
 */
public class TwitterRateLimit {

	private final int remaining;

	public TwitterRateLimit(int remaining) {
		this.remaining = remaining;
	}

	public int getRemaining() {
		return remaining;
	}
}
