package com.garlelio.util.android.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable around a bitmap; subclasses draw it. Its intrinsic size is the bitmap's, scaled from
 * the bitmap's density to the display's.
 */
public abstract class BaseBitmapDrawable extends Drawable {

	protected final Bitmap bitmap;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final int width;
	private final int height;

	public BaseBitmapDrawable(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
		int density = res.getDisplayMetrics().densityDpi;
		// -1 tells the framework there is no intrinsic size. Example: a 100 px wide bitmap at 160
		// dpi on a 320 dpi display gives 200.
		width = bitmap == null ? -1 : bitmap.getScaledWidth(density);
		height = bitmap == null ? -1 : bitmap.getScaledHeight(density);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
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
		// Always translucent: the bitmap may have alpha, and setAlpha can lower it.
		return PixelFormat.TRANSLUCENT;
	}
}
