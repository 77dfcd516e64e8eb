package com.garlelio.sdk.attribution.twitter;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.OfflineManager;

/**
 * Keeps the tweets of a downloaded item available offline.
 */
public class TwitterAttribution {

	/**
	 * @param activeDownload true when the user asked for the download, so the tweets are fetched
	 *        first; false to fetch them only when there is room
	 */
	public static void setOffline(Item2 item, boolean activeDownload) {
		for (TweetAttribution tweet : TweetManager.getTweets(item)) {
			// Loaded tweets need nothing. The rest are queued with no callback.
			if (!tweet.isLoaded()) {
				OfflineManager.queueAttribution(tweet.getId(), activeDownload, null);
			}
		}
	}
}
