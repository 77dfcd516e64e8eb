package com.garlelio.sdk2.view.model.feedItem.view;

import android.content.Context;

/**
 * The feed item card under the package name some screens use; see the card package's class.
 */
public abstract class FeedItemView extends com.garlelio.sdk2.view.model.feedItem.card.FeedItemView {

	public FeedItemView(Context context) {
		super(context);
	}
}
