package com.garlelio.util.android.webkit;

import android.webkit.WebView;

public final class JsInterface {

	/** Objects some platform versions put into every web view's script scope. */
	private static final String[] PLATFORM_INTERFACES = {"searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"};

	private JsInterface() {}

	/**
	 * Takes out the script objects the platform adds on its own, so pages can reach no Java
	 * object the app did not hand them.
	 */
	public static void removeSearchBoxInterface(WebView webView) {
		for (String name : PLATFORM_INTERFACES) {
			// A removal reaches a page's scripts only from the next load, so this must run before
			// pages are loaded.
			webView.removeJavascriptInterface(name);
		}
	}
}
