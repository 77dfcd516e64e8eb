/*
 * Schedules tagged background jobs through the android-job JobManager and creates them from
 * creators registered per tag. onAppCreate must run first, since it sets the app and manager that
 * every scheduling call uses. Scheduling, cancelling and running go through runSynchronized, which
 * runs them later on a background task under the same lock that guards the creator map.
 */
package com.garlelio.app;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.HashMap;
import java.util.Map;

public class AppJobScheduler extends WrappedHandler implements JobCreator {
    private final Object lock = new Object();

    private final Map<String, JobCreator> jobCreators = new HashMap<>();
    private AppContext app;
    private JobManager jobManager;

    @Override
    public void onAppCreate(AppContext app, Context context) {
        this.app = app;
        // Shorter intervals are allowed only for dev builds below API 24.
        com.evernote.android.job.JobConfig.setAllowSmallerIntervalsForMarshmallow(AppMode.isDev() && android.os.Build.VERSION.SDK_INT < 24);
        jobManager = JobManager.create(context);
        jobManager.addJobCreator(this);
    }

    /**
     * Callers return before the work runs; the lock orders queued jobs against each other and
     * against create.
     */
    private void runSynchronized(Runnable runnable) {
        app.getExecutor().runInBackground(() -> {
            synchronized (lock) {
                runnable.run();
            }
        });
    }

    public void cancelJob(String jobTag) {
        runSynchronized(() -> jobManager.cancelAllForTag(jobTag));
    }

    public boolean isAvailable(Context context) {
        return JobApi.getDefault(context) == JobApi.V_14;
    }

    public void registerJobCreator(String tag, JobCreator creator) {
        synchronized (lock) {
            jobCreators.put(tag, creator);
        }
    }

    public void scheduleJob(String tag, long intervalMs, long afterMs) {
        runSynchronized(() -> {
            // setUpdateCurrent replaces a pending request with the same tag; intervalMs and
            // afterMs become the window's start and end.
            jobManager.schedule(new JobRequest.Builder(tag)
                    .setUpdateCurrent(true)
                    .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                    .setRequirementsEnforced(true)
                    .setExecutionWindow(intervalMs, afterMs)
                    .build());
        });
    }

    /** Schedules a request the caller built; one under the same tag replaces it. */
    public void scheduleJob(JobRequest request) {
        runSynchronized(() -> jobManager.schedule(request));
    }

    public void executeJob(JobRequest job) {
        runSynchronized(RunJobTask.create(job));
    }

    @Override
    public Job create(String tag) {
        synchronized (lock) {
            // A tag with no registered creator yields null.
            JobCreator creator = jobCreators.get(tag);
            return creator != null ? creator.create(tag) : null;
        }
    }
}
