package com.garlelio.sdk.api.action;

import com.garlelio.sdk.api.FeedItem;

/**
 * Hides an entry of the feed from the user.
 */
public class HideFeedItemAction extends BaseAction {

	private final FeedItem feedItem;

	public HideFeedItemAction(FeedItem feedItem, UiContext uiContext) {
		super("hide_feed_item", uiContext);
		// feedItem must not be null.
		json.put("feed_item_id", feedItem.getFeedItemId());
		this.feedItem = feedItem;
	}

	public FeedItem getFeedItem() {
		return feedItem;
	}
}
