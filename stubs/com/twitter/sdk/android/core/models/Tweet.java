package com.twitter.sdk.android.core.models;

/**
 * Stand-in for Twitter Kit's Tweet model (twitter-core, not served).
 */
public class Tweet {

	public final long id;
	public final String idStr;
	public final String createdAt;
	public final String text;
	public final User user;
	public final boolean favorited;
	public final boolean retweeted;
	public final int favoriteCount;
	public final int retweetCount;

	public Tweet(long id, String createdAt, String text, User user, boolean favorited, boolean retweeted,
			int favoriteCount, int retweetCount) {
		this.id = id;
		this.idStr = String.valueOf(id);
		this.createdAt = createdAt;
		this.text = text;
		this.user = user;
		this.favorited = favorited;
		this.retweeted = retweeted;
		this.favoriteCount = favoriteCount;
		this.retweetCount = retweetCount;
	}

	public long getId() {
		return id;
	}
}
