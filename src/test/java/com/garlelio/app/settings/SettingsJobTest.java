package com.garlelio.app.settings;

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
		int row = syncRow(list);
		list.getAdapter().getView(row, null, list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();

		assertEquals(1, DataStore.getInt(ApiPreferences.backgroundSyncing));
		View shown = list.getAdapter().getView(row, null, list);
		assertTrue(SignedInUser.shows(shown, "Every hour"));
	}

	private static int syncRow(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.isClickable() && SignedInUser.shows(row, "Background sync")) return i;
		}
		throw new AssertionError("no background sync row");
	}
}
