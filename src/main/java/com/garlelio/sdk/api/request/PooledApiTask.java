package com.garlelio.sdk.api.request;

import java.util.concurrent.CountDownLatch;

/**
 * An API task run on the shared sync pool, whose result can be waited for.
 */
public abstract class PooledApiTask extends QueuedApiTask {

	private final CountDownLatch result = new CountDownLatch(1);

	public PooledApiTask(int priority, int taskGroup) {
		super(priority, taskGroup);
	}

	@Override
	protected void onWorkFinished(boolean success, Throwable crash) {
		try {
			super.onWorkFinished(success, crash);
		} finally {
			result.countDown();
		}
	}

	/** Starts the task if it was not, and waits until it has ended. */
	protected void awaitResult() {
		enqueue();
		try {
			result.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag. The wait then ends without the task having finished.
			Thread.currentThread().interrupt();
		}
	}
}
