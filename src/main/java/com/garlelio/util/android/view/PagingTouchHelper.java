package com.garlelio.util.android.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns horizontal flings into page swipes. It claims a touch stream only when a listener takes
 * the swipe, so all other touches go on to the view.
 */
public class PagingTouchHelper {

	public interface SwipeListener {
		/** @return true when the swipe was used */
		boolean onSwipe(boolean forward);
	}

	private final GestureDetector detector;
	private final int minFlingVelocity;
	private SwipeListener listener;
	private boolean swiped;

	public PagingTouchHelper(Context context) {
		// The threshold is four times the system's minimum fling speed, so slow flings do not turn
		// pages.
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The horizontal speed must be more than twice the vertical. With vx 2000, vy 900
				// passes, while vy 1000 fails.
				if (listener == null || Math.abs(velocityX) < minFlingVelocity || Math.abs(velocityX) <= Math.abs(velocityY) * 2) {
					return false;
				}
				// A fling to the left moves forward, to the next page.
				swiped = listener.onSwipe(velocityX < 0);
				return swiped;
			}
		});
	}

	public void setSwipeListener(SwipeListener listener) {
		this.listener = listener;
	}

	/** True when the event completed a swipe that the listener took. */
	public boolean handleTouch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// This resets at each new gesture. Until then, a taken swipe stays true for every
			// later event of the same stream.
			swiped = false;
		}
		detector.onTouchEvent(event);
		return swiped;
	}
}
