/*
 * Chooses and builds the card view for each feed item. Items with a post get the SOCIAL code 2 and
 * all others get the WRAP code 1. When a holder is created, the code is mapped back to its enum
 * through a static lookup so that the matching view class is built.
 */
package com.garlelio.sdk.api.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;
import com.garlelio.sdk2.view.model.feedItem.card.ItemCardView;
import com.garlelio.sdk2.view.model.v2.feedItem.FeedItemExcerptView;

public class FeedItemStyles {

	/**
	 * Keyed by each ViewType's code, and filled by the enum constructor as each constant is
	 * created.
	 */
	private static final SparseArray<ViewType> viewTypes = new SparseArray<>();
	public enum ViewType {
		WRAP(1),
		SOCIAL(2);

		private final int code;
		ViewType(int code) {
			this.code = code;
			viewTypes.put(code, this);
		}
	}


	public FeedItemStyles() {
	}

	public int getItemViewType(FeedItem model, int position) {
		if (model.getPost() != null) {
			return ViewType.SOCIAL.code;
		} else {
			return ViewType.WRAP.code;
		}
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A code missing from viewTypes looks up as null, and switching on a null enum throws
		// NullPointerException instead of reaching the default case.
		return new FeedItemViewHolder(createView(parent, viewTypes.get(viewType)));
	}

	private FeedItemView createView(ViewGroup parent, ViewType viewType) {
		Context context = parent.getContext();
		switch (viewType) {
			case WRAP: return new FeedItemExcerptView(context);
			case SOCIAL: return new ItemCardView(context);
			default: throw new RuntimeException("unknown view type "+ viewType);
		}
	}

}
