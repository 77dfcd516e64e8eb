package com.garlelio.sdk.db.task;

import com.garlelio.sdk.db.DbThread;
import com.garlelio.util.android.work.WorkItem;

/**
 * Base class for a task that stays deferred until {@link #runNow()} is called,
 * either directly or by waiting for its completion.
 */
public abstract class DeferrableTask extends WorkItem {

    public DeferrableTask runNow() {
        // only enqueued when leaving the deferred state
        if (state.getAndSet(2) == 1) {
            DbThread.enqueue(this);
        }
        return this;
    }

    @Override
    public int awaitCompletion() {
        // Waiting on a still-deferred task starts it first, rather than waiting on a task nothing
        // has queued.
        if (state.get() == 1) {
            runNow();
        }
        return super.awaitCompletion();
    }
}
