/*
 * Abstract view group base whose drawable state includes the current theme state and
 * toolbar-related states, so state-based drawables on subclasses can react to them; the
 * constructors only pass through.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

abstract public class ThemedViewGroup extends ViewGroup {
	public ThemedViewGroup(Context context) {
		super(context);
	}

	public ThemedViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemedViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemedViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Two extra slots are requested beyond the caller's extraSpace so the merged states fit in
		// the returned array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
		StyledToolbar.mergeStates(this, drawableState);
		return drawableState;
	}
}
