package com.garlelio.util.android;

import android.webkit.WebSettings;

public final class WebViewUtil {

	private WebViewUtil() {}

	/**
	 * The settings every app web view starts from: text at its own size, no saved form data or
	 * passwords, and, with {@code hideZoomButtons}, pinch zoom without the on-screen buttons.
	 */
	@SuppressWarnings("deprecation")
	public static void applyDefaults(WebSettings settings, boolean hideZoomButtons) {
		// Page text stays at 100 percent, whatever the system font size.
		settings.setTextZoom(100);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setDisplayZoomControls(!hideZoomButtons);
	}
}
