package com.garlelio.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.util.StringField;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.android.AbsObjectNodeParcelable;

import java.util.Collection;

public class SocialPost extends AbsObjectNodeParcelable {

	public static final Parcelable.Creator<SocialPost> CREATOR = new Parcelable.Creator<SocialPost>() {
		@Override
		public SocialPost createFromParcel(Parcel src) {
			return new SocialPost(src);
		}

		@Override
		public SocialPost[] newArray(int size) {
			return new SocialPost[size];
		}
	};

	private SocialProfile profile;
	private LinkedText header;

	private final StringField comment;
	private final StringField quote;

	public SocialPost(Parcel src) {
		super(src);
		// Comment and quote are read through StringField on the same data node in every
		// constructor.
		this.comment = new StringField(data, "comment");
		this.quote = new StringField(data, "quote");
	}

	public SocialPost(ObjectNode node) {
		super(node);
		this.comment = new StringField(data, "comment");
		this.quote = new StringField(data, "quote");
	}

	public SocialPost(String json) {
		super(json);
		this.comment = new StringField(data, "comment");
		this.quote = new StringField(data, "quote");
	}

	public int getPostId() {
		// Fails with the whole JSON in the message, since asInt on a missing node would otherwise
		// throw with no context.
		if (data.get("post_id") == null) throw new NullPointerException("missing id from "+data.toString());
		return data.get("post_id").asInt();
	}

	public SocialProfile getProfile() {
		if (profile == null) {
			// Passes whatever getObject returns, so a missing "profile" node is not checked here.
			profile = new SocialProfile(JsonComparator.getObject(data, "profile"));
		}
		return profile;
	}

	public LinkedText getHeader() {
		if (header == null) {
			ObjectNode format = (ObjectNode) data.get("format");
			if (format != null) {
				ObjectNode headerNode = (ObjectNode) format.get("post_header");
				if (headerNode != null) header = new LinkedText(headerNode);
			}
		}
		return header;
	}

	public long getTimeShared() {
		return data.get("time_shared").asLong();
	}

	/** Time shared in milliseconds since the unix epoch */
	public long getTimeSharedMillis() {
		// The server value is in seconds; e.g. 1500 becomes 1500000 milliseconds.
		return getTimeShared()*1000l;
	}

	/** The comment the user added to the post */
	public String getComment() {
		return comment.get();
	}

	/** The quote the user added to the post */
	public String getQuote() {
		return quote.get();
	}

	/** @return the like status of this post, false if missing */
	public boolean isLiked() {
		return JsonComparator.getBoolean(data, "like_status", false);
	}

	/** # of users who have liked this post */
	public int getLikeCount() {
		return countOf("like_count");
	}

	/** The destination url of the like count, or null if missing */
	public String getLikeCountUrl() {
		return destinationUrlOf("like_count");
	}

	/** @return the repost status of this post, false if missing */
	public boolean isReposted() {
		return JsonComparator.getBoolean(data, "repost_status", false);
	}

	/** # of users who have reposted this post */
	public int getRepostCount() {
		return countOf("repost_count");
	}

	/** The destination url of the repost count, or null if missing */
	public String getRepostCountUrl() {
		return destinationUrlOf("repost_count");
	}

	private int countOf(String key) {
		int count = 0;
		JsonNode node = data.get(key);
		if (node != null) {
			// A present node without "count" throws, while a missing node gives 0.
			count = node.get("count").asInt();
		}
		return count;
	}

	private String destinationUrlOf(String key) {
		String destinationUrl = null;
		JsonNode node = data.get(key);
		if (node != null) {
			// A present node without "destination_url" throws, while a missing node gives null.
			destinationUrl = node.get("destination_url").asText();
		}
		return destinationUrl;
	}
	/**
	 * The original post of this post, or null if there is none
	 */
	public SocialPost getOriginalPost() {
		ObjectNode original = JsonComparator.getObject(data, "original_post");
		// Builds a new SocialPost on every call; nothing is cached.
		return original != null ? new SocialPost(original) : null;
	}

	/** return true if this post's id is in the collection */
	public static boolean contains(Collection<SocialPost> posts, SocialPost post) {
		return containsPostId(posts, post.getPostId());
	}

	/** return true if this post's id is in the collection */
	public static boolean containsPostId(Collection<SocialPost> posts, int postId) {
		for (SocialPost target : posts) {
			// Matches by post id only, so two posts with different content but the same id count
			// as equal.
			if (target.getPostId() == postId) return true;
		}
		return false;
	}

}
