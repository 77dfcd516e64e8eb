/*
 * Minimal settings: one worker, with one processing thread and one writing thread;
 * OfflineScheduler uses it only for config index 1.
 */
package com.garlelio.sdk.offline.queue;

/**
 * Config with a single worker.
 */
public class SingleQueueConfig extends QueueConfig {

    @Override
    public int getProcessCount() {
        return 1;
    }

    @Override
    public int getWriteCount() {
        return 1;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
