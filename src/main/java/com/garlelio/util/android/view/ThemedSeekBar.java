/*
 * Seek bar whose drawable state also carries theme and toolbar-style states. On every draw, its
 * progress layer is kept in step with the bar's bounds and state.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedSeekBar extends SeekBar {

	public ThemedSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThemedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemedSeekBar(Context context) {
		super(context);
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		// force a redraw so the child drawables pick up the new state
		invalidate();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Three slots beyond the caller's request are reserved so the merged theme and toolbar
		// states fit in the array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
		StyledToolbar.mergeStates(this, drawableState);
		return drawableState;
	}


	private Drawable getRealProgressDrawable() {
		Drawable d = getProgressDrawable();
		// A result comes only from a LayerDrawable with a layer tagged android.R.id.progress; any
		// other drawable gives null, and so does a layer list lacking that id.
		if (d != null && d instanceof LayerDrawable) {
			d = ((LayerDrawable)d).findDrawableByLayerId(android.R.id.progress);
			return d;
		}
		return null;
	}

	@Override protected synchronized void onDraw(Canvas canvas) {
		Drawable realProgress = getRealProgressDrawable();
		if (realProgress != null) {
			// apply the current bounds and state to the progress layer right before drawing
			realProgress.setBounds(getProgressDrawable().getBounds());
			realProgress.setState(getDrawableState());
		}
		super.onDraw(canvas);
	}
}
