package com.garlelio.sdk.attribution.twitter;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.app.App;
import com.garlelio.sdk.item.Item2;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the tweets that link to items: their ids come with the item ("tweets", a list of ids or
 * of objects with "tweet_id"), their content is loaded through {@link TwitterClient}. Listeners
 * hear on the main thread when a tweet was loaded.
 */
public class TweetManager {

	public interface Listener {
		void onTweetUpdated(TweetAttribution tweet);
	}

	/**
	 * One object per id, so a load done through any holder reaches all of them. It is guarded by
	 * the class lock, like loading.
	 */
	private static final Map<Long, TweetAttribution> tweets = new HashMap<>();
	/**
	 * Ids with a load in flight, so one tweet is never fetched twice at once.
	 */
	private static final Set<Long> loading = new HashSet<>();
	/**
	 * Copy-on-write, so listeners can be added or removed while a notification is iterating.
	 */
	private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * One thread: async loads run one after another.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor(r -> new Thread(r, "tweets"));
	private static TwitterClient client;

	public static void addListener(Listener listener) {
		listeners.addIfAbsent(listener);
	}

	public static void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/** The tweets that link to the item, loaded or not; empty when there are none. */
	public static ArrayList<TweetAttribution> getTweets(Item2 item) {
		ArrayList<TweetAttribution> result = new ArrayList<>();
		JsonNode node = item.toJson().get("tweets");
		if (node == null) return result;
		Iterator<JsonNode> entries = node.elements();
		while (entries.hasNext()) {
			JsonNode entry = entries.next();
			// An entry is an id or an object with "tweet_id". Missing, unparsable or 0 ids are
			// skipped.
			long id = entry.isObject() ? entry.path("tweet_id").asLong(0) : entry.asLong(0);
			if (id != 0) result.add(get(id));
		}
		return result;
	}

	public static synchronized TweetAttribution get(long id) {
		TweetAttribution tweet = tweets.get(id);
		if (tweet == null) {
			tweet = new TweetAttribution(id);
			tweets.put(id, tweet);
		}
		return tweet;
	}

	/**
	 * Loads the tweet unless it is loaded or loading already.
	 * @param async true to load on the tweets thread, false to load on this one
	 */
	public static void load(final TweetAttribution tweet, boolean async) {
		synchronized (TweetManager.class) {
			// Checked and marked under one lock, so two callers cannot both start the same load.
			if (tweet.isLoaded() || !loading.add(tweet.getId())) return;
		}
		if (async) {
			loader.execute(() -> loadNow(tweet));
		} else {
			loadNow(tweet);
		}
	}

	private static void loadNow(final TweetAttribution tweet) {
		Tweet loaded = null;
		try {
			loaded = getClient().loadTweet(tweet.getId());
		} finally {
			synchronized (TweetManager.class) {
				loading.remove(tweet.getId());
			}
		}
		// Nothing loaded: the tweet stays unloaded and no listener hears of it.
		if (loaded == null) return;
		tweet.setTweet(loaded);
		// Listeners are told on the main thread, after the tweet is set.
		App.runOnUiThread(() -> {
			for (Listener listener : listeners) {
				listener.onTweetUpdated(tweet);
			}
		});
	}

	static synchronized TwitterClient getClient() {
		if (client == null) client = new TwitterClient(App.getApp().getContext());
		return client;
	}
}
