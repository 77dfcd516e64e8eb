package com.garlelio.util.android.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

public final class DrawableUtil {

	private DrawableUtil() {}

	/**
	 * The touch feedback colours of the context's theme: clear at rest, its highlight colour while
	 * pressed or focused.
	 */
	public static ColorStateList fromContext(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
		int highlight = a.getColor(0, 0x33000000);
		// The attribute is read before recycling; the array must not be used after this.
		a.recycle();
		// States are matched in order and the first match wins, so the empty set, which matches
		// anything, must come last.
		return new ColorStateList(
				new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {}},
				new int[]{highlight, highlight, Color.TRANSPARENT});
	}
}
