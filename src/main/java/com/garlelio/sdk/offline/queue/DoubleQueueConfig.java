/*
 * Fixed settings identical to DefaultQueueConfig: two workers, each with two processing threads
 * and one writing thread.
 */
package com.garlelio.sdk.offline.queue;

/**
 * Config with two workers.
 */
public class DoubleQueueConfig extends QueueConfig {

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
