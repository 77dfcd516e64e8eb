/*
 * Item decoration that pads each cell and centres it once the list is wider than a maximum content
 * width; it draws nothing.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlelio.sdk2.view.collection.adapter.CollectionAdapter;
import com.garlelio.util.android.DensityUtils;

public class MaxWidthDecoration implements CollectionAdapter.Decoration {
    private final int maxWidth;

    public MaxWidthDecoration() {
        // Default cap of 460 dp, converted to pixels.
        this(DensityUtils.dpToPx(460f));
    }

    public MaxWidthDecoration(int maxWidth) {
        this.maxWidth = maxWidth;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
        int padding = DensityUtils.dpToPx(6f);
        int paddingV = DensityUtils.dpToPx(12f);

        // Base padding is 6 dp on the left and right and 12 dp on the top and bottom.
        outRect.set(padding, paddingV, padding, paddingV);

        int contentWidth = parent.getMeasuredWidth() - outRect.left - outRect.right;
        if (contentWidth > maxWidth) {
            // The excess is split evenly: at density 1 a 600 px list leaves 588 px, which is 128
            // over 460, so each side gets 64 px more; an odd excess loses a pixel to the int cast.
            int inset = (int) ((contentWidth - maxWidth) / 2f);
            outRect.left += inset;
            outRect.right += inset;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, View view, int position) {

    }
}
