/*
 * Strokes an underline along the bottom of its bounds, in a state-dependent colour from
 * StateColorPaint. The path is rebuilt whenever padding, offset or bounds change, so draw() only
 * replays it. Where AndroidVersion.isNewerPlatform() holds, the line has short upturned ends of
 * height offset; otherwise it is flat.
 */
package com.garlelio.sdk.util.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.owen.AgainPro.R;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.BaseBubbleDrawable;
import com.garlelio.util.android.drawable.StateColorPaint;

public class UnderlineDrawable extends BaseBubbleDrawable {

    public static final float STROKE_WIDTH = DensityUtils.dpToPx(1.5f);
    public static final float DEFAULT_OFFSET = DensityUtils.dpToPx(4f);
    /**
     * Six values, in the order taken by setPaddingValues.
     */
    public static final float[] DEFAULT_PADDING = {
        DensityUtils.dpToPx(8f),
        DensityUtils.dpToPx(4.5f),
        DensityUtils.dpToPx(8f),
        DensityUtils.dpToPx(4.5f),
        DensityUtils.dpToPx(4f),
        DensityUtils.dpToPx(4.5f),
    };

    private final Path path;
    /**
     * Only indices 1, 3 and 5 place the line, as left inset, right inset and distance from the
     * bottom; getPadding reports the six values summed in pairs.
     */
    private final float[] padding;
    private float offset;
    private final StateColorPaint paint;


    public UnderlineDrawable(Context context) {
        path = new Path();
        // Allocated before setOffset and setPadding run, since both call updatePath, which reads
        // this array; the paint likewise must exist before setStrokeWidth.
        padding = new float[6];
        paint = new StateColorPaint(context, R.color.edit_bg_text_stroke);
        paint.setStyle(Paint.Style.STROKE);
        setStrokeWidth(STROKE_WIDTH);
        setOffset(DEFAULT_OFFSET);
        setPadding(DEFAULT_PADDING);
        addPaint(paint);
    }

    /**
     * Needs at least six entries. The values are copied, so later changes to the caller's array
     * have no effect.
     */
    public void setPadding(float[] padding) {
        setPaddingValues(
            padding[0],
            padding[1],
            padding[2],
            padding[3],
            padding[4],
            padding[5]
        );
    }

    public void setPaddingValues(float left, float right, float top, float bottom, float vertical, float horizontal) {
        padding[0] = left;
        padding[1] = right;
        padding[2] = top;
        padding[3] = bottom;
        padding[4] = vertical;
        padding[5] = horizontal;
        updatePath();
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setOffset(float offset) {
        this.offset = offset;
        updatePath();
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath();
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Pairs are summed and truncated to int: left is 0+1, top is 0, right is 2+3 and bottom is
        // 4+5. For example, 12 + 6.75 px gives 18.
        padding.set(
            (int) (this.padding[0] + this.padding[1]),
            0,
            (int) (this.padding[2] + this.padding[3]),
            (int) (this.padding[4] + this.padding[5])
        );
        return true;
    }

    private void updatePath() {
        // rewind clears the path but keeps its storage for reuse.
        path.rewind();

        Rect bounds = getBounds();

        if (AndroidVersion.isNewerPlatform()) {
            // line with short upturned ends
            float left = bounds.left + padding[1];
            // Starts offset above the baseline. For example, bottom 100, padding[5] 9 and offset 6
            // give a path from y 85 down to 91, across, and back up to 85.
            float bottom = bounds.bottom - padding[5] - offset;
            path.moveTo(left, bottom);
            bottom += offset;
            path.lineTo(left, bottom);
            float right = bounds.right - padding[3];
            path.lineTo(right, bottom);
            bottom -= offset;
            path.lineTo(right, bottom);
        } else {
            // plain straight line
            float left = bounds.left + padding[1];
            float y = bounds.bottom - padding[5];
            path.moveTo(left, y);
            float right = bounds.right - padding[3];
            path.lineTo(right, y);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
