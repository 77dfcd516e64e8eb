package com.garlelio.sdk.attribution.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garlelio.util.android.view.BaseBitmapDrawable;

/**
 * Draws the image through AvatarView, scaled to the width of the bounds.
 */
public class AvatarImageDrawable extends BaseBitmapDrawable {

    /**
     * Reused for the drawing area while the canvas is scaled.
     */
    private final Rect boundsRect = new Rect();

    public AvatarImageDrawable(Bitmap bitmap, Resources res) {
        super(bitmap, res);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Scale from the intrinsic bitmap size to the bounds width; e.g. intrinsic width 100 and
        // bounds 50 wide give 0.5.
        float inScale = ((float)bounds.width()) / getIntrinsicWidth();

        if (inScale != 1f) {
            // Draw at the intrinsic size on a scaled canvas
            canvas.save();
            canvas.scale(inScale, inScale, bounds.left, bounds.top);

            // Undoes the scale so the area is the intrinsic size in canvas units; height uses the
            // width, so the avatar is always square.
            boundsRect.set(bounds.left, bounds.top, bounds.left + (int) (bounds.width() / inScale), bounds.top + (int) (bounds.width() / inScale));
            AvatarView.drawAvatar(boundsRect, canvas, bitmap);
            canvas.restore();
        } else {
            AvatarView.drawAvatar(bounds, canvas, bitmap);
        }
    }

    public void setBoundsRect(RectF bounds) {
        // Truncates each edge to whole pixels.
        setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

}
