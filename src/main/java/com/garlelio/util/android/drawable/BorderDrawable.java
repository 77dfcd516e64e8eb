package com.garlelio.util.android.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A border line of a state colour around the bounds, with rounded corners on the sides the style
 * keeps round.
 */
public class BorderDrawable extends Drawable {

	public enum Style {
		/** All four corners round. */
		ROUND,
		/** The bottom corners square, for a border that sits on top of something. */
		FLAT_BOTTOM,
		/** The top corners square. */
		FLAT_TOP
	}

	private final ColorStateList colors;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();
	/**
	 * Eight values: an x and a y radius per corner, clockwise from top left.
	 */
	private final float[] radii = new float[8];
	private float cornerRadius;
	private Style style = Style.ROUND;

	public BorderDrawable(View view, Resources resources, int colorRes, int strokeWidth) {
		colors = resources.getColorStateList(colorRes);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(colors.getDefaultColor());
		// With the view as callback, invalidateSelf redraws the view.
		setCallback(view);
	}

	public BorderDrawable setCornerRadius(float radius) {
		cornerRadius = radius;
		updatePath();
		return this;
	}

	public BorderDrawable setSides(Style style) {
		this.style = style;
		updatePath();
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		updatePath();
	}

	private void updatePath() {
		float top = style == Style.FLAT_TOP ? 0 : cornerRadius;
		float bottom = style == Style.FLAT_BOTTOM ? 0 : cornerRadius;
		// The top-left and top-right corners.
		radii[0] = radii[1] = radii[2] = radii[3] = top;
		// The bottom-right and bottom-left corners.
		radii[4] = radii[5] = radii[6] = radii[7] = bottom;
		// The stroke is centred on the path, so the path is inset by half of it to stay inside.
		float inset = paint.getStrokeWidth() / 2f;
		rect.set(getBounds());
		// Example: a 2 px stroke is inset 1 px on each side.
		rect.inset(inset, inset);
		// rewind clears the path but keeps its memory for reuse on every bounds change.
		path.rewind();
		path.addRoundRect(rect, radii, Path.Direction.CW);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean isStateful() {
		return colors.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		int color = colors.getColorForState(state, colors.getDefaultColor());
		// Returning false when unchanged requests no redraw.
		if (color == paint.getColor()) {
			return false;
		}
		paint.setColor(color);
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		// A later state change sets the paint's whole colour, replacing this alpha.
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
