package com.adjust.sdk;

/**
 * Stand-in for the Adjust install-attribution SDK's Adjust (not served by any registry). There is
 * no attribution service here: it keeps its config and tracks whether the app is in front, and
 * sends nothing.
 */
public class Adjust {

	private static AdjustConfig config;
	private static boolean resumed;

	public static void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
	}

	public static void onResume() {
		resumed = true;
	}

	public static void onPause() {
		resumed = false;
	}
}
