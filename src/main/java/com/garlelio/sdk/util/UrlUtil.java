package com.garlelio.sdk.util;

import android.net.Uri;

/**
 * Checks on urls the app is given.
 */
public class UrlUtil {

	public static class Links {
		/** A url the app can save: a web page, http or https. */
		public static boolean isSupported(String url) {
			if (url == null) return false;
			String scheme = Uri.parse(url).getScheme();
			// The scheme is compared ignoring case. A url without a scheme has a null scheme and
			// is refused.
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}
	}
}
