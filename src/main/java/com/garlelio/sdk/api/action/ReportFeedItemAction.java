/*
 * Reports a feed item with an optional reason sent as its numeric code; when the feed item has a
 * spoc and FeedItemReport allows it, commit also calls its report.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.FeedItemReport;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.db.task.ActionLog;

public class ReportFeedItemAction extends ItemAction {

	public enum Reason {
		LOW_QUALITY(3),
		SPAM(2),
		OFFENSIVE(5),
		SEEN(4),
		SEE_FEWER(6),
		;

		private final int value;

		Reason(int value) {
			this.value = value;
		}
	}

	private final FeedItem feedItem;

	public ReportFeedItemAction(FeedItem feedItem, Reason reason, UiContext uiContext) {
		super("report_feed_item", feedItem.getItem(), true, false, uiContext);
		json.put("feed_item_id", feedItem.getFeedItemId());
		// A null reason leaves the field out.
		if (reason != null) json.put("reason", reason.value);

		this.feedItem = feedItem;
	}

	public FeedItem getFeedItem() {
		return feedItem;
	}

	@Override
	protected int resultCode() {
		if (feedItem.getSpoc() != null) {
			if (FeedItemReport.canReport(feedItem)) {
				FeedItemReport.report();
			}
		}
		// Commit turns 1 into 4 when the item has an item id.
		return 1;
	}

	@Override
	public void recordTo(ActionLog log) {
		// Nothing to track
	}
}
