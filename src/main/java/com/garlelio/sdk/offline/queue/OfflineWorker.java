package com.garlelio.sdk.offline.queue;

import com.garlelio.sdk.offline.TimedTask;
import com.garlelio.sdk.offline.download.DownloadItem;

import java.util.concurrent.TimeUnit;

/**
 * Represents a single worker. A worker processes a single queue at a time. In order to process
 * multiple queues at once, multiple workers are needed.
 */
public class OfflineWorker {

    private final Object lock = new Object();

    private final TimedTask processQueue;
    private final TimedTask writeQueue;
    private DownloadItem currentJob;


    /**
     * @param writeCount the number of threads to use for write queues
     */
    public OfflineWorker(int processCount, int writeCount) {
        // Both pools share this worker, so their thread counts together bound its concurrent work.
        processQueue = new TimedTask(processCount, "off-d-process");
        processQueue.setLogPrefix("P");

        writeQueue = new TimedTask(writeCount, "off-d-write");
        writeQueue.setLogPrefix("W");
    }

    public boolean isIdle() {
        synchronized (lock) {
            return currentJob == null;
        }
    }

    /**
     * Performs processing of the given queue
     */
    public void assign(DownloadItem queue) {
        synchronized (lock) {
            currentJob = queue;
        }
        // release() paused the pools of the job before.
        resume();
    }

    public void release() {
        // The pools are stopped before the job is cleared, so the worker reads as idle only after
        // its pools stop.
        processQueue.setRunning(false);
        writeQueue.setRunning(false);
        synchronized (lock) {
            currentJob = null;
        }
    }

    public TimedTask getProcessQueue() {
        // The wake lock is set up on each access, before the pool is handed out.
        processQueue.initWakeLock();
        return processQueue;
    }

    public TimedTask getWriteQueue() {
        writeQueue.initWakeLock();
        return writeQueue;
    }

    public void resume() {
        processQueue.resume();
        writeQueue.resume();
    }

    public void pauseQueues() {
        processQueue.pause();
        writeQueue.pause();
    }

    public void setThreadLimits(int writeCount, int priority) {
        // The process pool takes the write count, and the write pool takes the priority value.
        processQueue.setThreadCounts(writeCount, writeCount);
        writeQueue.setThreadCounts(priority, priority);
    }

    /**
     * Drains the worker, waiting for any active work to finish up.
     */
    public void drain() {
        // Each pool gets its own 60 second limit, so draining can take up to 120 seconds.
        processQueue.getWithTimeout(60, TimeUnit.SECONDS);
        writeQueue.getWithTimeout(60, TimeUnit.SECONDS);
    }

}
