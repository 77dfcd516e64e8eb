package com.garlelio.util.android.drawable;

import android.content.Context;

/**
 * A one pixel high area of a state colour; the same drawable as {@link ColorDivider}.
 */
public class SolidColorDrawable extends ColorDivider {

	/**
	 * Passes both arguments unchanged to ColorDivider and adds nothing.
	 */
	public SolidColorDrawable(Context context, int colorRes) {
		super(context, colorRes);
	}
}
