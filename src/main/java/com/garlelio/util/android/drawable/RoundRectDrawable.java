/*
 * Draws a rectangle with an optional border, each colored by its own StateColorPaint that follows
 * the drawable state. A resource id of 0 in the convenience constructor leaves that paint without
 * a color list.
 */
package com.garlelio.util.android.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectDrawable extends BaseBubbleDrawable {

	private final StateColorPaint fillPaint = new StateColorPaint();
	private final StateColorPaint strokePaint = new StateColorPaint();
	private final RectF bounds = new RectF();
	private int strokeWidth;
	private float radius;

	public RoundRectDrawable() {
		addPaint(fillPaint);
		addPaint(strokePaint);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public RoundRectDrawable(Resources resources, int fillColor, int strokeColor, int strokeWidth) {
		this();
		setStrokeWidth(strokeWidth);
		if (fillColor != 0)
			setFillColor(resources.getColorStateList(fillColor));
		if (strokeColor != 0)
			setStrokeColor(resources.getColorStateList(strokeColor));
	}


	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		strokePaint.setStrokeWidth(this.strokeWidth);
		invalidateSelf();
	}

	public void setStrokeColor(ColorStateList color) {
		strokePaint.setColors(color, getState());
		invalidateSelf();
	}

	public void setFillColor(ColorStateList color) {
		fillPaint.setColors(color, getState());
		invalidateSelf();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		bounds.set(getBounds());
		// Rounded: the stroke paint fills the whole shape and the fill is drawn on top, inset by
		// strokeWidth, leaving a border strokeWidth thick.
		if (radius > 0) {
			strokePaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(bounds, radius, radius, strokePaint);
			bounds.inset(strokeWidth, strokeWidth);
			canvas.drawRoundRect(bounds, radius, radius, fillPaint);
		} else {
			// Square: each paint that has colors first insets the rect by half the stroke width.
			// With bounds 0 to 100 and strokeWidth 4, the stroke line is centred on 2 and covers 0
			// to 4, and the fill then covers 4 to 96.
			float inset = strokeWidth / 2f;
			strokePaint.setStyle(Paint.Style.STROKE);
			if (strokePaint.hasColors()) {
				bounds.inset(inset, inset);
				canvas.drawRect(bounds, strokePaint);
			}
			if (fillPaint.hasColors()) {
				bounds.inset(inset, inset);
				canvas.drawRect(bounds, fillPaint);
			}
		}
	}
}
