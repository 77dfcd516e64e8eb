/*
 * Adds two sponsored-content actions to the extended feed actions. Neither uses its feed item or
 * view: one hides sponsored content through App with the key "sp", and the other opens a fixed
 * about page.
 */
package com.garlelio.sdk2.view;

import android.view.View;

import com.garlelio.app.App;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.api.generated.thing.FeedItem;

/**
 * Actions for sponsored feed items.
 */
public class SponsoredFeedActionsImpl extends ExtendedFeedItemActionsImpl implements SponsoredFeedActions {

	public SponsoredFeedActionsImpl(ActivityHost host) {
		super(host);
	}

	@Override
	public void hideSponsored(FeedItem feedItem, View view) {
		App.sponsoredContent().hide(host, "sp");
	}

	@Override
	public void showAboutSponsored(FeedItem feedItem, View view) {
		App.openUrl(host, "https://readlater.example/about-sponsored-posts");
	}
}
