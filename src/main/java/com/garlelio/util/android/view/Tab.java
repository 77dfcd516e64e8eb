/*
 * Draws a text tab with a coloured indicator bar along its bottom edge, taller when the tab is
 * selected. The constructors that take XML attributes read an optional indicator colour list
 * first, then init keeps any existing background and centres the text. onDraw picks the bar colour
 * for the current drawable state, paints the bar, then lets the text draw over it.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.util.android.DensityUtils;

public class Tab extends ThemedTextView {

    private static final int unselectedStrokeWidth = (int) DensityUtils.dpToPx(0);
    /**
     * Read once, when the class loads, through the application object, so that object must already
     * hold a context by then.
     */
    private static final int selectedStrokeWidth = (int) App.getApp().getContext().getResources().getDimension(R.dimen.tabbar_stroke_selected);

    private final Paint paint = new Paint();
    private ColorStateList indicatorColor;

    public Tab(Context context) {
        super(context);
        // This constructor reads no attributes, so the indicator colour stays null until
        // setIndicatorColor is called.
        init();
    }

    public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        init();
    }

    public Tab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
        init();
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PocketTheme);
        // A null list is stored as is; onDraw then uses the text colours instead.
        setIndicatorColor(a.getColorStateList(3));
        a.recycle();
    }

    private void init() {
        // Fills in a background only when none came from XML or a style.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.sel_holo_bg);
        }
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorColor(ColorStateList indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList csl = indicatorColor != null ? indicatorColor : getTextColors();
        // Black is the fallback when the list has no entry for the current state.
        paint.setColor(csl.getColorForState(getDrawableState(), Color.BLACK));
        int strokeWidth = isSelected() ? selectedStrokeWidth : unselectedStrokeWidth;
        // The bar spans the full width and ends at the bottom edge; with height 48 and a stroke of
        // 4 it covers y 44 to 48.
        canvas.drawRect(0, getHeight() - strokeWidth, getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }
}
