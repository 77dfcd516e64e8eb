package com.garlelio.util.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that only needs the end.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {

	/**
	 * Redeclared abstract so subclasses must handle the end; other callbacks stay empty.
	 */
	@Override
	public abstract void onAnimationEnd(Animator animation);
}
