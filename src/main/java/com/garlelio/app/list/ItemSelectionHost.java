package com.garlelio.app.list;

import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.adapter.ItemQuery;

/**
 * Defines the interface to manage item selection on the list.
 */
public interface ItemSelectionHost {
    /**
     * @return the query that produces the list's data.
     */
    ItemQuery.ReadOnlyItemQuery getQuery2();

    /**
     * Sets the selection mode of the list.
     */
    void setSelectionMode(boolean mode);

    /**
     * Toggles the selection for the given item.
     */
    void toggleSelection(Item2 item);

    /**
     * Sets the listener for selection changes.
     */
    void setSelectionListener(CellAssets.SelectionListener listener);

    /**
     * Creates a UiContext for an action on the item.
     */
    UiContext createUiContext(UiTrigger trigger, Item2 item);
}
