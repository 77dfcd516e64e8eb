package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Stand-in for Twitter Kit's FavoriteService (twitter-core, not served).
 */
public interface FavoriteService {

	Call<Tweet> create(Long id, Boolean includeEntities);

	Call<Tweet> destroy(Long id, Boolean includeEntities);
}
