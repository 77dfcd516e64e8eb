/*
 * Static checks of the running platform's API level and of a few device features, each comparing
 * Build.VERSION.SDK_INT or reading the system resources. Many methods are other names for the
 * Lollipop check and follow it.
 */
package com.garlelio.util.android;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextPaint;

/**
 * Checks of the platform version and of what the platform can do.
 */
public final class AndroidVersion {

	/** A grinning face, drawn only by fonts that have colour emoji. */
	private static final String EMOJI = "\uD83D\uDE00";

	private AndroidVersion() {}

	public static int apiLevel() {
		return Build.VERSION.SDK_INT;
	}

	private static boolean atLeast(int level) {
		// True on the given level and on every later one.
		return Build.VERSION.SDK_INT >= level;
	}

	public static boolean isAtLeastHoneycomb() {
		return atLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean isAtLeastJellyBean() {
		return atLeast(Build.VERSION_CODES.JELLY_BEAN);
	}

	public static boolean isAtLeastKitKat() {
		return atLeast(Build.VERSION_CODES.KITKAT);
	}

	public static boolean isAtLeastLollipop() {
		return atLeast(Build.VERSION_CODES.LOLLIPOP);
	}

	public static boolean isModern() {
		// This method and the next two are other names for the Lollipop check.
		return isAtLeastLollipop();
	}

	public static boolean isNewerPlatform() {
		return isAtLeastLollipop();
	}

	public static boolean isRecentVersion() {
		return isAtLeastLollipop();
	}

	public static boolean isAtLeastOreo() {
		return atLeast(Build.VERSION_CODES.O);
	}

	public static boolean isPreMarshmallow() {
		return !atLeast(Build.VERSION_CODES.M);
	}

	/** Before Lollipop the platform theme is Holo. */
	public static boolean isHolo() {
		return !isAtLeastLollipop();
	}

	public static boolean isLegacyVersion() {
		return !isAtLeastLollipop();
	}

	/** Views get no elevation shadow before Lollipop, so one must be drawn. */
	public static boolean needsCompatShadow() {
		return !isAtLeastLollipop();
	}

	public static boolean isMultiWindowSupported() {
		return atLeast(Build.VERSION_CODES.N);
	}

	/** Nougat 7.0 scrolls a PopupWindow's anchor wrongly when the popup is shown as a drop down. */
	public static boolean hasPopupScrollIssue() {
		// An exact match: only API 24 answers true, not later Nougat releases.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
	}

	/** Every supported version has the action overflow menu. */
	public static boolean supportsOverflowMenu() {
		return atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	public static boolean canRenderEmoji(TextPaint paint) {
		// The level check comes first because Paint.hasGlyph exists only from API 23; a null paint
		// gives false.
		return atLeast(Build.VERSION_CODES.M) && paint != null && paint.hasGlyph(EMOJI);
	}

	public static boolean isLargeScreen() {
		// Keeps only the size bits of screenLayout; large and extra large both pass because the
		// size constants increase.
		int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Called once after an upgrade. This class keeps no stored state, so there is nothing to move.
	 */
	public static void migrate() {
	}
}
