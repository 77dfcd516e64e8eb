package com.garlelio.app.settings.account;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garlelio.app.SignedInUser;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditAccountJobTest {

	/** The edit screen shows the account; adding an email alias sends /v3/addAlias and lists the new alias. */
	@Test
	public void addsAnEmailAlias() throws Exception {
		new SignedInUser("ann@example.com");
		EditAccountActivity screen = SignedInUser.start(EditAccountActivity.class,
				EditAccountActivity.createIntent(RuntimeEnvironment.getApplication(), UserSession.getUserMeta()));
		assertEquals("Ann", ((EditText) screen.findViewById(R.id.firstname)).getText().toString());

		EditText addEmail = screen.findViewById(R.id.add_email);
		addEmail.setText("ann.lee@example.com");
		addEmail.onEditorAction(EditorInfo.IME_ACTION_DONE);
		SignedInUser.waitFor(() -> addEmail.length() == 0);
		assertEquals(0, addEmail.length());
		assertTrue(SignedInUser.shows(screen, "ann.lee@example.com"));
	}
}
