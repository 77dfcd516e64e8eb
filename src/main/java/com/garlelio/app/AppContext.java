/*
 * Declares the app-wide context passed to module callbacks. On top of what AppComponents provides
 * (storage, api, app mode and the activity callback), it gives access to build and account flags,
 * background work, settings, features, and shared controllers.
 */
package com.garlelio.app;

import android.content.Context;

import com.garlelio.app.list.ListMenu;
import com.garlelio.app.prefs.AppPrefs;
import com.garlelio.app.session.ItemSessionTracker;
import com.garlelio.app.settings.SettingsStore;
import com.garlelio.app.tracking.ItemTracker;
import com.garlelio.sdk.api.Features;
import com.garlelio.sdk.tts.TextToSpeechPresenter;
import com.garlelio.sdk.util.service.BackgroundSyncManager;
import com.garlelio.sdk.util.wakelock.WakeLockManager;

public interface AppContext extends AppComponents {

    boolean isDebugBuild();

    WakeLockManager getWakeLocks();

    AppJobScheduler getJobScheduler();

    TextToSpeechPresenter getTextToSpeech();

    AppExecutor getExecutor();

    Context getContext();

    SettingsStore getSettings();

    /**
     * Retrieves the features
     */
    Features getFeatures();

    /**
     * Retrieves the app preferences
     */
    AppPrefs getAppPrefs();

    ListCountsController getListCounts();

    /**
     * Returns the tracker that keeps the current activity for code that holds no activity
     * reference.
     */
    ActivityTracker getActivityTracker();

    ErrorHandler getErrorHandler();

    ListMenu getListMenu();

    /**
     * BottomNavPolicy calls getFeatures on this same context to get its default.
     */
    BottomNavPolicy getBottomNavPolicy();

    boolean isFirstRun();

    boolean isPremium();

    BackgroundSyncManager getBackgroundSync();

    ItemSessionTracker getSessionTracker();

    ItemTracker itemTracker();
}
