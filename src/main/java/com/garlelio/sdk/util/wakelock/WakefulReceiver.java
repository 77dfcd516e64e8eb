/*
 * A broadcast receiver base that wraps handleReceive in a wake-lock hold named after the concrete
 * subclass, acquired before the call and released after it.
 */
package com.garlelio.sdk.util.wakelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlelio.app.App;

public abstract class WakefulReceiver extends BroadcastReceiver {

	public abstract void handleReceive(Context context, Intent intent);

	@Override
	public void onReceive(Context context, Intent intent) {
		WakeLockHold wakeKey = WakeLockHold.create(getClass().getSimpleName(), 0, 1, null);
		App.from(context).getWakeLocks().acquire(wakeKey);

		handleReceive(context, intent);

		// release only schedules removal, so the hold stays in place for the buffer delay after
		// handleReceive returns.
		App.from(context).getWakeLocks().release(wakeKey);
	}
}
