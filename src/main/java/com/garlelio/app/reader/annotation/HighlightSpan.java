/*
 * Draws a marker-style background behind each line of a text span. As a standard leading margin
 * span it indents each line by the horizontal padding. As a line background span it fills a
 * rectangle from the padding left of the line start to the padding after the indented text, taking
 * the color from a ColorStateList for the current drawable state.
 */
package com.garlelio.app.reader.annotation;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

/**
 * Replicate <mark></mark> behavior in TextView.
 */
class HighlightSpan extends LeadingMarginSpan.Standard implements LineBackgroundSpan {

    interface DrawableStateProvider {
        int[] getDrawableState();
    }

    private final int margin;
    private final int horizontalPadding;
    private final int lineSpacingExtra;
    private final ColorStateList backgroundColor;
    private final DrawableStateProvider stateProvider;

    HighlightSpan(int margin,
                  int horizontalPadding,
                  int lineSpacingExtra,
                  ColorStateList backgroundColor,
                  DrawableStateProvider stateProvider) {
        super(horizontalPadding);
        this.margin = margin;
        this.horizontalPadding = horizontalPadding;
        this.lineSpacingExtra = lineSpacingExtra;
        this.backgroundColor = backgroundColor;
        this.stateProvider = stateProvider;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        // remember original color to restore later
        int color = p.getColor();

        // Measures only this line's part of the text, so each line's band is as wide as its own
        // text.
        float textWidth = p.measureText(text, start, end);

        float l = left - horizontalPadding;
        // The text starts one padding in from left because of the leading margin, so the right
        // edge is left, plus the text width, plus that margin, plus the trailing padding. With
        // left 0, padding 4 and width 100 this gives 108; l is -4.
        float r = left + textWidth + horizontalPadding * 2;
        int t = top - lineSpacingExtra;

        boolean isLastLine = end == text.length();
        // With top 0, bottom 60, margin 4 and spacing extra 10, t is -10, and b is 46, or 56 on
        // the last line, where end reaches the text length.
        int b = bottom - margin - (isLastLine ? 0 : lineSpacingExtra);

        // The state provider is asked on every draw, so the color follows the view's state at that
        // time.
        p.setColor(backgroundColor.getColorForState(stateProvider.getDrawableState(), 0));
        c.drawRect(l, t, r, b, p);

        // restore original color
        p.setColor(color);
    }
}
