/*
 * A ViewPager whose page swiping can be turned off, and which keeps its own list of page-change
 * listeners. While locked, both touch entry points refuse the event. The mirrored listener list
 * lets an outside caller fire onPageSelected on every registered listener.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager with a lockable swipe.
 */
public class LockableViewPager extends ViewPager {

	/**
	 * Mirrors the listeners passed to add and remove, so dispatchPageSelected can reach them.
	 */
	private final List<OnPageChangeListener> pageListeners = new ArrayList<>();
	private boolean swipeLocked = false;

	public LockableViewPager(Context context) {
		super(context);
	}

	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void lockSwipe() {
		swipeLocked = true;
	}

	public void unlockSwipe() {
		swipeLocked = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting leaves the touch to the child views, so their own scrolling and clicks
		// still work.
		if (swipeLocked) {
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, touches that reach the pager itself do not swipe pages either.
		if (swipeLocked) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		super.addOnPageChangeListener(listener);
		pageListeners.add(listener);
	}

	/**
	 * Allows classes wrapping this ViewPager dispatch the callbacks to listeners.
	 */
	public void dispatchPageSelected(int position) {
		// Calls onPageSelected on each listener in the order they were added, without changing the
		// current page.
		for (OnPageChangeListener listener : pageListeners) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		// Removes the listener from both the superclass and the mirror list, keeping the two in
		// step.
		super.removeOnPageChangeListener(listener);
		pageListeners.remove(listener);
	}
}
