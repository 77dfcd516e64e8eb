/*
 * Shared base for the list adapters here. It owns the cell layouts that subclasses register and
 * keeps them bound to a CellBinder built from the attached list view. On attach the binder is
 * created and every registered layout is bound, and on each layout pass they are rebound before
 * the parent layout runs. Between onStart and onStop a press tracker feeds pressed changes back,
 * refreshing the list and notifying the data so rows redraw. The bulk-editing and item-text
 * helpers cast the list view to MyListView, so the adapter must be attached to one.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import com.garlelio.app.App;
import com.garlelio.app.list.view.common.CellModel;
import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk2.view.collection.adapter.CollectionAdapter;
import com.garlelio.sdk2.view.collection.queries.mylist.CellBinder;
import com.garlelio.sdk2.view.collection.queries.mylist.MyListView;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;
import com.garlelio.util.android.PressTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience base class to include a common set of functionality for {@link com.garlelio.sdk2.view.collection.queries.mylist.MyListView} adapters
 */
public abstract class BaseMyListAdapter extends CollectionAdapter implements FeedItemView.UiContextBuilder {
    /**
     * Null until onAttach; getBinder exposes it so callers can tell whether binding is possible
     * yet.
     */
    private CellBinder cellBinder;
    /**
     * Layouts registered through addCell, rebound as a group whenever the binder updates.
     */
    private final List<BaseCellLayout> cells = new ArrayList<>();
    private final PressTracker pressTracker = new DrawableStateListener();
    /**
     * Snapshot taken in onStart, then kept current by the press tracker.
     */
    private boolean pressed;

    @Override
    public void onAttach(DataListView list) {
        super.onAttach(list);
        // A fresh binder is made on each attach, and layouts added before attach get their first
        // bind in the rebind that follows.
        cellBinder = new CellBinder(getListView());
        rebindCells();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Seeds the flag before tracking starts, so rows bound before the first change see the
        // current state.
        pressed = App.isPressed();
        pressTracker.start(getListView().getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        pressTracker.stop();
    }

    protected void rebindCells() {
        // Before attach there is no binder; cells added earlier are bound when onAttach calls
        // this.
        if (isAttached()) {
            cellBinder.update();
            for (BaseCellLayout cell : cells) {
                cell.bind(cellBinder);
            }
        }
    }

    protected BaseCellLayout addCell(BaseCellLayout cell) {
        cells.add(cell);
        CellModel model = getBinder();
        // Before attach the binder is null, so the bind waits for rebindCells.
        if (model != null) {
            cell.bind(model);
        }
        return cell;
    }


    /**
     * Get the {@link com.garlelio.app.list.view.common.CellModel} used to bind the cells. Return null if it is too early to
     * bind the cells.
     */
    protected CellModel getBinder() {
        return cellBinder;
    }

    /**
     * Returns false when the list has no bulk-editing state.
     */
    protected boolean isBulkEditing() {
        MyListView.BulkEditing bulkEdit = ((MyListView) getListView()).getBulkEditing();
        return bulkEdit != null && bulkEdit.isBulkEditing();
    }

    protected boolean isBulkSelected(Item2 item, int position) {
        MyListView.BulkEditing bulkEdit = ((MyListView) getListView()).getBulkEditing();
        return bulkEdit != null && bulkEdit.isBulkSelected(item, position);
    }

    /**
     * The text is looked up by position alone.
     */
    protected ItemText getItemText(Item2 item, int position) {
        return ((MyListView) getListView()).getItemText(position);
    }

    protected void setBulkSelected(Item2 item, boolean value) {
        //noinspection ConstantConditions
        ((MyListView) getListView()).getBulkEditing().setBulkSelected(item, value);
    }

    protected UiContext createUiContext(UiTrigger trigger, Item2 item) {
        return ((MyListView) getListView()).createUiContext(trigger, item);
    }

    public boolean isPressed() {
        return pressed;
    }


    @Override
    public void onLayout(int width, int height, int metrics, int changedMetrics) {
        // Cells are rebound for the new size before the parent layout runs.
        rebindCells();
        super.onLayout(width, height, metrics, changedMetrics);
    }

    protected void updateItemState(FeedItemView view, FeedItem itemModel) {
        // While bulk editing, feed rows are disabled; otherwise they are enabled and shown as
        // available when pressed or when the item itself is available.
        if (isBulkEditing()) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setAvailable(isPressed() || itemModel.getItem().isAvailable());
        }
    }

    private class DrawableStateListener extends PressTracker {
        @Override
        protected void onPressedChanged(boolean pressed, PressTracker.Target target) {
            // notifyChanged makes bound rows rebind, so they pick up the new flag through
            // isPressed.
            BaseMyListAdapter.this.pressed = pressed;
            if (BaseMyListAdapter.this.getListView() != null) {
                BaseMyListAdapter.this.getListView().refreshDrawableState();
                if (BaseMyListAdapter.this.getData() != null) {
                    BaseMyListAdapter.this.getData().notifyChanged();
                }
            }
        }
    }


    @Override
    public UiContext create(UiTrigger origin, FeedItem item, int position) {
        // Built with the FEED_ITEM trigger and the "list" source, whatever origin is passed.
        return UiContext.create(UiTrigger.FEED_ITEM, item, position, "list");
    }
}
