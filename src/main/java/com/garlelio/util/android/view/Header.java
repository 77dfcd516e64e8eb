/*
 * Shows upper-case text with a 1dp line drawn along its bottom edge in the current text color. The
 * constructors and the create factories both upper-case the text, and a drawable-state change
 * updates the line color.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.owen.AgainPro.R;
import com.garlelio.util.android.DensityUtils;

/**
 * An upper-case text header with a line drawn along its bottom edge.
 */
public class Header extends ThemedTextView {

	public static Header create(Context context, int text) {
		return create(context, context.getString(text));
	}

	/**
	 * The cast only succeeds if the root of R.layout.view_header is a Header.
	 */
	public static Header create(Context context, String text) {
		Header header = (Header) LayoutInflater.from(context)
				.inflate(R.layout.view_header, null);
		header.setText(text.toUpperCase());
		return header;
	}

	private Paint linePaint;
	private int lineHeight;

	public Header(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Header(Context context) {
		super(context);
		init();
	}

	private void init() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		// The line thickness is converted to pixels once, in init.
		lineHeight = DensityUtils.dpToPx(1f);
		updateLineColor();

		// Upper-cases any text already set from XML attributes during construction.
		setText(getText().toString().toUpperCase());
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Keeps the line color in step with the text paint after a state change, such as pressed
		// or disabled.
		updateLineColor();
	}

	private void updateLineColor() {
		linePaint.setColor(getPaint().getColor());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fills the bottom lineHeight pixels across the full width, drawn over the text.
		canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
	}

}
