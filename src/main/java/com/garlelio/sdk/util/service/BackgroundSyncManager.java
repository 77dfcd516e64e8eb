/*
 * Keeps a periodic background sync job in step with the user's background-sync preference and
 * login state. App start registers a creator for the "timer_sync" tag, and every app resume
 * reschedules the job from the stored preference. Settings changes go through setSyncSetting,
 * which stores the value, registers push again when the value is nonzero, and then schedules or
 * cancels the job. Values 1 to 3 pick a timed interval, while 0, 4 and any other value leave no
 * timed job. The job itself syncs only while a user is logged in.
 */
package com.garlelio.sdk.util.service;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppContext;
import com.garlelio.app.AppModuleAdapter;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.TimerSyncDialog;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.notification.push.PushProvider;
import com.garlelio.sdk.notification.push.PushRegistration;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.util.android.AndroidVersion;

/**
 * Manages time-based syncing of library data with the server.
 */
public class BackgroundSyncManager extends AppModuleAdapter {

    /**
     * Becomes true after the first activity start, so the timer dialog check runs at most once for
     * each instance.
     */
    private boolean started;

    @Override
    public void onAppStart(final AppContext app, Context context) {
        // The creator ignores the tag and builds a SyncJob for any tag it is handed.
        app.getJobScheduler().registerJobCreator("timer_sync", tag -> new SyncJob());
    }

    @Override
    public void onActivityStart(AppContext app, Activity activity) {
        // The dialog needs a logged-in user with a timed setting (1 to 3), a premium app, KitKat
        // or newer and not the first run; the cast assumes the activity is a FragmentActivity.
        if (!started && UserSession.isLoggedIn() && isSyncEnabled()) {
            if (app.isPremium() && AndroidVersion.isAtLeastKitKat() && !app.isFirstRun()) {
                TimerSyncDialog.create().showIn((FragmentActivity) activity);
            }
        }
        // Set whether or not the dialog showed, so later activity starts skip the check.
        started = true;
    }

    @Override
    public void onAppResume(AppContext app, Context c) {
        // Runs on every resume; setUpdateCurrent in scheduleSync makes a repeat replace the
        // existing request rather than add another.
        scheduleSync(c);
    }

    @Override
    public UserLifecycle getUser(AppContext app, Context c) {
        // Cancels the timed job and supplies no UserLifecycle.
        cancelSyncJob(app);
        return null;
    }

    private void cancelSyncJob(AppContext app) {
        app.getJobScheduler().cancelJob("timer_sync");
    }

    public void scheduleSync(Context c) {
        if (!UserSession.isLoggedIn()) {
            cancelSyncJob((AppContext) App.from(c));
            return;
        }
        final long interval;
        // The stored value picks the period in milliseconds: 1 is one hour (3600000), 2 is twelve
        // hours (43200000) and 3 is one day (86400000); 0, 4 or anything else cancels instead.
        switch (DataStore.get(ApiPreferences.backgroundSyncing)) {
            case 1: interval = 3600000; break;
            case 2: interval = 43200000; break;
            case 3: interval = 86400000; break;
            default: {
                cancelSyncJob((AppContext) App.from(c));
                return;
            }
        }
        // Uses the same tag as the registered creator; requirements are enforced, so the job waits
        // for some network connection before it runs.
        final JobRequest request = new JobRequest.Builder("timer_sync")
                .setUpdateCurrent(true)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .setRequirementsEnforced(true)
                .setPeriodic(interval)
                .build();
        App.from(c).getJobScheduler().scheduleJob(request);
    }

    public boolean isBackgroundSyncOff() {
        // True only for 0; 4 counts as not off even though it schedules no timed job.
        return DataStore.get(ApiPreferences.backgroundSyncing) == 0;
    }

    public void updateSyncFromUi(AppContext app, Context c, UiTrigger trigger) {
        // Premium apps get setting 4, and others get hourly sync (1).
        final int val = app.isPremium() ? 4 : 1;
        setSyncSetting(c, val, trigger);
    }

    /**
     * Saves the new background sync setting and schedules or cancels the timed sync to match it.
     */
    public boolean setSyncSetting(Context c, int value, UiTrigger trigger) {
        DataStore.edit()
                .put(ApiPreferences.backgroundSyncing, value)
                .commit();

        // When enabling some sort of background sync, register push again with the server now
        if (value != 0) {
            final PushProvider push = PushRegistration.getProvider();
            if (push != null) {
                push.sendRegistrationToServer(c, trigger);
            }
            // The re-register flag is cleared even when no provider exists.
            PushRegistration.unflagForReRegister();
        }

        // Schedule or unschedule the sync, if needed.
        if (value == 0 || value == 4) {
            // Value 4 registered push above but, like 0, keeps no timed job.
            cancelSyncJob((AppContext) App.from(c));
        } else {
            scheduleSync(c);
        }

        return true;
    }

    /**
     * Are there any setting that warrant a timed sync?
     */
    private boolean isSyncEnabled() {
        // True for settings 1 to 3 only.
        if (isTimedSync(DataStore.get(ApiPreferences.backgroundSyncing))) {
            return true;
        }
        return false;
    }

    public int getSettingLabel() {
        switch (ApiPreferences.backgroundSyncing.get()) {
            case 0: return R.string.setting_background_sync_0;
            case 1: return R.string.setting_background_sync_1;
            case 2: return R.string.setting_background_sync_2;
            case 3: return R.string.setting_background_sync_3;
            case 4: return R.string.setting_background_sync_4;
        }
        // Unknown stored values give 0 rather than a string resource.
        return 0;
    }

    public boolean isTimedSync(int value) {
        switch (value) {
            case 1:
            case 2:
            case 3:
                return true;
        }
        return false;
    }


    private static class SyncJob extends Job {

        @Override
        protected Result onRunJob(Params params) {
            // Checked at run time; runs with no logged-in user skip the sync and still report
            // SUCCESS.
            if (UserSession.isLoggedIn()) {
                OfflineManager.startScheduler();
                Api.syncWithLevel(2, true);
            }
            return Result.SUCCESS;
        }

    }
}
