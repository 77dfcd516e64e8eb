package com.garlelio.sdk.api.social.feed.loader;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.operation.base.BaseOperation;

import java.util.ArrayList;
import java.util.List;

public class FeedItemResolver {

	public FeedItem resolve(FeedItem item) {
		List<FeedItem> feed = new ArrayList<>(1);
		feed.add(item);
		// Always yields exactly one item, either the resolved copy or the original.
		return resolveAll(feed).get(0);
	}

	public List<FeedItem> resolveAll(List<FeedItem> items) {
		final List<FeedItem> itemList = new ArrayList<>(items);
		final List<FeedItem> resolvedItems = new ArrayList<>(items.size());

		// Returns early so no operation runs for an empty list.
		if (items.isEmpty()) return resolvedItems;

		// Look up each feed item's item locally
		new BaseOperation() {
			@Override
			protected void perform() throws Exception {

				for (FeedItem feedItem : itemList) {
					Item2 item = feedItem.getItem();
					Item2 localItem = findItem(item.getLookupKey());

					if (localItem != null) {
						// If the item is found, use it as the item override of a copy of the feed item
						FeedItem resolvedFeedItem = new FeedItem(feedItem);
						resolvedFeedItem.setItemOverride(localItem);
						resolvedItems.add(resolvedFeedItem);
					} else {
						// Otherwise set its lookup key from its url and keep the feed item as is
						item.setLookupKey(Item2.lookupKeyForUrl(item.getUrl()));
						resolvedItems.add(feedItem);
					}
				}
			}
		}.execute();

		return resolvedItems;
	}
}
