package com.garlelio.util.android.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * The colours of icons in the context's theme: its secondary text colours, by state.
 */
public class IconColors {

	private final ColorStateList colors;

	private IconColors(ColorStateList colors) {
		this.colors = colors;
	}

	public static IconColors forContext(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
		ColorStateList colors = a.getColorStateList(0);
		a.recycle();
		// When the theme gives no colour list, gray for every state stands in, so getColors never
		// returns null.
		return new IconColors(colors != null ? colors : ColorStateList.valueOf(Color.GRAY));
	}

	public ColorStateList getColors() {
		return colors;
	}
}
