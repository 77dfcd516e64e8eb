/*
 * Tests the edit account and change password screens under Robolectric, checking results against
 * the server as well as on screen. Each test signs a user in and starts a screen with the
 * session's user meta. It then types into fields, clicks save, and waits with SignedInUser.waitFor
 * for the screen to finish or for a dialog or toast to appear. Results are read back through
 * SignedInUser.post to /v3/getuser or through LoginRequest. Saving a name, bio or email goes
 * through a password prompt, which confirmWithPassword answers.
 */
package com.garlelio.app.settings.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.sdk.api.request.LoginRequest;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditAccountJobTest {

	/** The edit screen shows the account; adding an email alias sends /v3/addAlias and lists the new alias. */
	@Test
	public void addsAnEmailAlias() throws Exception {
		new SignedInUser("ann@example.com");
		EditAccountActivity screen = SignedInUser.start(EditAccountActivity.class,
				EditAccountActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserMeta()));
		// The screen fills its fields from the user meta passed in the intent.
		assertEquals("Ann", ((EditText) screen.findViewById(R.id.firstname)).getText().toString());

		EditText addEmail = screen.findViewById(R.id.add_email);
		addEmail.setText("ann.lee@example.com");
		// The DONE editor action submits the alias, as the keyboard's done key would.
		addEmail.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The field empties once the alias is added, which is what the wait keys on.
		SignedInUser.waitFor(() -> addEmail.length() == 0);
		assertEquals(0, addEmail.length());
		assertTrue(SignedInUser.shows(screen, "ann.lee@example.com"));
	}

	/**
	 * A bio over 130 characters is refused with its excess; a changed name and a shorter bio,
	 * confirmed with the password in the dialog, are sent to /v3/acctchange and are the account's on the server.
	 */
	@Test
	public void changesTheNameAndBioAfterThePasswordIsConfirmed() throws Exception {
		SignedInUser user = new SignedInUser("ann@example.com");
		EditAccountActivity screen = SignedInUser.start(EditAccountActivity.class,
				EditAccountActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserMeta()));
		EditText bio = screen.findViewById(R.id.bio);
		// 142 copies of 'a'; 142 less the 130 allowed leaves the 12 that the message names.
		bio.setText(new String(new char[142]).replace('\0', 'a'));
		screen.findViewById(R.id.save).performClick();
		assertEquals("Your bio is 12 characters too long.",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused save keeps the screen open.
		assertFalse(screen.isFinishing());

		bio.setText("Reads about birds a lot.");
		((EditText) screen.findViewById(R.id.firstname)).setText("Annie");
		// This save passes the length check and opens the password prompt.
		screen.findViewById(R.id.save).performClick();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.field)).setText("secret1");
		// The positive button sends the change with the typed password.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		SignedInUser.waitFor(screen::isFinishing);
		assertTrue("the screen closes once saved", screen.isFinishing());
		// The local session's meta is updated as well as the server's record.
		assertEquals("Annie", UserSession.getUserMeta().getFirstName());
		// The getuser response is searched as raw text for each changed field.
		assertTrue(user.post("/v3/getuser", "access_token=" + UserSession.getToken()).contains("\"first_name\":\"Annie\""));
		assertTrue(user.post("/v3/getuser", "access_token=" + UserSession.getToken()).contains("\"description\":\"Reads about birds a lot.\""));
	}

	/**
	 * A changed email, typed again and confirmed with the password, is the account's; a later
	 * change of the name on the reopened screen then asks for no email confirmation and is saved.
	 */
	@Test
	public void changesTheEmailThenTheName() throws Exception {
		SignedInUser user = new SignedInUser("ann@example.com");
		EditAccountActivity screen = SignedInUser.start(EditAccountActivity.class,
				EditAccountActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserMeta()));
		((EditText) screen.findViewById(R.id.email)).setText("ann.new@example.com");
		((EditText) screen.findViewById(R.id.email_confirm)).setText("ann.new@example.com");
		// The email and its confirmation agree, so the save goes on to the password prompt.
		screen.findViewById(R.id.save).performClick();
		confirmWithPassword();
		SignedInUser.waitFor(screen::isFinishing);
		assertTrue("the screen closes once saved", screen.isFinishing());
		assertTrue(user.post("/v3/getuser", "access_token=" + UserSession.getToken()).contains("\"email\":\"ann.new@example.com\""));

		// Started with the meta read again, so the new email is already the account's and no
		// confirmation is asked for.
		EditAccountActivity again = SignedInUser.start(EditAccountActivity.class,
				EditAccountActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserMeta()));
		((EditText) again.findViewById(R.id.firstname)).setText("Annie");
		again.findViewById(R.id.save).performClick();
		confirmWithPassword();
		SignedInUser.waitFor(again::isFinishing);
		assertTrue("the screen closes once saved", again.isFinishing());
		assertTrue(user.post("/v3/getuser", "access_token=" + UserSession.getToken()).contains("\"first_name\":\"Annie\""));
	}

	/** A wrong current password is refused and shown; the right one changes the password, and only the new one then signs in. */
	@Test
	public void changesThePassword() throws Exception {
		new SignedInUser("ann@example.com");
		EditPasswordActivity screen = SignedInUser.start(EditPasswordActivity.class,
				EditPasswordActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserMeta()));

		// With a matching new pair, only the wrong current password can cause the refusal.
		submitPassword(screen, "wrong-one");
		// The wait also checks the message text, because an earlier dialog could already be the
		// latest one.
		SignedInUser.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "The password is incorrect.".contentEquals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("The password is incorrect.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(screen.isFinishing());

		// "secret1" is the password the user was created with here.
		submitPassword(screen, "secret1");
		SignedInUser.waitFor(screen::isFinishing);
		assertTrue("the screen closes once saved", screen.isFinishing());

		// executeNow runs each login at once; the old password must now fail and the new one
		// succeed.
		LoginRequest oldPassword = LoginRequest.create("ann@example.com", "secret1", 1, null);
		oldPassword.executeNow();
		assertFalse(oldPassword.isSucceeded());
		LoginRequest newPassword = LoginRequest.create("ann@example.com", "better-secret", 1, null);
		newPassword.executeNow();
		assertTrue(newPassword.isSucceeded());
	}

	/** The user leaves Change password while the new one is being saved: once saved, the app still says so. */
	@Test
	public void leavingWhileThePasswordIsSavedStillTellsItWasSaved() throws Exception {
		new SignedInUser("ann@example.com");
		ActivityController<EditPasswordActivity> controller = Robolectric.buildActivity(EditPasswordActivity.class,
				EditPasswordActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserMeta())).setup();
		submitPassword(controller.get(), "secret1");
		// Leaves by the app bar's navigation button and ends the activity before the save has
		// finished.
		controller.get().findViewById(R.id.app_bar_nav).performClick();
		controller.pause().stop().destroy();

		// The toast still appears after the screen is destroyed.
		SignedInUser.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Edit account, opened from the settings, and Change password, from its link, show their
	 * fields' hints and a back button that closes each.
	 */
	@Test
	public void accountScreensShowHintsAndCloseWithTheBackButton() throws Exception {
		SettingsActivity settings = JobSupport.settingsFromStart("ann@example.com");
		ListView list = settings.findViewById(R.id.toolbared_content);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every clickable row showing the label is clicked; the loop carries on after a match.
			if (row.isClickable() && SignedInUser.shows(row, "Edit account")) row.performClick();
		}
		EditAccountActivity account = JobSupport.started(settings, EditAccountActivity.class);
		assertHints(account, R.id.firstname, "First name", R.id.lastname, "Last name", R.id.username, "Username", R.id.bio, "Add a bio", R.id.email, "Email", R.id.add_email, "Add an email address");
		// The email's confirmation field shows only once the email is changed.
		EditText confirm = account.findViewById(R.id.email_confirm);
		// The confirmation field stays hidden until the email text changes.
		assertEquals(View.GONE, confirm.getVisibility());
		((EditText) account.findViewById(R.id.email)).setText("ann.new@example.com");
		// Setting the email text alone shows the confirmation field, before any save.
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertHints(account, R.id.email_confirm, "Email again");
		TextView link = account.findViewById(R.id.change_password);
		assertEquals("Change password", link.getText().toString());

		link.performClick();
		EditPasswordActivity password = JobSupport.started(account, EditPasswordActivity.class);
		assertHints(password, R.id.current_password, "Current password", R.id.new_password, "New password", R.id.confirm_password, "New password again");
		// The back buttons close the screens from the innermost outward.
		password.findViewById(R.id.app_bar_nav).performClick();
		assertTrue(password.isFinishing());
		account.findViewById(R.id.app_bar_nav).performClick();
		assertTrue(account.isFinishing());
	}

	/** Each id, then the hint its field shows. */
	private static void assertHints(Activity screen, Object... idsAndHints) {
		// Arguments alternate between an Integer view id and its expected hint; for example,
		// (R.id.bio, "Add a bio") checks the bio field.
		for (int i = 0; i < idsAndHints.length; i += 2) {
			assertEquals(idsAndHints[i + 1], String.valueOf(((EditText) screen.findViewById((Integer) idsAndHints[i])).getHint()));
		}
	}

	/** Types the current password into the dialog that the save opens, and saves. */
	private static void confirmWithPassword() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = prompt.findViewById(R.id.field);
		// Fails at once if no showing prompt holds a password field.
		assertTrue("the password is asked for", field != null && prompt.isShowing());
		field.setText("secret1");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Always sets the new password and its confirmation to the same value, so only the current
	 * password varies between calls.
	 */
	private static void submitPassword(EditPasswordActivity screen, String current) {
		((EditText) screen.findViewById(R.id.current_password)).setText(current);
		((EditText) screen.findViewById(R.id.new_password)).setText("better-secret");
		((EditText) screen.findViewById(R.id.confirm_password)).setText("better-secret");
		screen.findViewById(R.id.save).performClick();
	}
}
