package com.garlelio.util.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the device's network while started: each connectivity broadcast reports the state, and a
 * change of state or of metering is reported with the old and new values.
 */
public abstract class NetworkMonitor {

	public enum NetworkState {
		DISCONNECTED, CONNECTED_METERED, CONNECTED_UNMETERED;

		public boolean isConnected() {
			return this != DISCONNECTED;
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update(context);
		}
	};
	private Context context;
	private NetworkState state;
	private boolean metered;

	protected abstract void onNetworkChanged(NetworkState oldState, boolean oldMetered, NetworkState newState, boolean newMetered);

	protected abstract void onNetworkState(boolean isOnline, NetworkState state);

	/** The current state of the device's active network. */
	@SuppressWarnings("deprecation")
	public static NetworkState getState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return NetworkState.DISCONNECTED;
		}
		return cm.isActiveNetworkMetered() ? NetworkState.CONNECTED_METERED : NetworkState.CONNECTED_UNMETERED;
	}

	/** Starts following; the state at this moment is the one later changes are measured from. */
	@SuppressWarnings("deprecation")
	public synchronized void start(Context context) {
		// A second start while started is ignored; stop first to follow again from a new context.
		if (this.context != null) {
			return;
		}
		// The application context is used when there is one, so the registered receiver holds no
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		state = getState(this.context);
		// Disconnected counts as not metered.
		metered = state == NetworkState.CONNECTED_METERED;
		this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public synchronized void stop() {
		if (context != null) {
			// Unregisters only when started, so stop without start, or twice, does nothing.
			context.unregisterReceiver(receiver);
			context = null;
		}
	}

	void update(Context context) {
		NetworkState oldState;
		boolean oldMetered;
		// The state is read outside the lock; only the swap is locked, and the callbacks run
		// outside it.
		NetworkState newState = getState(context);
		boolean newMetered = newState == NetworkState.CONNECTED_METERED;
		synchronized (this) {
			oldState = state;
			oldMetered = metered;
			state = newState;
			metered = newMetered;
		}
		// Called on every broadcast, even when nothing changed.
		onNetworkState(newState.isConnected(), newState);
		// Called only when the state or the metering differs from the last one.
		if (oldState != newState || oldMetered != newMetered) {
			onNetworkChanged(oldState, oldMetered, newState, newMetered);
		}
	}
}
