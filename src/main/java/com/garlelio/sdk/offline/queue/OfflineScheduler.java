package com.garlelio.sdk.offline.queue;

import android.os.Handler;

import com.garlelio.app.App;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.util.android.task.BackgroundTask;

/**
 * Determines which {@link QueueConfig} to use and when.
 */
public class OfflineScheduler {

    private int mode = 0;
    private final Handler handler;
    private ScheduleRunnable pendingRunnable;

    public static final QueueConfig defaultConfig = new DefaultQueueConfig();
    public static final QueueConfig doubleConfig = new DoubleQueueConfig();
    public static final QueueConfig singleConfig = new SingleQueueConfig();

    public OfflineScheduler(Handler handler) {
        this.handler = handler;
    }

    /** If not already double, sets the double config */
    public void applyDoubleConfig() {
        // The mode is set before the task runs, so repeated calls post at most one task until the
        // mode changes.
        if (2 != mode) {
            mode = 2;
            App.post(new Runnable() {
                @Override
                public void run() {
                    new ApplyConfigTask(2).execute();
                }
            });
        }
    }

    /**
     * Call to schedule downloading. This can be called a lot and it
     * would still only result in one update.
     */
    public void schedule() {
        // Removing the earlier runnable means a burst of calls leads to a single run after the
        // last one.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        // Waits 1000 ms in the background and 4000 ms in the foreground before applying the
        // config.
        if (!App.isInForeground()) {
            pendingRunnable = new ScheduleRunnable();
            handler.postDelayed(pendingRunnable, 1000);
        } else {
            pendingRunnable = new ScheduleRunnable();
            handler.postDelayed(pendingRunnable, 4000);
        }
    }

    private class ApplyConfigTask extends BackgroundTask {

        private int configIndex;

        public ApplyConfigTask(int configIndex) {
            this.configIndex = configIndex;
        }

        @Override
        protected void doInBackground() {
            // Index 1 picks the single config; any other index picks the double config.
            OfflineManager.reconfigure(configIndex == 1 ? singleConfig : doubleConfig);
        }
    }

    /**
     * Delayed runnable that applies the double config.
     */
    private class ScheduleRunnable implements Runnable {
        @Override
        public void run()
        {
            applyDoubleConfig();
        }
    }

}
