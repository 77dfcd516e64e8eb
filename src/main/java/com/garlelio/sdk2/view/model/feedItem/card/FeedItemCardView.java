package com.garlelio.sdk2.view.model.feedItem.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.owen.AgainPro.R;

/**
 * An item in the feed AS A CARD with a fixed height, showing at most 2 lines of title.
 */
public class FeedItemCardView extends FeedItemView {

	private final View contentView;

	public FeedItemCardView(Context context) {
		super(context);
		// The fixed-height layout must have no post view and a TextView title, or getTitleView()
		// returns null here.
		getTitleView().setMaxLines(2);
		contentView = findViewById(R.id.content);
	}

	@Override
	protected void inflateContent(Context context, LinearLayout root, LayoutInflater inflater) {
		inflater.inflate(R.layout.view_feed_card_fixed_height, root, true);
	}

	@Override
	public View getSpocViewableArea() {
		// Spoc visibility is measured on the content region only.
		return contentView;
	}

}
