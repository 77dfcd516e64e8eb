/*
 * Adds re-add, recommend and send-to-friend on top of the feed-item actions. Each method first
 * builds an ActionInfo from the view and the target. That ActionInfo supplies the section and
 * location for the api action, or the UiContext for the share launcher. Recommending converts to
 * legacy models for ShareLauncher, while sending to a friend reuses the inherited share methods.
 */
package com.garlelio.sdk2.view;

import android.view.View;

import com.garlelio.app.share.ShareLauncher;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.action.info.ActionHelper;
import com.garlelio.sdk2.action.info.ActionInfo;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.legacy.LegacyModels;

/**
 * User actions
 */
public class ExtendedFeedItemActionsImpl extends FeedItemActionsImpl implements ExtendedFeedItemActions {

	public ExtendedFeedItemActionsImpl(ActivityHost host) {
		super(host);
	}

	@Override
	public void readd(Item item, View view) {
		final ActionInfo info = ActionHelper.create(view, item);
		getSdk().perform(null, getSdk().spec().actions()
				.readd()
				.item(item)
				.section(info.section)
				.view(info.location)
				.build());
	}

	@Override
	public void recommend(Item item, View view) {
		final ActionInfo info = ActionHelper.create(view, item);
		// A plain item has no post, so null is passed in its place.
		ShareLauncher.removeOrRepost(false, host, null, LegacyModels.toItem(item), UiContext.from(info));
	}

	@Override
	public void recommendFeedItem(FeedItem feedItem, View view) {
		final ActionInfo info = ActionHelper.create(view, feedItem);
		com.garlelio.sdk.api.FeedItem legacy = LegacyModels.toFeedItem(feedItem);
		// The feed item's legacy post goes along with its item.
		ShareLauncher.removeOrRepost(false, host, legacy.getPost(), legacy.getItem(), UiContext.from(info));
	}

	@Override
	public void sendToFriend(Item item, View view) {
		// The static type chooses the overload: an Item reaches ItemActionsImpl.share, and a
		// FeedItem reaches the FeedItemActionsImpl version.
		share(item, view);
	}

	@Override
	public void sendFeedItemToFriend(FeedItem feedItem, View view) {
		share(feedItem, view);
	}

}
