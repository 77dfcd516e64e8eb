package com.garlelio.util.android.animation;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * The easing curves of the app's animations, by what they animate.
 */
public final class EaseInterpolators {

	/** The standard curve: leaves fast, arrives slowly. */
	public static final Interpolator DEFAULT_INTERPOLATOR = new FastOutSlowInInterpolator();
	/**
	 * Curve 1 - (1 - t)^2.
	 */
	public static final Interpolator EASE_OUT = new DecelerateInterpolator();
	/**
	 * Curve t^2.
	 */
	public static final Interpolator EASE_IN = new AccelerateInterpolator();
	/** Things coming onto the screen decelerate into place. */
	public static final Interpolator ENTER = new LinearOutSlowInInterpolator();
	/** Things leaving the screen accelerate away. */
	public static final Interpolator EXIT = new FastOutLinearInInterpolator();
	/**
	 * The same curve as EASE_OUT.
	 */
	public static final Interpolator FADE_IN = new DecelerateInterpolator();
	/**
	 * The same curve as EASE_IN.
	 */
	public static final Interpolator FADE_OUT = new AccelerateInterpolator();
	/**
	 * Tension 1.5 overshoots less than the badge curve's 2.
	 */
	public static final Interpolator SCALE_IN = new OvershootInterpolator(1.5f);
	/** A small overshoot, so a badge or button pops as it grows. */
	public static final Interpolator BADGE_SCALE_INTERPOLATOR = new OvershootInterpolator(2f);
	/**
	 * The same curve as DEFAULT_INTERPOLATOR.
	 */
	public static final Interpolator FAB_SCALE_INTERPOLATOR = new FastOutSlowInInterpolator();
	/**
	 * A cubic Bezier with control points (0.4, 0) and (0.2, 1).
	 */
	public static final Interpolator ICON_MORPH = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);
	/**
	 * The same curve as ICON_MORPH, kept as its own constant so either can change alone.
	 */
	public static final Interpolator FILTER_MORPH = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);
	/**
	 * Factor 1.5 gives 1 - (1 - t)^3: at t = 0.5 it is at 0.875, against 0.75 for EASE_OUT.
	 */
	public static final Interpolator LINE_SIZE = new DecelerateInterpolator(1.5f);
	/** Colour changes between states run evenly. */
	public static final Interpolator STATE_TRANSITION = new LinearInterpolator();
	/** Symmetric ease for looping or collapsing motion. */
	public static final Interpolator SMOOTH = PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f);

	private EaseInterpolators() {}
}
