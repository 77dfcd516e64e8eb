package com.garlelio.util.android.view;

/** A view that tells a listener when its size changes. */
public interface ResizeNotifier {
	/**
	 * In the layouts here, a new listener replaces the previous one, and null stops the calls.
	 */
	void setOnResizeListener(OnResizeListener listener);
}
