/*
 * Tab layout that joins the StyledToolbar styling scheme. Getting and setting the style go through
 * a shared StyleHelper. The drawable state gains the theme state and whatever the helper applies,
 * and each state change forces a redraw so state-dependent colors are updated.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

/**
 * Custom tab layout to use themes.
 */
public class ThemedTabLayout extends TabLayout implements StyledToolbar.StyledView {
	
	/**
	 * Holds the style value and writes its state into the drawable state array.
	 */
	private final StyledToolbar.StyleHelper styleHelper = new StyledToolbar.StyleHelper(this);
	
	public ThemedTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThemedTabLayout(Context context) {
		super(context);
	}
	
	public ThemedTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Style

	@Override
	public void setStyle(int style) {
		styleHelper.setStyle(style);
	}
	
	@Override
	public int getStyle() {
		return styleHelper.getStyle();
	}
	
	// Drawable state
	
	@Override
	public int[] onCreateDrawableState(int nextFreeSlot) {
		// Two extra slots leave room for the theme state and the helper's state, since
		// mergeDrawableStates appends after the last non-zero entry.
		int[] drawableState = super.onCreateDrawableState(nextFreeSlot + 2);
		mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
		// Field initializers run only after the superclass constructor returns, so a state query
		// made during construction sees this field still null.
		if (styleHelper != null) {
			styleHelper.applyState(drawableState);
		}
		return drawableState;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraw so the tabs pick up colors for the new state.
		invalidate();
	}

}
