/*
 * Icon button whose drawable is a filter/overflow icon. It starts as the filter icon only when the
 * attribute at index 1 of IconTypes matches the menu_icon_filter integer, and as overflow
 * otherwise, including when built without attributes; getNavIcon exposes the drawable so callers
 * can switch it later.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.owen.AgainPro.R;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.drawable.FilterOverflowDrawable;

/**
 * Styled IconButton use with nav icons.
 */
public class OverflowIconButton extends StyledIconButton {
	
	private FilterOverflowDrawable navIcon;
	
	public OverflowIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		applyAttributes(attrs);
	}
	
	public OverflowIconButton(Context context) {
		super(context);
		
		applyAttributes(null);
	}
	
	private void applyAttributes(AttributeSet attrs) {
		// create the icon
		navIcon = new FilterOverflowDrawable(getContext());
		setImageDrawable(navIcon);
		
		// drawable state
		navIcon.setState(getDrawableState());
		
		if(attrs != null) {
			// set defaults
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IconTypes);
			// The default of 0 is used when the attribute is absent, so that case also picks
			// overflow unless 0 equals the filter resource.
			int iconType = ta.getInt(1, 0);
			if(iconType == getContext().getResources().getInteger(R.integer.menu_icon_filter))
				navIcon.setState(FilterOverflowDrawable.State.FILTER, false);
			else
				navIcon.setState(FilterOverflowDrawable.State.OVERFLOW, false);
			
			ta.recycle();
		}
		else {
			navIcon.setState(FilterOverflowDrawable.State.OVERFLOW, false);
		}
	}
	
	public FilterOverflowDrawable getNavIcon() {
		return navIcon;
	}
}
