/*
 * Tracks item sessions per URL and reports each session's start, continue, pause and end as
 * actions through the app API. Each URL gets a SegmentTimer with a 3-minute timeout, and its three
 * stored values live in that URL's SessionState. Every write goes through PersistedTimeStore,
 * which saves the whole sessionStates map as JSON in the itemSession preference. init reloads that
 * map, so sessions survive a restart. Callers pair startSegment with softCloseSegment (pause) or
 * hardCloseSegment (end), releasing the same listener they attached. The timer's state before
 * attaching decides which event is sent.
 */
package com.garlelio.app.session;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garlelio.app.AppContext;
import com.garlelio.app.FeatureBase;
import com.garlelio.app.tracking.TrackedFeature;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.PrefValue;
import com.garlelio.sdk2.api.generated.action.ItemSessionContinue;
import com.garlelio.sdk2.api.generated.action.ItemSessionEnd;
import com.garlelio.sdk2.api.generated.action.ItemSessionPause;
import com.garlelio.sdk2.api.generated.action.ItemSessionStart;
import com.garlelio.sdk2.api.generated.enums.UsageEvent;
import com.garlelio.sdk2.api.generated.enums.ViewEvent;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.value.Timestamp;
import com.garlelio.sdk2.api.value.Url;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.json.SystemClock2;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class ItemSessionTracker extends FeatureBase {

    /**
     * Live timers by URL. They are not persisted themselves: startSegment rebuilds them on demand
     * from sessionStates, and removeEndedSessions drops them once they are inactive or expired.
     */
    private final Map<String, SegmentTimer> sessions = new HashMap<>();
    /**
     * Per-URL timer values. The stores built in startSegment share these objects by reference, and
     * any store write serializes the whole map.
     */
    private final Map<String, SessionState> sessionStates = new HashMap<>();

    /**
     * The two listeners are distinct identities in the timer's listener set. A timer stays ACTIVE
     * while either one is attached, so segments from both features on one URL overlap into one
     * session.
     */
    public static final SegmentTimer.SegmentListener FIRST_LISTENER = new SegmentTimer.SegmentListener() {
    };

    public static final SegmentTimer.SegmentListener SECOND_LISTENER = new SegmentTimer.SegmentListener() {
    };

    /** The item id last seen for each URL. */
    private final Map<String, String> itemIds = new HashMap<>();

    /**
     * Set in init and used by every log method, so init must run before any segment call.
     */
    private AppContext app;

    @Override
    public void init(AppContext app, Context context) {
        super.init(app, context);
        this.app = app;
        try {
            // Cleared before the read, so a read that throws leaves an empty map rather than stale
            // entries.
            sessionStates.clear();
            sessionStates.putAll(JsonComparator.getObjectMapper().readValue(ApiPreferences.itemSession.get(), new TypeReference<Map<String, SessionState>>() {
            }));
        } catch (IOException e) {
            // A parse failure is logged, and tracking continues with no restored sessions.
            Log2.debugFail(e.getMessage());
        }
    }

    @Override
    public void onAppClosed(AppContext app, Context context) {
        super.onAppClosed(app, context);
        if (!isEnabled()) {
            return;
        }
        // Iterating keySet directly is fine here, because softCloseSegment never adds or removes
        // map entries.
        for (String url : sessions.keySet()) {
            if (sessions.get(url).getState() == SegmentTimer.SegmentState.ACTIVE) {
                // Only FIRST_LISTENER is released. A timer also held by SECOND_LISTENER stays
                // ACTIVE and logs no pause. The item id is null, so the event carries none.
                softCloseSegment(FIRST_LISTENER, url, null, UsageEvent.CLOSED_APP, UiContext.from((UiTrigger) null));
            }
        }
    }

    @Override
    protected boolean isEnabled(ListFilterState state, AppContext app, Context context) {
        return true;
    }

    public String getItemId(String url) {
        return itemIds.get(url);
    }

    /** Opens the segment of a feature in use, such as listening; the reader uses FIRST_LISTENER. */
    public void listenStarted(TrackedFeature feature, String url, String itemId, ViewEvent event, UiContext uiContext) {
        startSegment(listenerFor(feature), url, itemId, event, uiContext);
    }

    public void listenPaused(TrackedFeature feature, String url, String itemId, UsageEvent event, UiContext uiContext) {
        // A pause keeps the session, so a restart within 3 minutes continues it.
        softCloseSegment(listenerFor(feature), url, itemId, event, uiContext);
    }

    public void listenEnded(TrackedFeature feature, String url, String itemId, UsageEvent event, UiContext uiContext) {
        // An end resets the timer, so the next start opens a new session id.
        hardCloseSegment(listenerFor(feature), url, itemId, event, uiContext);
    }

    private static SegmentTimer.SegmentListener listenerFor(TrackedFeature feature) {
        // Any feature other than READER, including null, maps to SECOND_LISTENER.
        return feature == TrackedFeature.READER ? FIRST_LISTENER : SECOND_LISTENER;
    }

    /** The id of the open session of the url, or null without one. */
    public Long getSessionId(String url) {
        // A timer that is inactive or expired stamps and persists a new start time when read here.
        // Unlike getSessionStartTime below, this does not return null in that case.
        SegmentTimer timer = sessions.get(url);
        return timer != null ? timer.getSessionStartTime() : null;
    }

    public void startSegment(SegmentTimer.SegmentListener listener, String url, String itemId, ViewEvent event, UiContext uiContext) {
        if (!isEnabled()) {
            return;
        }
        // A null itemId keeps the previously remembered id for the URL.
        if (itemId != null) itemIds.put(url, itemId);
        if (!sessions.containsKey(url)) {
            SessionState state;
            // Reusing the restored state gives the timer a nonzero session start, so its
            // constructor begins PAUSED and the session continues instead of restarting.
            if (!sessionStates.containsKey(url)) {
                state = new SessionState();
                sessionStates.put(url, state);
            } else {
                state = sessionStates.get(url);
            }
            // The three stores map the session start to sessionId, the last segment end to
            // whenLastSegmentEnded, and the accumulated paused time to timePaused.
            PersistedTimeStore sessionTimeStorage = new PersistedTimeStore(SessionIdSource.of(state), SessionIdSink.of(state));
            PersistedTimeStore lastSegmentEnded = new PersistedTimeStore(WhenLastSegmentEndedSource.of(state), WhenLastSegmentEndedSink.of(state));
            // 3 * 60 * 1000 = 180,000 ms of pause before the session expires.
            SegmentTimer timer = new SegmentTimer(3 * 60 * 1000, sessionTimeStorage, lastSegmentEnded, SystemClock2.INSTANCE);
            timer.setPausedTimeStore(new PersistedTimeStore(TimePausedSource.of(state), TimePausedSink.of(state)));
            sessions.put(url, timer);
        }
        SegmentTimer timer = sessions.get(url);
        // Read before addListener, because addListener sets ACTIVE and, when the timer is INACTIVE
        // or EXPIRED, stamps a new session start.
        final SegmentTimer.SegmentState state = timer.getState();
        timer.addListener(listener);
        // ACTIVE sends nothing, since the segment is already open under another listener.
        switch (state) {
            case INACTIVE:
            case EXPIRED:
                // Once attached, the timer is ACTIVE, so this read only returns the start that
                // addListener just stamped. For example, if the timer had expired and addListener
                // stamped now = T, the event carries the id "T".
                logSessionStart(timer.getSessionStartTime(), url, itemId, event, uiContext);
                break;
            case PAUSED:
                logSessionContinue(timer.getSessionStartTime(), url, itemId, event, uiContext);
                break;
        }
        // The timer attached above is now ACTIVE, so it survives. Timers paused past the timeout
        // turn EXPIRED during this check and are dropped.
        removeEndedSessions();
    }

    public void softCloseSegment(SegmentTimer.SegmentListener listener, String url, String itemId, UsageEvent triggerEvent, UiContext uiContext) {
        if (!isEnabled()) {
            return;
        }
        if (sessions.containsKey(url)) {
            SegmentTimer timer = sessions.get(url);
            // Read while the session still holds its stored start.
            long sessionId = timer.getSessionStartTime();
            timer.release(listener);
            // If another listener remains, the timer stays ACTIVE and no pause is sent. Duration
            // is the last end minus the start minus paused time: 1,060,000 - 1,000,000 - 0 gives
            // 60 s.
            if (timer.getState() != SegmentTimer.SegmentState.ACTIVE) {
                logSessionPause(sessionId, url, itemId, triggerEvent, timer.getDuration(), uiContext);
            }
        } else {
            // An unknown URL is only logged; no event is sent.
            Log2.debugFail("softCloseSegment called, but there is no session for " + url);
        }
    }

    public void hardCloseSegment(SegmentTimer.SegmentListener listener, String url, String itemId, UsageEvent triggerEvent, UiContext uiContext) {
        if (!isEnabled()) {
            return;
        }
        if (sessions.containsKey(url)) {
            SegmentTimer timer = sessions.get(url);
            // Must come first: releaseAndReset zeroes the stored start, and a later read would
            // stamp a fresh one.
            long sessionId = timer.getSessionStartTime();
            timer.releaseAndReset(listener);
            if (timer.getState() != SegmentTimer.SegmentState.ACTIVE) {
                // The duration was computed before the reset, so it still reflects the finished
                // session.
                logSessionEnd(sessionId, url, itemId, triggerEvent, timer.getDuration(), uiContext);
            }
        } else {
            Log2.debugFail("hardCloseSegment called, but there is no session for " + url);
        }
    }

    /**
     * Each log method sends one action with the current time, a context built from uiContext
     * (which is dereferenced, so it cannot be null), the session id as a decimal string, the
     * trigger and the URL. The item id is added only when it is non-null.
     */
    private void logSessionStart(long sessionId, String url, String itemId, ViewEvent event, UiContext uiContext) {
        ItemSessionStart.Builder builder = new ItemSessionStart.Builder();
        if (itemId != null) {
            builder.setItemId(itemId);
        }
        app.getApi().sync(null, builder
                .setTime(Timestamp.now())
                .setContext(ActionContext.fromJson(uiContext.getData()))
                .setItemSessionId(String.valueOf(sessionId))
                .setTriggerEvent(event)
                .setUrl(new Url(url)).build());
    }

    /**
     * timeSpent is the whole seconds of the duration, cut to an int: 90,500 ms becomes 90.
     */
    private void logSessionPause(long sessionId, String url, String itemId, UsageEvent event, org.threeten.bp.Duration pauseDuration, UiContext uiContext) {
        ItemSessionPause.Builder builder = new ItemSessionPause.Builder();
        if (itemId != null) {
            builder.setItemId(itemId);
        }
        app.getApi().sync(null, builder
                .setTime(Timestamp.now())
                .setContext(ActionContext.fromJson(uiContext.getData()))
                .setItemSessionId(String.valueOf(sessionId))
                .setTimeSpent((int) pauseDuration.getSeconds())
                .setTriggerEvent(event)
                .setUrl(new Url(url)).build());
    }

    /**
     * Continue carries no time spent; it only reopens the existing session id.
     */
    private void logSessionContinue(long sessionId, String url, String itemId, ViewEvent event, UiContext uiContext) {
        ItemSessionContinue.Builder builder = new ItemSessionContinue.Builder();
        if (itemId != null) {
            builder.setItemId(itemId);
        }
        app.getApi().sync(null, builder
                .setTime(Timestamp.now())
                .setContext(ActionContext.fromJson(uiContext.getData()))
                .setItemSessionId(String.valueOf(sessionId))
                .setTriggerEvent(event)
                .setUrl(new Url(url)).build());
    }

    /**
     * Ending reports the same time spent as a pause, taken from the final release.
     */
    private void logSessionEnd(long sessionId, String url, String itemId, UsageEvent event, org.threeten.bp.Duration pauseDuration, UiContext uiContext) {
        ItemSessionEnd.Builder builder = new ItemSessionEnd.Builder();
        if (itemId != null) {
            builder.setItemId(itemId);
        }
        app.getApi().sync(null, builder
                .setTime(Timestamp.now())
                .setContext(ActionContext.fromJson(uiContext.getData()))
                .setItemSessionId(String.valueOf(sessionId))
                .setTimeSpent((int) pauseDuration.getSeconds())
                .setTriggerEvent(event)
                .setUrl(new Url(url)).build());
    }

    /**
     * Reads one long field of a SessionState.
     */
    interface ElapsedSource {
        long get();
    }

    /**
     * Writes one long field of a SessionState.
     */
    interface ElapsedSink {
        void set(long value);
    }

    /**
     * Adapts a source/sink pair on one SessionState field to the PrefValue interface that
     * SegmentTimer uses.
     */
    private class PersistedTimeStore implements PrefValue {

        private final ElapsedSource source;

        private final ElapsedSink sink;

        private PersistedTimeStore(ElapsedSource source, ElapsedSink sink) {
            this.source = source;
            this.sink = sink;
        }

        @Override
        public long get() {
            return source.get();
        }

        @Override
        public void set(long time) {
            // The field is updated first so that the JSON written next includes it. If
            // serialization fails, the new value lives only in memory.
            sink.set(time);
            try {
                // The whole map is written on every store write, so entries removed by
                // removeEndedSessions leave storage at the next write.
                ApiPreferences.itemSession.set(JsonComparator.getObjectMapper().writeValueAsString(sessionStates));
            } catch (JsonProcessingException e) {
                Log2.debugFail(e.getMessage());
            }
        }
    }

    private void removeEndedSessions() {
        // Iterates over a copy of the keys, because entries are removed inside the loop.
        for (String url : new HashSet<>(sessions.keySet())) {
            SegmentTimer timer = sessions.get(url);
            SegmentTimer.SegmentState state = timer.getState();
            if (state == SegmentTimer.SegmentState.INACTIVE || state == SegmentTimer.SegmentState.EXPIRED) {
                sessions.remove(url);
                sessionStates.remove(url);
            }
        }
    }

    public Long getSessionStartTime(String url) {
        SegmentTimer timer = sessions.get(url);
        // Returns null unless the URL has an active segment. In that case getSessionStartTime only
        // reads the stored start and changes nothing.
        if (timer != null && timer.getState() == SegmentTimer.SegmentState.ACTIVE) {
            return timer.getSessionStartTime();
        }
        return null;
    }
}
