/*
 * Draws a one-pixel divider in the divider colour under each item it decorates, and reserves that
 * pixel as the item's bottom offset so the line does not overlap the next item. onDraw paints into
 * the space that getItemOffsets reserves.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk2.view.collection.adapter.ItemDecorator.Decoration;
import com.garlelio.util.android.drawable.SolidColorDrawable;

public class DividerDecoration implements Decoration {

    private final int dividerHeight = 1;
    private final Drawable divider = new SolidColorDrawable(App.getApp().getContext(), R.color.divider);

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, View child, int position) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int top = child.getBottom() + params.bottomMargin;
        // The strip starts below the child's bottom margin, so a child ending at 200 with a margin
        // of 8 gets a divider from 208 to 209.
        final int bottom = top + dividerHeight;
        final int left = child.getLeft();
        final int right = child.getRight();

        divider.setBounds(left, top, right, bottom);
        // Copies the parent's drawable state so a stateful divider colour follows it.
        divider.setState(parent.getDrawableState());
        divider.draw(c);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
        outRect.set(0, 0, 0, dividerHeight);
    }
}
