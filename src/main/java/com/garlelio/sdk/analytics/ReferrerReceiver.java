/*
 * Handles referrer broadcasts. Any intent is first passed to the app's referrer tracker when the
 * application context is the app class. Only install-referrer broadcasts then have their referrer
 * extra saved and an install event sent.
 */
package com.garlelio.sdk.analytics;

import android.content.Context;
import android.content.Intent;

import com.garlelio.app.App;
import com.garlelio.sdk.analytics.events.LegacyEvents.LegacyEvent;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.wakelock.WakefulReceiver;

import org.apache.commons.lang3.StringUtils;

public class ReferrerReceiver extends WakefulReceiver {

	/**
	 * A level 3 event with category "referrer" and action "installation", whose details carry the
	 * raw referrer string.
	 */
	public static final LegacyEvent installEvent = new LegacyEvent("referrer","installation",3);

	@Override
	public void handleReceive(Context context, Intent intent) {

		// Inform app about referrer if possible
		if (context.getApplicationContext() instanceof App) {
			((App) context.getApplicationContext()).referrers().onReferrer(context, intent);
		}

		// Log install referrer data
		if (intent != null && StringUtils.equals((CharSequence) intent.getAction(), (CharSequence) "com.android.vending.INSTALL_REFERRER")) {
			String referrer = intent.getStringExtra("referrer");

			// A missing or blank referrer is not stored, but the install event below is still sent
			// with it as details.
			if (!StringUtils.isBlank((CharSequence) referrer)) {
				DataStore.set(ApiPreferences.rfri,referrer);
			}

			// Send analytics stat on install
			installEvent.sendWithValue(referrer);
		}
	}

}
