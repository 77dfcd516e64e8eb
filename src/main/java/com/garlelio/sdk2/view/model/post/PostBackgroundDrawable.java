/*
 * Draws a post background as three stacked rounded rectangles: a shadow, an outline, and a filled
 * inner area. The shadow and outline are child drawables positioned in onBoundsChange, while the
 * fill is painted directly in draw from the outline's current bounds. State changes, alpha and
 * color filters are forwarded to both child drawables, and the fill paint is registered with the
 * stateful superclass. The shadow offset is also reported as this drawable's padding.
 */
package com.garlelio.sdk2.view.model.post;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.RoundedRectDrawable;
import com.garlelio.util.android.drawable.StatefulDrawable;
import com.garlelio.util.android.drawable.StateColorPaint;

/**
 * A background drawable for a post stylized with a shadow, a solid color outline,
 * and a solid color fill.
 */
public class PostBackgroundDrawable extends StatefulDrawable {

	private final RoundedRectDrawable shadowDrawable;
	private final RoundedRectDrawable outlineDrawable;
	private final StateColorPaint fillPaint;

	/**
	 * Width in pixels of the outline ring and of the side padding; the shadow size is twice this.
	 */
	private final int inset;

	private final Rect shadowPadding = new Rect();
	private final Rect scratchRect = new Rect();
	private final RectF fillRect = new RectF();

	public PostBackgroundDrawable(View view, Resources r, int colorShadow,
								  int colorOutline, int colorFill) {
		// The same radius is reused for the fill, read back from the outline drawable.
		float radius = DensityUtils.dpToPixelsFloat(3);
		inset = DensityUtils.dpToPx(1);
		int shadowSize = inset * 2;
		// Shadow peeks out below and to the sides; for example, an inset of 3 gives padding (3, 0,
		// 3, 6).
		shadowPadding.set(inset, 0, inset, shadowSize);

		shadowDrawable = new RoundedRectDrawable(view, r, colorShadow, shadowSize).setCornerRadius(radius);
		outlineDrawable = new RoundedRectDrawable(view, r, colorOutline, shadowSize).setCornerRadius(radius);
		fillPaint = new StateColorPaint(r, colorFill);
		fillPaint.setStyle(Paint.Style.FILL);
		addStatefulPaint(fillPaint);

		// Applied once here so the child drawables and the fill paint start with colors for the
		// current state rather than waiting for the first state change.
		onStateChange(getState());
	}

	/**
	 * Call with with default colors
	 */
	public PostBackgroundDrawable(View view, Resources resources) {
		// The three color arguments are resource ids resolved through the given Resources.
		this(view, resources, R.color.post_bg_shadow, R.color.post_bg_outline, R.color.post_bg_fill);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// With bounds (0,0,100,50) and padding (3,0,3,6), the shadow gets (0,6,100,50), shifted
		// down by the shadow size.
		scratchRect.set(bounds);
		scratchRect.top += shadowPadding.bottom;
		shadowDrawable.setBounds(scratchRect);
		scratchRect.left += shadowPadding.left;
		// Continuing the example, the outline gets (3,0,97,44): pulled in at the sides and up from
		// the bottom, with its top fixed at 0.
		scratchRect.top = 0;
		scratchRect.right -= shadowPadding.right;
		scratchRect.bottom -= shadowPadding.bottom;
		outlineDrawable.setBounds(scratchRect);
	}

	@Override
	public void draw(Canvas canvas) {
		// Order matters: each layer is painted over the previous one, so the outline hides all but
		// the shadow's lower and side edges.
		shadowDrawable.draw(canvas);
		outlineDrawable.draw(canvas);
		scratchRect.set(outlineDrawable.getBounds());
		// Shrinking the outline bounds by the inset leaves a visible ring; in the example the fill
		// covers (6,3,94,41).
		scratchRect.inset(inset, inset);

		// draw our inner filled bg
		fillRect.set(scratchRect.left, scratchRect.top, scratchRect.right, scratchRect.bottom);
		canvas.drawRoundRect(fillRect, outlineDrawable.getCornerRadius(), outlineDrawable.getCornerRadius(), fillPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		shadowDrawable.setAlpha(alpha);
		outlineDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		super.setColorFilter(colorFilter);
		shadowDrawable.setColorFilter(colorFilter);
		outlineDrawable.setColorFilter(colorFilter);
	}

	@Override
	public boolean getPadding(Rect rect) {
		// Content is laid out inside the shadow offset; returning true reports that padding is
		// present.
		rect.set(this.shadowPadding);
		return true;
	}

	public float getRadius() {
		return outlineDrawable.getCornerRadius();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// Children are updated before the superclass handles the state, whose return value is
		// passed back.
		outlineDrawable.setState(state);
		shadowDrawable.setState(state);
		return super.onStateChange((state));
	}

}
