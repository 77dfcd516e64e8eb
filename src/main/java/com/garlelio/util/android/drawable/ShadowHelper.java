/*
 * Static helpers for paint shadows: setShadow routes the radius through clampShadowRadius before
 * Paint.setShadowLayer, so a radius of 40 is applied as 25.
 */
package com.garlelio.util.android.drawable;

import android.graphics.Paint;

/**
 * Keeps shadow layer radii at or below 25.
 */
public abstract class ShadowHelper {

	public static float clampShadowRadius(float shadowRadius) {
		return Math.min(25f, shadowRadius);
	}

	public static void setShadow(Paint paint, float radius, float dx, float dy, int color) {
		paint.setShadowLayer(clampShadowRadius(radius), dx, dy, color);
	}
}
