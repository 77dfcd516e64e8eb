/*
 * Tests TaskPool and the WorkItem and BackgroundTask life cycle. Queued items run one at a time in
 * priority order, and listeners registered with true are posted to the main looper, where they run
 * only once the test idles it. Failures and cancellations report their result codes, and shutdown
 * cancels items still waiting in the queue. BackgroundTask does its work off the main thread and
 * reports back on it.
 */
package com.garlelio.util.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.garlelio.util.android.thread.TaskComparator;
import com.garlelio.util.android.thread.TaskPool;
import com.garlelio.util.android.work.WorkItem;

import com.garlelio.app.JobSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskPoolTest {

	/**
	 * Each run appends the item's priority to a shared list, so the list records the order in
	 * which the pool ran the items.
	 */
	private static class Recorder extends WorkItem {
		final List<Integer> order;

		Recorder(int priority, List<Integer> order) {
			super(priority);
			this.order = order;
		}

		@Override
		protected void doWork() {
			order.add(getPriority());
		}
	}

	@Test
	public void runsQueuedItemsByPriorityAndTellsListenersOnTheMainThread() throws Exception {
		// One core thread and one max thread, with a priority queue ordered by TaskComparator, so
		// only one item runs at a time and waiting items are taken in comparator order.
		TaskPool pool = new TaskPool(1, 1, new PriorityBlockingQueue<Runnable>(11, new TaskComparator()), "test");
		// The list is synchronized because doWork appends from the pool's thread while the test
		// reads it from its own.
		List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
		final AtomicReference<Thread> listenerThread = new AtomicReference<>();
		// A one-element array lets the anonymous listener write a result that the test can read
		// afterwards.
		final boolean[] succeeded = new boolean[1];

		pool.pause();
		pool.enqueue(new Recorder(1, order));
		pool.enqueue(new Recorder(3, order));
		WorkItem last = new Recorder(2, order);
		// The true flag makes onComplete arrive on the main looper's thread, which the test checks
		// after idling that looper.
		last.addListener(new WorkItem.RequestListener() {
			@Override
			public void onComplete(WorkItem item, boolean success) {
				listenerThread.set(Thread.currentThread());
				succeeded[0] = success;
			}
		}, true);
		pool.enqueue(last);
		// The pool counts as busy while items are waiting, even when paused.
		assertTrue(pool.isBusy());
		pool.resume();

		// This must return true within 5 seconds; awaitCompletion then gives the last item's
		// result code.
		assertTrue(pool.getWithTimeout(5, TimeUnit.SECONDS));
		assertEquals(WorkItem.RESULT_SUCCESS, last.awaitCompletion());
		// The first item goes straight to the pool's thread; the queued ones follow by priority.
		assertEquals(3, order.size());
		// Traced order: [1, 3, 2]. Priority 1 was already handed to the thread, then 3 comes off
		// the queue before 2.
		assertEquals(Integer.valueOf(3), order.get(1));
		assertEquals(Integer.valueOf(2), order.get(2));

		// The listener has not run yet because its call is still posted on the main looper.
		assertSame(null, listenerThread.get());
		ShadowLooper.idleMainLooper();
		assertSame(Looper.getMainLooper().getThread(), listenerThread.get());
		assertTrue(succeeded[0]);
		pool.shutdown(1, TimeUnit.SECONDS);
	}

	@Test
	public void reportsFailuresAndCancellations() {
		final Throwable[] seen = new Throwable[1];
		// seen[0] is already set when executeNow returns, so doWork's exception reaches onComplete
		// before the RESULT_FAILED code comes back.
		WorkItem failing = new WorkItem() {
			@Override
			protected void doWork() throws Exception {
				throw new IllegalStateException("boom");
			}

			@Override
			protected void onComplete(boolean success, Throwable error) {
				seen[0] = error;
			}
		};
		assertEquals(WorkItem.RESULT_FAILED, failing.executeNow());
		assertTrue(seen[0] instanceof IllegalStateException);

		final boolean[] cancelled = new boolean[1];
		final boolean[] ran = new boolean[1];
		WorkItem item = new WorkItem() {
			@Override
			protected void doWork() {
				ran[0] = true;
			}
		};
		// With the false flag, the asserts read cancelled[0] without idling the main looper.
		item.addListener(new WorkItem.RequestListener() {
			@Override
			public void onCancel() {
				cancelled[0] = true;
			}
		}, false);
		item.cancel();
		// A cancelled item ends at once and does not run later.
		assertEquals(WorkItem.RESULT_CANCELLED, item.awaitCompletion());
		// Running a cancelled item directly must still skip doWork.
		item.runNow();
		assertFalse(ran[0]);
		assertTrue(cancelled[0]);
	}

	@Test
	public void shutdownDropsQueuedItems() {
		TaskPool pool = new TaskPool(1, "test");
		pool.pause();
		WorkItem first = new Recorder(1, new ArrayList<Integer>());
		WorkItem second = new Recorder(1, new ArrayList<Integer>());
		pool.enqueue(first);
		pool.enqueue(second);
		// Shutdown waits at most one second.
		pool.shutdown(1, TimeUnit.SECONDS);
		// The first item was already on the pool's thread and still runs; the queued one is dropped.
		assertEquals(WorkItem.RESULT_SUCCESS, first.awaitCompletion());
		// The dropped item counts as aborted and finishes with RESULT_CANCELLED instead of
		// running.
		assertTrue(second.isAborted());
		assertEquals(WorkItem.RESULT_CANCELLED, second.awaitCompletion());
		assertFalse(pool.isBusy());
	}

	@Test
	public void backgroundTaskWorksOffTheMainThreadAndReportsOnIt() throws Exception {
		final AtomicReference<Thread> worker = new AtomicReference<>();
		final AtomicReference<Thread> reported = new AtomicReference<>();
		final boolean[] result = new boolean[1];
		BackgroundTask task = new BackgroundTask() {
			@Override
			protected void doInBackground() {
				worker.set(Thread.currentThread());
			}

			@Override
			protected void onFinished(boolean success, Throwable error) {
				reported.set(Thread.currentThread());
				result[0] = success;
			}
		};
		// execute returns the task itself.
		assertSame(task, task.execute());
		// A second start does nothing.
		task.execute();
		// executeNow reports RESULT_SUCCESS for this already started task, and by then
		// doInBackground has recorded its thread.
		assertEquals(BackgroundTask.RESULT_SUCCESS, task.executeNow());
		assertNotSame(Looper.getMainLooper().getThread(), worker.get());
		// onFinished arrives separately from the work, so the test waits until it has stored its
		// thread.
		JobSupport.await(() -> reported.get() != null);
		assertSame(Looper.getMainLooper().getThread(), reported.get());
		assertTrue(result[0]);
	}
}
