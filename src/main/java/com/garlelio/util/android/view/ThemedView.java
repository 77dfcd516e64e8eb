/*
 * Plain view whose drawable state also carries the theme state and the StyledToolbar states, so
 * state-dependent backgrounds can vary with theme and style.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

/**
 * View which uses theme colors
 */
public class ThemedView extends View {
	
	public ThemedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemedView(Context context) {
		super(context);
	}
	
	@Override
    protected int[] onCreateDrawableState(int nextFreeSlot) {
		// Two extra slots are needed because mergeDrawableStates appends after the last non-zero
		// entry, and the merges below need room there.
		final int[] drawableState = super.onCreateDrawableState(nextFreeSlot + 2);
		mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
		StyledToolbar.mergeStates(this, drawableState);
		return drawableState;
	}

}
