package com.garlelio.sdk.premium;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.item.Item2;

/**
 * Addresses of premium content on the server.
 */
public class PremiumUrls {

	/** The permanent copy of the item kept in the user's library. */
	public static String getLibraryUrl(Item2 item) {
		// Built from the item's id, not its url. A null id gives a path ending in "null".
		return ApiEndpoints.ApiUrls.baseUrl + "/library/article/" + item.getItemId();
	}
}
