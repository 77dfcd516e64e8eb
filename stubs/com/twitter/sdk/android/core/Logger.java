package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Logger (twitter-core, not served).
 */
public interface Logger {

	void d(String tag, String text);
}
