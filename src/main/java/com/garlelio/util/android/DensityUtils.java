/*
 * Turns dp into pixels and back and answers screen questions. All methods except the two that take
 * a Context read DisplayMetrics and Configuration from Resources.getSystem(). The system values
 * describe the whole display, not any configuration a single context may carry.
 */
package com.garlelio.util.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp and pixels with the display's density, and answers questions about the
 * screen. Works from the system resources, so it can be used before the app is created.
 */
public final class DensityUtils {

	/** The smallest width, in dp, from which a screen counts as a tablet. */
	public static final int TABLET_MIN_WIDTH_DP = 600;
	/** Below this smallest width, in dp, layouts are compact. */
	public static final int COMPACT_MAX_WIDTH_DP = 360;

	private DensityUtils() {}

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	private static Configuration configuration() {
		return Resources.getSystem().getConfiguration();
	}

	public static float getDensity() {
		return metrics().density;
	}

	/** dp to whole pixels, rounded to the nearest pixel. */
	public static int dpToPx(float dp) {
		// Math.round on a float gives an int: 160 dp at density 2.625 is 420.0, so 420 px; 10 dp
		// at 1.5 is 15 px.
		return Math.round(dp * getDensity());
	}

	/** dp to pixels without rounding. */
	public static float dpToPixelsFloat(float dp) {
		return dp * getDensity();
	}

	/** dp to pixels rounded to a whole pixel, as a float. */
	public static float dpToPxRounded(float dp) {
		// The same rounding as dpToPx, widened back to float.
		return Math.round(dpToPixelsFloat(dp));
	}

	public static float pxToDp(float px) {
		return px / getDensity();
	}

	public static int screenWidth() {
		return metrics().widthPixels;
	}

	/**
	 * The display height in pixels; without the status bar when {@code excludeStatusBar}.
	 */
	public static int screenHeight(boolean excludeStatusBar) {
		int height = metrics().heightPixels;
		if (excludeStatusBar) {
			Resources res = Resources.getSystem();
			// The platform's own dimen for the status bar; an id of 0 means none was found, and
			// the full height is kept.
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			if (id != 0) {
				height -= res.getDimensionPixelSize(id);
			}
		}
		return height;
	}

	/** The width in pixels of the window the context shows in. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isTablet(Context context) {
		// Reads the context's configuration, which can differ from the system one that the
		// overload without arguments reads.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
	}

	public static boolean isTablet() {
		return configuration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
	}

	public static boolean isPhone() {
		return !isTablet();
	}

	public static boolean isCompact() {
		// Strictly below 360: a smallest width of exactly 360 dp is not compact.
		return configuration().smallestScreenWidthDp < COMPACT_MAX_WIDTH_DP;
	}

	public static boolean isHighDensity() {
		// High density is 240 dpi, and anything at or above it passes.
		return metrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
	}

	/**
	 * True for a large screen; with {@code orLarger}, extra large screens count too.
	 */
	public static boolean isLargeScreen(boolean orLarger) {
		int size = configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Without orLarger only the large bucket matches, so an extra large screen gives false.
		return orLarger ? size >= Configuration.SCREENLAYOUT_SIZE_LARGE : size == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
