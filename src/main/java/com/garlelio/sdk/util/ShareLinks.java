package com.garlelio.sdk.util;

import android.net.Uri;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.item.Item2;

/**
 * The links the app shares: a post on its author's profile page of the site, or a page's url.
 */
public class ShareLinks {

	/** The post's page: "/@author/post/id" on the site. */
	public static Uri forPost(FeedItem feedItem, SocialPost post) {
		SocialProfile author = post.getProfile();
		// Falls back to the author's uid when there is no username.
		String name = author.getUsername() != null ? author.getUsername() : author.getUid();
		// path("") drops any path of the base url, so the link starts at the site root. The name
		// is encoded on its own and appended raw so the "@" stays literal; appendPath would turn
		// it into "%40". Example: "/@jo%20x/post/42".
		return Uri.parse(ApiEndpoints.ApiUrls.baseUrl).buildUpon()
				.path("")
				.appendEncodedPath("@" + Uri.encode(name))
				.appendPath("post")
				.appendPath(String.valueOf(post.getPostId()))
				.build();
	}

	/**
	 * @param withoutFragment true to leave out the part after '#', which only marks a place in
	 *        the page
	 */
	public static Uri forUrl(String url, boolean withoutFragment) {
		return Uri.parse(withoutFragment ? Item2.resolveUrl(url) : url);
	}
}
