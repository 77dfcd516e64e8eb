package com.garlelio.app.tracking;

import com.garlelio.app.session.ItemSessionTracker;
import com.garlelio.sdk.analytics.events.EventLogger;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk2.api.generated.enums.UsageEvent;
import com.garlelio.sdk2.api.generated.enums.ViewEvent;

/**
 * Reports what the user does with an item (viewing it, using a feature on it) as analytics events.
 */
public class ItemTracker {

    private final ItemSessionTracker sessions;

    public ItemTracker(ItemSessionTracker sessions) {
        this.sessions = sessions;
    }

    public void trackView(EventSource source, String url, String givenUrl, ViewEvent event, UiContext context) {
        send(source, "view", url, String.valueOf(event));
    }

    public void trackUsage(EventSource source, String url, String givenUrl, UsageEvent event, UiContext context) {
        send(source, "usage", url, String.valueOf(event));
    }

    /** An event that points at a fault, such as a speech error. */
    public void reportUsage(EventSource source, String url, String givenUrl, UsageEvent event, UiContext context) {
        send(source, "report", url, String.valueOf(event));
    }

    /** The item id of a url the user has open, or null. */
    public Long getItemId(String url) {
        String id = sessions.getItemId(url);
        if (id == null) return null;
        try {
            return Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void send(EventSource source, String kind, String url, String event) {
        new EventLogger.EventDef(2, "item", source.name().toLowerCase(), kind).sendWithAction(url, event);
    }
}
