package com.garlelio.sdk.api.sync;

import com.evernote.android.job.Job;
import com.garlelio.app.App;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendOnLeaveJobTest {

	/** A save made in the app is queued; when the user leaves the app the queue is sent (/v3/send) and the server has the item. */
	@Test
	public void leavingTheAppSendsQueuedActions() throws Exception {
		SignedInUser ann = new SignedInUser("ann@example.com");
		ActivityController<SettingsActivity> open = Robolectric.buildActivity(SettingsActivity.class,
				SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Robolectric keeps the app's database between tests in one run, so the url is new each time.
		String url = "http://127.0.0.1:9/saved-on-the-train/" + System.nanoTime();
		new AddAction(false, new Item2(url), null).send();
		// The save is written on the database thread, with its action queued; the user sees it in the list before leaving.
		assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));

		// The app tells its sync listeners when it is done sending; the test ends only then, with nothing left in flight.
		boolean[] sent = {false};
		SyncState.SyncListener listener = new SyncState.SyncListenerAdapter() {
			@Override
			public void onSyncChanged(boolean success) {
				sent[0] = true;
			}
		};
		Api.addListener(listener);
		open.pause().stop();

		String[] list = {""};
		boolean sentAndStored = JobSupport.await(() -> {
			try {
				list[0] = ann.post("/v3/get", "access_token=" + UserSession.getToken());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return sent[0] && list[0].contains(url);
		});
		Api.removeListener(listener);
		assertTrue(list[0], sentAndStored);
	}

	/** In the background the scheduled job sends what is queued, and ends once the sending is done. */
	@Test
	public void backgroundJobSendsQueuedActions() throws Exception {
		SignedInUser ann = new SignedInUser("bob@example.com");
		String url = "http://127.0.0.1:9/saved-at-night/" + System.nanoTime();
		new AddAction(false, new Item2(url), null).send();
		assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));

		// The job library builds the job through the creator registered for its tag and runs it on a thread of its own.
		SendJob job = (SendJob) App.getApp().getJobScheduler().create("PocketSync");
		Job.Result[] result = {null};
		new Thread(() -> result[0] = job.onRunJob(null)).start();

		assertTrue("job done", JobSupport.await(() -> result[0] != null));
		assertEquals(Job.Result.SUCCESS, result[0]);
		assertTrue(ann.post("/v3/get", "access_token=" + UserSession.getToken()).contains(url));
	}
}
