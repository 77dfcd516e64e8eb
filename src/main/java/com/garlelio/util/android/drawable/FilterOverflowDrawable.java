/*
 * Draws a three-row icon that morphs between two looks: a filter look of three long lines, each
 * broken by a ring at its own horizontal offset, and an overflow look of three small dots stacked
 * vertically. An animated FILTER/OVERFLOW switch runs a 700 ms progress animator for ring offsets
 * and sizes, plus three line-length animators of differing lengths. Every update invalidates the
 * drawable. While the progress animator is counted as running, draw reads their live values;
 * otherwise it draws the static look of the current state. Colors come from an AnimationBuilder
 * that is fed the drawable state.
 */
package com.garlelio.util.android.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.Interpolator;

import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.animation.AnimationBuilder;
import com.garlelio.util.android.animation.EaseInterpolators;
import com.garlelio.util.json.MathUtils;

public class FilterOverflowDrawable extends BaseBubbleDrawable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	public enum State {
		FILTER,
		OVERFLOW
	}

	private static final float ICON_SIZE = DensityUtils.dpToPx(19f);
	private static final float LINE_SPACING = scaleForDensity(6f);
	private final static float STROKE_WIDTH = DensityUtils.dpToPx(1.66f);
	private static final float[] LINE_OFFSETS = new float[]{
			-DensityUtils.dpToPx(3.33f),
			DensityUtils.dpToPx(4.2f),
			-DensityUtils.dpToPx(1.5f)
	};
	private static final float MAX_RADIUS = DensityUtils.dpToPx(3.145f);
	private static final float MIN_RADIUS = scaleForDensity(2f);

	private final float[] lineOffsets = new float[3];
	private final float[] lineSizes = new float[3];
	private final Paint linePaint;
	private final Paint circlePaint;
	private final AnimationBuilder transition;
	private State state;
	private ValueAnimator animator;
	private int activeAnimators;
	private float radius;
	private ValueAnimator[] lineAnimators = new ValueAnimator[3];

	/**
	 * Uses the rounded dp conversion when the display density is between 1.3 and 1.4, and the
	 * unrounded one otherwise.
	 */
	private static float scaleForDensity(float size) {
		if (MathUtils.isBetween(1.3f, 1.4f, DensityUtils.getDensity()))
			return DensityUtils.dpToPxRounded(size);
		return DensityUtils.dpToPx(size);
	}

	public FilterOverflowDrawable(Context context) {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(STROKE_WIDTH);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(STROKE_WIDTH);
		addPaint(linePaint);
		addPaint(circlePaint);

		transition = new AnimationBuilder(this, IconColors.forContext(context))
				.addPaint(linePaint)
				.addPaint(circlePaint)
				.setDuration(700)
				.setInterpolator(EaseInterpolators.STATE_TRANSITION)
				.setActive(false);
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) ICON_SIZE;
	}

	@Override
	public int getIntrinsicHeight() {
		// Stroke width plus three row spacings; taking LINE_SPACING as 6 and STROKE_WIDTH as 1.66
		// gives 19.66, truncated to 19.
		return (int) (STROKE_WIDTH + LINE_SPACING * 3);
	}

	public void setSpinning(boolean spinning) {
		transition.setActive(spinning);
	}

	public void setState(State state, boolean animate) {
		if (this.state == state)
			return;

		// The first call has no previous look to animate from, so it always applies directly.
		if (this.state == null)
			animate = false;

		if (animate) {
			setSpinning(true);
			if (state == State.OVERFLOW && this.state == State.FILTER)
				animateToOverflow();
			else if (state == State.FILTER && this.state == State.OVERFLOW)
				animateToFilter();
		}
		this.state = state;
		// Without animation every animator is cancelled, so draw falls back to the static look of
		// the new state.
		if (!animate) {
			setSpinning(false);
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
			for (int i = 0, lineAnimatorsLength = lineAnimators.length; i < lineAnimatorsLength; i++) {
				ValueAnimator lineAnimator = lineAnimators[i];
				if (lineAnimator != null) lineAnimator.cancel();
			}
			invalidateSelf();
		}
	}


	private void animateToFilter() {
		animateTo(0f, 1f, EaseInterpolators.FILTER_MORPH);
	}

	private void animateToOverflow() {
		animateTo(1f, 0f, EaseInterpolators.FILTER_MORPH);
	}


	/**
	 * Progress is 0 for overflow and 1 for filter. If a morph is already running, the new one
	 * starts from its current value, so reversing midway carries on from there: if the filter
	 * morph is cancelled at 0.4, the overflow morph runs from 0.4 to 0.
	 */
	private void animateTo(float from, float to, Interpolator interpolator) {
		if (animator != null) {
			from = (float) animator.getAnimatedValue();
			animator.cancel();
			animator = null;
		}
		// Each line animator has its own duration (700, 612 and 799 ms once truncated), so the
		// three lines change length out of step. They share the progress animator's from and to
		// values.
		lineAnimators[0] = createLineAnimator(from, to, 0, 700);
		lineAnimators[1] = createLineAnimator(from, to, 0, 612.5d);
		lineAnimators[2] = createLineAnimator(from, to, 0, 799.4d);
		animator = ValueAnimator.ofFloat(from, to);
		animator.setInterpolator(interpolator);
		animator.setDuration(700);
		animator.addUpdateListener(this);
		animator.addListener(this);
		animator.start();
	}


	private ValueAnimator createLineAnimator(float from, float to, long delay, double duration) {
		return createLineAnimator(from, to, delay, (long) duration);
	}

	private ValueAnimator createLineAnimator(float from, float to, long delay, long duration) {
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setInterpolator(EaseInterpolators.LINE_SIZE);
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		animator.addUpdateListener(this);
		animator.start();
		return animator;
	}


	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidateSelf();
	}

	/**
	 * Only the progress animator is registered as a listener, so this counter tracks whether it
	 * runs. Cancelling it in animateTo or setState also fires onAnimationEnd and lowers the count
	 * again.
	 */
	@Override
	public void onAnimationStart(Animator animator) {
		activeAnimators++;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		activeAnimators--;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}


	@Override
	protected boolean onStateChange(int[] stateSet) {
		super.onStateChange(stateSet);
		transition.applyState(stateSet);
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		float inset = 0f;
		// While animating, line lengths are the line animators' values times ICON_SIZE, and
		// offsets, radius and inset scale with progress p. Taking MIN_RADIUS as 2, MAX_RADIUS as
		// 3.145 and STROKE_WIDTH as 1.66, p = 0.5 gives a radius of 2.5725 and an inset of about
		// 0.46.
		if (activeAnimators > 0) {
			lineSizes[0] = (float) lineAnimators[0].getAnimatedValue() * ICON_SIZE;
			lineSizes[1] = (float) lineAnimators[1].getAnimatedValue() * ICON_SIZE;
			lineSizes[2] = (float) lineAnimators[2].getAnimatedValue() * ICON_SIZE;
			float linesProg = (float) animator.getAnimatedValue();
			lineOffsets[0] = LINE_OFFSETS[0] * linesProg;
			lineOffsets[1] = LINE_OFFSETS[1] * linesProg;
			lineOffsets[2] = LINE_OFFSETS[2] * linesProg;
			radius = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * linesProg;
			inset = (radius - STROKE_WIDTH) * linesProg;
		} else if (state == State.OVERFLOW) {
			lineSizes[0] = 0;
			lineSizes[1] = 0;
			lineSizes[2] = 0;
			lineOffsets[0] = 0;
			lineOffsets[1] = 0;
			lineOffsets[2] = 0;
			radius = MIN_RADIUS;
		} else if (state == State.FILTER) {
			lineSizes[0] = ICON_SIZE;
			lineSizes[1] = ICON_SIZE;
			lineSizes[2] = ICON_SIZE;
			lineOffsets[0] = LINE_OFFSETS[0];
			lineOffsets[1] = LINE_OFFSETS[1];
			lineOffsets[2] = LINE_OFFSETS[2];
			radius = MAX_RADIUS;
			inset = radius - STROKE_WIDTH;
		}
		// The ring's stroke spans from the inset to the outer radius, so the circle is drawn on its middle.
		float lineWidth = radius - inset;
		circlePaint.setStrokeWidth(lineWidth);
		radius = inset + lineWidth / 2f;
		drawSpoke(canvas, -1, lineOffsets[0], lineSizes[0]);
		drawSpoke(canvas, 0, lineOffsets[1], lineSizes[1]);
		drawSpoke(canvas, 1, lineOffsets[2], lineSizes[2]);
	}

	/**
	 * Row i of -1, 0 or 1 sits LINE_SPACING above, on or below the centre. The line is centred
	 * horizontally and split around the ring so it never crosses it; with lineSize 0 both checks
	 * fail and only the ring is drawn.
	 */
	private void drawSpoke(Canvas canvas, int i, float offset, float lineSize) {

		Rect b = getBounds();
		float dotX = b.exactCenterX() + offset;
		float j = (float) i;
		float lineY = b.exactCenterY() + LINE_SPACING * j;
		float lineStart = b.exactCenterX() - lineSize / 2f;
		float lineEnd = b.exactCenterX() + lineSize / 2f;

		float dotLeft = dotX - radius;
		float dotRight = dotX + radius;

		if (lineStart < dotLeft)
			canvas.drawLine(lineStart, lineY, Math.min(dotLeft, lineEnd), lineY, linePaint);
		if (lineEnd > dotRight)
			canvas.drawLine(Math.max(dotRight, lineStart), lineY, lineEnd, lineY, linePaint);

		canvas.drawCircle(dotX, lineY, radius, circlePaint);
	}

}
