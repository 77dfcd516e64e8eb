/*
 * A settings section, launched as its own activity, that lists override rows for features the
 * server controls. Each row is a MultipleChoicePref over an ApiPreferences.IntPref, so the stored
 * value is the index of the picked choice.
 */
package com.garlelio.app.settings.beta;

import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.AbsPrefsFragment;
import com.garlelio.app.settings.view.preferences.Pref;
import com.garlelio.app.settings.view.preferences.PrefFactory;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.util.android.fragment.FragmentLauncher;

import java.util.ArrayList;

/**
 * The development configuration: overrides of the features the server turns on or off. Each is
 * "as the server says", "on" or "off".
 */
public class TCFragment extends AbsPrefsFragment {

    public static TCFragment newInstance() {
        return new TCFragment();
    }

    public static FragmentLauncher.PresentationMode getLaunchMode() {
        return FragmentLauncher.PresentationMode.ACTIVITY;
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting_dev_config;
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    protected void createPrefs(ArrayList<Pref> prefs) {
        // The section title is repeated as the first row's header.
        prefs.add(PrefFactory.newHeader(this, R.string.setting_dev_config));
        prefs.add(override(ApiPreferences.bottomNavOverride, R.string.setting_dev_bottom_nav));
        prefs.add(override(ApiPreferences.dcfigTtr, R.string.setting_dev_reading_time));
    }

    private Pref override(ApiPreferences.IntPref pref, int titleRes) {
        // The order of the addChoice calls fixes the stored values: 0 follows the server, 1 forces
        // on, 2 forces off.
        return PrefFactory.newMultipleChoice(this, pref, titleRes)
                .addChoice(R.string.setting_dev_server)
                .addChoice(R.string.setting_dev_on)
                .addChoice(R.string.setting_dev_off)
                .build();
    }

    @Override
    public String getFragmentTitle() {
        return "devconfig";
    }
}
