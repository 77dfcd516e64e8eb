package com.garlelio.util.android.graphics;

import android.graphics.Paint;

public final class PaintUtil {

	private PaintUtil() {}

	/** Gives the paint a shadow; a radius of 0 removes it. */
	public static void setShadow(Paint paint, int radius, int dx, int dy, int color) {
		setShadowLayer(paint, radius, dx, dy, color);
	}

	public static void setShadowLayer(Paint paint, float radius, int dx, int dy, int color) {
		// Zero or a negative radius clears any shadow rather than setting one.
		if (radius <= 0) {
			paint.clearShadowLayer();
		} else {
			paint.setShadowLayer(radius, dx, dy, color);
		}
	}
}
