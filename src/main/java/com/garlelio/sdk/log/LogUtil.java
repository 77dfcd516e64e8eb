package com.garlelio.sdk.log;

import com.garlelio.sdk.debug.Log2;

/**
 * Logs errors that the app's error handler sees. Nothing is buffered: each entry goes straight
 * to the log, so flush has nothing left to write.
 */
public class LogUtil {

	public static void log(Throwable t) {
		log(t, false);
	}

	public static void log(Throwable t, boolean fatal) {
		Log2.logException(t);
		// A fatal error gets a second, error-level line after the exception.
		if (fatal) Log2.error("LogUtil", "fatal: " + t);
	}

	public static void flush() {
	}
}
