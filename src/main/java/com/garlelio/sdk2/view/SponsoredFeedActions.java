package com.garlelio.sdk2.view;

import android.view.View;

import com.garlelio.sdk2.api.generated.thing.FeedItem;

/**
 * Actions for sponsored feed items.
 */
public interface SponsoredFeedActions extends ExtendedFeedItemActions {

	/** Ask to hide sponsored items. */
	void hideSponsored(FeedItem feedItem, View view);


	/** Open the page about sponsored posts. */
	void showAboutSponsored(FeedItem feedItem, View view);

}
