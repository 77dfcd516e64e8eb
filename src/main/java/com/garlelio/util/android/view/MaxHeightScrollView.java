/*
 * A themed scroll view that caps its measured height. The cap comes from an XML attribute or from
 * setMaxHeight. It is applied by shrinking the height spec before the superclass measures.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.owen.AgainPro.R;

/**
 * A scroll view with a maximum height.
 */
public class MaxHeightScrollView extends ThemedScrollView {

	private int maxHeight;

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public MaxHeightScrollView(Context context) {
		super(context);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.PocketTheme);
		// Reads index 2 of the PocketTheme styleable as a pixel size, with a default of 0.
		setMaxHeight(a.getDimensionPixelSize(2, 0));
		a.recycle();
	}

	/**
	 * A new cap changes the measured size, so a layout pass is requested.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Takes the smaller of the offered size and the cap while keeping the mode. For example,
		// an AT_MOST 800 spec with maxHeight 500 becomes AT_MOST 500.
		heightSize = Math.min(heightSize, maxHeight);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
