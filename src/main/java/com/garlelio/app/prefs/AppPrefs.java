package com.garlelio.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-level preferences: install and run bookkeeping that the App and its features read.
 */
public class AppPrefs {

    private final SharedPreferences prefs;
    /** Whether the preferences held anything before this process started. */
    private final boolean existedBefore;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Read once here, so isFirstRun stays true for the whole process, even after
        // setFirstRunDone.
        existedBefore = prefs.contains("first_run_done");
    }

    public boolean isFirstRun() {
        return !existedBefore;
    }

    public void setFirstRunDone() {
        // Only the key's presence counts. The stored value is never read.
        prefs.edit().putBoolean("first_run_done", true).apply();
    }

    public boolean isInstallHandled() {
        return prefs.getBoolean("install_handled", false);
    }

    public void setInstallHandled() {
        prefs.edit().putBoolean("install_handled", true).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
