package com.garlelio.util.json;

/**
 * Time conversions in milliseconds.
 */
public final class Clock {

	private Clock() {
	}

	public static long toMillis(int seconds) {
		// The long literal makes the product long, so large seconds do not overflow int.
		return seconds * 1000L;
	}

	public static long seconds(int seconds) {
		return toMillis(seconds);
	}

	/** A time that cannot be before the epoch: negative values become 0. */
	public static long clamp(long millis) {
		return Math.max(0L, millis);
	}

	/** Milliseconds since the given wall-clock time, never negative. */
	public static long elapsedSince(long startMillis) {
		// A start in the future gives 0.
		return clamp(System.currentTimeMillis() - startMillis);
	}
}
