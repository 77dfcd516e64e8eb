package com.garlelio.util.common;

import java.net.URI;

public final class UrlUtil {

	private UrlUtil() {}

	/**
	 * The host of the url, lower case and without a leading "www.", or null when the url has none.
	 */
	public static String getHost(String url) {
		if (url == null) {
			return null;
		}
		String host;
		try {
			host = new URI(url.trim()).getHost();
		} catch (Exception e) {
			return null;
		}
		if (host == null) {
			return null;
		}
		// Locale.US keeps lower-casing independent of the device language.
		host = host.toLowerCase(java.util.Locale.US);
		return host.startsWith("www.") ? host.substring(4) : host;
	}
}
