package com.garlelio.util.android.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread pool that can be paused: while paused, no new task starts (running ones go on), and
 * queued tasks wait.
 */
public class PausableExecutor extends ThreadPoolExecutor {

	public interface PauseListener {
		void onPauseChanged(boolean paused);
	}

	private final ReentrantLock pauseLock = new ReentrantLock();
	private final Condition unpaused = pauseLock.newCondition();
	private boolean paused;
	private volatile PauseListener pauseListener;

	public PausableExecutor(int coreSize, int maxSize, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue, ThreadFactory factory) {
		super(coreSize, maxSize, keepAlive, unit, queue, factory);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// Blocks this pool thread before the task starts; resume or shutdown ends the wait.
			while (paused && !isShutdown()) {
				unpaused.await();
			}
		} catch (InterruptedException e) {
			// The interrupt is kept on the worker, and the task then runs anyway.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		setPaused(true);
	}

	public void resume() {
		setPaused(false);
	}

	public boolean isPaused() {
		pauseLock.lock();
		try {
			return paused;
		} finally {
			pauseLock.unlock();
		}
	}

	private void setPaused(boolean paused) {
		pauseLock.lock();
		try {
			if (this.paused == paused) {
				return;
			}
			this.paused = paused;
			if (!paused) {
				// Only resuming needs to wake the waiting threads.
				unpaused.signalAll();
			}
		} finally {
			pauseLock.unlock();
		}
		// Called outside the lock, and only when the state actually changed.
		PauseListener listener = pauseListener;
		if (listener != null) {
			listener.onPauseChanged(paused);
		}
	}

	/** Told of each change from now on; null stops telling. */
	public void setPauseListener(PauseListener listener) {
		pauseListener = listener;
	}

	@Override
	public void shutdown() {
		super.shutdown();
		// Waiting tasks must not stay blocked on a pause once the pool closes.
		pauseLock.lock();
		try {
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}
}
