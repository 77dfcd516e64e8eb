/*
 * Thread pool that holds a wake lock, named after the pool, while it has tasks. Each constructor
 * builds the lock after the base pool exists. A listener on the pool's activity acquires the lock
 * through the app's wake-lock registry when work starts and releases it when the pool goes idle.
 */
package com.garlelio.sdk.util.thread;

import com.garlelio.app.App;
import com.garlelio.sdk.util.wakelock.WakeLockHold;
import com.garlelio.util.android.thread.TaskPool;

import java.util.concurrent.BlockingQueue;

/**
 * ThreadPool that aquires a wake lock if there are any tasks executing in the pool.
 */
public class WakeLockThreadPool extends TaskPool {

    /**
     * Set in every constructor; package-private, so it is visible to this package.
     */
    WakeLockHold wakeLock;

    public WakeLockThreadPool(int maxSimultaneousTasks, String name) {
        super(maxSimultaneousTasks, name);
        initWakeLock();
    }

    public WakeLockThreadPool(int coreSize, int maxSize, String name) {
        super(coreSize, maxSize, name);
        initWakeLock();
    }

    protected WakeLockThreadPool(int coreSize, int maxSize, BlockingQueue<Runnable> workQueue,
                                 String name) {
        super(coreSize, maxSize, workQueue, name);
        initWakeLock();
    }

    private void initWakeLock() {
        wakeLock = WakeLockHold.create(getName(), 30, 50, new WakeLockCallback(this));
        setActivityListener(new ActivityListener() {
            @Override
            public void onActivityChanged(boolean hasTask) {
                if (hasTask) {
                    App.getApp().getWakeLocks().acquire(wakeLock);
                } else {
                    App.getApp().getWakeLocks().release(wakeLock);
                }
            }
        });
    }

}
