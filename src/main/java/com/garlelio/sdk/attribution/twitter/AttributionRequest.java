package com.garlelio.sdk.attribution.twitter;

import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.download.OfflineRequest;

/**
 * Offline work that loads one tweet, so its attribution shows without a connection later.
 */
public class AttributionRequest extends OfflineRequest {

	public interface Callback {
		void onAttributionLoaded(TweetAttribution tweet, boolean success);
	}

	private final long tweetId;
	private final Callback callback;

	public AttributionRequest(long tweetId, int priority, OfflineSource source, Callback callback) {
		super(priority, source);
		this.tweetId = tweetId;
		this.callback = callback;
	}

	@Override
	protected void doWork() throws Exception {
		TweetAttribution tweet = TweetManager.get(tweetId);
		// Runs on this thread, so the outcome is known on return. A load already under way on
		// another thread returns at once and counts as failed here.
		TweetManager.load(tweet, false);
		succeeded = tweet.isLoaded();
		// Marked finished before the callback runs.
		finished.set(true);
		if (callback != null) callback.onAttributionLoaded(tweet, succeeded);
	}
}
