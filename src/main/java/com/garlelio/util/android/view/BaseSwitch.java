package com.garlelio.util.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A Switch whose thumb is at least {@link #getThumbMinWidth()} wide. The framework switch makes
 * its thumb as wide as its drawable or as its label plus twice the text padding, whichever is
 * wider; the minimum is kept through that padding.
 */
public class BaseSwitch extends Switch {

	private int thumbMinWidth;

	public BaseSwitch(Context context) {
		super(context);
	}

	public BaseSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getThumbMinWidth() {
		return thumbMinWidth;
	}

	public void setThumbMinWidth(int width) {
		thumbMinWidth = Math.max(0, width);
		// The padding counts on both sides of the label. Rounding up keeps twice the padding at or
		// above the minimum: 7 gives 4, so 8 px.
		setThumbTextPadding((thumbMinWidth + 1) / 2);
		// The new thumb width takes effect only after a new measure.
		requestLayout();
	}
}
