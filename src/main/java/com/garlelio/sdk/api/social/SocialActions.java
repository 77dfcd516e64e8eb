package com.garlelio.sdk.api.social;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.LikeAction;
import com.garlelio.sdk.api.action.RepostAction;
import com.garlelio.sdk.api.action.SharePostAction;
import com.garlelio.sdk.api.action.TrackedAction;

import java.util.ArrayList;
import java.util.List;

public class SocialActions {

	public static String[] likeActionNames() {
		return new String[] {
				"post_like",
				"post_remove_like",
				"post_repost",
				"post_remove_repost",
				"share_post",
				"post_delete"
		};
	}

	/**
	 * Get the id of the post that this action relates to, or 0 if this action does not relate
	 * to any post.
	 */
	public static int getPostId(TrackedAction action) {
		if (action instanceof LikeAction) {
			return ((LikeAction) action).getPostId();
		} else if (action instanceof RepostAction) {
			return ((RepostAction) action).getPostId();
		} else if (action instanceof SharePostAction) {
			SharePostAction a = (SharePostAction) action;
			if (a.getOriginalPost() != null) {
				return a.getOriginalPost().getPostId();
			}
		}

		// 0 means "no post", so an action on a post whose id is 0 is ignored by the apply methods.
		return 0;
	}

	/**
	 * If the given action affects any posts in a feed, returns new versions of the affected
	 * feed items with the action applied. If no changes are made, null is returned.
	 */
	public static List<FeedItem> applyActionToFeed(TrackedAction action, List<FeedItem> feed) {
		int postId = getPostId(action);
		if (postId == 0) return null;

		List<SocialPost> affectedPosts = null;

		for (FeedItem item : feed) {
			SocialPost post = item.getPost();
			if (post == null) continue;
			// A post matches either by its own id or, for a repost, by the id of the post it
			// wraps.
			if (post.getPostId() == postId
					|| (post.getOriginalPost() != null && post.getOriginalPost().getPostId() == postId)) {

				if (affectedPosts == null) {
					affectedPosts = new ArrayList<>();
				}

				affectedPosts.add(post);
			}
		}

		if (affectedPosts != null) {
			// Only the matching posts are collected here and they are matched again inside
			// applyActionToPosts.
			affectedPosts = applyActionToPosts(action, affectedPosts);
		}

		List<FeedItem> newFeed = null;
		if (affectedPosts != null) {
			int size = affectedPosts.size();

			for (int i = 0; i < size; i++) {
				SocialPost post = affectedPosts.get(i);

				for (FeedItem item : feed) {
					SocialPost postInFeed = item.getPost();
					if (postInFeed == null) continue;
					// Matches the updated post back to feed entries by post id; several entries
					// sharing a post each get a new version.
					if (postInFeed.getPostId() == post.getPostId()) {
						if (newFeed == null) {
							newFeed = new ArrayList<>();
						}

						newFeed.add(FeedItem.withPost(item, post));
					}
				}
			}
		}

		return newFeed;
	}

	/**
	 * if the given action affects any posts in the list, returns the list of the affected posts
	 * with the action applied. Otherwise, returns null
	 */
	public static List<SocialPost> applyActionToPosts(TrackedAction action, List<SocialPost> posts) {
		int postId = getPostId(action);
		if (postId == 0) return null;

		List<SocialPost> affectedPosts = null;

		for (SocialPost post : posts) {
			if (post.getPostId() == postId
					|| (post.getOriginalPost() != null && post.getOriginalPost().getPostId() == postId)) {

				if (affectedPosts == null) {
					affectedPosts = new ArrayList<>();
				}

				affectedPosts.add(post);
			}
		}

		if (affectedPosts != null) {
			int size = affectedPosts.size();

			for (int i = 0; i < size; i++) {
				SocialPost post = affectedPosts.get(i);
				// The modified list is the freshly built affected list, never the caller's list,
				// though the posts put in it come from the apply calls.
				if (action instanceof RepostAction) {
					post = ((RepostAction) action).applyRepost(post);
				} else if (action instanceof LikeAction) {
					post = ((LikeAction) action).applyLikeTo(post);
				} else if (action instanceof SharePostAction) {
					post = ((SharePostAction) action).applyRepost(post);
				}

				affectedPosts.set(i, post);
			}
		}

		return affectedPosts;
	}

}
