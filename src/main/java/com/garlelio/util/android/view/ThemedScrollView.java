/*
 * Scroll view that can take its fading-edge colour from a state colour list, adds theme and
 * toolbar states to its drawable state and can have touch scrolling switched off. When the XML
 * gives a shadow colour, readAttributes stores it and getSolidColor returns its colour for the
 * current state. setScrollingEnabled controls the two touch overrides and the scroll bar together.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.android.appbar.StyledToolbar;

public class ThemedScrollView extends ScrollView {

    private ColorStateList shadowColor;
    private boolean hasShadowColor;
    private boolean scrollingEnabled = true;

    public ThemedScrollView(Context context) {
        super(context);
    }

    public ThemedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ThemedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedScrollView);
        // Stays false when the attribute is absent, so getSolidColor keeps the base class colour.
        hasShadowColor = a.hasValue(0);
        if (hasShadowColor)
            setShadowColor(a.getColorStateList(0));
        a.recycle();
    }

    private void setShadowColor(ColorStateList shadowColor) {
        hasShadowColor = true;
        this.shadowColor = shadowColor;
    }

    @Override
    public int getSolidColor() {
        // ScrollView uses the solid colour for its fading edges; a state with no entry falls back
        // to the base value.
        if (hasShadowColor && shadowColor != null)
            return shadowColor.getColorForState(getDrawableState(), super.getSolidColor());
        return super.getSolidColor();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots make room for the merged states.
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        int[] extra = ThemeStates.getThemeState(this);
        mergeDrawableStates(state, extra);
        StyledToolbar.mergeStates(this, state);
        return state;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
        // The scroll bar is hidden while scrolling is off.
        setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Declining to intercept lets the children receive every touch.
        if (scrollingEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollingEnabled) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false means the view takes no drag gestures; these overrides do not block
            // scrolling started from code.
            return false;
        }
    }
}
