/*
 * Records which feed items in a list were shown and sends them as impression batches through
 * ImpressionListener. The serializer keys items by feed item id and turns each item into an
 * impression entry carrying its index and timestamp. Each batch is sent with the UI context that
 * is current at send time. The queue store is built from two preferences.
 */
package com.garlelio.sdk.api.feed;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.analytics.batch.EventFlusher;
import com.garlelio.sdk.analytics.batch.ImpressionListener;
import com.garlelio.sdk.analytics.batch.PersistentQueue;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.action.FeedItemImpressionAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.view.list.DataListView;

/**
 * Tracks impressions of feed items shown in a list.
 */
@Deprecated
public class LegacyFeedItemAdapter extends ImpressionListener<FeedItem> {

    public LegacyFeedItemAdapter(DataListView<FeedItem> list, UiContext.UiContextProvider uiContextProvider) {
        super(
                list,
                new TrackingCallbacks(uiContextProvider),
                new PersistentQueue.PrefsQueueStore(ApiPreferences.feedImpr, ApiPreferences.feedImprSession)
        );
    }

    private static class TrackingCallbacks implements EventFlusher.EventSerializer<FeedItem> {

        private final UiContext.UiContextProvider uiContextProvider;


        TrackingCallbacks(UiContext.UiContextProvider uiContextProvider) {
            this.uiContextProvider = uiContextProvider;
        }

        @Override
        public String keyOf(FeedItem item) {
            // Two items with the same feed item id give the same key to the listener.
            return item.getFeedItemId();
        }

        @Override
        public ObjectNode buildEntry(FeedItem item, long timestamp, int index) {
            return FeedItemImpressionAction.buildImpression(item, index, timestamp);
        }

        @Override
        public void writeBatch(ArrayNode actions) {
            // The UI context is read when each batch is written, not when the adapter is built, so
            // it reflects the provider's state at that moment.
            new FeedItemImpressionAction(actions, uiContextProvider.getUiContext()).send();
        }

    }
}
