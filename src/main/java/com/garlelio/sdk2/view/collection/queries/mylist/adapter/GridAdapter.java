/*
 * Base for grid adapters. It sets up a GridLayoutManager whose column count comes from a
 * SpanLookup, first from a size passed in and then from the measured width on each layout pass.
 * The span of each grid position is resolved by mapping the merged adapter position to a content
 * index and asking the subclass through computeSpanSize. Subclasses create the decorations per
 * position, and those decorations receive the content position, span and column count already
 * worked out.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlelio.sdk2.view.collection.adapter.CollectionAdapter;
import com.garlelio.util.android.DensityUtils;

public abstract class GridAdapter extends BaseMyListAdapter {

    /**
     * Maps a size in dp to a column count and is reused on every layout pass.
     */
    private final SpanLookup spanLookup;
    private int spanCount;

    public GridAdapter(Context context, SpanLookup spanLookup, int availableToCalcSize) {
        this.spanLookup = spanLookup;
        // Initial count before any layout; with PocketAdapter's lookup, for example, a size of 600
        // gives 2 columns.
        spanCount = spanLookup.getSpan(availableToCalcSize);
        GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int span = GridAdapter.this.getSpanSize(i);
                // A position with no content span (-1 from getSpanSize, or 0 from a subclass)
                // takes the full row.
                if (span < 1) {
                    return getSpanCount();
                } else {
                    return span;
                }
            }
        });
        // configureRecyclerView installs the manager, which setSpanCount later reads back through
        // getLayoutManager.
        configureRecyclerView(manager);
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Keeps the cached count and the manager in step, so decorations and the span lookup agree.
     */
    public void setSpanCount(int spans) {
        spanCount = spans;
        ((GridLayoutManager) getLayoutManager()).setSpanCount(spans);
    }

    /**
     * Returns How many columns the cell at the specified index should span
     * @param adapterPosition  Position of the cell in the final adapter, including everything
     */
    private int getSpanSize(int adapterPosition) {
        if (isAttached()) {
            // Header or footer positions of the merged adapter map to a negative content position.
            int sub = getListView().getMergeAdapter().getContentPosition(adapterPosition);
            if (sub >= 0) {
                return computeSpanSize(sub, getViewType(sub));
            }
        }
        // -1 marks a position that is not a content cell; the span lookup turns it into a full
        // row.
        return -1;
    }

    /**
     * Returns how many columns the cell at the specified index should span
     */
    protected abstract int computeSpanSize(int index, int viewType);

    @Override
    public void onLayout(int width, int height, int metrics, int changedMetrics) {
        // Runs first, so BaseMyListAdapter rebinds cells before the new span count is set.
        super.onLayout(width, height, metrics, changedMetrics);
        // Width arrives in pixels and is converted to dp for the lookup; for example, 1080 px at
        // density 3 is 360 dp, which PocketAdapter's lookup turns into 1 column.
        int dp = (int) DensityUtils.pxToDp(width);
        int span = spanLookup.getSpan(dp);
        setSpanCount(span);
    }

    @Override
    public CollectionAdapter.Decoration getDecoration(int position, int viewType) {
        return createDecoration(position, viewType);
    }

    protected abstract GridItemDecoration createDecoration(int position, int viewType);

    /**
     * Adapts Decoration calls to grid terms: the merged adapter position is converted to a content
     * position before it reaches the subclass.
     */
    public abstract static class GridItemDecoration implements CollectionAdapter.Decoration {
        private final GridAdapter grid;

        public GridItemDecoration(GridAdapter grid) {
            this.grid = grid;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int position) {
            // span is -1 for positions that are not content cells.
            int span = grid.getSpanSize(position);
            applyOffsets(outRect, view, parent, state, grid.getListView().getMergeAdapter().getContentPosition(position),
                    span, grid.getSpanCount());
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, View view, int position) {
            int span = grid.getSpanSize(position);
            drawDecoration(c, parent, state, view, grid.getListView().getMergeAdapter().getContentPosition(position), span, grid.getSpanCount());
        }

        public abstract void drawDecoration(Canvas c, RecyclerView parent, RecyclerView.State state, View view, int cellPosition, int span, int spanCount);

        public abstract void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int cellPosition, int span, int spanCount);


    }

    @Override
    public boolean isGrid() {
        return true;
    }

    public interface SpanLookup {
        int getSpan(int size);
    }
}
