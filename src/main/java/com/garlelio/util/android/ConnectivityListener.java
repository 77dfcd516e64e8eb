package com.garlelio.util.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells a subclass when the device goes on or off line, while registered. The state before the
 * change comes along; it is UNKNOWN for the first broadcast after registering.
 */
public abstract class ConnectivityListener {

	public enum State {
		UNKNOWN, CONNECTED, DISCONNECTED
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = NetworkMonitor.getState(context).isConnected();
			State was = state;
			state = connected ? State.CONNECTED : State.DISCONNECTED;
			// Broadcasts that leave the state unchanged are not passed on.
			if (was != state) {
				onConnectionChanged(connected, was);
			}
		}
	};
	private Context context;
	private State state = State.UNKNOWN;

	protected abstract void onConnectionChanged(boolean isConnected, State statusWas);

	@SuppressWarnings("deprecation")
	public synchronized void register(Context context) {
		// A second register without unregister does nothing.
		if (this.context != null) {
			return;
		}
		// The application context outlives activities, so the receiver holds no activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Reset so the first broadcast after registering reports UNKNOWN as the state before.
		state = State.UNKNOWN;
		this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public synchronized void unregister() {
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}
