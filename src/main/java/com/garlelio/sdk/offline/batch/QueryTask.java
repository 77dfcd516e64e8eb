/*
 * Loads every item matched by the base task's query and saves each one, then switches offline mode
 * off if it was on.
 */
package com.garlelio.sdk.offline.batch;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.offline.cache.OfflineSource;

/**
 * Task to save all items of the query.
 */
public class QueryTask extends OfflineTask {

    public QueryTask(OfflineSource source) {
        super(source);
    }

    @Override
    protected void execute() throws Exception {
        ItemQuery query = getQuery();
        if (query == null) {
            return;
        }

        ItemList items = ItemLoader.load(query.getSelection(), source, this);
        // A null list means loading was cancelled, so nothing is saved and offline mode is left as
        // it was.
        if (items == null) {
            // We cancelled
            return;
        }

        final int size = items.size();
        for (int i = 0; i < size; i++) {
            Item2 item = items.get(i);
            save(item);
        }
        // This is reached only after every item has been saved without an exception.
        if (OfflineManager.isOfflineEnabled()) {
            OfflineManager.setOfflineEnabled(false);
        }
    }

}
