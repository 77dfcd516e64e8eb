/*
 * Helpers for API 20 and up that route window insets to views. setupFullscreen makes InsetsAware
 * views lay out behind system bars and receive insets through InsetsListener. applyInsets and
 * applyInsetsToMargins drop the inset on the side away from a drawer's edge. Insets arrive as
 * Object and are cast here.
 */
package com.garlelio.util.android.view;

import android.annotation.TargetApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

@TargetApi(20)
class WindowInsetsHelper {

	public static void setupFullscreen(View v) {
		if (v instanceof InsetsAware) {
			v.setOnApplyWindowInsetsListener(new InsetsListener());
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	public static void applyInsets(View child, Object insets, int drawerGravity) {
		WindowInsets wi = (WindowInsets) insets;

		// A left drawer has its right inset zeroed, and a right drawer its left inset; e.g. insets
		// 10,48,20,96 with LEFT become 10,48,0,96. Any other gravity keeps all four.
		if (drawerGravity == Gravity.LEFT) {
			wi = wi.replaceSystemWindowInsets(
					wi.getSystemWindowInsetLeft(),
					wi.getSystemWindowInsetTop(),
					0,
					wi.getSystemWindowInsetBottom()
			);
		} else if (drawerGravity == Gravity.RIGHT) {
			wi = wi.replaceSystemWindowInsets(
					0,
					wi.getSystemWindowInsetTop(),
					wi.getSystemWindowInsetRight(),
					wi.getSystemWindowInsetBottom()
			);
		}

		child.dispatchApplyWindowInsets(wi);
	}

	public static void applyInsetsToMargins(ViewGroup.MarginLayoutParams lp, Object insets, int drawerGravity) {
		WindowInsets wi = (WindowInsets) insets;

		if (drawerGravity == Gravity.LEFT) {
			wi = wi.replaceSystemWindowInsets(
					wi.getSystemWindowInsetLeft(),
					wi.getSystemWindowInsetTop(),
					0,
					wi.getSystemWindowInsetBottom()
			);
		} else if (drawerGravity == Gravity.RIGHT) {
			wi = wi.replaceSystemWindowInsets(
					0,
					wi.getSystemWindowInsetTop(),
					wi.getSystemWindowInsetRight(),
					wi.getSystemWindowInsetBottom()
			);
		}

		// Apply insets in margins instead
		lp.leftMargin = wi.getSystemWindowInsetLeft();
		lp.topMargin = wi.getSystemWindowInsetTop();
		lp.rightMargin = wi.getSystemWindowInsetRight();
		lp.bottomMargin = wi.getSystemWindowInsetBottom();
	}

	/**
	 * A null insets object counts as no top inset.
	 */
	public static int getTopInset(Object insets) {
		return insets != null ? ((WindowInsets)insets).getSystemWindowInsetTop() : 0;
	}

	static class InsetsListener implements View.OnApplyWindowInsetsListener {
		@Override public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
			((InsetsAware) v).onInsetsChanged(insets, insets.getSystemWindowInsetTop() > 0);
			// uiShown is judged from a nonzero top inset; the system window insets are then
			// consumed, so the returned insets carry none of them onward.
			WindowInsets remaining = insets.consumeSystemWindowInsets();
			return remaining;
		}
	}
}
