package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.JsonPaths;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.data.edit.DataEditor;

/**
 * Adds or removes a repost of a social post, and updates its status and count in local copies.
 */
public class RepostAction extends TrackedAction {

	public static final String repostActionName = "post_repost";
	public static final String removeRepostActionName = "post_remove_repost";
	
	private final boolean isRepost;
	private final SocialPost post;
	private final int repostCount;
	

	public RepostAction(boolean isRepost, SocialPost post, UiContext view) {
		super(isRepost ? repostActionName : removeRepostActionName, true, view);

		json.put("post_id", post.getPostId());

		this.isRepost = isRepost;
		this.post = post;
		
		// Update the repost count locally, never below zero.
		this.repostCount = Math.max(0, post.getRepostCount() + (isRepost ? 1 : -1));
	}
	
	public int getPostId() {
		return post.getPostId();
	}
	
	@Override
	public void applyTo(DataEditor editor) {
		editor.updatePost(applyRepost(post));
	}
	
	/**
	 * @param toUpdate the current version of the post to be updated. May be a generic post with an original post inside
	 * @return if the post or its original post were previously in a different repost state,
	 *         it is updated. The structure and other post types are preserved.
	 */
	public SocialPost applyRepost(SocialPost toUpdate) {
		// Matches either the post itself or the original post wrapped inside it. Any other post is
		// returned unchanged, and a wrapper keeps its outer structure.
		if(post == null) return toUpdate;
		SocialPost originalPost = toUpdate.getOriginalPost();
		int originalPostId = post.getPostId();
		if(toUpdate.getPostId() == originalPostId) {
			// The post was reposted
			return buildRepost(toUpdate);
		} else if(originalPost != null && originalPost.getPostId() == originalPostId) {
			// The original post of the edit was reposted
			ObjectNode updatedOriginalPost = buildRepost(originalPost).getRawJson();
			
			// Only the nested original_post node is replaced; the outer post's other fields stay
			// as they were.
			ObjectNode rawUpdatedPost = JsonPaths.setNode(updatedOriginalPost, toUpdate.getRawJson(), new String[]{"original_post"});
			
			// construct a new version of the post with the updated original post
			return new SocialPost(rawUpdatedPost);
		} else {
			// The post was not affected
			return toUpdate;
		}
	}
	
	/**
	 * Writes repost_status and repost_count.count and returns a new SocialPost from the resulting
	 * json.
	 */
	private SocialPost buildRepost(SocialPost toUpdate) {
		ObjectNode rawPost = toUpdate.getRawJson();
		
		// Set the new repost status and count

		ObjectNode rawPostWithStatus = JsonPaths.setBoolean(isRepost, rawPost, new String[]{"repost_status"});
		
		ObjectNode rawPostWithCount = JsonPaths.setInt(repostCount, rawPostWithStatus, new String[]{"repost_count", "count"});

		return new SocialPost(rawPostWithCount);
	}

	@Override
	protected int getUpdateType() {
		return 1;
	}
}
