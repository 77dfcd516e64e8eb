package com.garlelio.sdk.notification.push;

import android.content.Context;

import com.garlelio.sdk.prefs.ApiPreferences;

/**
 * Keeps track of whether the push token must be registered again, and hands out the push
 * service of the device.
 */
public class PushRegistration {

	/**
	 * The push service of this device, or null if it has none. This build includes no push
	 * messaging library, so there is none and sync runs on its timer instead.
	 */
	public static PushProvider getProvider() {
		// Always null, so every caller must handle a missing provider.
		return null;
	}

	/**
	 * Marks the token to be registered again at the next chance.
	 *
	 * @param dropToken whether the token held is no longer valid
	 */
	public static void flagForReRegister(Context context, boolean dropToken) {
		// Dropping the token clears the stored one; the flag is set either way.
		if (dropToken) ApiPreferences.fcm.set(null);
		ApiPreferences.reregisterC2DM.set(true);
	}

	public static void unflagForReRegister() {
		// Only the flag is cleared; the stored token stays.
		ApiPreferences.reregisterC2DM.set(false);
	}
}
