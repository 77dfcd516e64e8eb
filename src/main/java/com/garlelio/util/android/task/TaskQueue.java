package com.garlelio.util.android.task;

/**
 * A queue that runs submitted work until it is stopped.
 */
public interface TaskQueue {

	/**
	 * Stops taking work and drops what is still queued. With {@code wait}, returns once the work
	 * already running has ended.
	 */
	void stop(boolean wait);
}
