/*
 * Decides whether list counts are shown and streams them. The base class's enabled check also
 * needs two preferences, and the setting comes from a user choice that can force counts on or off,
 * otherwise the server feature. observeEnabledChanges gives the SDK a counts callback while
 * enabled and emits zero counts when disabled. A one-time hint is tracked in preferences, and is
 * dismissed if counts are switched off between a pause and the following stop.
 */
package com.garlelio.app;

import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.garlelio.sdk.lists.counts.SdkListHelper;
import com.garlelio.sdk.prefs.ApiPreferences;

import java.util.HashMap;
import java.util.Map;

public class ListCountsController extends FeatureBase {
    private State state;
    private AppContext app;
    /**
     * Watches for counts being switched off; set on pause, disposed and cleared on stop.
     */
    private io.reactivex.disposables.Disposable countSubscription;

    @Override
    public void onAppCreate(AppContext app, Context context) {
        super.onAppCreate(app, context);
        this.app = app;
        state = State.from(app.getAppPrefs());
    }

    @Override
    protected boolean isEnabledFor(State state, AppContext app, Context context) {
        // Both preferences must be true on top of the base check.
        return super.isEnabledFor(state, app, context)
                && ApiPreferences.listCountsEnabled.get()
                && ApiPreferences.LIST_COUNTS_AVAILABLE.get();
    }

    @Override
    protected boolean isSettingEnabled(State state, AppContext app, Context context) {
        // Example: user setting 2 hides counts even with the server feature on, while 0 follows
        // the server.
        int userSetting = ApiPreferences.dcfigListCounts.get();
        boolean serverSetting = app.getFeatures().isEnabled("show_list_counts");
        return resolveSetting(state, userSetting, serverSetting);
    }

    // 1 forces counts on, 2 forces them off, anything else follows the server setting
    private static boolean resolveSetting(State state, int userSetting, boolean serverSetting) {
        // An inactive state hides counts whatever the user or server says.
        if (state.isActive()) {
            switch (userSetting) {
                case 1:
                    return true;
                case 2:
                    return false;
                default:
                    return serverSetting;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onAppPause(AppContext app, Context context) {
        super.onAppPause(app, context);
        // Dismisses the hint on the first false value of listCountsEnabled, then stops listening.
        countSubscription = ApiPreferences.listCountsEnabled.observeValue()
                .filter(b -> !b)
                .firstElement()
                .subscribe(b -> dismissHint());
    }

    @Override
    public void onAppStop(AppContext app, Context context) {
        super.onAppStop(app, context);
        // Null when stop arrives without a prior pause, or twice in a row.
        if (countSubscription != null) {
            countSubscription.dispose();
            countSubscription = null;
        }
    }

    public boolean consumeHintShown() {
        // True at most once per unset flag: the first call that finds counts enabled and the hint
        // enabled but unshown marks it shown, so later calls return false.
        if (isEnabled() && ApiPreferences.LIST_COUNTS_HINT_ENABLED.get() && !ApiPreferences.LIST_COUNTS_HINT_SHOWN.get()) {
            ApiPreferences.LIST_COUNTS_HINT_SHOWN.set(true);
            return true;
        } else {
            return false;
        }
    }

    public io.reactivex.Observable<Boolean> observeShowHint() {
        // The hint-enabled preference is read once here; later changes to it, or to isEnabled
        // alone, emit nothing new.
        if (ApiPreferences.LIST_COUNTS_HINT_ENABLED.get()) {
            return ApiPreferences.LIST_COUNTS_HINT_DISMISSED.observeValue()
                    .map(dismissed -> {
                        return !dismissed && isEnabled();
                    });
        } else {
            return io.reactivex.Observable.just(false);
        }
    }

    public void dismissHint() {
        ApiPreferences.LIST_COUNTS_HINT_DISMISSED.set(true);
    }

    /**
     * Per-list totals plus named extras; equals and hashCode cover every field, so
     * distinctUntilChanged can drop repeats.
     */
    public static class Counts {
        public final int unread;
        public final int saved;
        public final int archived;
        public final int favorites;
        public final int tags;
        public final int offline;
        public final int recommended;
        public final int highlights;
        public final Map<String, Integer> extras = new HashMap<>();

        public Counts(int unread, int saved, int archived, int favorites, int tags, int offline, int recommended, int highlights, Map<String, Integer> extras) {
            this.unread = unread;
            this.saved = saved;
            this.archived = archived;
            this.favorites = favorites;
            this.tags = tags;
            this.offline = offline;
            this.recommended = recommended;
            this.highlights = highlights;
            // Entries are copied, so later changes to the caller's map don't show here; null
            // leaves extras empty.
            if (extras != null) {
                this.extras.putAll(extras);
            }
        }

        public Counts() {
            this(0, 0, 0, 0, 0, 0, 0, 0, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Counts counts = (Counts) o;

            if (unread != counts.unread) return false;
            if (saved != counts.saved) return false;
            if (archived != counts.archived) return false;
            if (favorites != counts.favorites) return false;
            if (tags != counts.tags) return false;
            if (offline != counts.offline) return false;
            if (recommended != counts.recommended) return false;
            if (highlights != counts.highlights) return false;
            return extras.equals(counts.extras);

        }

        @Override
        public int hashCode() {
            int result = unread;
            result = 31 * result + saved;
            result = 31 * result + archived;
            result = 31 * result + favorites;
            result = 31 * result + tags;
            result = 31 * result + offline;
            result = 31 * result + recommended;
            result = 31 * result + highlights;
            result = 31 * result + extras.hashCode();
            return result;
        }
    }

    /**
     * Any of the four sources re-runs isEnabled, whose answer alone is emitted; combineLatest
     * waits until each source has emitted once, and repeats are dropped.
     */
    private io.reactivex.Observable<Boolean> observeCountsEnabled() {
        return io.reactivex.Observable.combineLatest(
                ApiPreferences.dcfigListCounts.observeValue(),
                app.getFeatures().observeFeature("show_list_counts"),
                ApiPreferences.listCountsEnabled.observeValue(),
                ApiPreferences.LIST_COUNTS_AVAILABLE.observeValue(),
                (userSetting, serverSetting, music, debug) -> isEnabled()
        ).distinctUntilChanged();
    }

    public io.reactivex.Observable<Counts> observeEnabledChanges() {
        // Equal Counts in a row reach subscribers once; for example, the callback sending
        // identical totals twice yields one emission.
        return io.reactivex.Observable.create((ObservableOnSubscribe<Counts>) emitter -> {
            io.reactivex.disposables.Disposable subscription = observeCountsEnabled()
                    .subscribe(enabled -> {
                        if (enabled) {
                            // While enabled, the SDK reports counts through a callback built from
                            // this emitter.
                            SdkListHelper.setCountsCallback(WrappedHandler.create(emitter));
                        } else {
                            // Disabling clears the callback and emits all-zero Counts so
                            // subscribers reset.
                            SdkListHelper.setCountsCallback((SdkListHelper.CountsCallback) null);
                            emitter.onNext(new Counts());
                        }
                    });
            // Unsubscribing stops the flag watch and clears the SDK callback.
            emitter.setCancellable(() -> {
                subscription.dispose();
                SdkListHelper.setCountsCallback((SdkListHelper.CountsCallback) null);
            });
        }).distinctUntilChanged();
    }
}
