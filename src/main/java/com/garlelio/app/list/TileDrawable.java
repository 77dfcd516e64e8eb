/*
 * Paints a tile background as a filled rectangle in the tile color. It can add a one-dp shadow
 * strip along the bottom, which is reported as bottom padding so content stays clear of it.
 */
package com.garlelio.app.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.BaseBubbleDrawable;
import com.garlelio.util.android.drawable.StateColorPaint;
import com.garlelio.util.android.view.DrawableHolder;

/**
 * Tile background that fills its bounds with the tile color and can draw a shadow line along
 * the bottom edge.
 */
public class TileDrawable extends BaseBubbleDrawable {

    private final StateColorPaint bgPaint;
    private final StateColorPaint shadowPaint;
    private final int shadowHeight;

    private boolean hasShadow;

    /**
     * Sets a new tile as the view's background, and on Lollipop and later also puts the ripple
     * drawable in the view's foreground. The holder must itself be a View.
     */
    public static void applyTo(DrawableHolder.ForegroundHost view, boolean shadow) {
        View v = (View) view;
        v.setBackgroundDrawable(new TileDrawable(v.getContext(), shadow));
        if (AndroidVersion.isAtLeastLollipop()) {
            view.setForegroundDrawable(v.getResources().getDrawable(R.drawable.ripple));
        }
    }

    public TileDrawable(Context c, boolean shadow) {
        super();
        bgPaint = new StateColorPaint(c, R.color.tile_bg);
        bgPaint.setStyle(Paint.Style.FILL);
        addPaint(bgPaint);

        if (shadow) {
            hasShadow = true;
            shadowPaint = new StateColorPaint(c, R.color.sel_tile_shadow);
            // One dp converted to pixels; without a shadow the height stays 0, so draw fills the
            // full bounds.
            shadowHeight = DensityUtils.dpToPx(1.0F);
            addPaint(shadowPaint);

        } else {
            hasShadow = false;
            shadowPaint = null;
            shadowHeight = 0;
        }
    }

    /**
     * Only a shadowed tile reports padding, and only at the bottom; the other sides are left as
     * given.
     */
    @Override public boolean getPadding(Rect padding) {
        if (hasShadow) {
            padding.bottom = shadowHeight;
            return true;
        } else {
            return false;
        }
    }

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        final int l = b.left;
        final int t = b.top;
        final int r = b.right;
        // Bottom edge of the fill. With a 1px shadow and a bounds bottom of 100, the fill ends at
        // 99 and the shadow covers 99 to 100.
        final float bb = b.bottom - shadowHeight;

        canvas.drawRect(l, t, r, bb, bgPaint);
        if (hasShadow) {
            canvas.drawRect(l, bb, r, bb + shadowHeight, shadowPaint);
        }
    }

}
