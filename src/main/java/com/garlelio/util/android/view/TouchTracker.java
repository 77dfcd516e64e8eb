package com.garlelio.util.android.view;

import android.view.MotionEvent;

/**
 * Translates motion events into named touch events.
 *
 * Events are tagged with a sequence number, to allow each event
 * to logically belong to a set of events which are contiguously fired from
 * start to end. For example, in a series of events from start, move, move, move, end,
 * they would all share the same sequence number.
 */
public abstract class TouchTracker {

	/**
	 * Incremented on every ACTION_DOWN; events before the first down carry 0.
	 */
	private long sequence;
	private boolean moved;
	private boolean blocked;

	public TouchTracker() {}
	public void reset() {
		sequence++;
		moved = false;
		blocked = false;
	}

	/**
	 * Only up, cancel, down and move are dispatched; every other action, including pointer down
	 * and up, is dropped.
	 */
	public void onEvent(MotionEvent event) {
		String name;
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			name = "touchend";
			break;
		case MotionEvent.ACTION_CANCEL:
			name = "touchcancel";
			break;
		case MotionEvent.ACTION_DOWN:
			name = "touchstart";
			// A down starts a new sequence and clears moved and blocked, so block() lasts until
			// the next down.
			reset();
			break;
		case MotionEvent.ACTION_MOVE:
			// When blocked, one move still gets through, then later moves in the same sequence are
			// dropped.
			if (blocked && moved) { // ignore after first move if blocked
				return;
			}
			moved = true;
			name = "touchmove";
			break;
		default:
			return;
		}


		dispatch(name, sequence, event.getX(), event.getY());
	}


	/**
	 * Takes effect for the rest of the current sequence only.
	 */
	public void block() {
		blocked = true;
	}


	/** Called whenever a touch event occurs.
	 *
	 * @param name Touch event name.
	 * @param sequence Sequence number that groups this event with previous and future events.
	 * @param x X position of the event
	 * @param y Y position of the event
	 */
	public abstract void dispatch(String name, long sequence, float x, float y);

}
