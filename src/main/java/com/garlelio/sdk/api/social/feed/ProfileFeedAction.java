package com.garlelio.sdk.api.social.feed;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.social.feed.loader.BaseFeedLoader;

/**
 * Action to load the feed of a profile
 */
public class ProfileFeedAction extends BaseFeedLoader {

	private final String profileKey;

	/**
	 * @param profileKey key for the profile of which to view the feed
	 */
	public ProfileFeedAction(String profileKey) {
		// The second argument is the api action code passed to ApiPageLoader.
		super(ApiEndpoints.ApiUrls.profileFeedUrl, 5);
		this.profileKey = profileKey;
	}

	@Override
	protected void configureRequest(ApiRequest request) {
		super.configureRequest(request);
		// Adds the profile key on top of any base request parameters.
		request.addParam("profile_key", profileKey);
	}

}
