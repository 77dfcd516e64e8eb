package com.garlelio.sdk.log;

import com.garlelio.sdk.debug.Log2;

/**
 * Crash reporting. No crash service is attached in this build, so reports only go to the log.
 */
public class CrashReporter {

	public static boolean enabled = false;

	public static void report(Throwable t) {
		// Every report is logged; enabled is not read here.
		Log2.logException(t);
	}
}
