package com.garlelio.sdk2.view;

import android.view.View;

import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.Item;

/**
 * User actions
 */
public interface ExtendedFeedItemActions extends FeedItemActions {

	/** Put an archived item back in the list. */
	void readd(Item item, View view);

	/** Recommend the item to the user's followers. */
	void recommend(Item item, View view);

	void recommendFeedItem(FeedItem feedItem, View view);

	/** Send the item to friends. */
	void sendToFriend(Item item, View view);

	void sendFeedItemToFriend(FeedItem feedItem, View view);
}
