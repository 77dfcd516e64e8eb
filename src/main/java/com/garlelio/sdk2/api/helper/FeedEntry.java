package com.garlelio.sdk2.api.helper;

import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.Item;

/**
 * Represents an item that may have FeedItem info associated with it
 */
public class FeedEntry {
	/**
	 * Only item is filled by the shown constructor, so feedItem stays null.
	 */
	public final Item item;
	public final FeedItem feedItem;

	public FeedEntry(Item item) {
		this.item = item;
		this.feedItem = null;
	}
}
