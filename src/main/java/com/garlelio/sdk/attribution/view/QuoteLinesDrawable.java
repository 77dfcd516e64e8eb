/*
 * Draws three short horizontal hairlines near the top of its bounds, 12.5dp wide and centered
 * horizontally, colored from a state list. Its minimum and intrinsic height cover the lines, and
 * it reports that height as top padding so content starts below them.
 */
package com.garlelio.sdk.attribution.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.util.android.DensityUtils;

/**
 * A Drawable showing 3 short horizontal lines centered at the top of its bounds.
 */
public class QuoteLinesDrawable extends Drawable {

    private final int baseHeight;
    private final int strokeWidth;
    private final int lineGap;

    private final int topMarginUnits = 5;
    private final int leftMarginUnits = 0;
    private final int stepUnits = 1;
    private final int strokeUnits = 3;

    private final Paint paint = new Paint();
    private final ColorStateList colors;
    private int alpha = 255;

    public QuoteLinesDrawable(Resources resources) {
        colors = resources.getColorStateList(R.color.quote_line);
        paint.setAntiAlias(true);
        // Stroke width 0 draws hairlines one pixel wide regardless of canvas scale.
        paint.setStrokeWidth(0);
        baseHeight = DensityUtils.dpToPx(5.0f);
        strokeWidth = 1;
        lineGap = DensityUtils.dpToPx(1.0f);
    }

    @Override
    public int getMinimumHeight() {
        // Example at 2px per dp: 10 + 3 + 6 = 19px.
        return baseHeight + 3*strokeWidth + 3*lineGap;
    }

    @Override
    public int getIntrinsicHeight() {
        return getMinimumHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getMinimumWidth() {
        return 0;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Top padding equal to the minimum height pushes content below the lines.
        padding.set(0, getMinimumHeight(), 0, 0);
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        int color = colors.getColorForState(state, 0);
        // Only an actual color change reports the state change as visual.
        if (color != paint.getColor()) {
            paint.setColor(color);
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        float top = bounds.top;
        float width = DensityUtils.dpToPx(12.5f);
        float left = bounds.exactCenterX() - width/2;
        float right = width + left;

        // Lines start 5dp + 1px below the top and step by 1dp + 1px; at 2px per dp they fall at
        // 11, 14 and 17px, inside the 19px minimum height.
        float y = top + (DensityUtils.dpToPx(5.0f) + 1);
        for (int line = 0; line < 3; line++) {
            canvas.drawLine(left, y, right, y, paint);
            y += (float) (DensityUtils.dpToPx(1.0f) + 1);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != this.alpha) {
            this.alpha = alpha;
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
