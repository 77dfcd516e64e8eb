package com.garlelio.sdk.api.sync;

import com.evernote.android.job.Job;
import com.garlelio.app.App;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.debug.Log2;

import java.util.concurrent.CountDownLatch;

public class SendJob extends Job {

	private static String TAG = "SendJobScheduler";
	private static boolean debug = SendJobScheduler.debug;

	/**
	 * Reacts only to the first end of sending and ignores later ones. Removing the listener is posted
	 * to the UI handler rather than done inline.
	 */
	private final SyncState.SyncListenerAdapter syncListener = new SyncState.SyncListenerAdapter() {
		boolean active = true;
		@Override
		public void onSyncChanged(boolean needsSync) {
			if (!active) return; // Ignore future syncs
			active = false;
			if (debug) Log2.verbose(TAG, "sync stop");
			sendLatch.countDown();
			App.getUiHandler().post(() -> Api.removeListener(syncListener));

		}
	};
	/**
	 * A single count, released when the first sending ends, which unblocks sendPending.
	 */
	private final CountDownLatch sendLatch = new CountDownLatch(1);

	@Override
	protected Job.Result onRunJob(Job.Params params) {

		if (debug) Log2.verbose(TAG, "onRunJob");

		// Send if enough is pending
		if (Api.isPendingLevelHigh()) sendPending();
		// Checked again after sending. If the level is still high, this run could not clear
		// enough, so the job asks to be rescheduled.
		if (Api.isPendingLevelHigh()) {
			if (debug) Log2.verbose(TAG, "onRunJob reschedule");
			// Need to send more and still not able to
			return Job.Result.RESCHEDULE;
		}

		// All good
		return Job.Result.SUCCESS;
	}

	private void sendPending() {
		if (debug) Log2.verbose(TAG, "onRunJob send");

		Api.addListener(syncListener);
		boolean didSend = Api.sendPending();
		if (didSend) {
			// Wait for sync to finish
			if (debug) Log2.verbose(TAG, "sending");
			try {
				// Blocks the job thread until the sync stops. If interrupted, it carries on and
				// the level check decides the result.
				sendLatch.await();
			} catch (InterruptedException e) {
				Log2.logException(e);
			}
		} else {
			if (debug) Log2.verbose(TAG, "failed to send");
			// Nothing was sent, so the listener is removed here instead of in onSyncChanged.
			Api.removeListener(syncListener);
		}
	}

}
