package com.garlelio.util.android.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BubbleShape {

	private final Path path;
	private final RectF rect;
	private float width;

	public BubbleShape() {
		path = new Path();
		rect = new RectF();
		width = 0;
	}

	/**
	 * Builds a pill-shaped path: a rectangle with semicircular ends whose radius is half the height.
	 * If width and height are equal it is a circle.
	 */
	public void setPillBounds(float left, float top, float right, float bottom) {

		// The end radius is half the height, so width is expected to be at least height. Only
		// exact float equality gives a circle. For example, bounds 0,0,40,20 give straight edges
		// from x=10 to 30 with caps of radius 10.
		float w = right - left;
		float h = bottom - top;
		float r = h / 2f;
		float cx = w / 2f + left;
		float cy = r + top;

		// rewind clears the path but keeps its storage for reuse.
		path.rewind();

		if (w == h) {
			path.addCircle(cx, cy, r, Path.Direction.CW);
		} else {
			float ll = left + r;
			float cl = right - r;
			path.moveTo(ll, top);
			path.lineTo(cl, top);
			rect.left = cl - r;
			rect.right = cl + r;
			rect.top = top;
			rect.bottom = bottom;
			// The right cap sweeps clockwise from top to bottom, and the left cap sweeps from
			// bottom back to top.
			path.arcTo(rect, 270f, 180f);

			path.lineTo(ll, bottom);
			rect.left = ll - r;
			rect.right = ll + r;
			rect.top = top;
			rect.bottom = bottom;
			path.arcTo(rect, 90f, 180f);
		}
		path.close();

		width = w;
	}

	/**
	 * Draws this shape to the canvas with the given paint.
	 */
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawPath(path, paint);
	}

	public float getWidth() {
		return width;
	}
}
