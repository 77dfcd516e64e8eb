package com.garlelio.sdk.analytics;

import android.content.Context;
import android.text.format.DateUtils;

import com.evernote.android.job.Job;
import com.garlelio.app.App;
import com.garlelio.app.AppContext;
import com.garlelio.app.AppJobScheduler;
import com.garlelio.app.AppModuleAdapter;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.exception.ApiException;
import com.garlelio.sdk2.api.value.Timestamp;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.PrefValue;
import com.garlelio.util.json.SystemClock2;

/**
 * Periodically sends a heartbeat action with the last active, last seen and last saved times.
 *
 * This is only sent on a regular basis after the app is used.
 */
public final class HeartbeatManager extends AppModuleAdapter {

    private final SystemClock2 clock;
    private AppJobScheduler settings;
    private PrefValue lastHeartbeat;
    private PrefValue lastActive;
    private PrefValue lastSeen;
    private PrefValue lastSaved;
    private PrefValue subscription;

    public HeartbeatManager() {
        this(SystemClock2.INSTANCE);
    }

    /**
     * Every time read in this class goes through this clock, so scheduling follows whatever clock
     * is supplied here.
     */
    public HeartbeatManager(SystemClock2 clock) {
        this.clock = clock;
    }

    @Override
    public void onAppStart(AppContext context, Context appContext) {
        setUp(
                context.getJobScheduler(),
                ApiPreferences.lastHeartbeat,
                ApiPreferences.LAST_ACTIVE,
                ApiPreferences.LAST_SEEN,
                ApiPreferences.LAST_SAVED,
                ApiPreferences.HEARTBEAT_SUBSCRIPTION
        );
        // Registered at app start, so a job under the "heartbeat" tag can be created when it fires
        // in a process started for it, with no resume.
        settings.registerJobCreator("heartbeat", s -> new HeartbeatJob());
    }

    /**
     * The other callbacks read these fields, so this has to run before onResume, onPause or
     * onRefresh.
     */
    void setUp(
            AppJobScheduler settings,
            PrefValue lastHeartbeat,
            PrefValue lastActive,
            PrefValue lastSeen,
            PrefValue lastSaved,
            PrefValue subscription
    ) {
        this.settings = settings;
        this.lastHeartbeat = lastHeartbeat;
        this.lastActive = lastActive;
        this.lastSeen = lastSeen;
        this.lastSaved = lastSaved;
        this.subscription = subscription;
    }

    @Override
    public void onAppPause(AppContext context, Context appContext) {
        // On pause an overdue heartbeat is not sent at once; it is pushed an hour out.
        scheduleHeartbeat(false);
    }

    @Override
    public void onAppResume(AppContext context, Context appContext) {
        scheduleHeartbeat(true);
    }

    public void onRefresh(AppContext context, Context appContext, boolean isScheduledFromAwakeAlarm) {
        scheduleHeartbeat(true);
    }

    /**
     * Example: last sent at T for a daily user, so it is due at T+1 day. At T+30h it is overdue,
     * so the delay is 1 ms, or 1 hour if not immediate. The window always ends 7 days after the
     * delay.
     */
    private void scheduleHeartbeat(boolean allowImmediate) {
        long now = clock.currentTimeMillis();
        long nextHeartbeat = getNextHeartbeatTime();
        if (now >= nextHeartbeat) {
            if (allowImmediate) {
                // Send almost immediately.
                nextHeartbeat = now + 1;
            } else {
                // Immediate sending not allowed, so schedule it an hour from now.
                nextHeartbeat = now + DateUtils.HOUR_IN_MILLIS;
            }
        }
        // Schedule with a flex window of up to a week.
        long delta = Math.max(1, nextHeartbeat - now); // ensure positive delay
        settings.scheduleJob(
                "heartbeat",
                delta,
                delta + 7 * DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Returns an absolute time in millis. A stored value of 0 or less means never sent. A stored
     * time at or after now is treated as due now.
     */
    private long getNextHeartbeatTime() {
        long last = lastHeartbeat.get();
        if (last <= 0) {
            // Never sent before
            return clock.currentTimeMillis();
        } else if (last >= clock.currentTimeMillis()) {
            // Somehow the clock went backwards, so send now.
            return clock.currentTimeMillis();
        } else {
            // Standard case (last heartbeat time is in the past)
            return last + getHeartbeatInterval();
        }
    }

    /**
     * A non-zero subscription always gives a week. Otherwise it is a day if the later of last seen
     * and last active is under 7 days old, else a week. Example: seen 3 days ago gives 1 day.
     */
    private long getHeartbeatInterval() {
        if (subscription.get() != 0) {
            return 7 * DateUtils.DAY_IN_MILLIS;
        } else {
            long lastLive = Math.max(lastSeen.get(), lastActive.get());
            if (lastLive > 0) {
                if (clock.currentTimeMillis() - lastLive < 7 * DateUtils.DAY_IN_MILLIS) {
                    // regular interval for weekly users
                    return DateUtils.DAY_IN_MILLIS;
                } else {
                    // long lived heartbeat for older users
                    return 7 * DateUtils.DAY_IN_MILLIS;
                }
            } else {
                // default is a week.
                return 7 * DateUtils.DAY_IN_MILLIS;
            }
        }
    }

    private class HeartbeatJob extends Job {
        @Override
        protected Result onRunJob(Params params) {
            // The sent time is stored only after perform returns, so on any exception
            // lastHeartbeat is unchanged and the job is retried.
            try {
                sendHeartbeat();
                // reschedule next
                scheduleHeartbeat(false);
                return Result.SUCCESS;
            } catch (Exception e) {
                // Retry later.
                return Result.RESCHEDULE;
            }
        }

        private void sendHeartbeat() throws ApiException {
            PocketApi api = App.getApp().getApi();
            api.perform(
                    null,
                    api.spec().actions().heartbeat()
                            .lastActive(Timestamp.fromMillis(lastActive.get()))
                            .lastSeen(Timestamp.fromMillis(lastSeen.get()))
                            .lastSaved(Timestamp.fromMillis(lastSaved.get()))
                            .build()
            );
            // after success, persist the time the heartbeat was sent
            lastHeartbeat.set(clock.currentTimeMillis());
        }
    }
}
