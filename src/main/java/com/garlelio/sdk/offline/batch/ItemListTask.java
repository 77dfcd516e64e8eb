/*
 * Saves a supplied list of items by passing each one to the inherited save method, with the same
 * from and to states and the same two flags for every item.
 */
package com.garlelio.sdk.offline.batch;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.OfflineSource;

import java.util.ArrayList;

/**
 * Task to download a list of records
 */
public class ItemListTask extends OfflineTask {

    protected final ArrayList<Item2> items;
    /**
     * These state values reach save unchanged for every item; this class does not interpret them.
     */
    protected final int fromState;
    protected final int toState;
    protected final boolean saveOffline;
    protected final boolean downloadImages;

    public ItemListTask(ArrayList<Item2> items, int fromState, int toState, OfflineSource source, boolean saveOffline, boolean downloadImages) {
        super(source);
        this.items = items;
        this.fromState = fromState;
        this.toState = toState;
        this.saveOffline = saveOffline;
        this.downloadImages = downloadImages;
    }

    @Override
    protected void execute() throws Exception {
        // A null list counts as nothing to save, so the task ends without error.
        if (items == null) {
            return;
        }

        for (Item2 item : items) {
            save(item, fromState, toState, saveOffline, downloadImages);
        }
    }
}
