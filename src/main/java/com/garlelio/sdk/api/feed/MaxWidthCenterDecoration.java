/*
 * Centres list items within a maximum width by adding equal left and right offsets whenever the
 * list's measured width, minus the sides already in outRect, exceeds that maximum.
 */
package com.garlelio.sdk.api.feed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MaxWidthCenterDecoration extends RecyclerView.ItemDecoration {

	private final int maxWidth;

	public MaxWidthCenterDecoration(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	@Override
	public void getItemOffsets(Rect outRect, View v, RecyclerView rec, RecyclerView.State state) {
		int width = rec.getMeasuredWidth() - outRect.left - outRect.right;
		if (width > maxWidth) {
			int remove = (int) ((width - maxWidth) / 2f);
			outRect.left += remove;
			outRect.right += remove;
		}
	}
}
