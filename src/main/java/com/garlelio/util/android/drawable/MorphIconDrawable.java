/*
 * Draws an icon made of three filled bars and morphs between shapes such as arrow, plus, close and
 * check. A MorphShape holds three MorphFrames giving each bar's size, rotation and offset in dp.
 * setShape loads the outgoing and incoming frames into fromState and toState, and each tick of the
 * 555 ms animator blends them into renderState. draw then scales renderState by the screen
 * density. Flip modes also spin the whole icon by 180 degrees, ending on a reversed frame set that
 * looks like the plain shape once rotated.
 */
package com.garlelio.util.android.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import com.garlelio.app.App;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.animation.EaseInterpolators;
import com.garlelio.util.json.MathUtils;

public class MorphIconDrawable extends Drawable implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	public enum MorphMode {
		NONE, MORPH, MORPH_FLIP_FORWARD, MORPH_FLIP_BACKWARD
	}

	/**
	 * Only ARROW_SHAPE is flippable, so it alone gets mirrored frame sets; the other shapes reuse
	 * their plain sets when flipped.
	 */
	public final static MorphShape ARROW_SHAPE = new MorphShape(
			new MorphFrame(12, 2, -45, -4.33f, -3.5f),
			new MorphFrame(14.66f, 2, 0, 0.75f, 0),
			new MorphFrame(12, 2, 45, -4.33f, 3.5f),
			true);
	public final static MorphShape PLUS_SHAPE = new MorphShape(
			new MorphFrame(18, 2, 0, 0, -5),
			new MorphFrame(18, selectByDirection(2, 2.3f), 0, 0, selectByDirection(0, 0.5f)),
			new MorphFrame(18, 2, 0, 0, selectByDirection(5, 5.5f)));
	/**
	 * The centre bar has width 0, so morphing into this shape shrinks it away.
	 */
	public final static MorphShape CLOSE_SHAPE = new MorphShape(
			new MorphFrame(18, 2, 45, 0, 0),
			new MorphFrame(0, 2, 0, 0, 0),
			new MorphFrame(18, 2, -45, 0, 0));
	public static final MorphShape CHECK_SHAPE = new MorphShape(
			new MorphFrame(18, 2, -45, 2.33f, 0),
			new MorphFrame(18, 2, -45, 2.33f, 0),
			new MorphFrame(8, 2, 45, -5.66f, 3.5f));

	public static final Interpolator INTERPOLATOR = EaseInterpolators.ICON_MORPH;
	private MorphShape shape;
	private final MorphState renderState;
	private final MorphState fromState;
	private final MorphState toState;
	private final ValueAnimator animator;
	private final float density;
	private boolean morphing;
	private final Paint paint;
	private boolean flipped;

	/**
	 * Returns the second argument when the display density is between 1.3 and 1.4, otherwise the
	 * first.
	 */
	private static float selectByDirection(float regular, float rtl) {
		if (MathUtils.isBetween(1.3f, 1.4f, DensityUtils.getDensity()))
			return rtl;
		return regular;
	}


	public static class MorphShape {
		private final MorphFrame[] frames;
		private final MorphFrame[] reversedFrames;
		private
		final MorphFrame[] flippedFrames;
		private
		final MorphFrame[] flippedReversedFrames;

		public MorphShape(MorphFrame top, MorphFrame center, MorphFrame bottom) {
			this(top, center, bottom, false);
		}

		public MorphShape(MorphFrame top, MorphFrame center, MorphFrame bottom, boolean flippable) {
			frames = new MorphFrame[]{top, center, bottom};
			// Reversed frames swap the top and bottom bars and negate both offsets, so drawn under
			// a 180 degree canvas rotation they reproduce the plain shape. For the arrow, the top
			// bar (-45, -4.33, -3.5) becomes the third part at (-45, 4.33, 3.5), which the
			// rotation puts back at (-4.33, -3.5).
			reversedFrames = new MorphFrame[]{bottom.mirrorHorizontal(), center.mirrorHorizontal(), top.mirrorHorizontal()};
			if (flippable) {
				// Flipped frames negate rotation and horizontal offset, mirroring the shape left
				// to right.
				flippedFrames = new MorphFrame[]{top.mirrorVertical(), center.mirrorVertical(), bottom.mirrorVertical()};
				flippedReversedFrames = new MorphFrame[]{
						flippedFrames[2].mirrorHorizontal(),
						flippedFrames[1].mirrorHorizontal(),
						flippedFrames[0].mirrorHorizontal()
				};
			} else {
				flippedFrames = frames;
				flippedReversedFrames = reversedFrames;
			}
		}

		public MorphFrame[] select(boolean reversed, boolean flipped) {
			if (reversed) {
				if (flipped)
					return flippedReversedFrames;
				else
					return reversedFrames;
			} else {
				if (flipped)
					return flippedFrames;
				else
					return frames;
			}
		}
	}


	/**
	 * Widths, heights and offsets are in dp and are scaled by the density in draw; rotation is in
	 * degrees about the bar's centre.
	 */
	public static class MorphFrame {
		private final float width;
		private final float height;
		private final float translateY;
		private final float translateX;
		private final float rotation;

		public MorphFrame(float width, float height, float rotation, float translateX, float translateY) {
			this.width = width;
			this.height = height;
			this.rotation = rotation;
			this.translateX = translateX;
			this.translateY = translateY;
		}

		private MorphFrame mirrorHorizontal() {
			return new MorphFrame(width, height, rotation, -translateX, -translateY);
		}

		private MorphFrame mirrorVertical() {
			return new MorphFrame(width, height, -rotation, -translateX, translateY);
		}
	}

	/**
	 * Mutable copy of a frame's values, rewritten on each tick by applyAnimation.
	 */
	public static class MorphPart {
		private float width;
		private float height;
		private float rotation;
		private float translateX;
		private float translateY;

		private void setFrom(MorphFrame frame) {
			width = frame.width;
			height = frame.height;
			rotation = frame.rotation;
			translateX = frame.translateX;
			translateY = frame.translateY;
		}

		private void copyFrom(MorphPart part) {
			width = part.width;
			height = part.height;
			rotation = part.rotation;
			translateX = part.translateX;
			translateY = part.translateY;
		}
	}

	/**
	 * Holds three parts plus a rotation for the whole icon. setFrom loads only the parts, so
	 * callers set the rotation separately.
	 */
	private static class MorphState {
		private float rotation;
		private final MorphPart[] parts;

		public MorphState() {
			parts = new MorphPart[]{
					new MorphPart(),
					new MorphPart(),
					new MorphPart(),
			};
		}

		public void copyFrom(MorphState state) {
			for (int i = 0, l = state.parts.length; i < l; i++) {
				parts[i].copyFrom(state.parts[i]);
			}
			rotation = state.rotation;
		}

		public void setFrom(MorphFrame[] frames) {
			for (int i = 0, l = frames.length; i < l; i++) {
				parts[i].setFrom(frames[i]);
			}
		}

		public void setRotation(float rotation) {
			this.rotation = rotation;
		}
	}


	public MorphIconDrawable(Context context, int color) {
		renderState = new MorphState();
		fromState = new MorphState();
		toState = new MorphState();
		density = App.getApp().getContext().getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setInterpolator(INTERPOLATOR);
		animator.setDuration(555);
		animator.addUpdateListener(this);
		animator.addListener(this);
	}

	/**
	 * 18 by 17 dp in pixels, for example 36 by 34 at density 2.
	 */
	@Override
	public int getIntrinsicWidth() {
		return (int) scaleToDensity(18);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) scaleToDensity(17);
	}


	public void setShape(MorphShape shape, MorphMode morphMode) {
		if (this.shape == shape)
			return;
		// With no previous shape there is nothing to morph from, so the first shape always appears
		// without animation. A null mode is treated like NONE below.
		if (this.shape == null)
			morphMode = MorphMode.NONE;
		// A morph already under way is cancelled but remembered, so the new one can start from
		// what is currently on screen.
		boolean wasMorphing = morphing;
		if (morphing) {
			animator.cancel();
			morphing = false;
		}
		MorphShape previousShape = this.shape;
		this.shape = shape;
		// Forward flips end at this rotation with reversed frames and backward flips start from
		// it, so both look like the plain shape at rest.
		float flip = flipped ? -180f : 180f;
		if (morphMode != null && morphMode != MorphMode.NONE) {
			switch (morphMode) {
				case MORPH:
					fromState.setRotation(0f);
					fromState.setFrom(previousShape.select(false, flipped));
					toState.setRotation(0f);
					toState.setFrom(shape.select(false, flipped));
					break;
				case MORPH_FLIP_FORWARD:
					fromState.setRotation(0f);
					fromState.setFrom(previousShape.select(false, flipped));
					toState.setRotation(flip);
					toState.setFrom(shape.select(true, flipped));
					break;
				case MORPH_FLIP_BACKWARD:
					fromState.setRotation(flip);
					fromState.setFrom(previousShape.select(true, flipped));
					toState.setRotation(0f);
					toState.setFrom(shape.select(false, flipped));
					break;
			}
			// When a morph is interrupted, the last rendered state, rotation included, replaces
			// the computed starting point, so there is no jump.
			if (wasMorphing)
				fromState.copyFrom(renderState);
			morphing = true;
			animator.start();
		} else {
			// Without a morph both states hold the new shape, and applyAnimation copies toState
			// straight into renderState.
			toState.setRotation(0f);
			fromState.setFrom(shape.select(false, flipped));
			toState.setRotation(0f);
			toState.setFrom(shape.select(false, flipped));
		}
		applyAnimation();
		invalidateSelf();
	}


	public ValueAnimator getAnimator() {
		return animator;
	}

	public Paint getPaint() {
		return paint;
	}


	/**
	 * Mid-morph, every bar value and the icon rotation are linear blends of fromState and toState
	 * at the eased animator value; a width going from 18 to 0 is 9 at 0.5. Otherwise renderState
	 * becomes the target.
	 */
	private void applyAnimation() {
		if (shape == null)
			return;
		if (morphing) {
			float progress = (float) animator.getAnimatedValue();
			renderState.setRotation(interpolate(progress, fromState.rotation, toState.rotation));
			for (int i = 0; i < 3; i++) {
				MorphPart part = renderState.parts[i];
				MorphPart from = fromState.parts[i];
				MorphPart to = toState.parts[i];
				part.width = interpolate(progress, from.width, to.width);
				part.height = interpolate(progress, from.height, to.height);
				part.rotation = interpolate(progress, from.rotation, to.rotation);
				part.translateX = interpolate(progress, from.translateX, to.translateX);
				part.translateY = interpolate(progress, from.translateY, to.translateY);
			}
		} else {
			renderState.copyFrom(toState);
		}
	}


	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		applyAnimation();
		invalidateSelf();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		morphing = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		morphing = false;
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}


	/**
	 * The canvas is rotated once for the whole icon. Each bar is then shifted by its offset and
	 * rotated about its own shifted centre, because the pivot (cx, cy) is applied after the
	 * translate. At density 2, an 18 by 2 bar becomes a 36 by 4 pixel rect centred on the bounds
	 * centre.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (shape == null)
			return;
		float cx = getBounds().exactCenterX();
		float cy = getBounds().exactCenterY();
		canvas.save();
		canvas.rotate(renderState.rotation, cx, cy);
		for (int i = 0; i < 3; i++) {
			MorphPart part = renderState.parts[i];
			float width = scaleToDensity(part.width);
			float height = scaleToDensity(part.height);
			float rotation = part.rotation;
			float translateX = scaleToDensity(part.translateX);
			float translateY = scaleToDensity(part.translateY);
			canvas.save();
			canvas.translate(translateX, translateY);
			canvas.rotate(rotation, cx, cy);
			float l = cx - width / 2f;
			float r = cx + width / 2f;
			float t = cy - height / 2f;
			float b = cy + height / 2f;
			canvas.drawRect(l, t, r, b, paint);
			canvas.restore();
		}
		canvas.restore();
	}

	private float scaleToDensity(float size) {
		return size * density;
	}

	@Override
	public void setAlpha(int i) {
		paint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}


	private static float interpolate(float progress, float from, float to) {
		return from + (to - from) * progress;
	}

}
