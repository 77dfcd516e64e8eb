/*
 * Grid adapter that packs list items into rows of varying cell widths. A layout pass, run lazily
 * from a pending position, walks the data in order, asks the CellFactory for a layout that fits
 * the spans left in the current row, and caches each position's row, span, view type and chosen
 * layout. Span lookups, view types, decoration metrics and binds first apply any pending layout
 * and then read those caches. Rebinding cells or scrolling sets the pending position, and onLayout
 * updates the span count and tablet mode before the next pass reads them. Feed items take one span
 * and plain Views take the whole row.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.app.list.view.common.CellFactory;
import com.garlelio.app.list.view.common.PositionTracker;
import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemRowView;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;

import java.util.ArrayList;

public class PocketAdapter extends GridAdapter {

    private final boolean compact;
    private final int cellWidth;
    /**
     * One tracker per row; trackers are reused across passes and only grow in number, with
     * rowCount marking how many are in use.
     */
    private final ArrayList<PositionTracker> rows = new ArrayList<>();

    /**
     * Maps each content position to its row index; unset positions read as row 0.
     */
    private final SparseIntArray rowForCell = new SparseIntArray();
    private final SpacingDecoration rowLayout;

    /**
     * The layout picked for each Item2 position in the last pass, read back in onBindViewHolder.
     */
    private final SparseArray<BaseCellLayout> cells2 = new SparseArray<>();
    private final SparseIntArray viewTypes = new SparseIntArray();
    private final SparseIntArray spans = new SparseIntArray();

    private int rowCount;
    private CellFactory cellFactory;
    /**
     * Position from which rows must be laid out again; NO_POSITION when the caches are current.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;

    /**
     * True at 720 and above, in the same units as the span lookup.
     */
    private boolean isTablet;
    private final GridItemDecoration emptyDecoration;

    public PocketAdapter(Context context, int availableWidthForSizeCalculations, int cellWidth, boolean compact) {
        // One width drives both the span lookup and the tablet check; 600, for example, gives 2
        // columns and no tablet mode.
        this(context, PocketAdapter::getSpanCountForWidth, availableWidthForSizeCalculations,
                availableWidthForSizeCalculations >= 720,
                cellWidth,
                compact);
    }

    PocketAdapter(Context context, SpanLookup cellSpanCalculator, int availableWidthForPadding, boolean isTablet, int cellWidth, boolean compact) {
        super(context, cellSpanCalculator, availableWidthForPadding);
        this.compact = compact;
        this.isTablet = isTablet;
        this.cellWidth = cellWidth;

        // The spacing metrics read the row caches, so each call first lays out pending rows
        // through getRow.
        rowLayout = new SpacingDecoration(this, new SpacingDecoration.SpacingMetrics() {
            @Override
            public Point getSize() {
                // Reads the binder, so it is only valid after onAttach.
                return getBinder().getCellSize();
            }

            @Override
            public int getRow(int cellPosition) {
                applyPendingPosition();
                return rowForCell.get(cellPosition);
            }

            @Override
            public int getColumnCount(int cellPosition) {
                PositionTracker row = rows.get(getRow(cellPosition));
                return row.getTotal();
            }

            @Override
            public int getColumn(int cellPosition) {
                PositionTracker row = rows.get(getRow(cellPosition));
                // The column is the sum the row's tracker reports for the cell's index within that
                // row.
                return row.getSum(row.toLocalIndex(cellPosition));
            }
        });

        // Used for full-width View rows, which get no offsets.
        emptyDecoration = new GridItemDecoration(this) {
            @Override
            public void drawDecoration(Canvas c, RecyclerView parent, RecyclerView.State state, View view, int cellPosition, int span, int spanCount) {
                // do nothing
            }

            @Override
            public void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int cellPosition, int span, int spanCount) {
                // do nothing
            }
        };
    }

    @Override
    public void onAttach(DataListView list) {
        super.onAttach(list);
        // Created after super.onAttach because the binder exists only from then; layouts cached
        // during an earlier attach are dropped.
        cellFactory = new CellFactory(getBinder());
        cells2.clear();
    }

    @Override
    public void onLayout(int width, int height, int metrics, int changedMetrics) {
        super.onLayout(width, height, metrics, changedMetrics);
        // Updated after the span count; the deferred layout pass reads both.
        isTablet = (int) DensityUtils.pxToDp(width) >= 720;
    }

    @Override
    protected void rebindCells() {
        super.rebindCells();
        // The factory is null during the first attach, when super.onAttach rebinds before the
        // factory exists.
        if (cellFactory != null) {
            cellFactory.bindAll();
        }
        // Rebound cells may change size, so every row is laid out again from the start on the next
        // query.
        onScrollTo(0, true);
    }


    @Override
    protected void onScrollTo(int position, boolean jumpOnFirstCell) {
        // Recorded before the parent handles the scroll, so the next query lays rows out again
        // from here.
        pendingPosition = position;
        super.onScrollTo(position, jumpOnFirstCell);
    }

    private void applyPendingPosition() {
        // layoutRows clears the pending position only when it finishes; its early returns leave it
        // set, so the layout is tried again on the next query.
        if (pendingPosition != RecyclerView.NO_POSITION) {
            layoutRows(pendingPosition);
        }
    }


    private void layoutRows(int position) {
        if (!isAttached()) {
            return;
        }

        // A negative position starts from the first cell.
        position = Math.max(0, position);

        int spans = getSpanCount();
        int itemCount = getData().size();
        int initialRows = rows.size();

        // With no columns or no items nothing is laid out and no row is in use.
        if (spans == 0 || itemCount == 0) {
            rowCount = 0;
            return;
        }

        int firstRowIndex = 0;
        PositionTracker firstRow = null;

        // From position 0, or before any row exists, layout starts at row 0.
        if (position != 0 && !rows.isEmpty()) {
            firstRowIndex = rowForCell.get(position, -1);
            // If the position already belongs to a row in use, that row is reused and adjusted to
            // restart at this cell.
            if (firstRowIndex < rowCount && firstRowIndex != -1) {
                firstRow = rows.get(firstRowIndex);
                firstRow.adjust(position, spans);
            } else {
                // Otherwise the previous cell's row is continued while it has spans left; if it
                // has none, a new row starts after the last row in use.
                firstRowIndex = rowForCell.get(position - 1);
                firstRow = rows.get(firstRowIndex);
                if (firstRow.remaining <= 0) {
                    firstRow = null;
                    firstRowIndex = rowCount;
                }
            }
        }

        int currentRowIndex = firstRowIndex;

        if (Log2.enabled) {
            Log2.debug("PocketAdapter","reconfigure row " + currentRowIndex + " cell " + position);
        }

        // The factory is reset from the restart position before any cell is selected again.
        cellFactory.resetShownFrom(position);
        do {
            PositionTracker currentRow;
            // A continued row is used only in the first iteration; later rows reuse existing
            // trackers or append new ones.
            if (firstRow != null) {
                currentRow = firstRow;
                firstRow = null;
            } else if (currentRowIndex < initialRows) {
                currentRow = rows.get(currentRowIndex);
                currentRow.reset(spans, position);
            } else {
                currentRow = new PositionTracker(spans, position);
                rows.add(currentRow);
            }

            // Cells fill the row until it has no spans left or the data ends, and each cell is
            // offered the spans still free.
            while (currentRow.remaining > 0 && position < itemCount) {
                rowForCell.put(position, currentRowIndex);
                int cellSpan = bindCell(position, currentRow.remaining);
                this.spans.put(position, cellSpan);
                currentRow.advance(cellSpan);
                position++;
            }

            currentRowIndex++;
        } while (position < itemCount);
        // Trackers past rowCount stay allocated for reuse but are not in use.
        rowCount = currentRowIndex;
        pendingPosition = RecyclerView.NO_POSITION;
    }

    private int bindCell(int position, int availableSpans) {
        Object model = getData().get(position);

        if (model instanceof Item2) {
            Item2 item = (Item2) model;
            ItemText itemText = getItemText(item, position);
            // The factory picks a layout for the free spans, given the cell width and the tablet
            // and compact flags; the layout unit it returns becomes the cell's span.
            BaseCellLayout cell = cellFactory.selectCell(item, 0, cellWidth, false, availableSpans,
                    isTablet, position, itemText, compact);
            cells2.put(position, cell);
            viewTypes.put(position, 1);
            return cell.getLayoutUnit();
        } else if (model instanceof FeedItem) {
            viewTypes.put(position, 2);
            // Feed items take a single column.
            return 1;
        } else if (model instanceof View) {
            viewTypes.put(position, 3);
            // Plain Views span every column.
            return getSpanCount();
        } else {
            // Any other model type stops the layout with an exception.
            throw new RuntimeException("unknown data type " + model + " at " + position);
        }
    }

    @Override
    protected GridItemDecoration createDecoration(int position, int viewType) {
        // Full-width View rows get the no-op decoration and all other rows get the row spacing.
        if (viewType == 3) {
            return emptyDecoration;
        } else {
            return rowLayout;
        }
    }

    @Override
    protected int computeSpanSize(int index, int viewType) {
        applyPendingPosition();
        // A position not yet laid out reads 0, which GridAdapter's span lookup turns into a full
        // row.
        return spans.get(index);
    }

    @Override
    public int getItemViewType(Object model, int position) {
        applyPendingPosition();
        // The type comes from the layout pass, not from the model passed in.
        return viewTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MyListItemHolder(parent, this);
        } else if (viewType == 2) {
            return new PocketFeedHolder(parent);
        } else if (viewType == 3) {
            return new FrameHolder(parent);
        } else {
            throw new RuntimeException("unknown type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object model, int position) {
        applyPendingPosition();
        if (holder instanceof MyListItemHolder) {
            // The layout chosen for this position in the last pass, so the bind matches the span
            // the cell was given.
            BaseCellLayout cell = cells2.get(position);
            ((MyListItemHolder) holder).bind((Item2) model, cell, position);
            // Margins come from the binder; View rows keep their own.
            ViewMargins.setMargins(holder.itemView, getBinder().getMargin());
        } else if (holder instanceof PocketFeedHolder) {
            ((PocketFeedHolder) holder).bind((FeedItem) model, position);
            ViewMargins.setMargins(holder.itemView, getBinder().getMargin());
        } else if (holder instanceof FrameHolder) {
            ((FrameHolder) holder).setContent(((View) model));
        }
    }


    private class PocketFeedHolder extends RecyclerView.ViewHolder {
        private final FeedItemRowView feedCell;

        public PocketFeedHolder(ViewGroup parent) {
            super(new FeedItemRowView(parent.getContext()));
            feedCell = (FeedItemRowView) this.itemView;
        }

        /**
         * Makes this adapter the UiContext builder, binds the row, then applies the bulk-edit and
         * pressed state.
         */
        public void bind(FeedItem itemModel, int position) {
            feedCell.setUiContextBuilder(PocketAdapter.this);
            feedCell.bind(itemModel, position, FeedItemView.BindCallback.FEED);
            updateItemState(feedCell, itemModel);
        }
    }


    /**
     * 720 and up gives 3 columns, 500 to 719 gives 2, and anything below 500 gives 1.
     */
    public static int getSpanCountForWidth(int size) {
        if (size >= 720) {
            return 3;
        } else if (size >= 500) {
            return 2;
        } else {
            return 1;
        }
    }
}
