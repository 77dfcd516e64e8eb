/*
 * Keeps, for each lifecycle state, the one activity last seen in it, so code without an activity
 * reference can ask which activity is current. track records the host as created and registers
 * lifecycle callbacks that send every transition to updateState. updateState moves the activity
 * into its new state slot and tells listeners about start, resume and pause. getCurrentActivity
 * then picks from the map by priority. The map and the listener set have no locking.
 */
package com.garlelio.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.AndroidVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks current activity for other app code that doesn't have activity references
 */
public class ActivityTracker extends AppModuleAdapter {

    /**
     * Keyed by state, so each state holds at most one activity; a second activity entering a state
     * replaces the first in that slot. updateState compares the values by reference.
     */
    private final HashMap<ActivityState, Activity> activities;
    /**
     * A set, so adding the same listener twice registers it once; the order in which listeners are
     * called is not defined.
     */
    private final Set<ActivityListener> listeners;

    ActivityTracker() {
        activities = new HashMap<>();
        listeners = new HashSet<>();
    }

    public enum ActivityState {
        CREATED,
        RESTARTED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED
    }

    /**
     * The host is recorded as CREATED at once, before the callbacks are registered, so it is
     * tracked from this call on without waiting for a callback. The host is passed where an
     * Activity is expected, so the host itself is the tracked activity.
     */
    public void track(ActivityHost activityHost) {
        updateState(activityHost, ActivityState.CREATED);
        activityHost.registerCallbacks(new ActivityHost.Callbacks() {
            @Override public void onCreate(Bundle savedInstanceState, ActivityHost activityHost) { updateState(activityHost, ActivityState.CREATED); }
            @Override public void onRestart(ActivityHost activityHost) { updateState(activityHost, ActivityState.RESTARTED); }
            @Override public void onStart(ActivityHost activityHost) { updateState(activityHost, ActivityState.STARTED); }
            @Override public void onResume(ActivityHost activityHost) { updateState(activityHost, ActivityState.RESUMED); }
            @Override public void onPause(ActivityHost activityHost) { updateState(activityHost, ActivityState.PAUSED); }
            @Override public void onStop(ActivityHost activityHost) { updateState(activityHost, ActivityState.STOPPED); }
            // Destroy passes null, which only removes the activity and notifies no listener.
            @Override public void onDestroy(ActivityHost activityHost) { updateState(activityHost, null); }
            @Override public void onNewIntent(ActivityHost activityHost) {}
            @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
            @Override public void onActivityResult(ActivityHost activityHost, int requestCode, int resultCode, Intent data) {}
        });
    }

    /**
     * First removes every entry holding this activity, compared by reference, so an activity sits
     * in at most one state. Then it stores the activity under the new state unless the state is
     * null. Example: with the map {RESUMED: A}, when A pauses, A is removed, the map becomes
     * {PAUSED: A}, and each listener gets onPaused(A).
     */
    private void updateState(Activity activity, ActivityState state) {
        Iterator<Map.Entry<ActivityState, Activity>> it = activities.entrySet().iterator();
        while(it.hasNext()) {
            if (it.next().getValue()==activity) {
                it.remove();
            }
        }
        if (state!=null) activities.put(state, activity);

        // Only STARTED, RESUMED and PAUSED reach listeners; CREATED, RESTARTED and STOPPED update
        // the map silently, and a null state skips every listener.
        for (ActivityListener listener : listeners) {
            if (state==null) continue;
            switch (state) {
                case STARTED: listener.onStarted(activity); break;
                case RESUMED: listener.onResumed(activity); break;
                case PAUSED: listener.onPaused(activity);break;
            }
        }
    }

    public Activity getActivity(ActivityState state) {
        return activities.get(state);
    }

    @SuppressLint("NewApi")
    public Activity getCurrentActivity() {
        // Priority is resumed, then started, then paused. Example: {PAUSED: A, STARTED: B} returns
        // B; {PAUSED: A, STOPPED: B} returns A only while A is in multi-window mode, otherwise
        // null.
        if (activities.containsKey(ActivityState.RESUMED)) return activities.get(ActivityState.RESUMED);
        if (activities.containsKey(ActivityState.STARTED)) return activities.get(ActivityState.STARTED);
        // A paused activity only counts while it is shown in multi-window mode.
        if (activities.containsKey(ActivityState.PAUSED)) {
            Activity activity = activities.get(ActivityState.PAUSED);
            // The version check runs first and short-circuits, so isInMultiWindowMode is called
            // only when AndroidVersion reports multi-window support; the lint suppression on this
            // method covers that call.
            if (AndroidVersion.isMultiWindowSupported() && activity.isInMultiWindowMode()) {
                return activity;
            }
        }
        return null;
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    public interface ActivityListener {
        void onStarted(Activity activity);
        void onResumed(Activity activity);
        void onPaused(Activity activity);
    }

    public static class NoOpActivityListener implements ActivityListener {
        @Override public void onStarted(Activity activity) {}
        @Override public void onResumed(Activity activity) {}
        @Override public void onPaused(Activity activity) {}
    }
}
