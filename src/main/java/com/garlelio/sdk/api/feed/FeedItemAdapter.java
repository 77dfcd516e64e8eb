/*
 * Supplies the list adapter with a view modeler that hands each per-item decision to a
 * FeedItemStyles. The styles choose the view type and build the holder, and binding passes the
 * item, its position and the two callbacks into that holder.
 */
package com.garlelio.sdk.api.feed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.social.feed.loader.FeedListController;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;

public class FeedItemAdapter extends DataListAdapter<FeedItem> {

	public FeedItemAdapter(FeedListController loader, FeedItemStyles styles, FeedItemView.BindCallback bindCallback, FeedItemView.UiContextBuilder uiContextBuilder) {
		super(loader, new DataListAdapter.ViewModeler<FeedItem>() {

			@Override
			public int getItemViewType(FeedItem model, int position) {
				return styles.getItemViewType(model, position);
			}
			@Override
			public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
				return styles.onCreateViewHolder(parent, viewType);
			}

			// The cast depends on the styles creating FeedItemViewHolder instances, which
			// FeedItemStyles.onCreateViewHolder always does.
			@Override
			public void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem model, int position) {
				((FeedItemViewHolder) holder).bind(model, position, bindCallback, uiContextBuilder);
			}

		});
	}

}
