package com.garlelio.app.tags;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The one-pixel line between rows of the tag list, inset on the left unless it spans the full width.
 */
public class TagDividerDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final float inset;

    public TagDividerDrawable(Resources res, boolean fullWidth) {
        // Black at alpha 0x1F, about 12% opaque.
        paint.setColor(0x1F000000);
        // 16dp: on a screen of density 3 the inset is 48 pixels.
        inset = fullWidth ? 0 : 16 * res.getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // Fills the whole height of the bounds; the height of 1 applies only where the container
        // uses the intrinsic height.
        canvas.drawRect(getBounds().left + inset, getBounds().top, getBounds().right, getBounds().bottom, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return 1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the color is partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
