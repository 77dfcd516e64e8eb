package com.garlelio.util.ui;

import android.app.Activity;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.garlelio.util.android.ContextUtil;

public final class TooltipRules {

	private TooltipRules() {}

	/**
	 * Whether a tooltip may be shown now: the context's activity is on screen and not closing, and
	 * no screen reader explores by touch (a tooltip would cover what it reads).
	 */
	public static boolean canShow(Context context) {
		Activity activity = ContextUtil.getActivity(context);
		// No activity behind the context, or one finishing or destroyed, means no tooltip.
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			return false;
		}
		// When the service is unavailable no screen reader is assumed, and the tooltip may show.
		AccessibilityManager accessibility = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return accessibility == null || !accessibility.isTouchExplorationEnabled();
	}
}
