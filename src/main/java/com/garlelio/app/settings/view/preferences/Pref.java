package com.garlelio.app.settings.view.preferences;

import android.content.Context;

import com.garlelio.sdk.util.BaseFragment;

/**
 * A Preference whose row is a PrefView, for lists built by AbsPrefsFragment.
 */
public abstract class Pref extends Preference {

    public Pref(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Narrowed so every Pref row is a PrefView.
     */
    @Override
    public abstract PrefView createView(Context context);

    public abstract void bindView(PrefView view);

    @Override
    public final void bindView(PreferenceView view) {
        // The cast holds only for views made by createView, which returns a PrefView.
        bindView((PrefView) view);
    }

    protected void addLifecycleListener(BaseFragment.LifecycleListener listener) {
        // Listeners go to the fragment that owns this row.
        fragment.addLifecycleListener(listener);
    }
}
