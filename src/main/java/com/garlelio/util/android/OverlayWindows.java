package com.garlelio.util.android;

import android.os.Build;
import android.view.WindowManager;

public final class OverlayWindows {

	private OverlayWindows() {}

	/** The window type for a window drawn over other apps on this platform. */
	@SuppressWarnings("deprecation")
	public static int getWindowType() {
		// From Android O on, windows over other apps take TYPE_APPLICATION_OVERLAY; earlier ones
		// use TYPE_PHONE.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}
}
