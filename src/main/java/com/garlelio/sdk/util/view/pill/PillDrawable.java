/*
 * Draws a pill-shaped background from up to three optional color state lists: fill, stroke and
 * accent. Each list that is supplied becomes an anti-aliased paint registered with the base
 * drawable through addPaint. Bounds changes inset the shape by the stroke width, and draw paints
 * the layers in a fixed order.
 */
package com.garlelio.sdk.util.view.pill;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garlelio.util.android.drawable.BaseBubbleDrawable;
import com.garlelio.util.android.drawable.BubbleShape;
import com.garlelio.util.android.drawable.StateColorPaint;

public class PillDrawable extends BaseBubbleDrawable {

    private final BubbleShape shape = new BubbleShape();
    private final StateColorPaint strokePaint;
    private final StateColorPaint fillPaint;
    private final StateColorPaint accentPaint;

    public PillDrawable(float strokeWidth, ColorStateList stroke, ColorStateList fill, ColorStateList accent) {
        strokePaint = createPaint(stroke, Paint.Style.STROKE);
        // Stroke width is set only when a stroke color list exists, because otherwise there is no
        // stroke paint.
        if (strokePaint != null) strokePaint.setStrokeWidth(strokeWidth);
        fillPaint = createPaint(fill, Paint.Style.FILL);
        accentPaint = createPaint(accent, Paint.Style.FILL);
    }

    /**
     * Returns null for a missing color list, so every later use of a paint has to check for null.
     */
    private StateColorPaint createPaint(ColorStateList colors, Paint.Style style) {
        if (colors != null) {
            StateColorPaint p = new StateColorPaint(colors);
            p.setAntiAlias(true);
            p.setStyle(style);
            addPaint(p);
            return p;
        }
        return null;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The shape is inset by the full stroke width on every side; for example, stroke width 2
        // and bounds 0,0,100,40 give a pill at 2,2,98,38. With no stroke the pill fills the
        // bounds.
        float strokeOffset = strokePaint != null
                ? strokePaint.getStrokeWidth()
                : 0f;

		shape.setPillBounds(
                bounds.left + strokeOffset,
                bounds.top + strokeOffset,
                bounds.right - strokeOffset,
                bounds.bottom - strokeOffset);

    }

    @Override
    public void draw(Canvas canvas) {
        // Fill goes down first, the stroke is drawn over it, and the accent is drawn last over
        // both.
        if (fillPaint != null) shape.draw(canvas, fillPaint);
        if (strokePaint != null) shape.draw(canvas, strokePaint);
        if (accentPaint != null) shape.draw(canvas, accentPaint);
    }
}
