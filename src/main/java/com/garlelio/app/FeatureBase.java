/*
 * Base for modules that are also feature gates. On creation it keeps the AppContext and the
 * Context, then runs init and onCreate. isEnabled builds a State from the app prefs and the app
 * mode and asks five gate methods in turn, stopping at the first false. Each gate is true unless a
 * subclass overrides it. showRequests and show share one pref key per concrete class so that a
 * feature is offered once; before onAppCreate, isEnabled is false and show does nothing.
 */
package com.garlelio.app;

import android.content.Context;

import com.garlelio.app.prefs.AppPrefs;

import io.reactivex.Observable;

/**
 * A feature gate and module: a feature is enabled when every gate a subclass overrides agrees.
 * Besides the app lifecycle it gets init/onCreate at creation, onInstall after the first fetch of
 * an install, onUpgrade after a version upgrade, onForeground/onBackground and onAppClosed.
 */
public abstract class FeatureBase extends AppModuleAdapter {

    /**
     * Both fields stay null until onAppCreate; isEnabled and show test app for that.
     */
    private AppContext app;
    private Context context;

    /** The feature state a gate is asked about: whether the feature is active, and whether debug overrides apply. */
    public static class State {
        private final boolean active;
        private final boolean overrides;

        State(boolean active, boolean overrides) {
            this.active = active;
            this.overrides = overrides;
        }

        public static State from(AppPrefs prefs) {
            // features_active defaults to true when unset, and overrides follow whether the app
            // mode is internal.
            return new State(prefs.getBoolean("features_active", true), AppMode.isInternal());
        }

        public boolean isActive() {
            return active;
        }

        /** Whether the override flag is set, so override settings decide. */
        public boolean isSet() {
            // Reads the same flag as allowsOverrides.
            return overrides;
        }

        public boolean allowsOverrides() {
            return overrides;
        }
    }

    public static class Flag extends State {
        Flag(State state) {
            // Copies both values, so a Flag or a ListFilterState answers exactly like the State it
            // wraps.
            super(state.active, state.overrides);
        }
    }

    public static class ListFilterState extends State {
        ListFilterState(State state) {
            super(state.active, state.overrides);
        }
    }

    @Override
    public void onAppCreate(AppContext app, Context context) {
        super.onAppCreate(app, context);
        this.app = app;
        this.context = context;
        // Runs after the fields are set, init before onCreate, so both may already call isEnabled.
        init(app, context);
        onCreate(app, context);
    }

    public void init(AppContext app, Context context) {}

    public void onCreate(AppContext app, Context context) {}

    public void onInstall(AppContext app, Context context, boolean installed) {}

    public void onUpgrade(Context context, int oldVersion, int newVersion, boolean newInstall) {}

    public void onAppClosed(AppContext app, Context context) {}

    public boolean isEnabled() {
        // Before onAppCreate there are no prefs to read, so the feature counts as disabled.
        if (app == null) return false;
        return isEnabledFor(State.from(app.getAppPrefs()), app, context);
    }

    protected boolean isEnabledFor(State state, AppContext app, Context context) {
        ListFilterState filter = new ListFilterState(state);
        // The gates run in this order and && stops at the first false. For example, a subclass
        // whose isActive returns false is never asked isSupported, isOn or isEnabled.
        return isSettingEnabled(state, app, context)
                && isActive(new Flag(state), app, context)
                && isSupported(filter, app, context)
                && isOn(filter, app, context)
                && isEnabled(filter, app, context);
    }

    protected boolean isSettingEnabled(State state, AppContext app, Context context) {
        return true;
    }

    protected boolean isActive(Flag flag, AppContext app, Context context) {
        return true;
    }

    protected boolean isSupported(ListFilterState state, AppContext app, Context context) {
        return true;
    }

    protected boolean isOn(ListFilterState state, AppContext app, Context context) {
        return true;
    }

    protected boolean isEnabled(ListFilterState state, AppContext app, Context context) {
        return true;
    }

    /** Emits once when the enabled feature has not been shown to the user yet. */
    public Observable<Object> showRequests() {
        // isEnabled is tested first and is false before onAppCreate, so app is not dereferenced
        // while it is null.
        if (isEnabled() && !app.getAppPrefs().getBoolean(shownKey(), false)) {
            return Observable.just(new Object());
        }
        return Observable.empty();
    }

    /** Marks the feature as shown, so it is not offered again. */
    public void show() {
        if (app != null) app.getAppPrefs().setBoolean(shownKey(), true);
    }

    private String shownKey() {
        // Uses the simple class name, so a subclass Foo uses shown_Foo, and classes with the same
        // simple name in different packages share one key.
        return "shown_" + getClass().getSimpleName();
    }
}
