/*
 * Fixed queue settings: two workers, each with two processing threads and one writing thread.
 */
package com.garlelio.sdk.offline.queue;

/**
 * Default app config.
 */
public class DefaultQueueConfig extends QueueConfig {

    @Override
    public int getProcessCount() {
        return 2;
    }

    @Override
    public int getWriteCount() {
        return 2;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
