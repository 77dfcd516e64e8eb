package com.garlelio.sdk.refresh;

import com.garlelio.sdk.api.Api;

/**
 * Brings the stored list up to date with the server after the user's changes were sent.
 */
public class DataRefresher {

	/** Starts a get of what changed, unless one is already running. */
	public static void refresh() {
		Api.sendActionsNow(false, 1, false);
	}
}
