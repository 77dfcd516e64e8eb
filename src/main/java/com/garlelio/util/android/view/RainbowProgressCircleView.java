package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.garlelio.util.android.DensityUtils;

/**
 * A round progress indicator drawn as a rainbow arc. Determinate, the arc covers the progress
 * (0 to 1) of the circle; indeterminate, a fixed arc turns around it.
 */
public class RainbowProgressCircleView extends View {

	/**
	 * The first colour is repeated at the end so that the sweep joins without a seam at 0/360
	 * degrees.
	 */
	private static final int[] RAINBOW = {0xFF50BCB6, 0xFF1EABF9, 0xFFEF4056, 0xFFFCB643, 0xFF50BCB6};
	private static final long TURN_MILLIS = 1200;
	private static final float INDETERMINATE_SWEEP = 270f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float progress;
	private boolean indeterminate = true;

	public RainbowProgressCircleView(Context context) {
		super(context);
		init();
	}

	public RainbowProgressCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RainbowProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(DensityUtils.dpToPx(3));
	}

	/** Shows the progress, from 0 to 1; values outside are held at the ends. */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public void setProgressIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = DensityUtils.dpToPx(40);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Insetting by half the stroke keeps the stroke, which is centred on the oval, inside the
		// view.
		float inset = paint.getStrokeWidth() / 2f;
		// The circle is the largest square inside the padding, centred in the leftover space.
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
		oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
		// The gradient is centred on the oval, so it is rebuilt whenever the size changes.
		paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), RAINBOW, null));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (oval.isEmpty()) {
			return;
		}
		if (indeterminate) {
			// The arc turns once every 1200 ms. At uptime 1500 the remainder is 300, giving 300 ×
			// 360 / 1200 = 90°.
			float angle = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
			// Subtracting 90° moves angle 0 from the right side to the top.
			canvas.drawArc(oval, angle - 90f, INDETERMINATE_SWEEP, false, paint);
			// A new frame is requested only while the view is visible, so a hidden spinner stops
			// redrawing.
			if (getVisibility() == VISIBLE) {
				postInvalidateOnAnimation();
			}
		} else if (progress > 0f) {
			canvas.drawArc(oval, -90f, progress * 360f, false, paint);
		}
	}
}
