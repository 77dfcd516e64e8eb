package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Stand-in for Twitter Kit's StatusesService (twitter-core, not served).
 */
public interface StatusesService {

	Call<Tweet> show(Long id, Boolean trimUser, Boolean includeMyRetweet, Boolean includeEntities);

	Call<Tweet> retweet(Long id, Boolean trimUser);
}
