package com.garlelio.util.android.animation;

import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Moves the colour of a drawable's paints to the colour its state selects. While enabled the
 * colour fades over the duration; otherwise it changes at once. The drawable is redrawn on each
 * step.
 */
public class StateAnimator {

	private final Drawable drawable;
	private final ColorStateList colors;
	private final ArrayList<Paint> paints = new ArrayList<>();
	private long duration = 200;
	private TimeInterpolator interpolator;
	private boolean enabled = true;
	private ValueAnimator animator;
	private int color;
	/**
	 * False until the first colour is applied. Until then a new state is set at once, and added
	 * paints keep their own colour.
	 */
	private boolean hasColor;

	public StateAnimator(Drawable drawable, ColorStateList colors) {
		this.drawable = drawable;
		this.colors = colors;
	}

	public StateAnimator addPaint(Paint paint) {
		paints.add(paint);
		if (hasColor) {
			paint.setColor(color);
		}
		return this;
	}

	/** Makes the paint the only one animated. */
	public StateAnimator setPaint(Paint paint) {
		paints.clear();
		return addPaint(paint);
	}

	public StateAnimator setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public StateAnimator setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public StateAnimator setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Ending jumps a running fade to its target colour. The update listener then clears the
		// animator.
		if (!enabled && animator != null) {
			animator.end();
		}
		return this;
	}

	/** Moves to the colour for the state; the first state is taken without animating. */
	public void setState(int[] state) {
		// Without a colour list the target is the current colour, so a running fade just settles
		// where it is.
		int target = colors != null ? colors.getColorForState(state, colors.getDefaultColor()) : color;
		// Nothing to do when already at the target with no fade running. A fade in progress is
		// restarted from the colour it has reached.
		if (hasColor && target == color && animator == null) {
			return;
		}
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		// The first colour, a disabled animator, or a duration of zero or less applies the target
		// at once.
		if (!hasColor || !enabled || duration <= 0) {
			apply(target);
			return;
		}
		animator = ValueAnimator.ofObject(new ArgbEvaluator(), color, target);
		animator.setDuration(duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		// Captured so that a fade replaced by a newer one never clears the newer animator.
		final ValueAnimator running = animator;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				apply((Integer) animation.getAnimatedValue());
				if (animation.getAnimatedFraction() >= 1f && animator == running) {
					animator = null;
				}
			}
		});
		animator.start();
	}

	public void applyState(int[] state) {
		setState(state);
	}

	private void apply(int color) {
		this.color = color;
		hasColor = true;
		for (Paint paint : paints) {
			paint.setColor(color);
		}
		drawable.invalidateSelf();
	}
}
