package com.garlelio.app.settings;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher;

/**
 * Ways into the settings.
 */
public final class SettingsNav {

    private SettingsNav() {}

    /**
     * Builds the settings screen opened at the given section, one of the section constants of
     * SettingsFragment.
     */
    public static Fragment createSectionFragment(int section) {
        return SettingsFragment.newInstance(section);
    }

    public static SettingsFragment newInstance() {
        return SettingsFragment.newInstance();
    }

    /**
     * SettingsFragment decides the presentation mode for this activity.
     */
    public static FragmentLauncher.PresentationMode getPresentationMode(Activity activity) {
        return SettingsFragment.getLaunchMode(activity);
    }

    public static void open(Activity activity) {
        SettingsActivity.start(activity);
    }

    /** The list settings live with the offline storage and sync settings of My List. */
    public static void showListSettings(Activity activity) {
        SettingsActivity.startWithSection(activity, SettingsFragment.SECTION_SYNC);
    }
}
