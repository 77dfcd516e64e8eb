package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing where edge items get a fixed outer inset and inner gaps share what remains of each
 * item's width.
 */
public class SpacingDecoration extends GridAdapter.GridItemDecoration {

    private final SpacingMetrics metrics;

    public SpacingDecoration(GridAdapter adapter, SpacingMetrics metrics) {
        super(adapter);
        this.metrics = metrics;
    }

    public interface SpacingMetrics {
        Point getSize();
        int getRow(int position);
        int getColumnCount(int position);
        int getColumn(int position);
    }

    @Override
    public void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int index, int spanSize, int spanCount) {
        Point size = metrics.getSize();
        int row = metrics.getRow(index);
        int rowSize = metrics.getColumnCount(index);
        int offsetInRow = metrics.getColumn(index);

        // margins for this item
        int top;
        int left;
        int right;
        int bottom;

        // The first row gets double top spacing so the grid does not touch the list's top edge.
        top = row == 0 ? size.y * 2 : size.y;
        bottom = size.y;
        // the row's padding (one inset per column plus one outer inset) spread over the columns,
        // scaled to the spans of this item, minus the insets inside the item itself
        float spaceWidth = (float) ((spanCount + 1) * size.x * 2) / spanCount * spanSize - (spanSize - 1) * size.x * 2;
        if (rowSize == 1) {
            // if the row is only one item, always assign the same padding
            left = size.x * 2;
            right = size.x * 2;
        } else if (offsetInRow == 0) { // left edge
            left = size.x * 2;
            // Truncation to int may lose a fraction of a pixel per item.
            right = (int) (spaceWidth - left);
        } else if (offsetInRow == rowSize - 1) { // right edge
            right = size.x * 2;
            left = (int) (spaceWidth - right);
        } else { // middle
            left = (int) (spaceWidth / 2);
            right = left;
        }

        outRect.set(left, top, right, bottom);
    }

    @Override
    public void drawDecoration(Canvas c, RecyclerView parent, RecyclerView.State state, View view, int index, int spanSize, int spanCount) {
        // Do nothing
    }
}
