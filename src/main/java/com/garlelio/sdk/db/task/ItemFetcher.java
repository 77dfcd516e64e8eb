/*
 * Loads one item from the database, either by URL or by an id whose kind is given by idType. The
 * static helpers create a fetcher, attach a completion listener that hands the loaded item to an
 * optional callback, and start it with runNow. Callers can also keep the returned fetcher and
 * block on awaitItem.
 */
package com.garlelio.sdk.db.task;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.Item3;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.util.android.work.WorkItem;

/**
 * A task that fetches an item by URL or by id.
 */
public class ItemFetcher extends ActionLog {

    private final String url;
    private final String uniqueId;
    /**
     * 0 is used by loadById and 1 by loadByUniqueId; the URL constructor also sets it to 0, but
     * that path never reads it.
     */
    private final int idType;

    private Item3 item;

    public ItemFetcher(String uniqueId, int idType) {
        this.uniqueId = uniqueId;
        this.idType = idType;
        url = null;
    }

    public ItemFetcher(String url) {
        this.url = url;
        uniqueId = null;
        idType = 0;
    }

    @Override
    protected void performTask() throws Exception {
        // A non-null url selects URL lookup; otherwise the id and its type are passed to the
        // loader.
        if (url != null) {
            item = ItemLoader.load(url, db);
        } else {
            item = ItemLoader.load(uniqueId, idType, db);
        }
    }

    /**
     * Null until performTask has set it, and also null if the loader returned nothing.
     */
    public Item3 getItem() {
        return item;
    }

    public Item3 awaitItem() {
        awaitCompletion();
        return getItem();
    }

    public String getUrl() {
        return url;
    }

    public static ItemFetcher loadByUrl(String url, final ItemCallback callback) {
        return startLoad(new ItemFetcher(url), callback);
    }

    public static ItemFetcher loadById(String id, final ItemCallback callback) {
        return startLoad(new ItemFetcher(id, 0), callback);
    }

    public static ItemFetcher loadByUniqueId(String id, final ItemCallback callback) {
        return startLoad(new ItemFetcher(id, 1), callback);
    }

    /**
     * The listener is attached before runNow, so completion cannot happen before it is registered.
     */
    private static ItemFetcher startLoad(final ItemFetcher fetcher, final ItemCallback callback) {
        fetcher.addListener(new WorkItem.RequestListener() {
            @Override
            public void onComplete(WorkItem workItem, boolean didRun) {
                if (callback != null) {
                    // Runs on completion whatever the outcome, so the callback may receive null.
                    callback.onItemLoaded(fetcher.getItem());
                }
            }

            @Override
            public void onCancel() {
            }
        }, true);
        fetcher.runNow();
        return fetcher;
    }

    public interface ItemCallback {
        void onItemLoaded(Item2 item);
    }

}
