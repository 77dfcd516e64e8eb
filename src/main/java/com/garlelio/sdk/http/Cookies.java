package com.garlelio.sdk.http;

import android.webkit.CookieManager;

/**
 * Cookies the app's web views hold for a site, so that downloads of its pages see what the user
 * sees.
 */
public class Cookies {

	/** The cookies for the url as "name=value; name2=value2", or null if there are none. */
	public static String forUrl(String url) {
		try {
			// To callers, null here means the same as no cookies.
			return CookieManager.getInstance().getCookie(url);
		} catch (RuntimeException e) {
			// no web view support on this device
			return null;
		}
	}
}
