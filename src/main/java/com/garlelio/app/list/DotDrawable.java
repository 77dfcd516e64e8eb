/*
 * Draws a filled, anti-aliased red circle centered in its bounds. The constructor's dp value is
 * converted to pixels and used as the radius, not the diameter. Width and height both report the
 * diameter rounded up, so a 5.3 px radius gives an 11 px square.
 */
package com.garlelio.app.list;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garlelio.sdk.util.loading.FeedColors;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.BaseBubbleDrawable;

/**
 * A simple dot, used as a badge on a tab item.
 */
public class DotDrawable extends BaseBubbleDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public DotDrawable() {
        this(2.5f);
    }

    public DotDrawable(float sizeInDp) {
        paint.setColor(FeedColors.RED);
        addPaint(paint);
        radius = DensityUtils.dpToPx(sizeInDp);
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(radius * 2);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, paint);
    }
}
