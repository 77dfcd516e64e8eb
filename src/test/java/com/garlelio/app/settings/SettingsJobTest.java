/*
 * Drives the settings screens under Robolectric and checks three things: the stored preference,
 * the text a row shows, and the scheduled jobs. The row helper finds a row by building each
 * adapter view and matching a clickable one by its label. Choices are made in the latest
 * AlertDialog by item index. The timed background sync is read from the job manager by its
 * timer_sync tag, so scheduling and cancelling show up as job requests appearing and disappearing.
 */
package com.garlelio.app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.settings.beta.TCActivity;
import com.garlelio.app.settings.cache.CacheSettingsActivity;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.storage.StorageVolume;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/** In the settings the user picks a background sync interval; it is saved and the row shows it. */
	@Test
	public void choosesHourlyBackgroundSync() throws Exception {
		new SignedInUser("ann@example.com");
		SettingsActivity screen = SignedInUser.start(SettingsActivity.class, SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		ListView list = screen.findViewById(R.id.toolbared_content);
		int row = row(list, "Background sync");
		list.getAdapter().getView(row, null, list).performClick();
		// Item 1 is the hourly choice: the stored value becomes 1, and the row then reads "Every
		// hour".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Lets the dialog's click be handled before the preference is read.
		ShadowLooper.idleMainLooper();

		assertEquals(1, DataStore.get(ApiPreferences.backgroundSyncing));
		// The row is built again from the adapter, so it shows the new value rather than the
		// clicked view's state.
		View shown = list.getAdapter().getView(row, null, list);
		assertTrue(SignedInUser.shows(shown, "Every hour"));
		// 3600000 ms is one hour. Polls until a timed sync request with that interval exists.
		assertTrue("hourly job", JobSupport.await(() -> timedSyncIntervals().contains(3600000L)));
	}

	/** Choosing "Never" turns background sync off: the row shows it and the timed sync job is cancelled. */
	@Test
	public void turningBackgroundSyncOffCancelsTheTimedSync() throws Exception {
		new SignedInUser("ann@example.com");
		// Taken before the screen opens, so a job scheduled by this opening has a scheduled time
		// at or after it. Likewise, 43200000 ms is twelve hours.
		long opened = System.currentTimeMillis();
		SettingsActivity screen = SignedInUser.start(SettingsActivity.class, SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		// Opening the app scheduled the default timed sync, twice a day.
		assertTrue("scheduled", JobSupport.await(() -> timedSync().stream().anyMatch(job -> job.getScheduledAt() >= opened && job.getIntervalMs() == 43200000L)));

		ListView list = screen.findViewById(R.id.toolbared_content);
		int row = row(list, "Background sync");
		list.getAdapter().getView(row, null, list).performClick();
		ShadowAlertDialog choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Finds "Never" by its label among the dialog items, not by a fixed index.
		choices.clickOnItem(Arrays.asList(choices.getItems()).indexOf("Never"));
		ShadowLooper.idleMainLooper();

		assertTrue(SignedInUser.shows(list.getAdapter().getView(row, null, list), "Never"));
		// Cancelling leaves no request under the tag at all.
		assertTrue("cancelled", JobSupport.await(() -> timedSync().isEmpty()));
	}

	/** In the developer settings the user picks an override; the row on screen shows the new choice. */
	@Test
	public void aPickedOverrideShowsInItsRow() throws Exception {
		new SignedInUser("ann@example.com");
		// Nothing in the app opens this screen: a developer starts it.
		TCActivity screen = SignedInUser.start(TCActivity.class, new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
		ListView list = screen.findViewById(R.id.toolbared_content);
		int row = 0;
		while (!SignedInUser.shows(list.getChildAt(row), "Bottom navigation")) row++;
		// This row is found among the list's laid-out children, not through the adapter.
		list.getChildAt(row).performClick();
		// Item 1 is the choice whose row text then reads "On".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		int shown = row;
		// Copied into a final local for the lambda; the row may update later, so it is awaited.
		assertTrue("the row shows On", JobSupport.await(() -> SignedInUser.shows(list.getChildAt(shown), "On")));
	}

	/**
	 * "Storage location" opens the chooser: the other storage, confirmed, is where offline copies
	 * go; "Offline storage limits" opens the limits screen.
	 */
	@Test
	public void choosesTheStorageLocationAndOpensTheLimits() throws Exception {
		// the device's shared storage is mounted (the host has none by default)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsActivity screen = JobSupport.settingsFromStart("ann@example.com");
		ListView list = screen.findViewById(R.id.toolbared_content);
		list.getAdapter().getView(row(list, "Storage location"), null, list).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Storage location", shadowOf(chooser).getTitle().toString());
		// Item 1 is the other storage, which is applied only once the dialog that follows is
		// confirmed with its positive button.
		shadowOf(chooser).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(StorageVolume.StorageType.EXTERNAL, ApiPreferences.storageType.get());

		list.getAdapter().getView(row(list, "Offline storage limits"), null, list).performClick();
		// The limits row starts CacheSettingsActivity, which shows in the next started intent.
		assertEquals(CacheSettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private static Set<JobRequest> timedSync() {
		return JobManager.instance().getAllJobRequestsForTag("timer_sync");
	}

	private static Set<Long> timedSyncIntervals() {
		// The intervals, in milliseconds, of all timed sync requests; duplicates collapse in the
		// set.
		return timedSync().stream().map(JobRequest::getIntervalMs).collect(Collectors.toSet());
	}

	private static int row(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Only clickable rows count, so a non-clickable row with the same text is passed over;
			// the first match wins.
			if (row.isClickable() && SignedInUser.shows(row, label)) return i;
		}
		throw new AssertionError("no row " + label);
	}
}
