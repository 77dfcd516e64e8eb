/*
 * Draws one dot bitmap per page in a centered row, with the current page's dot drawn larger.
 * setPosition records the page count and positions. When the current page moves away from the
 * previous one, it starts a 190ms animator from 0 to 0.21 that grows the new dot from 0.41 to 0.62
 * scale and shrinks the previous dot from 0.62 to 0.41. The view listens to its own animator, and
 * a null animator field means no animation is running. Measured size comes from the page count and
 * the bitmap height.
 */
package com.garlelio.util.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.owen.AgainPro.R;

/**
 * A dot indicator for a ViewPager position
 */
public class ViewPagerIndicator extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
	
	private int pageCount;
	/**
	 * Only drawn differently while an animation runs.
	 */
	private int previousPosition;
	private int currentPosition;
	private final RectF bounds = new RectF();
	
	/**
	 * Distance between dot centers, 13dp in pixels.
	 */
	private int dotSpacing;
	private Bitmap dotBitmap;
	private Paint paint;
	
	// Animation state
	private ValueAnimator animator;
	/**
	 * Added to 0.41 for the current dot and subtracted from 0.62 for the previous one, so both
	 * sizes meet their resting values at 0.21.
	 */
	private float animationFraction; // 0 - .21
	private static final Interpolator interpolator = new DecelerateInterpolator();
	

	public ViewPagerIndicator(Context context) {
		super(context);
		initPaint();
	}
	
	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		dotSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
		dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator);
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
	}
	
	/**
	 * Replaces the bitmap; the new one is used from the next draw.
	 */
	public void setInvertedIndicator() {
		dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_inverted);
	}
	
	public void setPosition(int pages, int previous, int current) {
		// A call that changes only the previous position does nothing.
		if (pageCount == pages && current == currentPosition) {
			return;
		}
		// Only animate when the current position moves away from the previous one
		boolean animate = current != currentPosition && previous != current;
		pageCount = pages;
		previousPosition = previous;
		currentPosition = current;
		if (animate) {
			animator = ValueAnimator.ofFloat(0, .21f).setDuration(190);
			animator.setInterpolator(interpolator);
			animator.addUpdateListener(this);
			animator.addListener(this);
			animator.start();
		} else {
			// Dropping the animator makes onDraw use the resting sizes right away;
			// onAnimationCancel does nothing, so this line is what clears the field.
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
		}
		invalidate();
	}
	
	
	// Animation

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if (animator == null) {
			return; // Ignore updates once the animation has ended or was cancelled
		}
		animationFraction = (Float) animation.getAnimatedValue();
		invalidate();
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		// Once the animator is gone, onDraw draws the current dot at 0.62 and the previous one at
		// 0.41.
		animator = null;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
	}
	
	// Drawing

	@Override
	protected int getSuggestedMinimumHeight() {
		// Height of the largest dot, the current one at 0.62 scale.
		return (int) (dotBitmap.getHeight() * .62f);
	}
	
	@Override
	protected int getSuggestedMinimumWidth() {
		// For example, 5 pages at 13dp spacing give 65dp.
		return pageCount * dotSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides the superclass result, so the parent's measure specs do not affect the final
		// size.
		int depth = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();
        setMeasuredDimension(depth, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Center the dots bitmap
		RectF b = bounds;
		float bitmapW = dotBitmap.getWidth();
		float bitmapH = dotBitmap.getHeight();
		float y = getHeight() / 2f;
		// Center of the first dot: width 100, spacing 13 and 5 pages give (100 − 65) / 2 + 6.5 =
		// 24.
		float x = (getWidth() - dotSpacing * pageCount) / 2f + dotSpacing / 2f;
		for (int i = 0, n = pageCount; i < n; i++) {
			float scale;
			if (i == currentPosition) {
				// At rest 0.62; while animating, 0.41 plus the fraction, reaching 0.62 at the end.
				scale = animator == null ? .62f : (animationFraction + .41f);
			} else if (i == previousPosition && animator != null) {
				scale = .62f - animationFraction;
			} else {
				scale = .41f;
			}
			float w = bitmapW * scale;
			float h = bitmapH * scale;

			// Rectangle of the scaled size centered on (x, y); with a null source rectangle the
			// whole bitmap is scaled into it.
			b.set(x - w/2f, y - h/2f, x + w/2f, y + h/2f);
			canvas.drawBitmap(dotBitmap, null, b, paint);
			x += dotSpacing;
		}
	}


}
