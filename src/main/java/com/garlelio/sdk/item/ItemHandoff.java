package com.garlelio.sdk.item;

import android.os.Bundle;

import com.garlelio.sdk.db.task.ItemFetcher;

import java.util.ArrayList;

/**
 * Hand off items in memory.
 */

public class ItemHandoff {

    /**
     * Items that are handed off and waiting to be loaded. Empty most of the time,
     * holds at most the one most recently stashed item.
     */
    private static final ArrayList<Item2> pendingItems = new ArrayList<>();

    /**
     * Set an item to be handed off to the next caller of {@link #loadItem}.
     * Any previously stashed item is dropped.
     */
    public static void stash(Item2 item) {
        // Holds at most one item: the new stash replaces any older one.
        pendingItems.clear();
        pendingItems.add(item);
    }

    /**
     * Returns the most recently stashed pending item and
     * clears all pending items.
     */
    private static Item2 takePending() {
        if (pendingItems.isEmpty()) return null;
        // Taking the item empties the stash, so a second load gets null or a fetch.
        Item2 i = pendingItems.get(0);
        pendingItems.clear();
        return i;
    }

    /**
     * Returns the stashed item if it has this unique id. If there is none and createIfNotFound is set,
     * the item is fetched by its unique id.
     */
    public static Item2 loadItem(String itemUniqueId, boolean createIfNotFound) {

        // Check if we have this in memory.
        // Stashing an item clears any previous stashes.
        Item2 item = takePending();
        if (item != null && itemUniqueId != null && !itemUniqueId.equals(item.getUniqueId())) {
            item = null;
        }

        // If we still dont have the item in memory, then use the ItemFetcher.
        if (item == null && createIfNotFound) {
            // A pending item is returned only when its unique id matches the one asked for.
            ItemFetcher fetcher = new ItemFetcher(itemUniqueId, 1);
            // The fetch runs synchronously on the calling thread before getItem is read.
            fetcher.execute();
            item = fetcher.getItem();
        }

        return item;
    }


    /**
     * Save an item in a bundle, either as its unique id or as json.
     * See {@code ItemHandoff.restoreFromBundle}.
     */
    public static void saveToBundle(Item2 item, Bundle outState) {
        // A persisted item needs only its id, which loadItem can fetch again; others are saved as
        // full json since nothing else can rebuild them.
        if (item.hasUniqueId()) {
            outState.putString("stateItemUniqueId", item.getUniqueId());
        } else {
            outState.putString("stateItemJson", ItemParser.toJson(item).toString());
        }
    }

    /**
     * Restore an item from a bundle previously saved with {@code ItemHandoff.saveToBundle}.
     */
    public static Item2 restoreFromBundle(Bundle state) {
        String uniqueId = state.getString("stateItemUniqueId");
        // The id key wins when present; json is read only when no id was saved.
        if (uniqueId != null) {
            return loadItem(uniqueId, true);
        } else {
            String json = state.getString("stateItemJson");
            if (json!=null) {
                return ItemParser.fromJson(state.getString("stateItemJson"));
            }
        }
        return null;
    }
}
