package com.garlelio.sdk.tracking.impression;

/**
 * Watches what a list shows and reports the impressions; {@link #stop()} ends it.
 */
public abstract class ImpressionTracker {

	private boolean stopped;

	/**
	 * Repeated calls are ignored, so onStop runs at most once.
	 */
	public void stop() {
		if (stopped) return;
		stopped = true;
		onStop();
	}

	public boolean isStopped() {
		return stopped;
	}

	protected abstract void onStop();
}
