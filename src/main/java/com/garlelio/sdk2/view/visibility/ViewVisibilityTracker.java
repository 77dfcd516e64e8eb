/*
 * Tracks keyed views by polling their visible fraction on a Handler and building up how long each
 * stays visible. It fires onVisible once a state has any positive visible fraction and onDwell
 * once the fraction meets minAlpha for minDurationMs. States live in a registry keyed by getKey(),
 * so rebinding a key to a new view keeps its accrued time. viewStates maps each bound view to its
 * state. The poller runs while any state is registered: it repolls at once while something is in
 * view and after pollDelayMs otherwise.
 */
package com.garlelio.sdk2.view.visibility;

import android.os.Handler;
import android.view.View;

import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.json.Clock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper to track view state when views enter or exit view,
 * {@link #setCallback(VisibilityCallback) when they pass a visible threshold}, and
 * {@link #setCallback(VisibilityCallback) when they dwell}.
 */
public class ViewVisibilityTracker {

    /**
     * An object that can be uniquely identified by a key.
     */
    public interface Keyed {
        /**
         * Keyed objects whose getKey() values are equal share a single ViewState.
         */
        Object getKey();
    }

    /**
     * Holds only views currently bound. The registry also keeps detached states, whose view is
     * null.
     */
    private final Map<View, ViewState> viewStates = new HashMap<>();
    private final ViewRegistry registry = new ViewRegistry();
    private final Poller poller;
    private final TrackerConfig config;
    private VisibilityCallback callback;
    private VisibilityListener visibilityListener;

    public static class TrackerConfig {

        /**
         * A value of 0 or less means any fraction above zero counts; see meetsThreshold.
         */
        public final float minAlpha;
        public final int minDurationMs;
        public final int pollDelayMs;

        public TrackerConfig(float minAlpha, int minDurationMs) {
            // Polls every 200 ms while nothing is in view.
            this(minAlpha, minDurationMs, 200);
        }

        public TrackerConfig(float minAlpha, int minDurationMs, int pollDelayMs) {
            this.minAlpha = minAlpha;
            this.minDurationMs = minDurationMs;
            this.pollDelayMs = pollDelayMs;
        }
    }

    public interface VisibilityCallback {
        void onVisible(Keyed key, View view);

        void onDwell(Keyed key, View view);
    }

    public abstract static class CallbackAdapter implements VisibilityCallback {

        @Override
        public void onVisible(Keyed key, View view) {
        }

        @Override
        public void onDwell(Keyed key, View view) {
        }
    }

    public interface VisibilityListener {
        void onViewUpdate(View view, float alpha, long visibleTimeMs, boolean dwelled, boolean inPreviousCheck, boolean inCurrentCheck, Keyed key);

        void onActiveChanged(boolean active);
    }

    public ViewVisibilityTracker(TrackerConfig config) {
        this(config, App.getUiHandler());
    }

    public ViewVisibilityTracker(TrackerConfig config, Handler handler) {
        this.config = config;
        this.poller = new Poller(handler, config.pollDelayMs);
    }

    public ViewVisibilityTracker setCallback(VisibilityCallback callback) {
        this.callback = callback;
        return this;
    }

    public ViewVisibilityTracker setVisibilityListener(VisibilityListener visibilityListener) {
        // Outside internal mode the listener is silently ignored.
        if (!AppMode.isInternal()) return this;
        this.visibilityListener = visibilityListener;
        return this;
    }

    public void track(Keyed key, View view) {
        // Detaches this view from any key it was bound to before, so one view never feeds two
        // states.
        untrack(view);

        ViewState state = registry.add(key);
        // If the key was bound to a different view, that view's mapping is dropped so it no longer
        // resolves to this state.
        if (state.getView() != null && state.getView() != view) viewStates.remove(state.getView());
        state.setView(view);

        viewStates.put(view, state);
        poller.update();
    }

    /**
     * Pauses visibility tracking for the given view. Any visibility timing accrual for the view is cleared and canceled.
     */
    public void untrack(View view) {
        ViewState state = viewStates.remove(view);
        if (state != null) {
            // The state stays in the registry with a null view, so its accrued time survives. From
            // then on refresh treats it as detached with alpha 0.
            state.setView(null);
            poller.update();
        }
    }

    /**
     * Pauses visibility tracking for all tracked items. This only pauses the visibility tracking of the {@link View}
     * associated with each key. If the key still exists, has visible time, or dwell state, it will not be reset.
     */
    public void untrackAll() {
        for (ViewState state : registry.getActive()) {
            View view = state.getView();
            // States that are already detached have no view to untrack.
            if (view == null) continue;
            untrack(view);
        }
    }

    /**
     * Stops visibility tracking and removes accrued state for all tracked items.
     */
    public void clear() {
        viewStates.clear();
        registry.clear();
        // Clears the checker's in-view sets. The update that follows finds the registry empty,
        // stops polling and reports inactive.
        poller.reset();
        poller.update();
    }

    private boolean meetsThreshold(float alpha) {
        // With minAlpha 0, a fraction of 0.01 passes and 0 fails. With minAlpha 0.5, 0.5 passes
        // and 0.49 fails.
        return config.minAlpha <= 0 ? alpha > 0 : alpha >= config.minAlpha;
    }

    /**
     * Polls all visibility related state and emits callbacks.
     */
    private class Poller {

        private final Handler handler;
        private final int pollDelayMs;
        private final VisibilityChecker checker = new VisibilityChecker();

        private boolean polling = false;

        public Poller(Handler handler, int pollDelayMs) {
            this.handler = handler;
            this.pollDelayMs = pollDelayMs;
        }

        public void update() {
            // Active whenever any state is registered, including detached ones.
            boolean active = !registry.isEmpty();
            boolean wasActive = polling;

            // Removing pending posts first keeps a single checker chain running.
            handler.removeCallbacks(checker);
            polling = active;

            if (polling) handler.post(checker);

            // The listener hears only transitions between active and inactive.
            if (visibilityListener != null && active != wasActive) {
                visibilityListener.onActiveChanged(active);
            }
        }

        public void reset() {
            checker.previouslyVisible.clear();
            checker.pendingVisible.clear();
        }

        private class VisibilityChecker implements Runnable {

            /**
             * States counted in view by the previous check, and those counted by the check now
             * running.
             */
            private final Set<ViewState> previouslyVisible = new HashSet<>();
            private final Set<ViewState> pendingVisible = new HashSet<>();

            @Override
            public void run() {
                // A run that was already queued when polling was turned off exits without
                // reposting.
                if (!polling) return;

                handler.removeCallbacks(checker);

                // Rotates the sets: the last run's current set becomes this run's previous set,
                // and dispatch refills pendingVisible.
                previouslyVisible.clear();
                previouslyVisible.addAll(pendingVisible);
                pendingVisible.clear();

                // Update visible durations
                dispatch(previouslyVisible, pendingVisible);

                // If we have no visible items, slow down the polling
                if (previouslyVisible.isEmpty()) {
                    handler.postDelayed(checker, pollDelayMs);
                } else {
                    // Items are in view, so poll again right away.
                    handler.post(checker);
                }
            }

            private void dispatch(Set<ViewState> previousVisible, Set<ViewState> currentVisible) {
                // Iterate over a copy, since view states may be removed while iterating
                for (ViewState viewState : registry.getAll()) {
                    boolean previouslyInView = previousVisible.contains(viewState);
                    // Updates the state's alpha and duration and returns whether it counts as in
                    // view now.
                    boolean currentlyInView = refresh(viewState, previouslyInView);
                    if (currentlyInView) currentVisible.add(viewState);

                    // Dispatch events and collect dead views
                    if (!currentlyInView && previouslyInView && viewState.isDetached()) {
                        // Trace for an untracked view: one check returns true through the grace
                        // case in refresh. The next check resets the state and returns false while
                        // previouslyInView is true, so the state is removed here. update may then
                        // stop polling.
                        registry.remove(viewState);
                        poller.update();
                    }

                    // onVisible uses any positive stored alpha rather than minAlpha. It fires once
                    // per visible period, because reset clears the flag.
                    boolean meetsAlphaThreshold = viewState.getAlpha() > 0;
                    if (callback != null) {
                        if (meetsAlphaThreshold && !viewState.isVisibleNotified()) {
                            viewState.setVisibleNotified(true);
                            callback.onVisible(viewState.getKey(), viewState.getView());
                        }
                    }

                    boolean hasDwelled = isDwelled(viewState);
                    if (callback != null) {
                        // Fires onDwell once per visible period, like onVisible.
                        if (hasDwelled && !viewState.isDwellNotified()) {
                            viewState.setDwellNotified(true);
                            callback.onDwell(viewState.getKey(), viewState.getView());
                        }
                    }

                    if (visibilityListener != null && viewState.getView() != null) {
                        visibilityListener.onViewUpdate(viewState.getView(), viewState.getAlpha(), viewState.getVisibleDurationMs(), isDwelled(viewState), previouslyInView, currentlyInView, viewState.getKey());
                    }
                }
            }

            /**
             * Returns true if this view has gone minDuration or more in the current
             * visible state.
             */
            private boolean isDwelled(ViewState state) {
                // With minDurationMs 1000 and alpha at or above the threshold, a duration of 1200
                // counts and 800 does not.
                return meetsThreshold(state.getAlpha()) && state.getVisibleDurationMs() >= config.minDurationMs;
            }

            /**
             * Updates the current state of the view.
             *
             * @return True if the view is considered to be "in view".
             */
            public boolean refresh(ViewState state, boolean wasInView) {
                // A detached state is measured as fully hidden.
                float alpha = state.isDetached() ? 0 : ViewMargins.getVisibleFraction(state.getView());
                boolean isInView = meetsThreshold(alpha);

                // Three outcomes. In view: timing advances. Just left view: if alpha is now 0, the
                // state was not in the previous set, and its stored alpha still meets the
                // threshold or it is detached, it counts as in view for this one check with no
                // reset. Otherwise the state resets to zero and its notified flags clear, so the
                // callbacks can fire again later.
                if (isInView) {
                    // In view, update visible duration
                    long start = state.getVisibleStartMs();
                    // A start of 0 marks a new visible period, so now becomes the start and the
                    // duration is 0. Later checks replace the duration with
                    // Clock.elapsedSince(start) instead of adding to it.
                    if (start <= 0) {
                        // View was not visible on last check, so this is absolute
                        state.setState(alpha, 0, System.currentTimeMillis());
                    } else {
                        // View was in view... so the duration is relative
                        state.advance(alpha, Clock.elapsedSince(start));
                    }
                } else if (alpha == 0 && !wasInView && (meetsThreshold(state.getAlpha()) || state.isDetached())) {
                    // The view just left view; count it as in view for this check.
                    return true;
                } else {
                    // Out of view. Reset visibility metrics to 0.
                    state.reset();
                }

                return isInView;
            }
        }

    }

    /**
     * The visibility states for a {@link View}.
     */
    private static class ViewState {

        /**
         * alpha is the last measured fraction. visibleStartMs is 0 when no visible period is
         * running.
         */
        private float alpha;
        private long visibleStartMs;
        private long visibleDurationMs;
        private boolean visibleNotified;
        private boolean dwellNotified;

        private View view;
        private Keyed key;

        public ViewState(Keyed key) {
            this.key = key;
        }

        public View getView() {
            return view;
        }

        public Keyed getKey() {
            return key;
        }

        private void setKey(Keyed key) {
            // A mismatched id is reported, but the key is still replaced.
            if (!this.key.getKey().equals(key.getKey())) {
                Log2.assertWithReport("mismatched id", true);
            }

            this.key = key;
        }

        private void setView(View view) {
            this.view = view;
        }

        private void setState(float alpha, long visibleDurationMs, long visibleStartMs) {
            this.alpha = alpha;
            this.visibleDurationMs = visibleDurationMs;
            this.visibleStartMs = visibleStartMs;
        }

        private void advance(float alpha, long visibleDurationMs) {
            // Keeps the original start, so the duration always spans the whole current visible
            // period.
            setState(alpha, visibleDurationMs, visibleStartMs);
        }

        private void setDwellNotified(boolean notified) {
            dwellNotified = notified;
        }

        private void setVisibleNotified(boolean notified) {
            visibleNotified = notified;
        }

        private void reset() {
            // Zeroes the timing and clears both notified flags.
            setState(0, 0, 0);
            setDwellNotified(false);
            setVisibleNotified(false);
        }

        private boolean isDetached() {
            return view == null;
        }

        private boolean isVisibleNotified() {
            return visibleNotified;
        }

        private boolean isDwellNotified() {
            return dwellNotified;
        }

        private float getAlpha() {
            return alpha;
        }

        private long getVisibleStartMs() {
            return visibleStartMs;
        }

        private long getVisibleDurationMs() {
            return visibleDurationMs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ViewState that = (ViewState) o;

            // Equality and hash use only the key's id, so the registry and the checker sets treat
            // states with the same id as one.
            return key != null ? key.getKey().equals(that.key.getKey()) : that.key == null;
        }

        @Override
        public int hashCode() {
            return key != null ? key.getKey().hashCode() : 0;
        }
    }

    /**
     * Efficiently stores and retrieves {@link ViewState} by a key's ID.
     */
    private class ViewRegistry {

        /**
         * byKey finds a state by id; states is the set that polling walks.
         */
        private final Map<Object, ViewState> byKey = new HashMap<>();
        private final Set<ViewState> states = new HashSet<>();

        public ViewState add(Keyed key) {
            ViewState existingState = get(key.getKey());
            if (existingState != null) {
                // An existing state is reused with the new key object, and its accrued time and
                // flags are kept.
                existingState.setKey(key);
            } else {
                existingState = new ViewState(key);
                byKey.put(key.getKey(), existingState);
                states.add(existingState);
            }

            return existingState;
        }

        public void remove(ViewState state) {
            byKey.remove(state.key.getKey());
            states.remove(state);
        }

        public Set<ViewState> getAll() {
            // Returns a copy so dispatch can remove states while iterating.
            return new HashSet<>(states);
        }

        public Set<ViewState> getActive() {
            Set<ViewState> result = new HashSet<>(states);
            for (ViewState state : states) {
                if (!state.isDetached()) {
                    result.add(state);
                }
            }
            return result;
        }

        public boolean isEmpty() {
            return states.isEmpty();
        }

        public void clear() {
            byKey.clear();
            states.clear();
        }

        public ViewState get(Object key) {
            return byKey.get(key);
        }
    }

}
