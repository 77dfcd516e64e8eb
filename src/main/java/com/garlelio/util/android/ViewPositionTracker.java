package com.garlelio.util.android;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when a view's place on screen changes. With {@code everyFrame} it checks
 * before each frame is drawn (so it follows animations); otherwise after each layout pass.
 */
public class ViewPositionTracker {

	public interface Listener {
		void onChanged(int left, int top, int right, int bottom);
	}

	private final View view;
	private final Listener listener;
	private final int[] location = new int[2];
	private final int[] last = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
	private final ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			check();
			// True lets the frame draw.
			return true;
		}
	};
	private final ViewTreeObserver.OnGlobalLayoutListener layout = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			check();
		}
	};
	private final boolean everyFrame;
	private ViewTreeObserver observer;

	private ViewPositionTracker(View view, Listener listener, boolean everyFrame) {
		this.view = view;
		this.listener = listener;
		this.everyFrame = everyFrame;
	}

	public static ViewPositionTracker track(View view, Listener listener, boolean everyFrame) {
		ViewPositionTracker tracker = new ViewPositionTracker(view, listener, everyFrame);
		tracker.observer = view.getViewTreeObserver();
		if (everyFrame) {
			tracker.observer.addOnPreDrawListener(tracker.preDraw);
		} else {
			tracker.observer.addOnGlobalLayoutListener(tracker.layout);
		}
		// The position at start is the baseline and is not reported; only later moves are.
		view.getLocationOnScreen(tracker.location);
		tracker.remember();
		return tracker;
	}

	public void stop() {
		// A view tree observer can die when the view is attached elsewhere; then the view's
		// current one is used.
		ViewTreeObserver o = observer.isAlive() ? observer : view.getViewTreeObserver();
		if (everyFrame) {
			o.removeOnPreDrawListener(preDraw);
		} else {
			o.removeOnGlobalLayoutListener(layout);
		}
	}

	private void remember() {
		last[0] = location[0];
		last[1] = location[1];
		last[2] = location[0] + view.getWidth();
		last[3] = location[1] + view.getHeight();
	}

	void check() {
		view.getLocationOnScreen(location);
		int right = location[0] + view.getWidth();
		int bottom = location[1] + view.getHeight();
		// Any edge change counts, so a resize in place is reported too.
		if (location[0] != last[0] || location[1] != last[1] || right != last[2] || bottom != last[3]) {
			// Remembered before the listener runs, so a nested check sees the new bounds.
			remember();
			listener.onChanged(last[0], last[1], last[2], last[3]);
		}
	}
}
