package com.garlelio.sdk.api.feed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds spacing to a RecyclerView
 *
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;
	private int horizontalSpacing;
	private int verticalSpacing;

	public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, int spans) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		setSpanCount(spans);
	}

	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}

	/**
	 * Example with 3 spans and horizontal spacing 12: column 0 gets left 12 and right 6, column 1
	 * gets 6 and 6, column 2 gets 6 and 12. Neighbours end up 12 apart, the same as the outer
	 * edges. Span count must not be zero, because the row and column maths divide by it.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

		int numItemsPerRow = spanCount;

		// Get the position of the current item
	   	final int index = parent.getChildAdapterPosition(view);
		// Calculate the row this item is in
	   	final int row = (int) Math.floor(index / numItemsPerRow);
		// Calculate the column this index is in
	   	final int column = index % numItemsPerRow;

		// Set the bottom space for all items
		outRect.bottom = verticalSpacing;

		// If this is the first row, set the top space,
		// otherwise leave it empty. This leaves a single
		// spacing between each row.
	   	if (row == 0) outRect.top = verticalSpacing;

	   	// Set the left spacing: full for the first column, half otherwise.
		if (column == 0) {
			outRect.left = horizontalSpacing;
		} else {
			outRect.left = (int) (horizontalSpacing/2f);
		}

		// Set the right spacing: full for the last column, half otherwise.
		if (column == numItemsPerRow - 1) {
			outRect.right = horizontalSpacing;
		} else {
			outRect.right = (int) (horizontalSpacing/2f);
		}
	}

}
