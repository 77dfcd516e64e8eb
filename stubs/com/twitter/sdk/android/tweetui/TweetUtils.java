package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * Stand-in for Twitter Kit's TweetUtils (tweet-ui, not served): loads a tweet through the API
 * client, which fails here since Twitter can't be reached.
 */
public final class TweetUtils {

	private TweetUtils() {
	}

	public static void loadTweet(long tweetId, Callback<Tweet> callback) {
		TwitterCore.getInstance().getApiClient().getStatusesService()
				.show(tweetId, null, null, null)
				.enqueue(callback);
	}
}
