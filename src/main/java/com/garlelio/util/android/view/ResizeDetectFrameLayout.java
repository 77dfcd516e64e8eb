/*
 * FrameLayout that reports each size change to one listener, caps its measured width through a
 * ResizeWidthHelper, and tells a second listener when a touch gesture starts inside it. Its
 * drawable state also carries the theme state and the toolbar states, so its drawables can be
 * styled by them.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

/**
 * custom FrameLayout that notifies a listener when the size changes.
 */
public class ResizeDetectFrameLayout extends FrameLayout implements ResizeNotifier {
	
	private OnResizeListener resizeListener;
	/**
	 * Built in every constructor from the same arguments the superclass receives.
	 */
	private final ResizeWidthHelper widthHelper;
	
	private CellAssets.ChangeListener touchListener;
	
	public ResizeDetectFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		widthHelper = new ResizeWidthHelper(context, attrs, defStyle, defStyleRes);
	}
	public ResizeDetectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		widthHelper = new ResizeWidthHelper(context, attrs, defStyle);
	}
	public ResizeDetectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		widthHelper = new ResizeWidthHelper(context, attrs);
	}
	public ResizeDetectFrameLayout(Context context) {
		super(context);
		widthHelper = new ResizeWidthHelper();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Called after the superclass so the listener sees the view already at its new size.
		if(resizeListener != null) resizeListener.onResize(this, w, h, oldw, oldh);
	}
	
	@Override
	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for two more slots than requested so the states merged next have room in the array.
		int[] state = super.onCreateDrawableState(extraSpace + 2);
		mergeDrawableStates(state, ThemeStates.getThemeState(this));
		StyledToolbar.mergeStates(this, state);
		return state;
	}
	
	public int getMaxWidth() {
		return widthHelper.getMaxWidth();
	}
	
	public void setMaxWidth(int maxWidth) {
		widthHelper.setMaxWidth(maxWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width spec is limited; the height spec passes through unchanged.
		super.onMeasure(widthHelper.limitWidthSpec(widthMeasureSpec), heightMeasureSpec);
	}
	
	public void setOnViewGroupTouchedListener(CellAssets.ChangeListener l) {
		touchListener = l;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Fires only on ACTION_DOWN, once per gesture, even when a child goes on to handle the
		// touch; whether to intercept is still left to the superclass.
		if(event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
			touchListener.onChanged();
		}
		return super.onInterceptTouchEvent(event);
	}
}
