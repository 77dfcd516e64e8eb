package com.garlelio.sdk2.api.sync;

/**
 * A registration that stop() ends.
 */
public class Subscription {

	private final Runnable onStop;
	private boolean stopped;

	public Subscription(Runnable onStop) {
		this.onStop = onStop;
	}

	public synchronized void stop() {
		// Later calls return here, so onStop runs at most once.
		if (stopped) return;
		stopped = true;
		if (onStop != null) onStop.run();
	}

	public synchronized boolean isStopped() {
		return stopped;
	}
}
