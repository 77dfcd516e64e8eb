package com.garlelio.util.android.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A divider line of one state colour, {@code height} pixels high (1 by default).
 */
public class ColorDivider extends Drawable {

	private final ColorStateList colors;
	private final Paint paint = new Paint();
	private final int height;

	public ColorDivider(Context context, int colorRes) {
		this(context, colorRes, 1);
	}

	public ColorDivider(Context context, int colorRes, int height) {
		this.colors = ContextCompat.getColorStateList(context, colorRes);
		this.height = height;
		// Without a colour list the paint is transparent.
		paint.setColor(colors != null ? colors.getDefaultColor() : 0);
	}

	@Override
	public void draw(Canvas canvas) {
		// Fills the whole bounds; height only sets the intrinsic height a layout is offered.
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public boolean isStateful() {
		return colors != null && colors.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// Without a colour list the colour never changes.
		if (colors == null) {
			return false;
		}
		int color = colors.getColorForState(state, colors.getDefaultColor());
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
