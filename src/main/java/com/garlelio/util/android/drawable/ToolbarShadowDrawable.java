/*
 * Paints a vertical gradient shadow across its bounds, colored from a color state list, darkening
 * downward unless the toolbar is flipped. Bounds and state changes only set a dirty flag; draw
 * rebuilds the shader lazily, once per change, and paints nothing while the toolbar is hidden.
 */
package com.garlelio.util.android.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.util.android.appbar.StyledToolbar;

/**
 * Drawable for the styled toolbar's bottom drop shadow.
 */
public class ToolbarShadowDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final ColorStateList colors;
    private final StyledToolbar toolbar;
    private boolean dirty = true;
    private final int shadowLength;

    public ToolbarShadowDrawable(final Resources resources, final StyledToolbar toolbar) {
        this.toolbar = toolbar;
        colors = resources.getColorStateList(R.color.toolbar_drop_shadow);
        paint.setDither(true);
        shadowLength = resources.getDimensionPixelSize(R.dimen.toolbar_shadow_length);
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        markDirty();
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        super.onStateChange(state);
        markDirty();
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int getIntrinsicHeight() {
        return shadowLength;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic width, so the shadow takes whatever width it is laid out at.
        return -1;
    }

    private void markDirty() {
        dirty = true;
    }

    private void refreshShader() {
        // dirty is cleared even when createGradient skipped empty bounds; draw skips empty bounds
        // too, and a later bounds change sets dirty again.
        if(dirty) {
            createGradient();
            dirty = false;
        }
    }

    private void createGradient() {
        final Rect bounds = getBounds();
        if(bounds.width() == 0 || bounds.height() == 0) { return; }
        // Color comes from the current state, falling back to transparent when no entry matches.
        final int color = colors.getColorForState(getState(), Color.TRANSPARENT);
        int top = ColorUtil.withAlpha(0.24f, color);
        int bottom = ColorUtil.withAlpha(0, color);

        // Unflipped, the swap puts the 0 alpha end at the top and the 0.24 end at the bottom;
        // flipped, the shadow darkens upward. isFlipped is sampled only on rebuild.
        if(!toolbar.isFlipped()) {
            int i = top;
            top = bottom;
            bottom = i;
        }

        // x runs 0 to 0, so the gradient varies only vertically from bounds.top to bounds.bottom;
        // CLAMP holds the end colors beyond that range.
        paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, top, bottom, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(final Canvas canvas) {
        refreshShader();
        final Rect bounds = getBounds();
        if(bounds.isEmpty() || toolbar.isHidden()) { return; }
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
