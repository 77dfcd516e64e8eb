package com.garlelio.util.json;

import android.os.SystemClock;

/**
 * Measures elapsed time; start() while running keeps the first start.
 */
public class Stopwatch {

	private long startedAt = -1;
	private long elapsed;

	public void start() {
		// elapsedRealtime counts through deep sleep and does not jump when the wall clock is set.
		if (startedAt < 0) startedAt = SystemClock.elapsedRealtime();
	}

	public void stop() {
		if (startedAt >= 0) {
			// Time adds up across start/stop pairs until reset.
			elapsed += SystemClock.elapsedRealtime() - startedAt;
			startedAt = -1;
		}
	}

	public boolean isRunning() {
		return startedAt >= 0;
	}

	public long getElapsedMillis() {
		return elapsed + (startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0);
	}

	public void reset() {
		startedAt = -1;
		elapsed = 0;
	}
}
