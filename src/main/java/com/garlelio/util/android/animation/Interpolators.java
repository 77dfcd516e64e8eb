package com.garlelio.util.android.animation;

import android.view.animation.Interpolator;

/**
 * The curves some views name this way; they are the ones of {@link EaseInterpolators}.
 */
public final class Interpolators {

	/**
	 * The same instances as in EaseInterpolators, so either name yields one shared object.
	 */
	public static final Interpolator FADE_IN = EaseInterpolators.FADE_IN;
	public static final Interpolator FADE_OUT = EaseInterpolators.FADE_OUT;
	public static final Interpolator SMOOTH = EaseInterpolators.SMOOTH;
	/** Collapsing app bars: the standard curve. */
	public static final Interpolator COLLAPSE = EaseInterpolators.DEFAULT_INTERPOLATOR;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private Interpolators() {}
}
