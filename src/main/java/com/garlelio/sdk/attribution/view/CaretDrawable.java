/*
 * Paints a filled region into a cached ARGB bitmap, then a thin line along the region's bottom
 * edge; the edge runs flat and dips into a downward caret, and the line's optional shadow falls
 * into the region. The caret, stroke-radius and bounds setters, and color changes from
 * onStateChange, only mark the cache dirty. On its next call, draw rebuilds the cache through
 * redraw and buildPath, then blits it with a paint that carries the alpha. The three color state
 * lists are static, so every constructor replaces the lists seen by all instances.
 */
package com.garlelio.sdk.attribution.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.util.android.graphics.PaintUtil;
import com.garlelio.util.android.DensityUtils;

/**
 * Draws an area whose bottom edge has a downward pointing caret, with an optional
 * shadow on the stroke. The result is cached in a bitmap and rebuilt when the bounds,
 * caret or state change.
 */
public class CaretDrawable extends Drawable {

    private final boolean fillBackground;

    private boolean hasShadow;
    private int shadowColor;
    /**
     * Set by markDirty and cleared in draw just before the buffer is rebuilt.
     */
    private boolean dirty;

    private final Path path = new Path();
    private final Paint fillPaint;
    private final Paint clearPaint;
    private final Paint strokePaint;
    private final Paint bitmapPaint;

    private int caretX;
    private int caretWidth;
    private int caretHeight;

    private float strokeRadius;
    private int alpha = 255;

    private Bitmap buffer;
    private Canvas bufferCanvas;

    private static ColorStateList strokeColors;
    private static ColorStateList shadowColors;
    private static ColorStateList backgroundColors;

    /**
     * SRC_IN keeps the alpha already in the buffer and replaces only the color, so paints using it
     * can tint existing pixels but never add pixels outside them.
     */
    private final PorterDuffXfermode xfermode;

    public CaretDrawable(Context context) {
        // A zero caret size gives a flat bottom edge with no dip.
        this(context, 0, 0, true, false);
    }

    public CaretDrawable(Context context, float caretWidth, float caretHeight, boolean addShadow, boolean fillBackground) {
        backgroundColors = context.getResources().getColorStateList(R.color.attribution_bg);
        strokeColors = context.getResources().getColorStateList(R.color.attribution_caret_stroke);
        shadowColors = context.getResources().getColorStateList(R.color.attribution_caret_shadow);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        clearPaint = new Paint();
        clearPaint.setXfermode(xfermode);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setXfermode(xfermode);

        bitmapPaint = new Paint();

        path.setFillType(Path.FillType.EVEN_ODD);

        this.fillBackground = fillBackground;
        setCaretSize(caretWidth, caretHeight, addShadow);
        // Default stroke radius of 3, used both in the minimum height and as the shadow radius
        // passed to PaintUtil.setShadowLayer.
        setStrokeRadius(3);
    }

    @Override
    public int getMinimumWidth() {
        return caretX + caretWidth;
    }

    @Override
    public int getMinimumHeight() {
        return (int) (caretHeight + strokeRadius + DensityUtils.dpToPx(1.0f));
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so the drawable stretches to whatever bounds it is given.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    /**
     * Converts the sizes from dp; the caret height is half of the second value.
     */
    private void setCaretSize(float caretWidth, float caretHeight, boolean addShadow) {
        // The first value becomes the caret's x offset, the second its width, and half the second
        // its height; e.g. (0, 16) gives x 0, width 16dp and height 8dp, all converted to px.
        setCaret(DensityUtils.dpToPx(caretWidth), DensityUtils.dpToPx(caretHeight), DensityUtils.dpToPx(caretHeight / 2), addShadow);
    }

    public void setCaret(int x, int width, int height, boolean addShadow) {
        caretX = x;
        caretWidth = width;
        caretHeight = height;
        hasShadow = addShadow;
        markDirty();
    }

    public void setStrokeRadius(float strokeRadius) {
        this.strokeRadius = strokeRadius;
        markDirty();
    }

    public void setCaretX(int x) {
        caretX = x;
        markDirty();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        markDirty();
    }

    private void markDirty() {
        dirty = true;
        invalidateSelf();
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Bottom padding equal to the caret height keeps content above the dip.
        padding.set(0, 0, 0, caretHeight);
        return true;
    }

    private void redraw() {
        final Rect bounds = getBounds();
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;

        // With empty bounds the buffer is neither created nor changed.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Create a buffer
        if (buffer != null && bufferCanvas != null && buffer.getWidth() == width && buffer.getHeight() == height) {
            // Same size. Clear and reuse.
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            // Create new
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }

        // Fill the area above the caret edge
        Path p = buildPath(width, height - 1);
        p.lineTo(width, 0);
        p.lineTo(0, 0);
        p.close();
        bufferCanvas.drawPath(p, fillPaint);

        // Tint the filled area with the background color
        if (!fillBackground) {
            // SRC_IN recolors the black fill with the background color; when fillBackground is
            // true the fill stays black.
            bufferCanvas.drawRect(0, 0, width, height, clearPaint);
        }

        // Stroke: the area below the caret edge, kept only where the fill was drawn
        p = buildPath(width, height - 2);
        // This region's edge sits one pixel higher than the fill's edge. Under SRC_IN, only a band
        // about one pixel deep along the caret edge survives, plus any shadow that reaches into
        // the fill.
        p.lineTo(width, height);
        p.lineTo(0, height);
        p.close();
        bufferCanvas.drawPath(p, strokePaint);

    }

    private Path buildPath(int width, int height) {
        // Every call rewinds and reuses the single Path field, so a returned path must be drawn
        // before the next call.
        Path path = this.path;
        path.rewind();

        // Edge with the caret pointing down
        path.moveTo(0, height - caretHeight);
        // The edge sits caretHeight above the given height and dips to it at the caret's middle;
        // e.g. caretX 10, width 16, height 8 with a height of 100 gives points (10,92), (18,100),
        // (26,92).
        path.lineTo(caretX, height - caretHeight);
        path.lineTo(caretX + caretWidth / 2.0f, height);
        path.lineTo(caretX + caretWidth, height - caretHeight);
        path.lineTo(width, height - caretHeight);
        return path;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        int color = strokeColors.getColorForState(state, 0);
        int shadowColor = shadowColors.getColorForState(state, 0);
        int backgroundColor = backgroundColors.getColorForState(state, 0);

        if (strokePaint.getColor() != color) {
            strokePaint.setColor(color);
            changed = true;
        }

        // The shadow is set only when enabled and only when its color differs from the last one
        // applied.
        if (hasShadow && this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            PaintUtil.setShadowLayer(strokePaint, strokeRadius, 0, -1, shadowColor);
            changed = true;
        }

        if (clearPaint.getColor() != backgroundColor) {
            clearPaint.setColor(backgroundColor);
            changed = true;
        }

        // Any color change invalidates the cached bitmap.
        if (changed) {
            markDirty();
        }
        return changed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Rebuilding lazily here means several setter calls before a frame cost one redraw.
        if (dirty) {
            dirty = false;
            redraw();
        }

        // The buffer stays null until a redraw runs with non-empty bounds.
        if (buffer != null) {
            Rect bounds = getBounds();
            canvas.drawBitmap(buffer, bounds.left, bounds.top, bitmapPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != this.alpha) {
            this.alpha = alpha;
            // Alpha is applied while blitting, so the cache is not rebuilt.
            bitmapPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
