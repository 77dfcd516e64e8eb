/*
 * Deletes a feed post: the post id is sent in the params, the feed item is kept for callers, and
 * nothing is written to the action log.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.db.task.ActionLog;

public class DeletePostAction extends TrackedAction {

	private final FeedItem feedItem;

	public DeletePostAction(FeedItem feedItem, UiContext uiContext) {
		super("post_delete", true, uiContext);

		json.put("post_id", feedItem.getPost().getPostId());

		this.feedItem = feedItem;
	}

	public FeedItem getPost() {
		return feedItem;
	}

	@Override
	protected int resultCode() {
		return 1;
	}

	@Override
	public void recordTo(ActionLog log) {
	}
}
