package com.garlelio.util.android.animation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Redraws a view on each frame of an animation.
 */
public class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	private final View view;

	public ValueUpdateListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Redraws the whole view on each frame; the animated value itself is not read.
		view.invalidate();
	}
}
