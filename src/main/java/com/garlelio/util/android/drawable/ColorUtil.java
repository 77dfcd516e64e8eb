/*
 * Pure functions that replace or shift the channels of packed ARGB colours, clamping their inputs
 * instead of failing.
 */
package com.garlelio.util.android.drawable;

import android.graphics.Color;

/**
 * Colour arithmetic on ARGB ints.
 */
public final class ColorUtil {

	private ColorUtil() {}

	/** The colour with its alpha replaced by {@code alpha} (0 to 1). */
	public static int withAlpha(float alpha, int color) {
		// Worked: 0.5 gives round(127.5) = 128; values outside 0 to 1 are clamped first.
		int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
		// The low 24 bits hold RGB and are kept; the new alpha goes into the top byte.
		return (color & 0x00FFFFFF) | (a << 24);
	}

	/** The colour with its alpha replaced by {@code alpha} (0 to 255). */
	public static int withAlpha(int alpha, int color) {
		// Worked: 300 is clamped to 255 and -5 to 0.
		return (color & 0x00FFFFFF) | ((Math.max(0, Math.min(255, alpha))) << 24);
	}

	/**
	 * The colour darkened towards black by {@code amount} (0 keeps it, 1 gives black); a negative
	 * amount lightens it towards white. Alpha is kept.
	 */
	public static int shade(float amount, int color) {
		amount = Math.max(-1f, Math.min(1f, amount));
		int target = amount >= 0 ? 0 : 255;
		float t = Math.abs(amount);
		// Each channel moves t of the way to the target; worked: 0.5 on a red of 200 gives 100,
		// and -0.5 on 100 gives round(177.5) = 178.
		int r = Math.round(Color.red(color) + (target - Color.red(color)) * t);
		int g = Math.round(Color.green(color) + (target - Color.green(color)) * t);
		int b = Math.round(Color.blue(color) + (target - Color.blue(color)) * t);
		return Color.argb(Color.alpha(color), r, g, b);
	}
}
