package com.garlelio.util.text;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlExtractor {

	/**
	 * Starts at a word boundary and runs to whitespace, an angle bracket or a double quote.
	 */
	private static final Pattern URL = Pattern.compile("(?i)\\b(?:https?://|www\\.)[^\\s<>\"]+");
	/** Punctuation that ends a sentence rather than the url. */
	private static final String TRAILING = ".,;:!?)]}'";

	private UrlExtractor() {}

	/**
	 * The http(s) and www. links in the text, in order. Null text gives an empty list.
	 */
	public static ArrayList<String> findUrls(String text) {
		ArrayList<String> urls = new ArrayList<>();
		if (text == null) {
			return urls;
		}
		Matcher m = URL.matcher(text);
		while (m.find()) {
			String url = m.group();
			while (!url.isEmpty() && TRAILING.indexOf(url.charAt(url.length() - 1)) >= 0) {
				url = url.substring(0, url.length() - 1);
			}
			if (url.regionMatches(true, 0, "www.", 0, 4)) {
				url = "http://" + url;
			}
			urls.add(url);
		}
		return urls;
	}
}
