/*
 * Replaces the item view inside the inherited post view with a horizontal layout, and reports that
 * horizontal view as the sponsored-content viewable area.
 */
package com.garlelio.sdk2.view.model.feedItem.card;

import android.content.Context;
import android.view.View;

import com.garlelio.sdk2.view.model.item.HorizontalPostItemView;

/**
 * A post item card that shows its item with a HorizontalPostItemView
 */
public class FeedItemHorizontalPostView extends ItemCardView {

	private final HorizontalPostItemView horizontalPostView;

	public FeedItemHorizontalPostView(Context context) {
		super(context);
		// The view is created and kept in a field so that getSpocViewableArea can return this
		// exact instance after the swap.
		horizontalPostView = new HorizontalPostItemView(context);
		getPostView().replaceItemView(horizontalPostView);
	}

	@Override
	public View getSpocViewableArea() {
		// Narrows the viewable area from the whole card, which is the base default, to the
		// horizontal item view alone.
		return horizontalPostView;
	}

}
