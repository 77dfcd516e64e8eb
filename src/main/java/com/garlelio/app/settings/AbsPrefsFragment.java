package com.garlelio.app.settings;

import android.view.View;

import com.garlelio.app.settings.view.preferences.Pref;
import com.garlelio.app.settings.view.preferences.Preference;

import java.util.ArrayList;

/**
 * A settings section built from Prefs: a title, an optional header view and the rows. close()
 * and onBackPressed() let a section hold the user back, for example to confirm unsaved changes.
 */
public abstract class AbsPrefsFragment extends BaseSettingsFragment {

    protected abstract int getTitleRes();

    protected abstract View getHeaderView();

    protected abstract void createPrefs(ArrayList<Pref> prefs);

    public abstract String getScreenName();

    @Override
    protected int getTitleResId() {
        return getTitleRes();
    }

    @Override
    protected View createHeaderView() {
        return getHeaderView();
    }

    @Override
    protected void buildPreferences(ArrayList<Preference> prefs) {
        ArrayList<Pref> items = new ArrayList<>();
        // Subclasses fill a list of their own; its rows are appended after what the list already
        // holds.
        createPrefs(items);
        prefs.addAll(items);
    }

    @Override
    public String getFragmentTitle() {
        // The screen name doubles as the fragment title.
        return getScreenName();
    }

    /** Closes the section. */
    public void close() {
        // Once detached there is no activity, and nothing happens.
        if (getActivity() != null) getActivity().finish();
    }

    /** True when the section handled the back press itself. */
    public boolean onBackPressed() {
        // By default the host handles the back press.
        return false;
    }
}
