package com.garlelio.sdk.attribution.twitter;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.IconImage;
import com.twitter.sdk.android.core.models.Tweet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A tweet that links to an item. Known by its id first; its author and text come once
 * {@link TweetManager} has loaded it.
 */
public class TweetAttribution {

	/**
	 * Parsed with Locale.US so the English day and month names match on any device locale.
	 */
	private static final String TWITTER_DATE = "EEE MMM dd HH:mm:ss Z yyyy";

	private final long id;
	/**
	 * Volatile: set by TweetManager's loading thread and read from others.
	 */
	private volatile Tweet tweet;
	private IconImage icon;

	public TweetAttribution(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getUniqueId() {
		return "tweet_" + id;
	}

	public boolean isLoaded() {
		return tweet != null;
	}

	void setTweet(Tweet tweet) {
		this.tweet = tweet;
		// Dropped so the next getIconLoader builds it from the new tweet's picture.
		this.icon = null;
	}

	public String getScreenName() {
		return tweet != null && tweet.user != null ? tweet.user.screenName : null;
	}

	public String getComment() {
		return tweet != null ? tweet.text : null;
	}

	public String getIconUrl() {
		return tweet != null && tweet.user != null ? tweet.user.profileImageUrlHttps : null;
	}

	/** When the tweet was written, in seconds since the epoch; 0 when not known. */
	public long getTime() {
		if (tweet == null || tweet.createdAt == null) return 0;
		try {
			// Divided by 1000 because the parsed time is in milliseconds.
			return new SimpleDateFormat(TWITTER_DATE, Locale.US).parse(tweet.createdAt).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The author's picture: the small one at 1x, the full size one for denser screens. */
	public IconImage getIconLoader() {
		String url = getIconUrl();
		if (url == null) return null;
		// Built once and reused until setTweet resets it.
		if (icon == null) {
			// Every density above 1x gets the full size picture.
			String large = TwitterClient.removeNormalSuffix(url);
			ObjectNode urls = JsonNodeFactory.instance.objectNode();
			urls.put("1x", url);
			urls.put("1_33x", large);
			urls.put("1_5x", large);
			urls.put("2x", large);
			urls.put("3x", large);
			urls.put("4x", large);
			icon = new IconImage(urls);
		}
		return icon;
	}

	/** The tweet's page on the web. */
	public String getUrl() {
		String name = getScreenName();
		// Without a screen name the path is "i/web", e.g. ".../i/web/status/123".
		return "https://twitter.com/" + (name != null ? name : "i/web") + "/status/" + id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TweetAttribution)) return false;
		TweetAttribution that = (TweetAttribution) o;
		// A loaded and an unloaded object with the same id are not equal.
		return id == that.id && isLoaded() == that.isLoaded();
	}

	@Override
	public int hashCode() {
		// Only the id is hashed, so equal objects always hash alike. This folds the 64-bit id into
		// 32 bits.
		return (int) (id ^ (id >>> 32));
	}
}
