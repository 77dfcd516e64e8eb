/*
 * Shows a feed item as a single row: it inflates the row layout, turns off the actions spacer,
 * shows an image placeholder when no image loads, and sets all margins to zero.
 */
package com.garlelio.sdk2.view.model.feedItem.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.owen.AgainPro.R;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.util.android.ViewMargins;

/**
 * An item in the feed AS A SINGLE ROW ITEM
 */
public class FeedItemRowView extends FeedItemView {

	public FeedItemRowView(Context context) {
		super(context);

		// The row layout must hold a FeedItemActionsView under the actions id. If it does not, the
		// base leaves the field null and this call throws.
		getActionsView().setSpacerEnabled(false);
		setImagePlaceholderEnabled(true);
		// Replaces the background the base constructor set, passing false where the base passes
		// true.
		setBackgroundDrawable(new TileDrawable(getContext(), false));

		ViewMargins.setMargins(this, 0);
	}

	@Override
	protected void inflateContent(Context context, LinearLayout root, LayoutInflater inflater) {
		inflater.inflate(R.layout.view_feed_item_row, root, true);
	}

}
