package com.garlelio.util.android.task;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background task that can also be queued in a task pool. Its work is {@link #doWork()} and its
 * result goes to {@link #onWorkFinished}. It belongs to a task group, and {@link #queueState}
 * tells whether a queue took it yet (1 not yet, 2 taken).
 */
public abstract class WorkerTask extends BackgroundTask {

	/**
	 * 1 until a queue takes the task, then 2; atomic, so a compare-and-set from 1 to 2 succeeds
	 * for one caller only.
	 */
	protected final AtomicInteger queueState = new AtomicInteger(1);
	private int taskGroup;
	private boolean syncLoad;

	protected abstract void doWork() throws Exception;

	protected void onWorkFinished(boolean success, Throwable error) {
	}

	@Override
	protected void doInBackground() throws Exception {
		doWork();
	}

	@Override
	protected void onFinished(boolean success, Throwable error) {
		// Routes the result to onWorkFinished; onComplete, onLoaded and onPostExecute are not
		// reached.
		onWorkFinished(success, error);
	}

	/** Called when the pool drops the task before it ran; the task counts as cancelled. */
	public void onTaskAborted() {
		// The cancel flag makes run skip the work and report failure.
		cancel();
	}

	public void setTaskGroup(int group) {
		taskGroup = group;
	}

	public int getTaskGroup() {
		return taskGroup;
	}

	/** Marks the task as part of a full sync load. */
	public void setSyncLoad(boolean syncLoad) {
		this.syncLoad = syncLoad;
	}

	public boolean isSyncLoad() {
		return syncLoad;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + "[group " + taskGroup + "]";
	}
}
