package com.garlelio.sdk.api.social.feed;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.social.feed.loader.BaseFeedLoader;

/**
 * An action that loads the user's main social feed.
 */
public class FollowingFeedAction extends BaseFeedLoader {

	public FollowingFeedAction() {
		// Passes the feed endpoint and api action code 4 to the loader.
		super(ApiEndpoints.ApiUrls.feedUrl, 4);
	}

}
