/*
 * Feed card that adds a wrap excerpt next to the base card's image. inflateContent puts the wrap
 * layout into the card's content area, the constructor then looks up the excerpt text view, and
 * each bind decides whether that excerpt is shown.
 */
package com.garlelio.sdk2.view.model.v2.feedItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;
import com.garlelio.util.android.ViewMargins;

/**
 * Extends {@link FeedItemView} to add an excerpt.
 */
public class FeedItemExcerptView extends FeedItemView {

	private final TextView excerptView;

	public FeedItemExcerptView(Context context) {
		super(context);
		// The lookup follows super(context), so the excerpt view must already be in the tree by
		// the end of the superclass constructor.
		excerptView = (TextView) findViewById(R.id.excerpt);
		setImagePlaceholderEnabled(false);
	}

	@Override
	protected void inflateContent(Context context, LinearLayout content, LayoutInflater inflater) {
		inflater.inflate(R.layout.view_feed_card_wrap, content, true);
	}

	@Override
	public void bind(FeedItem item, int position, BindCallback callback) {
		// The superclass binds first, so the image view's width reflects this item before it is
		// checked.
		super.bind(item, position, callback);
		Item2 itemModel = item.getItem();

		ImageView imageView = getImageView();
		// An excerpt needs both text on the item and an image that is not full width.
		boolean showExcerpt = itemModel.hasExcerpt() && !ViewMargins.isFullWidth(imageView);

		// if the image in full width, hide the wrap excerpt view

		if (showExcerpt) {
			excerptView.setText(itemModel.getExcerpt());
			excerptView.setVisibility(VISIBLE);
		} else {
			// Clearing the text as well as hiding it means nothing from a previous bind remains on
			// this view.
			excerptView.setText(null);
			excerptView.setVisibility(GONE);
		}
	}

}
