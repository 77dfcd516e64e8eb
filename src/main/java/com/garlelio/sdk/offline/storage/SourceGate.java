package com.garlelio.sdk.offline.storage;

import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk.offline.cache.OfflineSource;

/**
 * Decides whether a download request may enter a queue: a request that may only use free space
 * is turned away while the offline cache is over its limit, and nothing is let in while a reset
 * of the offline state is clearing the queues.
 */
public class SourceGate {

	/**
	 * volatile, so a close on one thread is seen by the next allows on another.
	 */
	private static volatile boolean resetting;

	private SourceGate() {
	}

	public static boolean allows(OfflineSource source) {
		// A null source is never allowed. The reset flag is checked before the limit.
		return !resetting && source != null && OfflineManager.canDownload(source);
	}

	/** Called by the reset once the queues are shut down; requests are let in again. */
	public static void reset() {
		// Despite the name, this opens the gate.
		resetting = false;
	}

	/** Closes the gate until {@link #reset()}. */
	public static void close() {
		resetting = true;
	}
}
