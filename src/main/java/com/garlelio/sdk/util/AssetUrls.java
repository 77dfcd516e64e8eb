package com.garlelio.sdk.util;

import com.garlelio.sdk.api.ApiEndpoints;

/**
 * Where the pages the app shows (help and the like) are found.
 */
public class AssetUrls {

	/**
	 * @param bundled true for the copy inside the app, false for the one on the server
	 * @param file the page's file name
	 */
	public static String get(boolean bundled, String file) {
		// Bundled pages are read from the app's assets. Server copies sit under "/android/" of the
		// API base url.
		return bundled ? "file:///android_asset/" + file : ApiEndpoints.ApiUrls.baseUrl + "/android/" + file;
	}
}
