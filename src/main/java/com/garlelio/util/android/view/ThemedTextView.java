/*
 * Text view that adds theme and StyledToolbar states to its drawable state and applies a custom
 * font taken from XML attributes or from a text appearance. It adds the last line's descent to its
 * height when the line spacing multiplier is below 1. Once enableLinkMovement is called,
 * LinkTouchMovementMethod handles taps on clickable spans and sets linkPressed on this view.
 * onTouchEvent then returns that flag and clears it at the end of the gesture, so the view claims
 * only touches that hit a link.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.common.res.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedTextView extends TextView implements StyledToolbar.StyledView {

    private final StyledToolbar.StyleHelper styleHelper = new StyledToolbar.StyleHelper(this);
    /**
     * Switches onTouchEvent from the stock return value to the linkPressed-based one; nothing in
     * this class sets it back to false.
     */
    private boolean linkMovementEnabled;
    /**
     * Written by the movement method during super.onTouchEvent, then read and reset in
     * onTouchEvent.
     */
    private boolean linkPressed;

    public ThemedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public ThemedTextView(Context context) {
        super(context);
    }

    /**
     * Skipped in the layout editor's edit mode. Entry 0 of the styleable is a font style, where 0
     * means keep the default font.
     */
    private void loadAttributes(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedTextView);

        int fontStyle = a.getInt(0, 0);
        if (fontStyle != 0) {
            FontUtil.applyFont(fontStyle, this);
        }

        a.recycle();
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        // Reads the same font attribute from the text appearance style, so a font set there also
        // takes effect.
        TypedArray a = getContext().obtainStyledAttributes(resid, R.styleable.ThemedTextView);
        applyTypedArray(a);
        a.recycle();
    }

    private void applyTypedArray(TypedArray a) {
        int fontStyle = a.getInt(0, 0);
        if (fontStyle != 0) {
            FontUtil.applyFont(fontStyle, this);
        }
    }



    // Line spacing multipliers below 1 cut into the last line, so its descent is added back when measuring.

    private boolean hasTightLineSpacing = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When tight, the height measured by the superclass is grown by the last line's descent;
        // for example 100px plus a 6px descent gives 106px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hasTightLineSpacing) {
            // Measure extra padding as though the last line is fully included,
            // though it doesn't have the normal line spacing.
            Layout layout = getLayout();
            setMeasuredDimension(getMeasuredWidth(),
                getMeasuredHeight() + layout.getLineDescent(layout.getLineCount() - 1));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // A multiplier of 0.8 turns the correction on; 1.0 or more turns it off.
        hasTightLineSpacing = (mult < 1);
        super.setLineSpacing(add, mult);
    }


    // Style

    @Override
    public void setStyle(int style) {
        styleHelper.setStyle(style);
    }

    @Override
    public int getStyle() {
        return styleHelper.getStyle();
    }

    // Drawable state

    @Override
    public int[] onCreateDrawableState(int nextFreeSlot) {
        int[] drawableState = super.onCreateDrawableState(nextFreeSlot + 2);
        mergeDrawableStates(drawableState, ThemeStates.getThemeState(this));
        if (styleHelper != null) {
            styleHelper.applyState(drawableState);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }


    // Link movement

    public void enableLinkMovement() {
        linkMovementEnabled = true;
        // Installs the link handler; the flag above makes onTouchEvent rely on its result.
        setMovementMethod(new LinkTouchMovementMethod());
    }

    /**
     * Link handler that only looks at down and up events and reports, through linkPressed, whether
     * a clickable span was hit.
     */
    private class LinkTouchMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            int action = event.getAction();

            // Moves, cancels and other actions skip link lookup and go straight to Touch
            // scrolling.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: a touch at x=50 with 10px total
            // left padding and no scroll maps to layout x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Spans covering the character at the touch offset; if several overlap, only the first
            // one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // No link here: clear any highlight and leave linkPressed unchanged, so it stays false
            // after a completed gesture.
            if (link.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }

            ClickableSpan linkSpan = link[0];
            // Down highlights the link by selecting its text range; up fires its click.
            if (action == MotionEvent.ACTION_UP) {
                linkSpan.onClick(widget);
            } else if (action == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(linkSpan),
                        buffer.getSpanEnd(linkSpan));

            }
            // Set on both down and up, so onTouchEvent claims the whole gesture while a link is
            // under the finger.
            setPressedState(widget, true);
            return true;
        }

        private void setPressedState(TextView widget, boolean isPressed) {
            if (widget instanceof ThemedTextView) {
                ((ThemedTextView) widget).linkPressed = isPressed;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without link movement the stock return value is kept.
        if (!linkMovementEnabled) {
            return super.onTouchEvent(event);
        }
        // The superclass dispatches to the movement method, which updates linkPressed; its own
        // return value is discarded.
        super.onTouchEvent(event);

        // Do our own handling of the return value
        boolean handled = linkPressed;
        int action = event.getAction();
        // The result is captured before the reset, so an up over a link still returns true, while
        // the next gesture starts from false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            linkPressed = false;
        }
        return handled;
    }

}
