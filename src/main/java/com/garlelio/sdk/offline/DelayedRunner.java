/*
 * Runs background work on a Handler after a fixed delay, debouncing it: each schedule call cancels
 * the still-pending task and posts the new one, so of tasks scheduled less than delayMillis apart
 * only the last runs.
 */
package com.garlelio.sdk.offline;

import android.os.Handler;

import com.garlelio.util.android.task.BackgroundTask;

public class DelayedRunner {

    private DelayedTask currentTask;
    private final Handler handler;
    private final long delayMillis;

    public DelayedRunner(Handler handler, long delayMillis) {
        this.handler = handler;
        this.delayMillis = delayMillis;
    }

    public void schedule(BackgroundTask task) {
        if (currentTask != null) {
            // The flag stops execute for a runnable the handler has already dequeued, which
            // removeCallbacks can no longer reach.
            currentTask.cancel();
            handler.removeCallbacks(currentTask);
        }

        currentTask = new DelayedTask(task);
        handler.postDelayed(currentTask, delayMillis);
    }

    private class DelayedTask implements Runnable {

        private BackgroundTask task;
        private boolean cancelled = false;

        public DelayedTask(BackgroundTask task) {
            this.task = task;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                task.execute();
            }
            // Dropping the reference frees the wrapped task while this runnable is still held as
            // currentTask.
            task = null;
        }
    }
}
