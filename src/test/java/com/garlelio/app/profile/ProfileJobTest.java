package com.garlelio.app.profile;

import android.widget.TextView;

import com.garlelio.app.SignedInUser;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	/** Opening a profile by id loads it from the server (/v3/getProfile) and shows its name. */
	@Test
	public void profileShowsTheServersName() throws Exception {
		new SignedInUser("ann@example.com");
		ProfileActivity screen = SignedInUser.start(ProfileActivity.class,
				ProfileActivity.buildIdIntent(RuntimeEnvironment.getApplication(), UserSession.getProfile().getUid(), null));
		SignedInUser.waitFor(() -> screen.findViewById(R.id.name) != null && "Ann Reader".contentEquals(((TextView) screen.findViewById(R.id.name)).getText()));
		assertEquals("Ann Reader", ((TextView) screen.findViewById(R.id.name)).getText().toString());
	}
}
