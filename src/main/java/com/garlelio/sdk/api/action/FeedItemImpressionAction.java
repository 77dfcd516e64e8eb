/*
 * Sends a batch of feed item impressions, each object built by buildImpression, and records
 * nothing locally.
 */
package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.util.json.JsonComparator;

public class FeedItemImpressionAction extends BaseAction {

	public FeedItemImpressionAction(ArrayNode impressions, UiContext uiContext) {
		super("feed_item_impression", uiContext);

		json.put("impressions", impressions);
	}

	public static ObjectNode buildImpression(FeedItem item, int rank, long buf) {
		ObjectNode out = JsonComparator.newObject();
		out.put("cxt_feed_item", item.getFeedItemId());
		out.put("item_id", item.getItem().getItemId());
		// The post id is added only when the feed item has a post.
		if (item.getPost() != null) out.put("cxt_post_id", item.getPost().getPostId());
		// Rank is zero-based but the index sent is one-based, so rank 0 becomes 1.
		out.put("cxt_index", rank+1);
		out.put("time", buf);
		return out;
	}

	@Override
	protected int resultCode() {
		return 1;
	}

	@Override
	public void recordTo(ActionLog log) {
	}
}
