/*
 * Holds one feed card view and rebinds it to each new item. The UI context builder is set before
 * bind, so the view has the current builder while binding runs.
 */
package com.garlelio.sdk.api.feed;

import android.support.v7.widget.RecyclerView;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;

public class FeedItemViewHolder extends RecyclerView.ViewHolder {

	private final FeedItemView view;

	public FeedItemViewHolder(FeedItemView view) {
		super(view);
		this.view = view;
	}

	public void bind(FeedItem item, int position, FeedItemView.BindCallback bindCallback, FeedItemView.UiContextBuilder uiContextBuilder) {
		view.setUiContextBuilder(uiContextBuilder);
		view.bind(item, position, bindCallback);
	}

}
