/*
 * Drawable that paints a solid anti-aliased circle in the shared accent color, centred in its
 * bounds; alpha and color filter go straight to the single Paint it draws with.
 */
package com.garlelio.app.premium.view.icon;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garlelio.sdk.util.loading.FeedColors;

public class FilledCircleDrawable extends Drawable {

	private final Paint paint = new Paint();

	public FilledCircleDrawable() {
		super();
		paint.setColor(FeedColors.ACCENT);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = getBounds();
		// Radius is half the bounds width, so for bounds 40x30 the radius is 20 and the circle
		// reaches past the top and bottom.
		canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
