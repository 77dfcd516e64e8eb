/*
 * Holder for Item2 rows that wraps a ListItemView. The view's host callbacks forward selection
 * state, bulk-select changes and UiContext creation to the owning BaseMyListAdapter. bind passes
 * in the item, the chosen cell layout and its text, then marks the view selected when the item is
 * bulk selected.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.view.model.item.ListItemView;

public class MyListItemHolder extends RecyclerView.ViewHolder {
    private final BaseMyListAdapter adapter;
    private final ListItemView cardView;

    public MyListItemHolder(ViewGroup parent, BaseMyListAdapter adapter) {
        // The host is built before the field is assigned, so it captures the constructor parameter
        // rather than this.adapter.
        super(new ListItemView(parent.getContext(), new ListItemView.ItemHost() {
            @Override
            public boolean isSelectionActive() {
                // Selection counts as active while the adapter's pressed flag is set.
                return adapter.isPressed();
            }

            @Override
            public boolean isSelectionMode() {
                return adapter.isBulkEditing();
            }

            @Override
            public void setItemSelected(Item2 item, boolean bulkSelected) {
                adapter.setBulkSelected(item, bulkSelected);
            }

            @Override
            public UiContext getUiContext(UiTrigger trigger, Item2 item) {
                return adapter.createUiContext(trigger, item);
            }
        }));
        this.adapter = adapter;
        this.cardView = (ListItemView) this.itemView;
    }

    public void bind(Item2 item, BaseCellLayout cellLayout, int position) {
        cardView.bind(item, cellLayout, adapter.getItemText(item, position));
        // Set on each bind because a recycled view may still carry another row's selection.
        cardView.setSelected(adapter.isBulkSelected(item, position));
    }
}
