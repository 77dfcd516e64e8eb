package com.garlelio.sdk2.view;

import android.view.View;

import com.garlelio.sdk2.api.generated.thing.FeedItem;

/**
 * Actions on feed items, on top of the item actions.
 */
public interface FeedItemActions extends ItemActions {

	/** Save the feed item's item, or re-add it if its rating is ONE or TWO. */
	void save(FeedItem feedItem, View view);


	/** Report the feed item as dismissed. */
	void dismiss(FeedItem feedItem, View view);


	/** Report the feed item, with a reason picked by the user unless it is sponsored. */
	void report(FeedItem feedItem, View view);


	/** Share the feed item. */
	void share(FeedItem feedItem, View view);

	/** Share content link */
	void shareLink(FeedItem feedItem, View view);

	/** Share the feed item's external url. */
	void shareExternal(FeedItem feedItem, View view);


}
