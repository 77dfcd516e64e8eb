package com.garlelio.util.android.drawable;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.garlelio.util.android.DensityUtils;

public final class DrawableTouchHelper {

	private DrawableTouchHelper() {}

	/** Moves the drawable's hotspot (where a ripple starts) to the touch; a null drawable is skipped. */
	public static void onTouch(Drawable drawable, MotionEvent event) {
		if (drawable == null || event == null) {
			return;
		}
		// Only down and move set the hotspot, so on up or cancel it stays where the finger last
		// was.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				drawable.setHotspot(event.getX(), event.getY());
				break;
			default:
				break;
		}
	}

	public static float dpToPx(float dp) {
		return DensityUtils.dpToPixelsFloat(dp);
	}
}
