/*
 * Tracks item impressions for a DataListView by giving ImpressionListener a serializer for list
 * entries and a queue store backed by preference entries. The serializer keys each shown object,
 * turns it into an impression entry with its timestamp and list position, and sends each finished
 * batch as a ListItemImpressionAction. The UI context is read from the provider only when a batch
 * is sent.
 */
package com.garlelio.sdk2.view.collection.queries.mylist;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.analytics.batch.EventFlusher;
import com.garlelio.sdk.analytics.batch.ImpressionListener;
import com.garlelio.sdk.analytics.batch.PersistentQueue;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.ListItemImpressionAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.view.list.DataListView;

/**
 * Adapts {@link ImpressionListener} for items
 */
class ItemAnalyticsAdapter extends ImpressionListener<Object> {

    /**
     * @param listView   the list to track impressions for
     * @param provider   provides the source context to use in impressions
     */
    ItemAnalyticsAdapter(DataListView<Object> listView, UiContext.UiContextProvider provider) {
        // The queue store is built on the listImpr and listImprSession preferences, so every list
        // using this adapter shares those two entries.
        super(listView, new AnalyticsIdProvider(provider), new PersistentQueue.PrefsQueueStore(ApiPreferences.listImpr, ApiPreferences.listImprSession));
    }

    private static class AnalyticsIdProvider implements EventFlusher.EventSerializer<Object> {

        private final UiContext.UiContextProvider uiContextProvider;

        AnalyticsIdProvider(UiContext.UiContextProvider provider) {
            this.uiContextProvider = provider;
        }

        /**
         * A saved Item2 and a FeedItem wrapping the same Item2 yield the same key, its unique id.
         * Any other object falls back to its hashCode, so two unequal objects with the same hash
         * share a key.
         */
        @Override
        public String keyOf(Object item) {
            if (item instanceof Item2) {
                return String.valueOf(((Item2) item).getUniqueId());
            } else if (item instanceof FeedItem) {
                return String.valueOf(((FeedItem) item).getItem().getUniqueId());
            } else {
                return String.valueOf(item.hashCode());
            }
        }

        /**
         * Feed items are unwrapped to their Item2. Any other object still produces an entry with
         * the timestamp and position, but with a null item.
         */
        @Override
        public ObjectNode buildEntry(Object item, long timeStamp, int position) {
            if (item instanceof Item2) {
                Item2 savedItem = (Item2) item;
                return ListItemImpressionAction.createImpression(savedItem, timeStamp, position);
            } else if (item instanceof FeedItem) {
                Item2 savedItem = ((FeedItem) item).getItem();
                return ListItemImpressionAction.createImpression(savedItem, timeStamp, position);
            } else {
                return ListItemImpressionAction.createImpression(null, timeStamp, position);
            }
        }

        @Override
        public void writeBatch(ArrayNode batch) {
            // The context comes from the provider at send time, so it reflects the screen state
            // when the batch is flushed, not when each impression was seen.
            new ListItemImpressionAction(batch, uiContextProvider.getUiContext()).send();
        }
    }
}
