package com.twitter.sdk.android.core.models;

/**
 * Stand-in for Twitter Kit's User model (twitter-core, not served).
 */
public class User {

	public final long id;
	public final String idStr;
	public final String name;
	public final String screenName;
	public final String profileImageUrl;
	public final String profileImageUrlHttps;
	public final boolean verified;

	public User(long id, String name, String screenName, String profileImageUrlHttps, boolean verified) {
		this.id = id;
		this.idStr = String.valueOf(id);
		this.name = name;
		this.screenName = screenName;
		// Reuses the https URL, unlike Twitter Kit.
		this.profileImageUrl = profileImageUrlHttps;
		this.profileImageUrlHttps = profileImageUrlHttps;
		this.verified = verified;
	}
}
