/*
 * Carries out tweet actions. Open and reply always go to the browser or the Twitter app through an
 * ACTION_VIEW intent. Favorite and retweet call the Twitter client when it is logged in, and fall
 * back to the matching web intent url when it is not.
 */
package com.garlelio.sdk.attribution.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlelio.sdk.debug.Log2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What a user can do with a tweet attribution: open it, reply, favorite or retweet it. Favorite
 * and retweet go through the signed-in Twitter account, or through Twitter's web intents without
 * one.
 */
public class TweetActions {

	/**
	 * One shared thread, so favorite and retweet requests run one at a time, in the order they
	 * were asked for.
	 */
	private static final ExecutorService requests = Executors.newSingleThreadExecutor(r -> new Thread(r, "tweet-actions"));

	public static void openTweet(Context context, TweetAttribution tweet) {
		open(context, tweet.getUrl());
	}

	public static void reply(Context context, TweetAttribution tweet) {
		open(context, "https://twitter.com/intent/tweet?in_reply_to=" + tweet.getId());
	}

	/**
	 * @param url the item's url, that the tweet linked to
	 */
	public static void favorite(Context context, final TweetAttribution tweet, String url) {
		final TwitterClient client = TweetManager.getClient();
		// Without a login, the web intent lets the user favorite the tweet themselves.
		if (!client.isLoggedIn()) {
			open(context, "https://twitter.com/intent/like?tweet_id=" + tweet.getId());
			return;
		}
		requests.execute(() -> {
			try {
				client.setFavorited(tweet.getId(), true);
			} catch (Exception e) {
				Log2.logException(e);
			}
		});
	}

	/**
	 * @param url the item's url, that the tweet linked to
	 */
	public static void retweet(Context context, final TweetAttribution tweet, String url) {
		final TwitterClient client = TweetManager.getClient();
		if (!client.isLoggedIn()) {
			open(context, "https://twitter.com/intent/retweet?tweet_id=" + tweet.getId());
			return;
		}
		requests.execute(() -> {
			try {
				client.retweet2(tweet.getId());
			} catch (Exception e) {
				Log2.logException(e);
			}
		});
	}

	private static void open(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
