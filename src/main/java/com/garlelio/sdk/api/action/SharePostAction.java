/*
 * Builds a share_post action for a social post, with an optional comment and quote and the chosen
 * targets grouped into JSON arrays by target type. The second constructor shares an original post
 * to the default target from settings, keeps that post and precomputes its repost count plus one.
 * applyRepost then lets callers patch a held copy of that post, or a post that wraps it, to show
 * the repost; applyTo itself leaves the editor untouched.
 */
package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.JsonPaths;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialServices;
import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.util.json.JsonComparator;

import java.util.HashSet;
import java.util.Set;

/**
 * Share action for social posts. 
 */
public class SharePostAction extends ItemAction {

	/**
	 * Count written into the reposted post; only the original-post constructor sets it, otherwise
	 * it stays 0.
	 */
	private int repostCount;
	/**
	 * Null unless the original-post constructor ran; while null, applyRepost returns its input
	 * unchanged.
	 */
	private SocialPost originalPost;
	
	public SharePostAction(String itemId, String comment, String quote, Set<ShareTarget> targets, UiContext view) {
		super("share_post", itemId, true, false, view);
		addContent(comment, quote, targets);
	}
	
	public SharePostAction(String itemId, String comment, SocialPost originalPost, UiContext view) {
		this(itemId, comment, null, defaultTargets(), view);
		json.put("original_post_id", originalPost.getPostId());
		// Computed once here: a post with 4 reposts yields 5 however many times applyRepost runs
		// later.
		this.repostCount = originalPost.getRepostCount()+1;
		this.originalPost = originalPost;
	}
	
	private static Set<ShareTarget> defaultTargets() {
		final Set<ShareTarget> set = new HashSet<>();
		// The set holds exactly one target, the one the settings singleton names as default.
		set.add(SocialServices.Settings.get().getDefaultTarget());
		return set;
	}
	
	private void addContent(String comment, String quote, Set<ShareTarget> targets) {
		// Only include non-empty values.
		if(org.apache.commons.lang3.StringUtils.isNotEmpty(comment)) {
			json.put("comment", comment);
		}

		if(org.apache.commons.lang3.StringUtils.isNotEmpty(quote)) {
			json.put("quote", quote);
		}

		if(targets != null && !targets.isEmpty()) {
			for(ShareTarget target : targets) {
				// Targets are grouped under their type's label: publicProfile gives channels
				// holding public_profile, and two service targets give one services array with
				// both names, in the set's iteration order.
				ArrayNode arrayNode = (ArrayNode)json.get(target.type.label);
				if(arrayNode == null) {
					arrayNode = JsonComparator.newArray();
					json.put(target.type.label, arrayNode);
				}
				arrayNode.add(target.name);
			}
		}
	}
	
	public SocialPost getOriginalPost() {
		return originalPost;
	}
	
	/** @see RepostAction#applyRepost(SocialPost) */
	public SocialPost applyRepost(SocialPost toUpdate) {
		if(originalPost == null) return toUpdate;
		SocialPost originalPost = toUpdate.getOriginalPost();
		int originalPostId = this.originalPost.getPostId();
		// The post itself is the shared original, so its status and count are replaced directly.
		if(toUpdate.getPostId() == originalPostId) {
			return buildRepost(toUpdate);
		} else if(originalPost != null && originalPost.getPostId() == originalPostId) {
			ObjectNode updatedOriginalPost = buildRepost(originalPost).getRawJson();
			ObjectNode rawUpdatedPost = JsonPaths.setNode(updatedOriginalPost, toUpdate.getRawJson(), new String[]{"original_post"});
			return new SocialPost(rawUpdatedPost);
		} else {
			return toUpdate;
		}
	}
	
	private SocialPost buildRepost(SocialPost toUpdate) {
		ObjectNode rawPost = toUpdate.getRawJson();
		// Status is always set to true, since sharing here only ever adds a repost.
		ObjectNode rawPostWithStatus = JsonPaths.setBoolean(true, rawPost, new String[]{"repost_status"});
		ObjectNode rawPostWithCount = JsonPaths.setInt(repostCount, rawPostWithStatus, new String[]{"repost_count", "count"});
		return new SocialPost(rawPostWithCount);
	}

	@Override
	protected int getUpdateType() {
		return 1;
	}

	@Override
	public void applyTo(DataEditor editor) {
	}

	public static class ShareTargets {
		public static final ShareTarget publicProfile = new ShareTarget(TargetType.CHANNEL, "public_profile");
		public static final ShareTarget twitter = new ShareTarget(TargetType.SERVICE, "twitter");
		public static final ShareTarget facebook = new ShareTarget(TargetType.SERVICE, "facebook");
	}
	
	public static class ShareTarget {
		public final TargetType type;
		public final String name;
		
		private ShareTarget(TargetType type, String name) {
			this.type = type;
			this.name = name;
		}
	}
	
	public enum TargetType {
		CHANNEL("channels"), SERVICE("services");
		TargetType(String label) {
			this.label = label;
		}

		private final String label;
	}
}
