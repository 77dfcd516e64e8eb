package com.garlelio.app;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.sdk.api.ErrorDialog;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerJobTest {

	/** A worker thread fails with an error nothing caught: the screen the user is on shows the error dialog. */
	@Test
	public void aFatalErrorShowsTheErrorDialog() throws Exception {
		// Signed in first so the settings screen opens as a signed-in user.
		JobSupport.signInLocally("ann@example.com");
		SettingsActivity screen = SignedInUser.start(SettingsActivity.class, SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), 0));

		Thread worker = new Thread(() -> {
			throw new IllegalStateException("the disk went away");
		});
		worker.start();
		// join waits until the thread has died, so its uncaught error has reached the handler.
		worker.join();

		// The dialog appears asynchronously, so poll; the fragment and its dialog may both still
		// be null.
		assertTrue("error dialog on the screen", JobSupport.await(() -> errorDialog(screen) != null && errorDialog(screen).getDialog() != null && errorDialog(screen).getDialog().isShowing()));
		AlertDialog dialog = (AlertDialog) errorDialog(screen).getDialog();
		// The title shows that this is the error dialog, not another one.
		assertEquals(screen.getString(R.string.dg_fetch_error_t), Shadows.shadowOf(dialog).getTitle().toString());
	}

	private static ErrorDialog errorDialog(SettingsActivity screen) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ErrorDialog) return (ErrorDialog) fragment;
		}
		return null;
	}
}
