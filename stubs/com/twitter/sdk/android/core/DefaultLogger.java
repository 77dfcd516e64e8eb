package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Stand-in for Twitter Kit's DefaultLogger (twitter-core, not served): logs to logcat from the
 * given level on.
 */
public class DefaultLogger implements Logger {

	private final int logLevel;

	public DefaultLogger(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public void d(String tag, String text) {
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, text);
		}
	}
}
