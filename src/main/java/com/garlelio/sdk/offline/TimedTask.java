/*
 * A TaskPool that, once initWakeLock has been called, holds a wake lock whenever the pool reports
 * it has work. It also times each task so that debug builds can log how long it took. The start
 * time is stored per thread in beforeExecute and read back in afterExecute, which runs on the same
 * worker thread.
 */
package com.garlelio.sdk.offline;

import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.wakelock.WakeLockHold;
import com.garlelio.util.android.thread.TaskPool;

import java.util.concurrent.TimeUnit;

/**
 * A pool of the offline downloader: it keeps the device awake while it has work, and in debug
 * builds logs how long each piece of work took.
 */
public class TimedTask extends TaskPool {

	/**
	 * Kept per worker thread because several tasks can run at once on different threads. It is
	 * null until a thread has run its first task, which is why afterExecute checks for null.
	 */
	private final ThreadLocal<Long> started = new ThreadLocal<>();
	private String logPrefix = "";
	private WakeLockHold wakeLock;

	public TimedTask(int threads, String name) {
		super(threads, name);
	}

	/** Marks this pool's lines in the log. */
	public void setLogPrefix(String prefix) {
		logPrefix = prefix != null ? prefix : "";
	}

	/** Holds a wake lock from the first queued work until the pool is idle again. */
	public synchronized void initWakeLock() {
		// A second call does nothing, so each pool has only one lock and one activity listener.
		if (wakeLock != null) return;
		wakeLock = WakeLockHold.create(getName(), 0, 60, null);
		setActivityListener(hasTask -> {
			if (hasTask) {
				App.getApp().getWakeLocks().acquire(wakeLock);
			} else {
				App.getApp().getWakeLocks().release(wakeLock);
			}
		});
	}

	/** Waits until all queued work is done. */
	public void await() {
		getWithTimeout(Integer.MAX_VALUE, TimeUnit.SECONDS);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		started.set(System.currentTimeMillis());
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		if (Log2.enabled && started.get() != null) {
			Log2.debug("Offline", logPrefix + " " + getName() + " took " + (System.currentTimeMillis() - started.get()) + "ms");
		}
		super.afterExecute(r, t);
	}
}
