/*
 * Runs a subclass's doInBackground once, on a shared pool or on the caller's thread, then runs
 * onFinished and then the listeners. runState lets only one path ever claim the task, and workDone
 * lets executeNow wait for work started elsewhere. The volatile flags carry cancelled, success and
 * reported between threads. Pooled runs post their hooks to the main thread, while executeNow runs
 * them where it is called. Listeners added before the report are queued, and those added after it
 * are called at once.
 */
package com.garlelio.util.android.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Work done off the main thread, with its result reported on the main thread.
 * <p>
 * The work is {@link #doInBackground()}, which a subclass overrides; it runs on the shared
 * background pool. The result, success or not and what was thrown, then goes on
 * the main thread to {@link #onFinished}, and then to the listeners. A cancelled task reports
 * failure. {@link #executeNow()} does all of it on the calling thread instead.
 */
public abstract class BackgroundTask implements QueuedTask, Runnable {

	/** Work for {@link #execute(Task)}. */
	public interface Task {
		void run() throws Exception;
	}

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_CANCELLED = -1;

	private static final int NEW = 0;
	private static final int STARTED = 1;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Worked: the pool keeps 2 threads, grows to 32 and lets extra ones go after 30 idle seconds;
	 * the SynchronousQueue holds no backlog, so a task either reaches a free thread or starts a
	 * new one.
	 */
	private static final ExecutorService pool = new ThreadPoolExecutor(2, 32, 30, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(final Runnable r) {
			return new Thread(new Runnable() {
				@Override
				public void run() {
					// Pool threads run at background priority, below the main thread.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					r.run();
				}
			}, "BackgroundTask #" + count.incrementAndGet());
		}
	}, new RejectedExecutionHandler() {
		private final ExecutorService backup = Executors.newSingleThreadExecutor();

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// When all 32 threads are busy, the task queues on a single backup thread instead of
			// being dropped.
			backup.execute(r);
		}
	});

	private final AtomicInteger runState = new AtomicInteger(NEW);
	private final CountDownLatch workDone = new CountDownLatch(1);
	/**
	 * Each entry is {listener, Boolean onMainThread}.
	 */
	private final ArrayList<Object[]> listeners = new ArrayList<>();
	private volatile boolean cancelled;
	private volatile boolean success;
	private volatile boolean reported;

	/** Runs the work on the background pool, reporting nothing. */
	public static BackgroundTask execute(final Task task) {
		return new BackgroundTask() {
			@Override
			protected void doInBackground() throws Exception {
				task.run();
			}
		}.execute();
	}

	/** The work, which a subclass overrides. */
	protected void doInBackground() throws Exception {
	}

	/** The result, on the main thread, which a subclass overrides. */
	protected void onFinished(boolean success, Throwable error) {
	}

	/** Starts the task on the background pool; a task runs once, later calls do nothing. */
	public BackgroundTask execute() {
		// Claims the task first, so a second execute, or an executeNow after this one, does not
		// run it again.
		if (markQueued()) {
			pool.execute(this);
		}
		return this;
	}

	/**
	 * Runs the task on this thread, result hooks included, and gives {@link #RESULT_SUCCESS},
	 * {@link #RESULT_FAILED} or {@link #RESULT_CANCELLED}. A task already started elsewhere is
	 * waited for instead, until its work is done.
	 */
	public int executeNow() {
		if (markQueued()) {
			Throwable error = work();
			report(error, false);
		} else {
			try {
				// Waits only for the work, not for the hooks the other run posts; an interrupt
				// ends the wait early and stays set on the thread.
				workDone.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Worked: a task cancelled at any point gives RESULT_CANCELLED, even if its work
		// completed.
		return cancelled ? RESULT_CANCELLED : success ? RESULT_SUCCESS : RESULT_FAILED;
	}

	/**
	 * Claims the task for running; false when it was started before. A pool that takes the task
	 * calls this, then {@link #run()}.
	 */
	public boolean markQueued() {
		return runState.compareAndSet(NEW, STARTED);
	}

	/** Does the work on this thread and posts the result to the main thread. */
	@Override
	public void run() {
		Throwable error = work();
		report(error, true);
	}

	private Throwable work() {
		Throwable error = null;
		// A task cancelled before it starts skips the work and stays unsuccessful.
		if (!cancelled) {
			try {
				doInBackground();
				// A cancel that arrives during the work still makes the result a failure.
				success = !cancelled;
			} catch (Throwable t) {
				// Anything thrown, errors included, goes on to onFinished instead of escaping the
				// thread.
				error = t;
			}
		}
		// Counted down on every path, so a waiting executeNow always wakes.
		workDone.countDown();
		return error;
	}

	private void report(final Throwable error, boolean onMain) {
		Runnable hooks = new Runnable() {
			@Override
			public void run() {
				// Set before notifyListeners, so a listener added from this point on is delivered
				// directly instead of queued.
				reported = true;
				onFinished(success, error);
				notifyListeners();
			}
		};
		// On the main thread already, or with onMain false from executeNow, the hooks run at once.
		if (onMain && Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(hooks);
		} else {
			hooks.run();
		}
	}

	@Override
	public void cancel() {
		cancelled = true;
		success = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/** True once the work has ended without failing or being cancelled. */
	public boolean isSuccess() {
		return success;
	}

	@Override
	public void addListener(Listener listener, boolean onMainThread) {
		boolean done;
		synchronized (listeners) {
			done = reported;
			if (!done) {
				listeners.add(new Object[]{listener, onMainThread});
			}
		}
		if (done) {
			deliver(listener, onMainThread);
		}
	}

	private void notifyListeners() {
		ArrayList<Object[]> copy;
		synchronized (listeners) {
			// The list is copied and cleared under the lock and the listeners are called outside
			// it, so listener code runs without the lock held and each entry is called once.
			copy = new ArrayList<>(listeners);
			listeners.clear();
		}
		for (Object[] entry : copy) {
			deliver((Listener) entry[0], (Boolean) entry[1]);
		}
	}

	private void deliver(final Listener listener, boolean onMainThread) {
		Runnable call = new Runnable() {
			@Override
			public void run() {
				// onComplete gets the task and its success flag; onFinished follows.
				listener.onComplete(BackgroundTask.this, success);
				listener.onFinished();
			}
		};
		// Listeners that asked for the main thread are posted there when called from another
		// thread.
		if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(call);
		} else {
			call.run();
		}
	}
}
