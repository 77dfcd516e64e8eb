/*
 * Keeps one process-wide screen-orientation setting, persists it in DataStore and applies it to an
 * activity. getInstance builds the single instance from the stored value and treats any value
 * other than ApiPreferences.orientation.value as locked. applyOrientation either fixes the
 * orientation to the current screen pose, to a given value, or releases it, then saves and applies
 * the result.
 */
package com.garlelio.sdk.util.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.util.android.AndroidVersion;

public class OrientationLock {
    private static OrientationLock instance;

    public static OrientationLock getInstance() {
        // Lazily created on first call, with no synchronization.
        if (instance == null) instance = new OrientationLock(DataStore.get(ApiPreferences.orientation));
        return instance;
    }

    private boolean locked = false;
    private int orientation;

    private OrientationLock(int orientation) {
        this.orientation = orientation;
        // The stored orientation decides the starting lock state: equal to the preference's value
        // means unlocked.
        if (this.orientation != ApiPreferences.orientation.value) locked = true;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked, Activity activity) {
        applyOrientation(locked, activity, false, 0);
    }

    /**
     * With exact false the current rotation picks the locked orientation and newOrientation is
     * ignored; with exact true newOrientation is used as given.
     */
    public void applyOrientation(boolean locked, Activity activity, boolean exact, int newOrientation) {
        this.locked = locked;
        if (locked) {
            if (!exact) {
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                int orientation = activity.getResources().getConfiguration().orientation;
                this.orientation = computeOrientation(rotation, orientation);
            } else {
                this.orientation = newOrientation;
            }
        } else {
            // Unlocking leaves the choice to the system on large screens and to the sensor
            // elsewhere.
            this.orientation = AndroidVersion.isLargeScreen() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }

        DataStore.edit().put(ApiPreferences.orientation, this.orientation).apply();
        // orientation here is the field, since the local declared in the branch above is out of
        // scope.
        activity.setRequestedOrientation(orientation);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Maps the current configuration and display rotation to a fixed ActivityInfo orientation:
     * landscape at ROTATION_270 gives REVERSE_LANDSCAPE, at ROTATION_90 gives LANDSCAPE; portrait
     * at ROTATION_0 gives PORTRAIT. Any other configuration value falls back to PORTRAIT.
     */
    public int computeOrientation(int rotation, int orientation) {
        switch (orientation) {

            case Configuration.ORIENTATION_PORTRAIT:
                boolean usePortrait = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_90;
                return usePortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            case Configuration.ORIENTATION_LANDSCAPE:
                boolean useLandscape = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
                return useLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        }
    }

}
