package com.garlelio.util.android.drawable;

/**
 * A drawable whose paints follow its state; see {@link BaseBubbleDrawable}.
 */
public abstract class StatefulDrawable extends BaseBubbleDrawable {

	/**
	 * Only forwards to addPaint, for paints that follow state.
	 */
	protected void addStatefulPaint(StateColorPaint paint) {
		addPaint(paint);
	}
}
