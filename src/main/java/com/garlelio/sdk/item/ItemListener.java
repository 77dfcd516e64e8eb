package com.garlelio.sdk.item;

import java.util.List;

/**
 * Interface for objects that want to be notified that items have changed.
 *
 */
public interface ItemListener {
    /**
     * Called when this specific item changed.
     * Guaranteed to be called on main thread.
     */
    void onItemChanged(Item2 item);

    /**
     * Called when a list of items changed.
     * Guaranteed to be called on main thread.
     */
    void onItemsChanged(List<Item2> items);

    /**
     * Requesting a full refresh.
     * Guaranteed to be called on main thread.
     */
    void onRefresh();
}
