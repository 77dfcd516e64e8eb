package com.garlelio.util.json;

import android.net.Uri;

/**
 * Host parts of urls.
 */
public final class UrlUtil {

	private UrlUtil() {
	}

	/** The host of the url, or null when it has none. */
	public static String extractHost(String url) {
		if (url == null) return null;
		// Uri.parse does not validate; text without a "//" authority, like "example.com", gives a
		// null host.
		return Uri.parse(url).getHost();
	}

	/** The host without a leading "www.", for cookies of the whole site. */
	public static String getDomain(String url) {
		String host = extractHost(url);
		if (host == null) return null;
		return host.startsWith("www.") ? host.substring(4) : host;
	}
}
