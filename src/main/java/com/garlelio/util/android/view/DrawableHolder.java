/*
 * Owns one drawable for a view. The view forwards its size, state, touch and draw calls here, and
 * each call reaches the drawable only while one is set.
 */
package com.garlelio.util.android.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.garlelio.util.android.drawable.DrawableTouchHelper;

/**
 * Holds a {@link Drawable} for a view and forwards the calls that need to be made on it.
 */
public class DrawableHolder {

	private Drawable drawable;
	private final View view;

	public DrawableHolder(View view) {
		this.view = view;
	}

	public void setDrawable(Drawable d) {
		// Clearing the old callback stops a replaced drawable from invalidating the view; the new
		// drawable gets the view as its callback so its own changes redraw it.
		if (drawable != null) {
			drawable.setCallback(null);
		}

		drawable = d;

		if (drawable != null) {
			drawable.setCallback(view);
		}

		view.invalidate();
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (drawable != null) {
			// The drawable always covers the whole view, from the origin to the new size.
			drawable.setBounds(0, 0, w, h);
		}
	}

	public void refreshState() {
		if (drawable != null && drawable.isStateful()) {
			drawable.setState(view.getDrawableState());
		}
	}

	public void onTouchEvent(MotionEvent e) {
		DrawableTouchHelper.onTouch(drawable, e);
	}

	public void jumpToState() {
		if (drawable != null) {
			drawable.jumpToCurrentState();
		}
	}

	public boolean isCurrent(Drawable d) {
		return d == drawable;
	}

	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	/** Implemented by views that accept a foreground drawable. */
	public interface ForegroundHost {
		void setForegroundDrawable(Drawable d);
	}
}
