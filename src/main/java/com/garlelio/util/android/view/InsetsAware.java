/*
 * Callback for views that receive window insets and whether system UI is shown.
 */
package com.garlelio.util.android.view;

interface InsetsAware {
	/**
	 *
	 * @param insets android.view.WindowInsets.
	 */
	void onInsetsChanged(Object insets, boolean uiShown);
}
