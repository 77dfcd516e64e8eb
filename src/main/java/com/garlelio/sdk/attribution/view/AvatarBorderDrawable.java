/*
 * Draws a circular ring with a soft radial shadow around it, both colored from state lists for the
 * drawable's current state. Callers size it with setBoundsWithInset, which widens the given rect
 * by a fixed inset so the ring sits on the rect's edge while the shadow spills outside it. Every
 * bounds or state change goes through updateGradient, which sets the stroke color and rebuilds the
 * shadow shader and its outer radius; draw only reads that prepared state.
 */
package com.garlelio.sdk.attribution.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.util.android.DensityUtils;

/**
 * A stateful circular border with a soft shadow gradient around it, colored from the state lists.
 */
public class AvatarBorderDrawable extends Drawable {

    private int[] gradientColors;
    private ColorStateList borderColors;
    private ColorStateList shadowColors;
    private float[] gradientStops;
    private Paint borderPaint;
    private Paint shadowPaint;
    private float outerRadius;
    private int borderWidth;
    private int shadowWidth;
    /**
     * Margin in px between the bounds and the ring: border width plus shadow width plus 2dp more.
     */
    private int inset;

    public AvatarBorderDrawable(Context context) {
        Resources res = context.getResources();
        borderColors = res.getColorStateList(R.color.avatar_border_stroke);
        shadowColors = res.getColorStateList(R.color.avatar_border_shadow);
        borderWidth = DensityUtils.dpToPx(1.5f);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);

        shadowWidth = DensityUtils.dpToPx(2.0f);
        gradientColors = new int[]{ 0, 0 };
        gradientStops = new float[]{ 0.9f, 1f };
        inset = borderWidth + shadowWidth + DensityUtils.dpToPx(2.0f);
    }

    /**
     * Grows the rect by the inset on each side so getRingRadius gives half the rect's smaller
     * side; e.g. a 40px rect with an 11px inset becomes 62px wide, and the ring radius is 31 - 11
     * = 20.
     */
    public void setBoundsWithInset(Rect bounds) {
        setBounds(
            bounds.left - inset,
            bounds.top - inset,
            bounds.right + inset,
            bounds.bottom + inset);
    }

    public int getInset() {
        return inset;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateGradient();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        super.onStateChange(state);
        updateGradient();
        // Always reports a change, so the caller redraws after any state update.
        return true;
    }

    private void updateGradient() {
        int[] state = getState();
        Rect bounds = getBounds();
        float r = getRingRadius();

        borderPaint.setColor(borderColors.getColorForState(state, 0));

        // With empty bounds the shader and outerRadius keep their previous values.
        if (bounds.width() > 0) {
            float innerR = r - DensityUtils.dpToPx(2.0f);
            outerRadius = r + borderWidth + shadowWidth;

            // The shadow keeps its color up to the inner radius and fades
            // to transparent at the outer radius.
            float stop1 = innerR / outerRadius;
            // Example with 2dp = 4px, a 3px border and a 4px shadow: r = 20 gives innerR = 16 and
            // outerRadius = 27, so the first stop is about 0.59. The gradient clamps inside that
            // stop, so the disc is solid shadow color out to innerR.
            gradientStops[0] = stop1;
            gradientColors[0] = shadowColors.getColorForState(state, 0);

            RadialGradient shader = new RadialGradient(bounds.exactCenterX(), bounds.exactCenterY(), (float)outerRadius, gradientColors, gradientStops, Shader.TileMode.CLAMP);
            shadowPaint.setShader(shader);
        }
    }

    private float getRingRadius() {
        Rect bounds = getBounds();
        return Math.min(bounds.width(), bounds.height()) / 2.0f - inset;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // The filled shadow disc is drawn first so the border stroke paints on top of it.
        float r = getRingRadius();

        // Add shadow
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), outerRadius, shadowPaint);

        // Draw border
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, borderPaint);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Filter and alpha go to both paints so the ring and its shadow change together.
        borderPaint.setColorFilter(colorFilter);
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
