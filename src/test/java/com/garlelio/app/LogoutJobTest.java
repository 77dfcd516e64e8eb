package com.garlelio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.android.job.JobManager;
import com.garlelio.app.auth.LoginActivity;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ending the session: the user logs out in the settings, or the server no longer knows the token. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	/** Log out, confirmed in its dialog, forgets the user, stops the timed sync and lands on the sign-in screen. */
	@Test
	public void loggingOutFromTheSettingsAsksForASignInAgain() throws Exception {
		new SignedInUser("ann@example.com");
		SettingsActivity screen = SignedInUser.start(SettingsActivity.class, SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
		// The timed sync is scheduled after the screen starts, so it is awaited; the later check
		// that it is gone then proves it was cancelled.
		assertTrue("timed sync scheduled", JobSupport.await(() -> !JobManager.instance().getAllJobRequestsForTag("timer_sync").isEmpty()));

		ListView list = screen.findViewById(R.id.toolbared_content);
		rowShowing(list, "Log out").performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms; the idle after it runs the logout steps posted to the main
		// looper.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(UserSession.isLoggedIn());
		assertTrue(screen.isFinishing());
		assertTrue("timed sync cancelled", JobManager.instance().getAllJobRequestsForTag("timer_sync").isEmpty());
		assertSignInAskedFrom(screen);
	}

	/**
	 * A session whose token the server no longer knows (revoked, as after signing out elsewhere)
	 * is refused with HTTP 401 on the first fetch: the app signs the user out and asks for a sign-in.
	 */
	@Test
	public void aTokenTheServerRefusesAsksForASignInAgain() throws Exception {
		// Cleared because the launcher's start fetches, and an earlier test's sync counted as
		// running would block that fetch.
		JobSupport.forgetSyncsOfEarlierTests();
		JobSupport.startServer();
		JobSupport.signInLocally("ann@example.com");

		Activity launcher = SignedInUser.start(BottomNavActivity.class, new Intent(RuntimeEnvironment.getApplication(), BottomNavActivity.class));

		assertTrue("signed out", JobSupport.await(() -> !UserSession.isLoggedIn()));
		assertTrue(launcher.isFinishing());
		assertSignInAskedFrom(launcher);
	}

	/** The launcher an ended session returns to sends the user on to the sign-in screen. */
	private static void assertSignInAskedFrom(Activity from) {
		// An ended session first returns to the launcher, which with no user signed in opens the
		// sign-in screen.
		Intent home = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(BottomNavActivity.class.getName(), home.getComponent().getClassName());
		Activity launcher = Robolectric.buildActivity(BottomNavActivity.class, home).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	private static View rowShowing(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built fresh from the adapter; only clickable ones count, so a heading with
			// the same label is passed over.
			View row = adapter.getView(i, null, list);
			if (row.isClickable() && SignedInUser.shows(row, label)) return row;
		}
		throw new AssertionError("no row " + label);
	}
}
