/*
 * The bubble and the lines are painted by an inner drawable set as the view's background and
 * stroked in the text colour. When the text colour or drawable state changes, the view asks the
 * drawable to refresh its paint colour. When the drawable's bounds change, it measures the current
 * text and centres a pill around it. On draw it strokes the pill and two horizontal lines running
 * from the view's edges toward it.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.BaseBubbleDrawable;
import com.garlelio.util.android.drawable.BubbleShape;

/**
 * A text view drawn as an outlined bubble around its text, with divider lines to either side.
 */
public class TextBubbleDividerView extends ThemedTextView {

    private static final int bubbleHeight = (int) DensityUtils.dpToPx(19.5F);
    private static final int horizontalPadding = (int) DensityUtils.dpToPx(2.7F);
    private static final int linePadding = (int) DensityUtils.dpToPx(7);
    private static final float strokeWidth = (float) DensityUtils.dpToPx(0.75F);
    /**
     * Bubble height plus the stroke on top and bottom, rounded up; a 39 px bubble with a 1.5 px
     * stroke gives 42. The view and the drawable both report it as their minimum and intrinsic
     * height.
     */
    private static final int minSize = (int) Math.ceil(bubbleHeight + (strokeWidth * 2));
    /**
     * Static scratch rectangle shared by every instance and refilled each time onBoundsChange
     * runs.
     */
    private static final Rect textBounds = new Rect();
    private BubbleDrawable bubbleDrawable;

    public TextBubbleDividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextBubbleDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextBubbleDividerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        bubbleDrawable = new BubbleDrawable();
        // Replaces any background that came from XML or a style.
        setBackgroundDrawable(bubbleDrawable);
    }

    @Override
    public int getMinimumHeight() {
        return minSize;
    }

    @Override
    public int getMinimumWidth() {
        return minSize;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        bubbleDrawable.updateColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        bubbleDrawable.updateColor();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private class BubbleDrawable extends BaseBubbleDrawable {

        private final Paint paint = new Paint();
        private final BubbleShape shape = new BubbleShape();

        public BubbleDrawable() {
            addPaint(paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            updateColor();
        }

        public void updateColor() {
            // Falls back to the colour list's default colour when it has no entry for the current
            // state.
            paint.setColor(TextBubbleDividerView.this.getTextColors().getColorForState(TextBubbleDividerView.this.getDrawableState(), TextBubbleDividerView.this.getTextColors().getDefaultColor()));
        }

        @Override
        public int getIntrinsicHeight() {
            return minSize;
        }

        @Override
        public int getIntrinsicWidth() {
            // -1 reports no intrinsic width, so the drawable takes whatever width the view gets.
            return -1;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The pill size comes from the text only here, when the bounds change.
            TextBubbleDividerView.this.getPaint().getTextBounds(TextBubbleDividerView.this.getText().toString(), 0, TextBubbleDividerView.this.getText().length(), textBounds);
            float bubbleWidth = textBounds.width() + (horizontalPadding * 2);
            // Keeps the bubble at least as wide as it is tall; text 10 px wide with 5 px padding
            // on each side gives 20, which is raised to a 39 px height.
            if (bubbleWidth < bubbleHeight) {
                bubbleWidth = (float) bubbleHeight;
            }
            // Centres the pill on the drawable's bounds in both directions.
            shape.setPillBounds(bounds.exactCenterX() - bubbleWidth / 2,
                    bounds.exactCenterY() - bubbleHeight / 2,
                    bounds.exactCenterX() + bubbleWidth / 2,
                    bounds.exactCenterY() + bubbleHeight / 2);
        }

        @Override
        public void draw(Canvas canvas) {
            shape.draw(canvas, paint);

            // The space left on each side after the pill and a gap on both sides; width 200, pill
            // 39 and gap 14 give (200 - 39 - 28) / 2 = 66.5.
            float lineLength = (getBounds().width() - shape.getWidth() - linePadding * 2) / 2.0F;
            // When the pill and the gaps fill the whole width, no lines are drawn.
            if (lineLength > 0) {
                canvas.drawLine(getBounds().left, getBounds().exactCenterY(), getBounds().left + lineLength, getBounds().exactCenterY(), paint);
                canvas.drawLine(getBounds().right, getBounds().exactCenterY(), getBounds().right - lineLength, getBounds().exactCenterY(), paint);
            }
        }
    }
}
