package com.garlelio.util.android;

public final class ActivityUtils {

	/**
	 * Static helpers only; never instantiated.
	 */
	private ActivityUtils() {}

	/**
	 * Called by the upgrade steps for large screens. Activities here keep no saved layout state
	 * of their own, so there is nothing left to clear.
	 */
	public static void reset() {
	}
}
