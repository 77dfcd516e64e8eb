package com.garlelio.util.java;

public final class UrlUtils {

	private UrlUtils() {}

	/**
	 * The url without surrounding whitespace and without its #fragment; null or blank gives null.
	 */
	public static String clean(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		if (url.isEmpty()) {
			return null;
		}
		// Everything from the first '#' goes, so "#top" gives an empty string, not null.
		int hash = url.indexOf('#');
		return hash >= 0 ? url.substring(0, hash) : url;
	}
}
