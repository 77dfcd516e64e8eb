package com.garlelio.app.settings.remote;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.app.settings.view.preferences.SwitchPreferenceView;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsJobTest {

	/**
	 * The notification settings row opens the server's settings (/v3/getUserSettings); turning a
	 * switch off queues update_user_setting, sent when the user leaves the app; the server keeps the
	 * new value.
	 */
	@Test
	public void turningANotificationSettingOffChangesItOnTheServer() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser user = new SignedInUser("ann@example.com");
		ActivityController<SettingsActivity> settingsScreen = Robolectric.buildActivity(SettingsActivity.class,
				SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
		SettingsActivity settings = settingsScreen.get();
		ListView list = settings.findViewById(R.id.toolbared_content);
		clickableRow(list, "Notifications").performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(UserSettingsActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<UserSettingsActivity> userSettingsScreen = Robolectric.buildActivity(UserSettingsActivity.class, next).setup();
		UserSettingsActivity screen = userSettingsScreen.get();
		// the settings show as a dialog over the screen
		View shown = ((UserSettingsFragment) screen.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UserSettingsFragment).findFirst().get()).getRootView();
		// The switches are built from the server's reply, which arrives later.
		SignedInUser.waitFor(() -> switchShowing(shown, "likes my post") != null);
		assertTrue("the server's header", SignedInUser.shows(shown, "Notify me when someone"));
		SwitchPreferenceView likes = switchShowing(shown, "likes my post");
		assertNotNull(likes);
		assertTrue("on by default", likes.isChecked());

		((View) likes).performClick();
		assertFalse(likes.isChecked());
		// Stopping both screens counts as leaving the app, and that sends the queued
		// update_user_setting.
		userSettingsScreen.pause().stop();
		settingsScreen.pause().stop();
		String query = "access_token=" + UserSession.getToken() + "&category_id=notifications";
		// The server stores a switched-off setting as "0".
		SignedInUser.waitFor(() -> serverValue(user, query).equals("0"));
		assertEquals("0", serverValue(user, query));
	}

	/** Notifications, shown as a dialog, has its title, and its back button closes the screen. */
	@Test
	public void notificationsShowTheirTitleAndCloseWithTheBackButton() throws Exception {
		SettingsActivity settings = JobSupport.settingsFromStart("ann@example.com");
		clickableRow(settings.findViewById(R.id.toolbared_content), "Notifications").performClick();
		UserSettingsActivity screen = JobSupport.started(settings, UserSettingsActivity.class);
		View toolbar = ((UserSettingsFragment) screen.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UserSettingsFragment).findFirst().get()).getRootView().findViewById(R.id.toolbar_layout);
		assertTrue(SignedInUser.shows(toolbar, "Notifications"));

		toolbar.findViewById(R.id.app_bar_nav).performClick();
		assertTrue("closed", JobSupport.await(screen::isFinishing));
	}

	private static String serverValue(SignedInUser user, String query) {
		try {
			// (?s) lets .* cross line breaks. [^}]* keeps the match inside the object holding
			// "notify_like". Without a match replaceAll returns the whole body, which never equals
			// "0", so the wait keeps polling.
			return user.post("/v3/getUserSettings", query).replaceAll("(?s).*\"key\":\"notify_like\"[^}]*\"value\":\"([^\"]*)\".*", "$1");
		} catch (Exception e) {
			// Rethrown unchecked so this can be called inside the waitFor lambda.
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth-first search for the first switch row showing the label. Returns null while none is
	 * shown yet.
	 */
	private static SwitchPreferenceView switchShowing(View view, String label) {
		if (view instanceof SwitchPreferenceView && SignedInUser.shows(view, label)) return (SwitchPreferenceView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SwitchPreferenceView found = switchShowing(((ViewGroup) view).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Returns the view the adapter builds for the first clickable row with the label. Fails the
	 * test when there is none.
	 */
	private static View clickableRow(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.isClickable() && SignedInUser.shows(row, label)) return row;
		}
		throw new AssertionError("no row " + label);
	}
}
