package com.garlelio.util.android;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer that calls back on the main thread, unless cancelled first.
 */
public class DelayTimer {

	public interface Callback {
		void onTimeout(DelayTimer timer);
	}

	/**
	 * Shared and bound to the main looper, so every timer fires on the main thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Callback callback;
	/**
	 * One Runnable per timer, so removeCallbacks cancels only this timer's pending run.
	 */
	private final Runnable fire = new Runnable() {
		@Override
		public void run() {
			callback.onTimeout(DelayTimer.this);
		}
	};

	public DelayTimer(Callback callback) {
		this.callback = callback;
	}

	/** Starts, or restarts, the countdown. */
	public DelayTimer start(long delayMillis) {
		// Removes a pending run so a restart fires once, not twice.
		handler.removeCallbacks(fire);
		handler.postDelayed(fire, delayMillis);
		return this;
	}

	public void cancel() {
		handler.removeCallbacks(fire);
	}
}
