/*
 * Draws a shadow bitmap stretched to the drawable's width, choosing the sepia or normal bitmap
 * from the drawable state and flipping it vertically when the host says so. State changes reload
 * the bitmap, and reloads and bounds changes rebuild a cached matrix that draw applies, skipping
 * drawing while the host reports hidden.
 */
package com.garlelio.util.android.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;

/**
 * Drawable that stretches a flat shadow bitmap across its bounds, using the sepia variant in the sepia state.
 */
public class FlatShadowDrawable extends Drawable {

    private final Resources resources;
    private final ShadowHost host;
    private Bitmap shadow;
    private final Matrix matrix = new Matrix();
    private boolean sepia = false;

    /**
     * Fields are assigned before setState because a sepia state there runs onStateChange, which
     * reloads the bitmap through resources.
     */
    public FlatShadowDrawable(final Resources resources, final ShadowHost host, final int[] state) {
        this.host = host;
        this.resources = resources;

        setState(state);
        loadShadow();
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        updateMatrix();
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        boolean r = super.onStateChange(state);

        boolean sepia = ThemeStates.hasSepiaState(state);
        // Returning true only when the sepia flag flips tells the framework the look changed, so
        // the drawable is redrawn.
        if(this.sepia != sepia) {
            this.sepia = sepia;
            loadShadow();

            r = true;
        }

        return r;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int getIntrinsicHeight() {
        return shadow != null ? shadow.getHeight() : 0;
    }

    private void loadShadow() {
        shadow = BitmapFactory.decodeResource(resources, sepia ? R.drawable.flat_shadow_sepia : R.drawable.flat_shadow);
        updateMatrix();
    }

    private void updateMatrix() {
        final Rect bounds = getBounds();
        // Empty bounds keep the previous matrix; during construction bounds are still empty, so
        // host is not consulted yet.
        if(bounds.width() == 0 || bounds.height() == 0) { return; }

        // Width scales as bounds width over bitmap width, e.g. 720 / 8 = 90, while height stays at
        // bitmap pixels. Flipped, the -1 y scale maps 0..h to -h..0 and the translate by h returns
        // it to 0..h. isFlipped is read only here, so a flip shows after the next bounds or sepia
        // change.
        final float w = (float)bounds.width() / shadow.getWidth();
        matrix.setScale(w, host.isFlipped() ? -1 : 1);
        if(host.isFlipped()) {
            matrix.postTranslate(0, shadow.getHeight());
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();
        if(bounds.isEmpty() || host.isHidden()) { return; }
        canvas.drawBitmap(shadow, matrix, null);
    }

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface ShadowHost {
        boolean isFlipped();
        boolean isHidden();
    }
}
