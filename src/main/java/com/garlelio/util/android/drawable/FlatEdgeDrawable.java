/*
 * Draws a rounded-rect outline of strokeWidth thickness. It fills the round rect with the
 * state-colored fill paint, then erases an inner round rect with a PorterDuff CLEAR paint. The
 * constructor switches the given view to a software layer first. A FLAT_TOP or FLAT_BOTTOM edge
 * leaves that side of the outline open.
 */
package com.garlelio.util.android.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class FlatEdgeDrawable extends BaseBubbleDrawable {

	private final Paint clearPaint;
	private final RectF rect;
	private final Rect flatRect;
	private final StateColorPaint fillPaint;
	private Edge edge;
	private int strokeWidth;
	private float radius;

	public FlatEdgeDrawable(View view, Resources resources, int fillColor, int strokeWidth) {
		if (view != null)
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		rect = new RectF();
		flatRect = new Rect();
		fillPaint = new StateColorPaint();
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		edge = Edge.ROUND_RECT;

		addPaint(fillPaint);

		fillPaint.setStyle(Paint.Style.FILL);

		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		setFillColor(resources.getColorStateList(fillColor));
		setStrokeWidth(strokeWidth);
	}


	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidateSelf();
	}

	public void setFillColor(ColorStateList color) {
		fillPaint.setColors(color, getState());
		invalidateSelf();
	}

	public float getRadius() {
		return radius;
	}

	public FlatEdgeDrawable setRadius(float radius) {
		this.radius = radius;
		invalidateSelf();
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	public void drawShape(Canvas canvas) {
		if (edge == Edge.FLAT_BOTTOM || edge == Edge.FLAT_TOP) {
			// Stretching the rect past the flat side by the stroke plus twice the radius pushes
			// that side's corners and stroke out of bounds, and the strip beyond bounds is then
			// cleared. With bounds top 0, stroke 2 and radius 8, FLAT_TOP draws from -18 and
			// clears -18 to 0, so the side strokes run straight up to the top.
			float extrude = strokeWidth + radius * 2f;
			flatRect.set(getBounds());
			if (edge == Edge.FLAT_TOP)
				flatRect.top -= extrude;
			else if (edge == Edge.FLAT_BOTTOM)
				flatRect.bottom += extrude;
			drawRoundRect(canvas, flatRect);
			float l = flatRect.left;
			float r = flatRect.right;
			float t, b;
			if (edge == Edge.FLAT_TOP) {
				t = flatRect.top;
				b = getBounds().top;
			} else {
				t = getBounds().bottom;
				b = flatRect.bottom;
			}
			canvas.drawRect(l, t, r, b, clearPaint);
		} else {
			drawRoundRect(canvas, getBounds());
		}
	}

	private void drawRoundRect(Canvas canvas, Rect rect) {
		this.rect.set(rect);
		canvas.drawRoundRect(this.rect, radius, radius, fillPaint);
		this.rect.inset(strokeWidth, strokeWidth);
		canvas.drawRoundRect(this.rect, radius, radius, clearPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		drawShape(canvas);
	}

	public FlatEdgeDrawable setEdge(Edge edge) {
		this.edge = edge;
		return this;
	}


	public enum Edge {
		ROUND_RECT, FLAT_TOP, FLAT_BOTTOM
	}

}
