package com.garlelio.util.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content comes from a layout resource.
 */
public class ContentLayout extends FrameLayout {

	public ContentLayout(Context context) {
		super(context);
	}

	public ContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Replaces the content with the inflated layout. */
	protected void setContentView(int layoutRes) {
		// Cleared first, so a second call replaces the content instead of adding to it.
		removeAllViews();
		// attachToRoot adds the inflated views straight to this layout, with layout params built
		// for it.
		LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
	}
}
