package com.garlelio.util.android.drawable;

import android.content.res.Resources;
import android.view.View;

/**
 * A round rect filled with one state colour: a {@link RoundRectDrawable} with only a stroke colour,
 * which it fills when it has a corner radius.
 */
public class RoundedRectDrawable extends RoundRectDrawable {

	/**
	 * Kept only so getCornerRadius can answer; the radius drawn is the one passed to setRadius.
	 */
	private float cornerRadius;

	public RoundedRectDrawable(View view, Resources resources, int color, int strokeWidth) {
		super(resources, 0, color, strokeWidth);
		// The view is told to redraw when this drawable invalidates itself.
		setCallback(view);
	}

	public RoundedRectDrawable setCornerRadius(float radius) {
		cornerRadius = radius;
		setRadius(radius);
		return this;
	}

	public float getCornerRadius() {
		return cornerRadius;
	}
}
