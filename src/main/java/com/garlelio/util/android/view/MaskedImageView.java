/*
 * Abstract image view that forces FIT_CENTER scaling and, in every constructor, installs a mask
 * whose drawing the subclass supplies through drawMasked.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * An image view whose mask is drawn by {@link #drawMasked(Canvas, Rect, Paint)}.
 */
public abstract class MaskedImageView extends MaskImageView {

	public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupMask();
	}

	public MaskedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupMask();
	}

	public MaskedImageView(Context context) {
		super(context);
		setupMask();
	}

	private void setupMask() {
		setScaleType(ScaleType.FIT_CENTER);

		// The anonymous mask only forwards its canvas, bounds and paint to drawMasked on this
		// instance.
		setMask(new Mask() {
			@Override public void draw(Canvas canvas, Rect bounds, Paint p) {
				MaskedImageView.this.drawMasked(canvas, bounds, p);
			}
		});
	}

	protected abstract void drawMasked(Canvas canvas, Rect bounds, Paint p);

}
