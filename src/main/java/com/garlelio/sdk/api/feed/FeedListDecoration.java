/*
 * Spaces feed cards as a one-column grid, 6dp to the sides and 12dp vertically. It then pads both
 * sides further whenever the remaining width exceeds a maximum, which keeps each card centred and
 * no wider than that maximum.
 */
package com.garlelio.sdk.api.feed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlelio.sdk2.view.collection.appearance.ItemDecorationAppearance;
import com.garlelio.util.android.DensityUtils;

public class FeedListDecoration extends RecyclerView.ItemDecoration implements ItemDecorationAppearance.ItemDecorator {

	private final GridSpacingItemDecoration gridDecoration = new GridSpacingItemDecoration(DensityUtils.dpToPx(6f), DensityUtils.dpToPx(12f), 1);
	private final int maxWidth;

	public FeedListDecoration(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * The default used by {@link FeedItemListView}
	 */
	public FeedListDecoration() {
		this(DensityUtils.dpToPx(460f));
	}

	@Override
	public void getItemOffsets(Rect outRect, View v, RecyclerView rec, RecyclerView.State state) {
		gridDecoration.getItemOffsets(outRect, v, rec, state);
		// Example: a 1200px list with 6px side offsets leaves 1188px. With a 920px maximum, the
		// excess of 268px is split and 134px is added to each side.
		int width = rec.getMeasuredWidth() - outRect.left - outRect.right;
		if (width > maxWidth) {
			int remove = (int) ((width - maxWidth) / 2f);
			outRect.left += remove;
			outRect.right += remove;
		}
	}

	@Override
	public void draw(Canvas canvas, RecyclerView unused, RecyclerView.State state, View vie, int position) {

	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
		// The position is ignored, so both variants give the same offsets.
		getItemOffsets(outRect, view, parent, state);
	}

}
