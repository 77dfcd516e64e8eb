package com.garlelio.util.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.garlelio.app.App;
import com.garlelio.sdk.util.wakelock.WakeLockHold;

/**
 * An IntentService whose work keeps the device awake: {@link #enqueue} takes the app's wake lock
 * hold for each intent before starting the service, and the service lets go of the holds once it
 * has handled its intents and stops.
 */
public abstract class WakeLockIntentService extends IntentService {

	private final WakeLockHold hold;
	/**
	 * Touched only in onStartCommand and onDestroy, which both run on the main thread.
	 */
	private int started;

	public WakeLockIntentService(WakeLockHold hold) {
		// The hold's tag also names the worker thread.
		super(hold.tag);
		this.hold = hold;
	}

	/** Keeps the device awake and starts the service with the intent. */
	protected static void enqueue(WakeLockHold hold, Context context, Intent intent) {
		App.getApp().getWakeLocks().acquire(hold);
		if (context.startService(intent) == null) {
			// The service could not be started, so nothing would let go of the hold.
			App.getApp().getWakeLocks().release(hold);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start is taken to carry one hold from enqueue; onDestroy releases as many as were
		// counted.
		started++;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// IntentService stops once every intent is handled: each start's hold goes now.
		for (; started > 0; started--) {
			App.getApp().getWakeLocks().release(hold);
		}
	}
}
