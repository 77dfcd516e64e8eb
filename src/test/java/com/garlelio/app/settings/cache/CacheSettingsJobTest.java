/*
 * Checks that the offline storage screen holds a newly chosen download priority aside and writes
 * it to the stored preference only after Save and the confirming dialog's positive button.
 */
package com.garlelio.app.settings.cache;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlelio.app.SignedInUser;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheSettingsJobTest {

	/** The offline storage screen keeps a changed download priority aside until the user saves and confirms it. */
	@Test
	public void priorityIsAppliedOnConfirmedSave() throws Exception {
		new SignedInUser("ann@example.com");
		CacheSettingsActivity screen = SignedInUser.start(CacheSettingsActivity.class, CacheSettingsActivity.newStartIntent(RuntimeEnvironment.getApplication()));
		ListView list = screen.findViewById(R.id.toolbared_content);
		row(list, "Download priority").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		// Item 1 was picked in the priority dialog, yet the stored value is still 0 because
		// nothing has been saved.
		assertEquals(0, DataStore.get(ApiPreferences.cacheSort));

		screen.findViewById(R.id.save).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the confirmation the stored value equals the picked item, 1.
		assertEquals(1, DataStore.get(ApiPreferences.cacheSort));
	}

	/**
	 * Builds each row afresh with getView instead of reading attached children, so rows that are
	 * off screen are found too. Rows that show the label but are not clickable are passed over,
	 * and the test fails when no row matches.
	 */
	private static View row(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.isClickable() && SignedInUser.shows(row, label)) return row;
		}
		throw new AssertionError("no row " + label);
	}
}
