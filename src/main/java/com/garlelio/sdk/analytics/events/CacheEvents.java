package com.garlelio.sdk.analytics.events;

/**
 * Events of the offline storage settings.
 */
public class CacheEvents {

	public static final LegacyEvents.LegacyEvent OPENED = new LegacyEvents.LegacyEvent("cache_settings", "opened");

	public static void trackPriorityChanged(int priority) {
		// Values travel as decimal strings; a limit of 500 is sent as "500".
		new LegacyEvents.LegacyEvent("cache_settings", "priority_changed").sendWithValue(String.valueOf(priority));
	}

	public static void trackLimitChanged(long limit) {
		new LegacyEvents.LegacyEvent("cache_settings", "limit_changed").sendWithValue(String.valueOf(limit));
	}
}
