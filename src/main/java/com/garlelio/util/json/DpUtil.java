package com.garlelio.util.json;

/**
 * Sizes and durations given in larger units.
 */
public final class DpUtil {

	private DpUtil() {
	}

	/** Megabytes to bytes. */
	public static long toBytes(float megabytes) {
		return (long) (megabytes * 1024L * 1024L);
	}

	/** Minutes to milliseconds. */
	public static long toMillis(float minutes) {
		// Fractions are truncated: 1.5 minutes gives 90000 ms.
		return (long) (minutes * 60L * 1000L);
	}
}
