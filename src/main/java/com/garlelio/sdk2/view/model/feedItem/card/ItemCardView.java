package com.garlelio.sdk2.view.model.feedItem.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.owen.AgainPro.R;

/**
 * An item card that contains the full post item view
 */
public class ItemCardView extends FeedItemView {

	public ItemCardView(Context context) {
		super(context);
	}

	@Override
	protected void inflateContent(Context context, LinearLayout root, LayoutInflater inflater) {
		// FeedItemHorizontalPostView relies on this layout holding a PostView, so image, title and
		// host stay null.
		inflater.inflate(R.layout.view_post_card, root, true);
	}
}
