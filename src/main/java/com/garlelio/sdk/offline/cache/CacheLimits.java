package com.garlelio.sdk.offline.cache;

/**
 * Applies the user's offline cache limit: downloads that may only use free space stop once the
 * cache is over it, and start again once there is room.
 */
public class CacheLimits {

	/**
	 * The class holds only a static method.
	 */
	private CacheLimits() {
	}

	public static void enforce() {
		OfflineManager.checkLimits();
	}
}
