package com.garlelio.util.android.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.garlelio.util.android.DensityUtils;

/**
 * A tooltip's background: a dark rounded bubble with an arrow on the edge and side that the arrow
 * position names, as Gravity flags (TOP or BOTTOM with LEFT, CENTER_HORIZONTAL or RIGHT). 0 gives
 * no arrow. The padding leaves room for the arrow.
 */
public class TooltipPosition extends Drawable {

	private static final int COLOR = 0xEE333333;
	/**
	 * Converted once, when the class loads, with the density at that time.
	 */
	private static final int ARROW = DensityUtils.dpToPx(8);
	private static final int RADIUS = DensityUtils.dpToPx(3);
	private static final int PADDING = DensityUtils.dpToPx(12);

	private final int arrowPosition;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF bubble = new RectF();

	public TooltipPosition(int arrowPosition) {
		this.arrowPosition = arrowPosition;
		paint.setColor(COLOR);
	}

	private boolean arrowOnTop() {
		// Only the vertical bits decide the edge; a position of 0 matches neither TOP nor BOTTOM,
		// so it has no arrow.
		return (arrowPosition & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
	}

	private boolean hasArrow() {
		return (arrowPosition & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
				|| (arrowPosition & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// The bubble starts as the whole bounds and gives up ARROW pixels on the arrow's edge,
		// where the triangle goes.
		bubble.set(bounds);
		// The path is rebuilt on every bounds change; rewind clears the old shape.
		path.rewind();
		if (hasArrow()) {
			if (arrowOnTop()) {
				bubble.top += ARROW;
			} else {
				bubble.bottom -= ARROW;
			}
		}
		path.addRoundRect(bubble, RADIUS, RADIUS, Path.Direction.CW);
		if (hasArrow()) {
			float x;
			switch (arrowPosition & Gravity.HORIZONTAL_GRAVITY_MASK) {
				// The arrow's centre sits RADIUS + 2 * ARROW in from the side, 19 dp, so its base,
				// ARROW each way, clears the rounded corner.
				case Gravity.LEFT: x = bubble.left + RADIUS + ARROW * 2; break;
				case Gravity.RIGHT: x = bubble.right - RADIUS - ARROW * 2; break;
				// Any other horizontal gravity, none included, centres the arrow.
				default: x = bubble.centerX(); break;
			}
			float edge = arrowOnTop() ? bubble.top : bubble.bottom;
			// The tip reaches the outer edge of the bounds, ARROW beyond the bubble.
			float tip = arrowOnTop() ? bounds.top : bounds.bottom;
			path.moveTo(x - ARROW, edge);
			path.lineTo(x, tip);
			path.lineTo(x + ARROW, edge);
			path.close();
		}
	}

	@Override
	public boolean getPadding(Rect padding) {
		// The arrow's side gets ARROW more, so content stays inside the bubble: 12 dp + 8 dp = 20
		// dp.
		padding.set(PADDING, PADDING, PADDING, PADDING);
		if (hasArrow()) {
			if (arrowOnTop()) {
				padding.top += ARROW;
			} else {
				padding.bottom += ARROW;
			}
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void setAlpha(int alpha) {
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
		// The corners and the area beside the arrow are left uncovered.
		return PixelFormat.TRANSLUCENT;
	}
}
