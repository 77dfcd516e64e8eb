/*
 * Converts an API item feed into its header text plus a list of ReaderItem wrappers, in feed
 * order, for showFeed.
 */
package com.garlelio.app.instantreader;

import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.ItemFeed;

import java.util.LinkedList;
import java.util.List;

class ItemFeedData {
    final String title;
    final List<ReaderItem> items;

    static ItemFeedData of(ItemFeed itemFeed) {
        List<ReaderItem> items = new LinkedList<>();

        // Each FeedItem becomes one ReaderItem; an empty feed yields an empty list.
        for (FeedItem feedItem : itemFeed.feed) {
            items.add(ReaderItem.of(feedItem.item));
        }

        return new ItemFeedData(itemFeed.meta.headerText, items);
    }

    private ItemFeedData(String title, List<ReaderItem> items) {
        this.title = title;
        this.items = items;
    }
}
