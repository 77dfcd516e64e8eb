/*
 * Seek bar that draws its own thumb and track rather than using resource drawables, with a regular
 * or blue progress color. The track layers a full-width pill under a progress pill clipped from
 * the left. The thumb is a circle with a colored edge that casts a shadow while the bar's state is
 * active. Both drawable types share a base that collects their paints, recolors them on each state
 * change and applies alpha and color filters to all of them.
 */
package com.garlelio.sdk.util.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.BubbleShape;
import com.garlelio.util.android.graphics.PaintUtil;
import com.garlelio.util.android.view.ThemedSeekBar;

import java.util.ArrayList;

/**
 * A seekbar with multiple styles built into it
 */
public class PocketSeekBar extends ThemedSeekBar {

    /**
     * Sizes are converted from dp to pixels once, when the class loads.
     */
    private static final int thumbRadius = DensityUtils.dpToPx(11.0f);
    private static final int thumbGlow = DensityUtils.dpToPx(6.5f);
    private static final int strokeWidth = DensityUtils.dpToPx(1.1f);
    private static final int trackHeight = DensityUtils.dpToPx(5.0f);

    private SeekBarStyle style = SeekBarStyle.REGULAR;

    enum SeekBarStyle {
        REGULAR, BLUE
    }

    public PocketSeekBar(Context context) {
        super(context);

        initDrawables();
    }

    public PocketSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before initDrawables, which picks the progress color from style; the
        // context-only constructor skips this and stays REGULAR.
        readStyle(attrs);
        initDrawables();
    }

    public PocketSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readStyle(attrs);
        initDrawables();
    }

    private void readStyle(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PocketSeekBar);

        // Reads index 0 of the styleable: 0 means REGULAR and any other value BLUE, and a missing
        // attribute defaults to 0.
        style = a.getInt(0, 0) == 0 ? SeekBarStyle.REGULAR : SeekBarStyle.BLUE;

        a.recycle();
    }

    private void initDrawables() {
        setThumb(new ThumbDrawable(getResources()));
        setBackgroundDrawable(null);

        final int color = style == SeekBarStyle.BLUE ? R.color.seekbar_progress_blue : R.color.seekbar_progress;
        // ClipDrawable shows only the left share of the pill that matches the bar's level, so
        // progress grows from the left edge over the full-width track layered beneath it.
        final ClipDrawable progress =
                new ClipDrawable(new TrackDrawable(getResources(), color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        final TrackDrawable track = new TrackDrawable(getResources(), R.color.seekbar_track);
        final LayerDrawable drawable = new LayerDrawable(new Drawable[]{ track, progress });

        setProgressDrawable(drawable);

        // The same 9 dp serves as thumb offset and as side padding, insetting the track on each
        // side.
        final int thumbOffset = DensityUtils.dpToPx(9.0f);
        setThumbOffset(thumbOffset);
        setPadding(thumbOffset, 0, thumbOffset, 0);
    }

    private void setSplitTrackCompat(boolean split) {
        if (AndroidVersion.isAtLeastLollipop()) {
            setSplitTrackCompat(split);
        }
    }

    private abstract class StatefulPaintDrawable extends Drawable {
        /**
         * Holds every paint passed to addPaint, so alpha and color filter reach all of them.
         */
        private final ArrayList<Paint> paints = new ArrayList<>();

        /**
         * The resources argument is not used here; subclasses read their colors themselves.
         */
        private StatefulPaintDrawable(Resources res) {}

        protected void addPaint(Paint paint) {
            paints.add(paint);
            paint.setAntiAlias(true);
        }

        @Override
        protected boolean onStateChange(int[] state) {
            super.onStateChange(state);
            applyState(state);
            return true;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        public void setAlpha(int i) {
            for (Paint paint : paints) {
                paint.setAlpha(i);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            for (Paint paint : paints) {
                paint.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        protected abstract void applyState(int[] state);
    }

    private class ThumbDrawable extends StatefulPaintDrawable {
        private final Paint strokePaint = new Paint();
        private final Paint fillPaint = new Paint();
        private final ColorStateList fillColors;
        private final ColorStateList strokeColors;
        /**
         * Radius plus room for the shadow; the intrinsic size is twice this, so for example a 22
         * px radius and 13 px glow give 35 and a 70 by 70 px thumb.
         */
        private final int halfSize = thumbRadius + thumbGlow;

        private ThumbDrawable(Resources res) {
            super(res);
            addPaint(fillPaint);
            addPaint(strokePaint);
            fillPaint.setStyle(Paint.Style.FILL);
            // Both paints fill; the stroke color shows only as the ring left around the smaller
            // fill circle drawn over it.
            strokePaint.setStyle(Paint.Style.FILL);

            fillColors = res.getColorStateList(R.color.seekbar_handle);
            strokeColors = res.getColorStateList(R.color.seekbar_handle_stroke);
        }

        @Override
        protected void applyState(int[] state) {
            // States with no match fall back to color 0, which is transparent.
            strokePaint.setColor(strokeColors.getColorForState(state, 0));
            fillPaint.setColor(fillColors.getColorForState(state, 0));

            if (ThemeStates.isActive(state)) {
                // The active state adds a mostly opaque black shadow sized by halfSize; other
                // states set it to zero and transparent.
                PaintUtil.setShadow(fillPaint, halfSize, 0, 0, Color.argb(200, 0, 0, 0));
            } else {
                PaintUtil.setShadow(fillPaint, 0, 0, 0, Color.TRANSPARENT);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), thumbRadius, strokePaint);
            // The inner circle is strokeWidth smaller, leaving a ring of that width in the stroke
            // color.
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), thumbRadius - strokeWidth,
                    fillPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return 2 * halfSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return 2 * halfSize;
        }
    }

    private class TrackDrawable extends StatefulPaintDrawable {
        private final Paint trackPaint = new Paint();
        private final BubbleShape trackShape = new BubbleShape();
        private final ColorStateList trackColors;

        private TrackDrawable(Resources res, int res2) {
            super(res);
            addPaint(trackPaint);
            trackPaint.setStyle(Paint.Style.FILL);
            trackColors = res.getColorStateList(res2);
        }

        @Override
        protected void applyState(int[] state) {
            trackPaint.setColor(trackColors.getColorForState(state, 0));
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // Halving as a float keeps odd pixel heights centered: a 9 px track on bounds from 0
            // to 40 spans 15.5 to 24.5.
            final float halfHeight = ((float)trackHeight) / 2f;
            trackShape.setPillBounds(bounds.left, bounds.exactCenterY() - halfHeight, bounds.right,
                    bounds.exactCenterY() + halfHeight);
        }

        @Override
        public void draw(Canvas canvas) {
            trackShape.draw(canvas, trackPaint);
        }
    }

}
