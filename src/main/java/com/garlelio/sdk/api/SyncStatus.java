/*
 * Reads the two user sync settings; a background sync setting of 0 means off.
 */
package com.garlelio.sdk.api;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;

/**
 * Whether the user lets the app sync.
 */
public class SyncStatus {

	private SyncStatus() {
	}

	/**
	 * @param background true for syncing while the app is not open (the background syncing
	 *                   setting, 0 is off), false for syncing while it is (the auto sync setting)
	 */
	public static boolean isSyncEnabled(boolean background) {
		// Any value other than 0 counts as enabled.
		if (background) return DataStore.get(ApiPreferences.backgroundSyncing) != 0;
		return DataStore.get(ApiPreferences.autoSync);
	}
}
