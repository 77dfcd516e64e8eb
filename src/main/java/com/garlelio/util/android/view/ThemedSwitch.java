/*
 * Draws a switch with its own rounded track and a two-layer thumb, and fills in defaults only
 * where the superclass constructor left the thumb, track, texts or minimum widths unset. Each
 * drawable gets state-dependent paints built from color resources and registered through addPaint.
 * The drawable state has two extra slots, filled with the theme state and the StyledToolbar
 * states, so those paints can follow theme and style. Touch events are always reported as
 * consumed.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.drawable.BaseBubbleDrawable;
import com.garlelio.util.android.drawable.ColorUtil;
import com.garlelio.util.android.graphics.PaintUtil;
import com.garlelio.util.android.drawable.StateColorPaint;

/**
 * Switch with its own drawn track and thumb, colored by theme state.
 */
public class ThemedSwitch extends BaseSwitch {
	
	/**
	 * Minimum switch width, also reported as the track's intrinsic width.
	 */
	private static final int SWITCH_MIN_WIDTH = DensityUtils.dpToPx(60.5f);
	private static final int TRACK_HEIGHT = DensityUtils.dpToPx(20);
	private static final int THUMB_MIN_WIDTH = DensityUtils.dpToPx(31);
	/**
	 * Equal to the track height, so the thumb covers the track's full height.
	 */
	private static final int THUMB_HEIGHT = TRACK_HEIGHT;
	
	/**
	 * Strip kept free below both track and thumb for the thumb shadow, which is offset down by the
	 * same amount.
	 */
	private static final int TRACK_OFFSET = DensityUtils.dpToPx(3);
	private static final int SHADOW_COLOR = ColorUtil.withAlpha(.1f, 0);
	private static final float CORNER_RADIUS = DensityUtils.dpToPx(1.7f);
	private static final int STROKE_WIDTH = DensityUtils.dpToPx(1);
	
	
	public ThemedSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	public ThemedSwitch(Context context) {
		super(context);
		initDefaults();
	}
	
	/**
	 * Runs after the superclass constructor has applied any XML attributes, so only values still
	 * null or zero are replaced. Null on/off texts become empty strings.
	 */
	private void initDefaults() {
		if (getThumbDrawable() == null) {
			setThumbDrawable(new ThumbDrawable());
		}
		if (getTrackDrawable() == null) {
			setTrackDrawable(new TrackDrawable());
		}
		if (getTextOff() == null) {
			setTextOff("");
		}
		if (getTextOn() == null) {
			setTextOn("");
		}
		if (getSwitchMinWidth() == 0) {
			setSwitchMinWidth(SWITCH_MIN_WIDTH);
		}
		if (getThumbMinWidth() == 0) {
			setThumbMinWidth(THUMB_MIN_WIDTH);
		}
	}
	

	@Override
    protected int[] onCreateDrawableState(int nextFreeSlot) {
		// Asks for two more slots than needed, because mergeDrawableStates appends after the last
		// non-zero entry and needs spare room for the states merged below.
		final int[] drawableState = super.onCreateDrawableState(nextFreeSlot + 2);
		mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
		StyledToolbar.mergeStates(this, drawableState);
		return drawableState;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always consume the event, whatever the base class returns
		super.onTouchEvent(ev);
		return true;
	}
	
	/**
	 * Track drawn as one rounded rectangle whose rectangle is cached when the bounds change rather
	 * than on every draw.
	 */
	public class TrackDrawable extends BaseBubbleDrawable {
		private final StateColorPaint trackPaint;
		private final RectF trackRect = new RectF();

		public TrackDrawable() {
			trackPaint = new StateColorPaint(getContext(), R.color.switch_track);
			addPaint(trackPaint);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			trackRect.set(bounds);
			// Remove room for the shadow
			trackRect.bottom -= TRACK_OFFSET;
		}
	
		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(trackRect, CORNER_RADIUS, CORNER_RADIUS, trackPaint);
		}
		
		@Override
		public int getIntrinsicWidth() {
			// Intrinsic height includes the shadow strip: 20dp of track plus 3dp of offset, so
			// 23dp in all.
			return SWITCH_MIN_WIDTH;
		}
		
		@Override
		public int getIntrinsicHeight() {
			return TRACK_HEIGHT + TRACK_OFFSET;
		}
	}
	
	/**
	 * Thumb drawn as two stacked rounded rectangles: an outer one in the stroke color that casts
	 * the shadow, and an inner fill inset by the stroke width.
	 */
	public class ThumbDrawable extends BaseBubbleDrawable {
		private final StateColorPaint strokePaint;
		private final StateColorPaint fillPaint;
		private final RectF thumbRect = new RectF();
		
		public ThumbDrawable() {
			strokePaint = new StateColorPaint(getContext(), R.color.switch_thumb_stroke);
			fillPaint = new StateColorPaint(getContext(), R.color.switch_thumb_fill);
			addPaint(strokePaint);
			addPaint(fillPaint);
			
			// Shadow is pushed down by TRACK_OFFSET, which is why draw trims that much from the
			// bottom of the bounds.
			PaintUtil.setShadow(strokePaint, 2, 0, TRACK_OFFSET, SHADOW_COLOR);
			// The outer shape is filled, not stroked; the visible border is the part of it that
			// the inset fill leaves uncovered.
			strokePaint.setStyle(Paint.Style.FILL);
			fillPaint.setStyle(Paint.Style.FILL);
		}

		@Override
		public void draw(Canvas canvas) {
			// Unlike the track, the rectangle is rebuilt from the current bounds on every draw.
			thumbRect.set(getBounds());
			// Remove room for the shadow
			thumbRect.bottom -= TRACK_OFFSET;

			canvas.drawRoundRect(thumbRect, CORNER_RADIUS, CORNER_RADIUS, strokePaint);
			// Shrinking by 1dp on every side leaves a 1dp ring of the stroke color. The inner
			// corners use half the radius so they sit inside the outer curve.
			thumbRect.inset(STROKE_WIDTH, STROKE_WIDTH);
			canvas.drawRoundRect(thumbRect, CORNER_RADIUS / 2, CORNER_RADIUS / 2, fillPaint);
		}
		
		@Override
		public int getIntrinsicWidth() {
			return THUMB_MIN_WIDTH;
		}
		
		@Override
		public int getIntrinsicHeight() {
			return THUMB_HEIGHT + TRACK_OFFSET;
		}
	}
	
}
