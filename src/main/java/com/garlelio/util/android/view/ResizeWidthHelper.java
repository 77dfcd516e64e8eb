package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Caps a view's width at android:maxWidth from its layout (none by default).
 */
public class ResizeWidthHelper {

	private static final int[] ATTRS = {android.R.attr.maxWidth};

	private int maxWidth;

	/**
	 * With no attributes the max width is 0, meaning no limit until setMaxWidth is called.
	 */
	public ResizeWidthHelper() {
	}

	public ResizeWidthHelper(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	public ResizeWidthHelper(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ResizeWidthHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
		// When the attribute is absent the value is 0, which means no limit.
		maxWidth = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	/** 0 or less means no limit. */
	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * The width spec with its size capped at the max width; an unspecified spec becomes at most
	 * the max width.
	 */
	public int limitWidthSpec(int widthSpec) {
		if (maxWidth <= 0) {
			return widthSpec;
		}
		int mode = View.MeasureSpec.getMode(widthSpec);
		int size = View.MeasureSpec.getSize(widthSpec);
		if (mode == View.MeasureSpec.UNSPECIFIED) {
			// An unlimited offer from the parent still gets capped, as at most the max width.
			return View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
		}
		if (size > maxWidth) {
			// The mode is kept: EXACTLY 600 with a max of 400 becomes EXACTLY 400. Sizes at or
			// under the max pass unchanged.
			return View.MeasureSpec.makeMeasureSpec(maxWidth, mode);
		}
		return widthSpec;
	}
}
