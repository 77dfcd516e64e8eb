/*
 * A horizontal bar that gives each visible child an equal slice of its measured width, places the
 * children left to right and centres each one vertically. It draws a shadow strip across its top
 * edge only when AndroidVersion.needsCompatShadow() is true. The visibleChildren list is rebuilt
 * on every measure pass and is only used within that pass.
 */
package com.garlelio.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.view.ThemedViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class BottomNav extends ThemedViewGroup {

    private final Paint shadowPaint = new Paint();
    private final List<View> visibleChildren = new ArrayList<>();
    /**
     * Read during field initialisation, so the shadow height is fixed for the life of the view.
     */
    private final int shadowHeight = getResources().getDimensionPixelSize(R.dimen.bottom_nav_compat_shadow_height);

    public BottomNav(Context context) {
        this(context, null);
    }

    public BottomNav(Context context, AttributeSet attrs) {
        super(context, attrs);

        shadowPaint.setColor(ContextCompat.getColor(
                context, R.color.bottom_nav_compat_shadow_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cleared each pass so that children set to GONE since the last measure are dropped and
        // none is counted twice.
        visibleChildren.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                visibleChildren.add(child);
            }
        }

        int count = visibleChildren.size();

        // Visible children share the width equally
        int widthMeasure = MeasureSpec.makeMeasureSpec(getMeasuredWidth() / count, View.MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            View child = visibleChildren.get(i);

            int usedVerticalSpace = getPaddingBottom() + getPaddingTop();
            // Each child's height comes from the parent spec minus vertical padding and the
            // child's own layout height.
            int heightMeasure = getChildMeasureSpec(heightMeasureSpec, usedVerticalSpace, child.getLayoutParams().height);

            child.measure(widthMeasure, heightMeasure);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Centres the child in the bar: a bar 56 px tall with a 48 px child gives y = 4.
                int y = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                // GONE children are skipped, so they take no horizontal space; this matches the
                // measure pass.
                x += child.getMeasuredWidth();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (AndroidVersion.needsCompatShadow()) {
            // A rectangle covering the full width from the top edge, shadowHeight pixels tall.
            canvas.drawRect(0, 0, getWidth(), shadowHeight, shadowPaint);
        }
    }

}
