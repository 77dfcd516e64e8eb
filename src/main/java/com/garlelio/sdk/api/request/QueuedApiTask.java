package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.Api;
import com.garlelio.util.android.task.BackgroundTask;

/**
 * An ApiTask that goes through the api task queue.
 */
public abstract class QueuedApiTask extends ApiTask {

    public QueuedApiTask(int priority, int queuedTaskGroup) {
        super(priority);
        setTaskGroup(queuedTaskGroup);
    }

    public QueuedApiTask enqueue() {
        // getAndSet makes only the first call out of state 1 add the task to the queue. Later
        // calls find 2 and do nothing.
        int lastState = queueState.getAndSet(2);
        if (lastState == 1) {
            Api.enqueue(this);
        }
        return this;
    }

    @Override
    public BackgroundTask execute() {
        // Plain execute() only queues the task; the queue runs it.
        return enqueue();
    }

    @Override
    public int executeNow(){
        // Not yet queued: enqueue it before executing
        if (queueState.get() == 1) {
            enqueue();
        }
        return super.executeNow();
    }

}
