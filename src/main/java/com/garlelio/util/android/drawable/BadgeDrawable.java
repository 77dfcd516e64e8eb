package com.garlelio.util.android.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.garlelio.util.android.DensityUtils;

/**
 * A count in a red pill: a circle of {@link #baseSize} for one digit, wider for more. With no
 * count it is a plain dot. Users scale it from baseSize to the size they need.
 */
public class BadgeDrawable extends Drawable {

	/** Counts above this show as "99+". */
	public static final int MAX_COUNT = 99;
	private static final int BADGE_COLOR = 0xFFEF4056;

	public final int baseSize = DensityUtils.dpToPx(20);

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private String label = "";

	public BadgeDrawable() {
		fill.setColor(BADGE_COLOR);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		// The text is 60% of the badge height; at 20dp that is 12dp.
		text.setTextSize(baseSize * 0.6f);
		text.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public BadgeDrawable(Context context) {
		this();
	}

	/** Shows the count; 0 or less shows the plain dot. */
	public void setCount(int count) {
		// Example: 5 shows "5", 150 shows "99+", and 0 shows the plain dot.
		label = count <= 0 ? "" : count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count);
		// Resizes to the new width, keeping the top left corner.
		setBounds(getBounds().left, getBounds().top, getBounds().left + getIntrinsicWidth(), getBounds().top + getIntrinsicHeight());
		invalidateSelf();
	}

	/** Places the badge with its top left corner at x, y, at its own size. */
	public void setPosition(int x, int y) {
		setBounds(x, y, x + getIntrinsicWidth(), y + getIntrinsicHeight());
	}

	@Override
	public int getIntrinsicWidth() {
		// An empty label or one character fits the circle.
		if (label.length() <= 1) {
			return baseSize;
		}
		// Adds a quarter of baseSize of padding on each side, never narrower than baseSize.
		return Math.max(baseSize, Math.round(text.measureText(label) + baseSize * 0.5f));
	}

	@Override
	public int getIntrinsicHeight() {
		return baseSize;
	}

	@Override
	public void draw(Canvas canvas) {
		rect.set(getBounds());
		// A radius of half the height makes semicircular ends, and a circle when the bounds are
		// square.
		float radius = rect.height() / 2f;
		canvas.drawRoundRect(rect, radius, radius, fill);
		if (!label.isEmpty()) {
			// Ascent is negative, so this puts the baseline where the glyphs sit centred on the
			// middle.
			float y = rect.centerY() - (text.descent() + text.ascent()) / 2f;
			canvas.drawText(label, rect.centerX(), y, text);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		fill.setAlpha(alpha);
		text.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// Only the pill is filtered; the text keeps its colour.
		fill.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
