package com.garlelio.util.android.animation;

import android.support.transition.AutoTransition;
import android.support.transition.Transition;

/**
 * Each constant is one shared Transition instance, handed to every caller.
 */
public final class Transitions {

	/** Fades and moves views as a layout changes, on the standard curve. */
	public static final Transition DEFAULT = new AutoTransition()
			.setDuration(200)
			.setInterpolator(EaseInterpolators.DEFAULT_INTERPOLATOR);

	private Transitions() {}
}
