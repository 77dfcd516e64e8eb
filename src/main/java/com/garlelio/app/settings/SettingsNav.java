/*
 * Opens SettingsActivity at a chosen section; showListSettings goes straight to the sync section.
 */
package com.garlelio.app.settings;

import android.app.Activity;

/**
 * Ways into the settings.
 */
public final class SettingsNav {

    private SettingsNav() {}

    /** The list settings live with the offline storage and sync settings of My List. */
    public static void showListSettings(Activity activity) {
        SettingsActivity.startWithSection(activity, SettingsFragment.SECTION_SYNC);
    }
}
