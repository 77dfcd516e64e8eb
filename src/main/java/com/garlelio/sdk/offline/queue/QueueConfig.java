package com.garlelio.sdk.offline.queue;

/**
 * How a download worker processes item queues.
 */
public abstract class QueueConfig {

    /** Number of workers, also the thread count of the queue's pool */
    public abstract int getProcessCount();

    /** Number of processing threads per worker */
    public abstract int getWriteCount();

    /** Number of writing threads per worker */
    public abstract int getPriority();
}
