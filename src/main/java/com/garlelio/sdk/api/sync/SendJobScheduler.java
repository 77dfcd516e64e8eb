/*
 * Keeps pending data flowing as the app moves between foreground and background. In the
 * foreground, the scheduled job is cancelled and a connectivity listener sends whenever a
 * connection appears and sync is enabled. On leaving the foreground, the listener is dropped,
 * pending data is sent once immediately, and a background job is scheduled if sync is enabled. The
 * scheduler is also the job creator for the same tag and returns a SendJob to run.
 */
package com.garlelio.sdk.api.sync;

import android.app.AlarmManager;
import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobRequest;
import com.garlelio.app.App;
import com.garlelio.app.AppJobScheduler;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.ConnectivityListener;

public class SendJobScheduler implements JobCreator, App.OnAppForegroundChangedListener {

	protected static final boolean debug = Log2.andEnabled(true);
	private final Host host;
	private final ConnectivityListener connectionListener;

	public SendJobScheduler(Host host) {
		if (debug) Log2.verbose("SendJobScheduler", "start");

		this.host = host;

		host.getPrefs().registerJobCreator("PocketSync", this);

		// Schedule
		connectionListener = new AppConnectionListener();
		App.addOnAppForegroundChangedListener(this); // Register interest in foreground state to trigger cancelling and rescheduling
		// Schedules only when starting in the background; otherwise the job is scheduled later,
		// when onAppForegroundChanged reports that the app was left.
		if (host.isSyncEnabled() && !App.isInForeground()) scheduleJob();
	}


	@Override
	public void onAppForegroundChanged(boolean isInForeground) {

		if (isInForeground) {
			if (debug) Log2.verbose("SendJobScheduler", "user opened app");
			cancelJob();
			connectionListener.register(host.getContext());
		} else {
			if (debug) Log2.verbose("SendJobScheduler", "user left app");
			connectionListener.unregister();

			// Quick send
			if (debug) Log2.verbose("SendJobScheduler", "manually send");
			// Runs whether or not isSyncEnabled is true, and does not wait for the job's window or
			// its unmetered network requirement.
			Api.sendPending();

			// Schedule default frequency
			if (host.isSyncEnabled()) scheduleJob();
		}
	}

	/**
	 * Pause scheduling and remove listeners
	 */
	public void kill() {
		if (debug) Log2.verbose("SendJobScheduler", "kill");

		cancelJob();
		App.removeOnAppForegroundChangedListener(this);
		connectionListener.unregister();
	}

	private void scheduleJob() {

		if (debug) Log2.verbose("SendJobScheduler", "schedule job");

		// Two hours when the prefs report availability for the app context, otherwise one day.
		// This is the end of the execution window, so the job may run anytime from 1 ms up to that
		// point.
		long frequencyMs = host.getPrefs().isAvailable(App.getApp().getContext()) ? AlarmManager.INTERVAL_HOUR * 2 : AlarmManager.INTERVAL_DAY;

		// setUpdateCurrent replaces any job already scheduled under this tag instead of adding a
		// second one, and enforced requirements hold the job until an unmetered network is
		// available.
		JobRequest request = new JobRequest.Builder("PocketSync")
				.setUpdateCurrent(true)
				.setRequiredNetworkType(JobRequest.NetworkType.UNMETERED)
				.setRequirementsEnforced(true)
				.setExecutionWindow(1, frequencyMs)
				.build();

		host.getPrefs().scheduleJob(request);

	}
	private void cancelJob() {
		if (debug) Log2.verbose("SendJobScheduler", "unschedule");
		host.getPrefs().cancelJob("PocketSync");
	}


	@Override
	public Job create(String tag) {
		if ("PocketSync".equals(tag)) {
			return new SendJob();
		}
		// Returning null for any other tag leaves it for other registered creators.
		return null;
	}


	private class AppConnectionListener extends ConnectivityListener {
		@Override
		protected void onConnectionChanged(boolean isConnected, ConnectivityListener.State statusWas) {
			if (debug) Log2.verbose("SendJobScheduler", "in app connection state change: "+ isConnected);
			if (isConnected && host.isSyncEnabled()) {
				if (debug) Log2.verbose("SendJobScheduler", "in app connection state change triggers send");
				Api.sendPending();
			}
		}
	}



	/**
	 * Internal dependencies
	 */
	public interface Host {

		/**
		 * Used to listen to connection changes while the app is open.
		 */
		Context getContext();

		/**
		 * Whether sending and scheduling are allowed
		 * */
		boolean isSyncEnabled();

		/**
		 * Used to schedule jobs and choose their frequency
		 */
		AppJobScheduler getPrefs();
	}



}
