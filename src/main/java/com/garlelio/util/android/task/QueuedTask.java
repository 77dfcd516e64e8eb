package com.garlelio.util.android.task;

/**
 * A task that can be queued, cancelled and listened to.
 */
public interface QueuedTask {

	interface Listener {
		/** The task ended; {@code success} is false when it failed or was cancelled. */
		void onComplete(QueuedTask task, boolean success);

		/** Called after {@link #onComplete}, once the task is done with. */
		void onFinished();
	}

	/** With {@code onMainThread}, the listener is told on the main thread, else where the task ends. */
	void addListener(Listener listener, boolean onMainThread);

	/**
	 * In BackgroundTask this only flags the task; running work goes on but reports failure.
	 */
	void cancel();

	boolean isCancelled();
}
