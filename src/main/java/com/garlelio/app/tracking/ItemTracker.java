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

    /** A view from the player, such as the article auto-play moves to, starts its listen session. */
    public void trackView(EventSource source, String url, String givenUrl, ViewEvent event, UiContext context) {
        // A null event is sent as the string "null".
        send(source, "view", url, String.valueOf(event));
        // Only TTS views start a session; reader views are only sent as events.
        if (source == EventSource.TTS) sessions.listenStarted(TrackedFeature.LISTEN, url, sessions.getItemId(url), event, context);
    }

    public void trackUsage(EventSource source, String url, String givenUrl, UsageEvent event, UiContext context) {
        send(source, "usage", url, String.valueOf(event));
        endListen(source, url, event, context);
    }

    /** An event that points at a fault, such as a speech error, or the player's move past a finished article. */
    public void reportUsage(EventSource source, String url, String givenUrl, UsageEvent event, UiContext context) {
        send(source, "report", url, String.valueOf(event));
        endListen(source, url, event, context);
    }

    /** An article the player has finished, moving on or not, ends its listen session. */
    private void endListen(EventSource source, String url, UsageEvent event, UiContext context) {
        // Only these two usage events end a session; other TTS usage events are only sent.
        if (source == EventSource.TTS && (event == UsageEvent.PLAYED_NEXT_LISTEN || event == UsageEvent.FINISHED_LISTEN)) {
            sessions.listenEnded(TrackedFeature.LISTEN, url, sessions.getItemId(url), event, context);
        }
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
        // Sends "item", the lowercased source ("tts" or "reader") and the kind, with the url and
        // the event.
        new EventLogger.EventDef(2, "item", source.name().toLowerCase(), kind).sendWithAction(url, event);
    }
}
