/*
 * Base for a settings section whose rows subclasses supply through createPrefs; buildPreferences
 * collects them into a fresh list and appends them to the base class's list.
 */
package com.garlelio.app.settings;

import com.garlelio.app.settings.view.preferences.Pref;
import com.garlelio.app.settings.view.preferences.Preference;

import java.util.ArrayList;

/**
 * A settings section built from Prefs: a title, an optional header view and the rows. close()
 * and onBackPressed() let a section hold the user back, for example to confirm unsaved changes.
 */
public abstract class AbsPrefsFragment extends BaseSettingsFragment {

    protected abstract void createPrefs(ArrayList<Pref> prefs);

    @Override
    protected void buildPreferences(ArrayList<Preference> prefs) {
        ArrayList<Pref> items = new ArrayList<>();
        createPrefs(items);
        prefs.addAll(items);
    }

    /** Closes the section. */
    public void close() {
        // Does nothing when the fragment is not attached to an activity.
        if (getActivity() != null) getActivity().finish();
    }

    /** True when the section handled the back press itself. */
    public boolean onBackPressed() {
        // Returning false leaves the back press to the activity.
        return false;
    }
}
