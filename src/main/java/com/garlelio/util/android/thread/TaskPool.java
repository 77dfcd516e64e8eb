/*
 * Runs work items on background-priority threads and counts how many are queued or running, so
 * callers can wait for the pool to go idle or be told when it starts and stops having work.
 * enqueue marks the item queued, raises the count and hands a task to the executor. afterExecute
 * lowers the count on the worker thread once the task ends. shutdown drains the queue and lowers
 * the count for each dropped task, so the count still returns to zero. One lock guards the count
 * and wakes getWithTimeout waiters at zero, and the listener is always called outside that lock.
 */
package com.garlelio.util.android.thread;

import android.os.Process;

import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.util.android.task.TaskQueue;
import com.garlelio.util.android.task.WorkerTask;
import com.garlelio.util.android.work.WorkItem;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A named pool of background threads that runs work items. It counts the items queued or running,
 * tells an activity listener when it gets its first one and when it runs out, can be paused, and
 * on shutdown drops what is still queued.
 */
public class TaskPool extends PausableExecutor implements TaskQueue {

	/** Told when the pool goes from idle to having work, and back. */
	public interface ActivityListener {
		/**
		 * True when the count goes from zero to positive, false when it falls back to zero; called
		 * on whichever thread changed the count.
		 */
		void onActivityChanged(boolean hasTask);
	}

	private static final long KEEP_ALIVE_SECONDS = 30;

	private final String name;
	/**
	 * Source of the id given to newTask, starting at 1 and rising with every enqueue.
	 */
	private final AtomicLong ids = new AtomicLong();
	private final Object activityLock = new Object();
	/**
	 * Items enqueued and not yet completed or dropped; guarded by activityLock and clamped so it
	 * never goes below zero.
	 */
	private int active;
	private volatile ActivityListener activityListener;

	public TaskPool(int maxParallel, String name) {
		this(maxParallel, maxParallel, name);
	}

	public TaskPool(int coreSize, int maxSize, String name) {
		this(coreSize, maxSize, new LinkedBlockingQueue<Runnable>(), name);
	}

	public TaskPool(int coreSize, int maxSize, BlockingQueue<Runnable> queue, final String name) {
		// The maximum is kept at least the core size, e.g. (4, 2) becomes (4, 4).
		super(coreSize, Math.max(coreSize, maxSize), KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue, new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(final Runnable r) {
				return new Thread(new Runnable() {
					@Override
					public void run() {
						// Called without a thread id, setThreadPriority lowers the priority of the
						// calling thread, so each worker lowers its own priority before running
						// pool work.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						r.run();
					}
				}, name + " #" + count.incrementAndGet());
			}
		});
		this.name = name;
		// Idle threads, core ones included, end after the keep-alive time, so an idle pool holds
		// no threads.
		allowCoreThreadTimeOut(true);
	}

	public String getName() {
		return name;
	}

	protected void setActivityListener(ActivityListener listener) {
		activityListener = listener;
	}

	/** The task that runs the item in this pool. */
	protected FutureTask<Object> newTask(WorkItem work, long id) {
		return new PriorityFutureTask(work, id);
	}

	/**
	 * Queues the item. An item that was queued before, or is cancelled, is not queued again;
	 * null is returned for it.
	 */
	public FutureTask<Object> enqueue(WorkItem work) {
		// False means the item was queued before or is cancelled; nothing is counted in that case.
		if (!work.markQueued()) {
			return null;
		}
		FutureTask<Object> task = newTask(work, ids.incrementAndGet());
		// Counted before execute because a worker may finish the task and count down before
		// execute returns; counting afterwards could clamp that -1 at zero and then leave the
		// count stuck at 1.
		changeActive(1);
		try {
			execute(task);
		} catch (RuntimeException e) {
			// The pool is shut down: the item is dropped.
			changeActive(-1);
			// The increment made before execute was given back just above; the item is then
			// aborted, and the caller still gets the exception.
			work.abort();
			throw e;
		}
		return task;
	}

	/**
	 * Queues a background task: it runs on this pool, and reports on the main thread as usual.
	 * A task already started is not queued again.
	 */
	public FutureTask<Object> submit(final BackgroundTask task) {
		// The task itself is marked here, and the wrapping item is marked again in enqueue; a task
		// already marked yields null.
		if (!task.markQueued()) {
			return null;
		}
		return enqueue(new WorkItem() {
			@Override
			protected void doWork() {
				task.run();
			}

			// A WorkerTask gets its own abort callback; any other BackgroundTask is cancelled
			// instead.
			@Override
			public void abort() {
				super.abort();
				if (task instanceof WorkerTask) {
					((WorkerTask) task).onTaskAborted();
				} else {
					task.cancel();
				}
			}
		});
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// afterExecute runs after every executed task, also one that threw, so this balances the
		// +1 from enqueue.
		onTaskComplete(r);
	}

	/** Called on the worker thread after each task. */
	public void onTaskComplete(Runnable r) {
		changeActive(-1);
	}

	/**
	 * Works out the transition under the lock. Example: active 0 with +1 gives 1 and reports true;
	 * active 1 with -1 gives 0 and reports false; an extra -1 at 0 stays 0 and reports nothing.
	 */
	private void changeActive(int by) {
		boolean changed;
		boolean hasTask;
		synchronized (activityLock) {
			int before = active;
			active = Math.max(0, active + by);
			hasTask = active > 0;
			changed = (before > 0) != hasTask;
			if (!hasTask) {
				// Only reaching zero wakes waiters in getWithTimeout.
				activityLock.notifyAll();
			}
		}
		// Read once into a local so a concurrent setActivityListener(null) cannot change it
		// between the null check and the call.
		ActivityListener listener = activityListener;
		if (changed && listener != null) {
			listener.onActivityChanged(hasTask);
		}
	}

	/** True while items are queued or running. */
	public boolean isBusy() {
		synchronized (activityLock) {
			return active > 0;
		}
	}

	/** Waits until no item is queued or running, at most the timeout; true when idle. */
	public boolean getWithTimeout(int timeout, TimeUnit unit) {
		// The deadline is fixed once, so every wakeup recomputes only the time left rather than
		// waiting the full timeout again.
		long end = System.nanoTime() + unit.toNanos(timeout);
		synchronized (activityLock) {
			while (active > 0) {
				long left = end - System.nanoTime();
				if (left <= 0) {
					return false;
				}
				try {
					// Releases the lock while waiting; changeActive wakes it when the count
					// reaches zero.
					TimeUnit.NANOSECONDS.timedWait(activityLock, left);
				} catch (InterruptedException e) {
					// The interrupt flag is restored, and the pool is reported as not idle.
					Thread.currentThread().interrupt();
					return false;
				}
			}
			return true;
		}
	}

	/** Running pauses or resumes the start of queued items. */
	public void setRunning(boolean running) {
		if (running) {
			resume();
		} else {
			pause();
		}
	}

	public void setThreadCounts(int coreSize, int maxSize) {
		maxSize = Math.max(coreSize, maxSize);
		// The order keeps core at or below max between the two calls. Example: raising (4,4) to
		// (8,8) sets max first; lowering to (2,2) sets core first.
		if (maxSize >= getMaximumPoolSize()) {
			setMaximumPoolSize(maxSize);
			setCorePoolSize(coreSize);
		} else {
			setCorePoolSize(coreSize);
			setMaximumPoolSize(maxSize);
		}
	}

	/**
	 * Takes no more items, drops the queued ones (they are aborted) and waits at most the timeout
	 * for the running ones. True when all have ended.
	 */
	public boolean shutdown(int timeout, TimeUnit unit) {
		// New items are refused from here on; queued ones are then taken off the queue without
		// being run.
		shutdown();
		ArrayList<Runnable> dropped = new ArrayList<>();
		getQueue().drainTo(dropped);
		for (Runnable r : dropped) {
			// Dropped tasks never reach afterExecute, so each is aborted, cancelled and counted
			// down here by hand.
			if (r instanceof PriorityFutureTask) {
				((PriorityFutureTask) r).getWorkItem().abort();
			}
			if (r instanceof FutureTask) {
				((FutureTask<?>) r).cancel(false);
			}
			onTaskComplete(r);
		}
		try {
			// With a timeout of 0 this only reports whether the pool has already terminated.
			return awaitTermination(timeout, unit);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	@Override
	public void stop(boolean wait) {
		// True waits Integer.MAX_VALUE seconds, in effect without limit; false drops the queued
		// items and returns at once.
		shutdown(wait ? Integer.MAX_VALUE : 0, TimeUnit.SECONDS);
	}
}
