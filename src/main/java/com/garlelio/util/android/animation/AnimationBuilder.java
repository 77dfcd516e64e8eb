package com.garlelio.util.android.animation;

import android.animation.TimeInterpolator;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.garlelio.util.android.drawable.IconColors;

/**
 * A {@link StateAnimator} over the icon colours, built fluently. While not active the colours
 * change at once.
 */
public class AnimationBuilder extends StateAnimator {

	public AnimationBuilder(Drawable drawable, IconColors colors) {
		// The colours are taken from colors once, here.
		super(drawable, colors.getColors());
	}

	/**
	 * The overrides only narrow the return type, so calls chain.
	 */
	@Override
	public AnimationBuilder addPaint(Paint paint) {
		super.addPaint(paint);
		return this;
	}

	@Override
	public AnimationBuilder setDuration(long duration) {
		super.setDuration(duration);
		return this;
	}

	@Override
	public AnimationBuilder setInterpolator(TimeInterpolator interpolator) {
		super.setInterpolator(interpolator);
		return this;
	}

	/**
	 * Active maps to the animator's enabled state; while not active colours change at once.
	 */
	public AnimationBuilder setActive(boolean active) {
		setEnabled(active);
		return this;
	}
}
