package com.garlelio.sdk.util;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;

/**
 * The url shared for a feed item: its post's page when it has one, else the page it shows.
 */
public class FeedItemUrls {

	public static String urlFor(FeedItem feedItem) {
		SocialPost post = feedItem.getPost();
		// A post's own page wins over the item it points to. The item's url is shared without its
		// '#' fragment.
		if (post != null) return ShareLinks.forPost(feedItem, post).toString();
		return ShareLinks.forUrl(feedItem.getItem().getUrl(), true).toString();
	}
}
