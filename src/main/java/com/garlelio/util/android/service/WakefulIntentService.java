package com.garlelio.util.android.service;

import android.content.Intent;

import com.garlelio.app.App;
import com.garlelio.sdk.util.wakelock.WakeLockHold;

/**
 * An IntentService that keeps the device awake while it handles each intent, with
 * {@link #processIntent(Intent)} on its worker thread.
 */
public abstract class WakefulIntentService extends android.app.IntentService {

	private final WakeLockHold hold;

	public WakefulIntentService(WakeLockHold hold) {
		super(hold.tag);
		this.hold = hold;
	}

	protected abstract void processIntent(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		// Held per intent on the worker thread; finally lets go even when processIntent throws.
		App.getApp().getWakeLocks().acquire(hold);
		try {
			processIntent(intent);
		} finally {
			App.getApp().getWakeLocks().release(hold);
		}
	}
}
