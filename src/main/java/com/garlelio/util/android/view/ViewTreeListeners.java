/*
 * Holds a view tree observer with layout and scroll listeners, and removes them on detach.
 */
package com.garlelio.util.android.view;

import android.view.ViewTreeObserver;

import com.garlelio.util.android.AndroidVersion;

public class ViewTreeListeners {

	private ViewTreeObserver observer;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private ViewTreeObserver.OnScrollChangedListener scrollListener;

	private boolean attached;

	public void detach() {
		attached = false;
		// Removal is skipped when no observer is held, when it is no longer alive, or before Jelly
		// Bean.
		if (observer != null && observer.isAlive()) {
			if (AndroidVersion.isAtLeastJellyBean()) {
				observer.removeOnGlobalLayoutListener(layoutListener);
				observer.removeOnScrollChangedListener(scrollListener);
			}
		}
	}


}
