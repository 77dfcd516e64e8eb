package com.garlelio.sdk.api.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.garlelio.app.App;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.add.v2.AddActivity2;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric keeps app state such as the database between tests in one run, so each test saves a
 * url of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SendOnLeaveJobTest {

	/** A save made in the app is queued; when the user leaves the app the queue is sent (/v3/send) and the server has the item. */
	@Test
	public void leavingTheAppSendsQueuedActions() throws Exception {
		SignedInUser ann = new SignedInUser("ann@example.com");
		ActivityController<SettingsActivity> open = Robolectric.buildActivity(SettingsActivity.class,
				SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
		// Runs the main looper's pending tasks so the activity's setup work is done before the
		// save is made.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Robolectric keeps the app's database between tests in one run, so the url is new each time.
		String url = "http://127.0.0.1:9/saved-on-the-train/" + System.nanoTime();
		new AddAction(false, new Item2(url), null).send();
		// The save is written on the database thread, with its action queued; the user sees it in the list before leaving.
		assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));

		// The app tells its sync listeners when it is done sending; the test ends only then, with nothing left in flight.
		boolean[] sent = {false};
		// The flag is set on any sync change, success or not. The wait below also asks the server
		// for the url, so a failed send cannot pass.
		SyncState.SyncListener listener = new SyncState.SyncListenerAdapter() {
			@Override
			public void onSyncChanged(boolean success) {
				sent[0] = true;
			}
		};
		// Registered before the activity stops, so the notice of the send that leaving starts
		// cannot be missed.
		Api.addListener(listener);
		open.pause().stop();

		String[] list = {""};
		// Polled: each try asks the server again, because the send finishes on another thread.
		boolean sentAndStored = JobSupport.await(() -> {
			try {
				list[0] = ann.post("/v3/get", "access_token=" + UserSession.getToken());
			} catch (Exception e) {
				// The checked exception is wrapped so it can leave the lambda.
				throw new RuntimeException(e);
			}
			return sent[0] && list[0].contains(url);
		});
		// Removed before the assertion, so a failure does not leave the listener attached for
		// later tests.
		Api.removeListener(listener);
		// On failure the message is the server's last list, showing what it did hold.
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
		// The job is run directly, with no params, on its own thread. The result stays null until
		// onRunJob returns.
		new Thread(() -> result[0] = job.onRunJob(null)).start();

		// Waits for the whole send, then checks how it ended.
		assertTrue("job done", JobSupport.await(() -> result[0] != null));
		assertEquals(Job.Result.SUCCESS, result[0]);
		assertTrue(ann.post("/v3/get", "access_token=" + UserSession.getToken()).contains(url));
	}

	/**
	 * A link shared with no network is saved and stays queued; the send on leaving the app fails, and
	 * once Wi-Fi is back the job scheduled on leaving sends it.
	 */
	@Test
	public void aSaveMadeOfflineIsSentByTheJobOnceTheNetworkIsBack() throws Exception {
		// Called first, before this test's sign-in and activity start any sync.
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser cyd = new SignedInUser("cyd@example.com");
		String server = cyd.server.getBaseUrl(), url = server + "/saved-offline";
		ActivityController<BottomNavActivity> home = Robolectric.buildActivity(BottomNavActivity.class).setup();
		// Waits for the first sync to end and nothing to be sending, so the later isSending check
		// refers only to the send on leaving.
		assertTrue("My List is shown", JobSupport.await(() -> JobSupport.myList(home.get()) != null && !Api.canFetch(false) && !Api.isSending()));

		// No network: the device says so, and nothing answers.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		// Points the API at a local port where nothing answers, so the send fails even where
		// connectivity is not checked.
		ApiPreferences.localApiServer.set("http://127.0.0.1:9");
		Robolectric.buildActivity(AddActivity2.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)).setup();
		assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));
		home.pause().stop();
		// Both must hold: the failed send has ended, and a job with the tag is still scheduled to
		// retry it.
		assertTrue("sending on leaving failed", JobSupport.await(() -> !Api.isSending() && !JobManager.instance().getAllJobRequestsForTag("PocketSync").isEmpty()));

		// Back on Wi-Fi, the job library runs the pending job.
		Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The test server is restored before the job runs; otherwise the job would send to the
		// dead port again.
		ApiPreferences.localApiServer.set(server);
		assertEquals(Job.Result.SUCCESS, JobSupport.runPendingJob("PocketSync"));
		assertTrue(cyd.post("/v3/get", "access_token=" + UserSession.getToken()).contains(url));
	}
}
