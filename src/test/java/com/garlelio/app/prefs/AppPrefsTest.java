package com.garlelio.app.prefs;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The first-run flag is read when an AppPrefs is made, so setting it affects only instances made
 * afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void firstRunLastsUntilTheRunIsMarkedDone() {
        Context context = RuntimeEnvironment.getApplication();
        // The app itself may have run already in this process: start from an install without prefs.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        AppPrefs first = new AppPrefs(context);
        assertTrue(first.isFirstRun());
        // Still the first run for everything in this process, even once it is marked done.
        first.setFirstRunDone();
        assertTrue(first.isFirstRun());
        // A new instance reads the stored flag and sees the run marked done.
        assertFalse(new AppPrefs(context).isFirstRun());
    }

    @Test
    public void installIsHandledOnce() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        AppPrefs prefs = new AppPrefs(context);
        assertFalse(prefs.isInstallHandled());
        prefs.setInstallHandled();
        // A fresh instance reads the stored value, so this checks that the flag was saved.
        assertTrue(new AppPrefs(RuntimeEnvironment.getApplication()).isInstallHandled());
    }
}
