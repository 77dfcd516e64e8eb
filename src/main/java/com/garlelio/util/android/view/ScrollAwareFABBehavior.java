/*
 * CoordinatorLayout behaviour that hides a floating action button with a scale-and-fade animation
 * when nested content scrolls down, and brings it back when the content scrolls up. The animating
 * flag, set by the hide animation's listener, stops a second hide from starting mid-animation,
 * while the button's visibility decides which direction may run.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.garlelio.util.android.animation.EaseInterpolators;

/**
 * FAB behavior that hides the FAB when the list is scrolling down and shows it again when scrolling up.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
	
	/**
	 * CoordinatorLayout needs this constructor to create the behaviour from a layout attribute; it
	 * stores nothing.
	 */
	@SuppressWarnings("unused")
	public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {}
	
	private static final Interpolator interpolator = EaseInterpolators.FAB_SCALE_INTERPOLATOR;
	
	private boolean animating = false;
	
	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		// Accepts a scroll whose axes are exactly vertical; anything else is left to the
		// superclass.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}
	
	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		
		// Positive dyConsumed means the content moved toward its end: dy 12 on a visible, idle
		// button hides it, and dy -12 on an invisible, enabled button shows it.
		if(dyConsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
			hide(child);
		} else if(dyConsumed < 0 && child.getVisibility() != View.VISIBLE && child.isEnabled()) {
			show(child);
		}
	}
	
	
	private void hide(final FloatingActionButton button) {
		ViewCompat.animate(button)
			.scaleX(0f)
			.scaleY(0f)
			.alpha(0f)
			.setInterpolator(interpolator)
			.withLayer()
			.setListener(new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationStart(View view) {
					animating = true;
				}
				
				@Override
				public void onAnimationCancel(View view) {
					animating = false;
				}
				
				@Override
				public void onAnimationEnd(View view) {
					// Once shrunk, the button goes invisible and its scale and alpha return to 1,
					// which show() then detects.
					animating = false;
					view.setVisibility(View.INVISIBLE);
					// reset view scalings
					button.setScaleX(1);
					button.setScaleY(1);
					button.setAlpha(1);
				}
			})
			.start();
	}
	
	private void show(final FloatingActionButton button) {
		// Alpha 1 here means a finished hide reset the values, so the button starts from zero to
		// grow in; a hide cancelled part-way keeps its current values and grows from there.
		if(button.getAlpha() == 1) {
			button.setScaleX(0);
			button.setScaleY(0);
			button.setAlpha(0);
		}
		
		button.setVisibility(View.VISIBLE);
		ViewCompat.animate(button)
			.scaleX(1f)
			.scaleY(1f)
			.alpha(1f)
			.setInterpolator(interpolator)
			.withLayer()
			.setListener((ViewPropertyAnimatorListener) null)
			.start();
	}
}
