/*
 * Gives size changes first to the foreground holder and then to the listener, passes the width
 * spec through widthHelper before measuring, and draws the foreground after the children. The
 * drawable callbacks for state changes, verification and jumping to state are routed to the
 * holder. That way the foreground redraws and follows pressed and other states as a built-in
 * drawable would. The drawable state also gets the theme state and the toolbar style state merged
 * in.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

/**
 * A RelativeLayout that notifies a listener when its size changes, can cap its width at
 * android:maxWidth, and draws an optional foreground drawable over its children.
 */
public class ResizeDetectRelativeLayout extends RelativeLayout implements ResizeNotifier, DrawableHolder.ForegroundHost {

	private OnResizeListener resizeListener;
	private final ResizeWidthHelper widthHelper;
	/**
	 * The holder is given this view as its host.
	 */
	private final DrawableHolder foreground = new DrawableHolder(this);

	public ResizeDetectRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		// widthHelper reads the same attributes and styles the superclass was built with.
		widthHelper = new ResizeWidthHelper(context, attrs, defStyle, defStyleRes);
	}

	public ResizeDetectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		widthHelper = new ResizeWidthHelper(context, attrs, defStyle);
	}

	public ResizeDetectRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		widthHelper = new ResizeWidthHelper(context, attrs);
	}

	public ResizeDetectRelativeLayout(Context context) {
		super(context);
		widthHelper = new ResizeWidthHelper();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The foreground is updated before the listener runs.
		foreground.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) resizeListener.onResize(this, w, h, oldw, oldh);
	}

	@Override
	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// The two extra slots hold the theme state and the toolbar style state merged below.
		int[] state = super.onCreateDrawableState(extraSpace + 2);
		// Fills the slots reserved above; without the +2 the merged states would not fit in the
		// array.
		mergeDrawableStates(state, ThemeStates.getThemeState(this));
		StyledToolbar.mergeStates(this, state);
		return state;
	}

	public int getMaxWidth() {
		return widthHelper.getMaxWidth();
	}

	public void setMaxWidth(int maxWidth) {
		widthHelper.setMaxWidth(maxWidth);
		// A new maximum only takes effect in onMeasure, hence the layout request.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width spec is limited; the height spec passes unchanged.
		super.onMeasure(widthHelper.limitWidthSpec(widthMeasureSpec), heightMeasureSpec);
	}

	/** Drawn over the children, sized to this view, following its state and touches. */
	@Override
	public void setForegroundDrawable(Drawable d) {
		foreground.setDrawable(d);
		if (d != null) {
			// Bounds are set at once because onSizeChanged runs only when the size changes, which
			// may never happen again.
			d.setBounds(0, 0, getWidth(), getHeight());
			foreground.refreshState();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// After the children, so the foreground lies on top of them.
		foreground.draw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The holder sees every touch before the children do; it does not change whether the touch
		// is handled.
		foreground.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		foreground.refreshState();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this the foreground's own invalidations would not redraw this view.
		return foreground.isCurrent(who) || super.verifyDrawable(who);
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		// The foreground skips its state animation along with the other drawables.
		foreground.jumpToState();
	}
}
