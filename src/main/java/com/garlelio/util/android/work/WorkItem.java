/*
 * Runs one unit of background work at most once and reports its end in three ways: hooks on the
 * thread that ran it, a latch for waiters, and listeners. The atomic state is where run, cancel
 * and abort race, and each moves it with compare-and-set. The ending flag lets only one of them
 * run the finishing steps. The result and the finished flag are written before the latch opens, so
 * awaitCompletion and late listeners read the final outcome.
 */
package com.garlelio.util.android.work;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A piece of background work, run once by a pool (or at once by {@link #runNow()}). The work is
 * {@link #doWork()} (or {@link #execute()}, for items that name it so). When it ends,
 * {@link #backgroundOnComplete}, {@link #onComplete} and {@link #onFinished} run on the thread that
 * ran it, then waiters in {@link #awaitCompletion()} are released, then the listeners are told:
 * those added with {@code onMainThread} on the main thread, the others right there.
 * <p>
 * {@link #state} is {@link #PENDING} until the item is queued, then {@link #QUEUED},
 * {@link #RUNNING} and {@link #DONE}; a cancelled item is {@link #CANCELLED} and an item dropped
 * by its pool {@link #ABORTED}. Negative states mean the work is not to be kept.
 */
public abstract class WorkItem implements Runnable {

	/** Told once the item is done or cancelled. */
	public interface Listener {
		void onWorkCompleted(WorkItem item, boolean success);

		void onWorkCancelled();
	}

	/** Told once the item is done or cancelled. */
	public interface RequestListener {
		default void onComplete(WorkItem item, boolean success) {}

		default void onCancel() {}
	}

	public static final int PENDING = 1;
	public static final int QUEUED = 2;
	public static final int RUNNING = 3;
	public static final int DONE = 4;
	public static final int CANCELLED = -1;
	public static final int ABORTED = -2;

	/** What {@link #awaitCompletion()} gives: the work succeeded, failed, or did not run. */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_CANCELLED = -1;

	public static final int DEFAULT_PRIORITY = 1;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected final AtomicInteger state = new AtomicInteger(PENDING);
	private final int priority;
	private final CountDownLatch completed = new CountDownLatch(1);
	/**
	 * Each entry pairs a Listener or RequestListener with a Boolean that asks for main-thread
	 * delivery; access is guarded by synchronizing on the list itself.
	 */
	private final ArrayList<Object[]> listeners = new ArrayList<>();
	/**
	 * Written once in finish before the latch is counted down, so awaitCompletion reads the final
	 * value.
	 */
	private volatile int result = RESULT_CANCELLED;
	private volatile boolean finished;
	/**
	 * Guards finish: whichever of run, cancel or abort reaches it first runs the hooks, and later
	 * calls return at once.
	 */
	private final AtomicBoolean ending = new AtomicBoolean();
	/**
	 * Set when cancel found the item queued, so a later abort ends the item itself, as the pool
	 * dropping it will not run it.
	 */
	private volatile boolean cancelledWhileQueued;

	public WorkItem() {
		this(DEFAULT_PRIORITY);
	}

	public WorkItem(int priority) {
		this.priority = priority;
	}

	/** Higher runs first in a priority pool. */
	public int getPriority() {
		return priority;
	}

	/** The work. By default it is {@link #execute()}. */
	protected void doWork() throws Exception {
		execute();
	}

	/** The work, for items that name it so; nothing by default. */
	public void execute() {
	}

	/** Runs on the worker thread right after the work, before {@link #onComplete}. */
	protected void backgroundOnComplete(boolean success, Throwable error) {
	}

	/** Runs on the worker thread after the work, before waiters are released. */
	protected void onComplete(boolean success, Throwable error) {
	}

	/** Runs last on the worker thread, for releasing what the work held. */
	protected void onFinished(boolean success, Throwable error) {
	}

	/** Marks the item as taken by a pool; false when it was taken before or is cancelled. */
	public boolean markQueued() {
		return state.compareAndSet(PENDING, QUEUED);
	}

	@Override
	public void run() {
		int s = state.get();
		// Claims the item by turning PENDING or QUEUED into RUNNING, retrying when another thread
		// changed the state in between. On a negative state it stops without a swap, so a
		// cancelled or aborted item keeps that state and reaches finish without doing the work.
		while (s >= 0 && s != RUNNING && s != DONE && !state.compareAndSet(s, RUNNING)) {
			s = state.get();
		}
		// RUNNING or DONE means another call owns the item; finished covers an item that stop
		// already ended, e.g. cancel() while PENDING followed by run() returns here.
		if (s == RUNNING || s == DONE || finished) {
			return;
		}
		boolean success = false;
		Throwable error = null;
		if (!isCancelled() && !isAborted()) {
			try {
				doWork();
				// A cancel or abort that arrives while the work runs turns a normal return into a
				// failure for the hooks.
				success = !isCancelled() && !isAborted();
			} catch (Throwable t) {
				error = t;
			}
		}
		// Also reached when the work threw, so the hooks always see the error, with success false.
		finish(success, error);
	}

	/** Runs the item on this thread now, unless it ran or is running already. */
	public WorkItem runNow() {
		run();
		return this;
	}

	/** Runs the item now and waits for it, giving {@link #awaitCompletion()}'s result. */
	public int executeNow() {
		// If another thread is already running the item, runNow returns at once and the wait below
		// blocks until that run ends.
		runNow();
		return awaitCompletion();
	}

	private void finish(boolean success, Throwable error) {
		if (!ending.compareAndSet(false, true)) {
			return;
		}
		try {
			backgroundOnComplete(success, error);
			onComplete(success, error);
		} finally {
			// Only a running item becomes DONE; a cancelled or aborted one keeps its negative
			// state, which also selects RESULT_CANCELLED below.
			state.compareAndSet(RUNNING, DONE);
			// Trace: cancel() during doWork leaves CANCELLED, so work that returned normally still
			// gives RESULT_CANCELLED; work that threw without a cancel gives RESULT_FAILED.
			result = isCancelled() || isAborted() ? RESULT_CANCELLED : success ? RESULT_SUCCESS : RESULT_FAILED;
			try {
				onFinished(success, error);
			} finally {
				// The finally blocks release waiters and tell listeners even when a hook throws;
				// that exception then leaves run() afterwards.
				finished = true;
				completed.countDown();
				notifyListeners(success);
			}
		}
	}

	/**
	 * Stops the item. Not yet handed to a pool, it ends at once; queued, it ends without running
	 * when its turn comes; running, its result is not kept.
	 */
	public void cancel() {
		stop(CANCELLED, false);
	}

	/** Drops the item, as its pool does with what is still queued when it shuts down. */
	public void abort() {
		stop(ABORTED, true);
	}

	private void stop(int to, boolean endQueued) {
		int s = state.get();
		while (s >= 0 && s != DONE && !state.compareAndSet(s, to)) {
			s = state.get();
		}
		if (s == QUEUED && to == CANCELLED) {
			cancelledWhileQueued = true;
		}
		// A pending item is never run by anyone, so cancel or abort ends it here. Abort also ends
		// a queued item, or one cancelled while queued, whose state the loop left at CANCELLED
		// because it stops on negative states.
		if (s == PENDING || (endQueued && (s == QUEUED || (s == CANCELLED && cancelledWhileQueued)))) {
			// Nothing will run it any more, so it ends here.
			finish(false, null);
		}
	}

	public boolean isCancelled() {
		return state.get() == CANCELLED;
	}

	public boolean isAborted() {
		return state.get() == ABORTED;
	}

	/**
	 * Waits until the item has ended. Gives {@link #RESULT_SUCCESS}, {@link #RESULT_FAILED} or,
	 * when it was cancelled or dropped, {@link #RESULT_CANCELLED}.
	 */
	public int awaitCompletion() {
		try {
			// On interrupt the wait ends early and the flag is restored, so the value returned is
			// whatever result holds then.
			completed.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	public void setListener(Listener listener) {
		addListener(listener, true);
	}

	public void addListener(RequestListener listener, boolean onMainThread) {
		addListener((Object) listener, onMainThread);
	}

	private void addListener(Object listener, boolean onMainThread) {
		boolean done;
		synchronized (listeners) {
			// Reading finished under the lock that notifyListeners takes after setting it means a
			// listener is either in the copied list or sees done, never both or neither.
			done = finished;
			if (!done) {
				listeners.add(new Object[]{listener, onMainThread});
			}
		}
		if (done) {
			// Added after the end: it is told at once.
			deliver(listener, onMainThread, result == RESULT_SUCCESS);
		}
	}

	private void notifyListeners(boolean success) {
		ArrayList<Object[]> copy;
		synchronized (listeners) {
			// Copied and cleared under the lock, then called outside it, so each entry is told
			// once and a listener may add listeners without blocking.
			copy = new ArrayList<>(listeners);
			listeners.clear();
		}
		for (Object[] entry : copy) {
			deliver(entry[0], (Boolean) entry[1], success);
		}
	}

	private void deliver(final Object listener, boolean onMainThread, final boolean success) {
		// Read at delivery time, so a listener added late to a cancelled item still gets the
		// cancel callback.
		final boolean cancelled = result == RESULT_CANCELLED;
		Runnable call = new Runnable() {
			@Override
			public void run() {
				if (listener instanceof Listener) {
					if (cancelled) {
						((Listener) listener).onWorkCancelled();
					} else {
						((Listener) listener).onWorkCompleted(WorkItem.this, success);
					}
				} else if (listener instanceof RequestListener) {
					if (cancelled) {
						((RequestListener) listener).onCancel();
					} else {
						((RequestListener) listener).onComplete(WorkItem.this, success);
					}
				}
			}
		};
		// Nothing is posted when already on the main thread, so there a main-thread listener added
		// after the end runs before addListener returns.
		if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(call);
		} else {
			call.run();
		}
	}
}
