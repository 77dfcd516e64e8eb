package com.garlelio.util.android.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable, its intrinsic height high, under each item it decorates, and keeps
 * that room below the item. Subclasses choose the items.
 */
public class ItemDecorationWrapper extends RecyclerView.ItemDecoration {

	private final Drawable divider;

	public ItemDecorationWrapper(Drawable divider) {
		this.divider = divider;
	}

	/** All items but the last by default. */
	protected boolean shouldDecorate(View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// NO_POSITION covers views being removed. The last item is left out; state.getItemCount()
		// is the count for this layout pass.
		return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
	}

	private int height() {
		// A drawable without an intrinsic height returns -1, and this counts it as 0.
		return Math.max(0, divider.getIntrinsicHeight());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom is offset, so the room sits under the item.
		outRect.set(0, 0, 0, shouldDecorate(view, parent, state) ? height() : 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		// The divider takes the list's state, for example disabled.
		divider.setState(parent.getDrawableState());
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!shouldDecorate(child, parent, state)) {
				continue;
			}
			// Including translationY makes the divider follow the item while it animates.
			int top = child.getBottom() + Math.round(child.getTranslationY());
			divider.setBounds(left, top, right, top + height());
			divider.draw(c);
		}
	}
}
