package com.garlelio.app.profile;

import android.widget.TextView;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

	/** The Profile tab shows the user's own profile with its counts, and the tabs switch on from it and back. */
	@Test
	public void profileTabShowsTheOwnProfile() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		new SignedInUser("ann@example.com");
		BottomNavActivity home = SignedInUser.start(BottomNavActivity.class, null);
		assertTrue("first fetch done", JobSupport.await(() -> !Api.canFetch(false) && JobSupport.takesTouches(home)));

		home.findViewById(R.id.profile).performClick();
		SignedInUser.waitFor(() -> SignedInUser.shows(home, "Ann Reader"));
		assertTrue(SignedInUser.shows(home, "Ann Reader") && SignedInUser.shows(home, "Followers"));

		home.findViewById(R.id.my_list).performClick();
		assertTrue(JobSupport.await(() -> JobSupport.myList(home) != null));
		home.findViewById(R.id.profile).performClick();
		SignedInUser.waitFor(() -> SignedInUser.shows(home, "Ann Reader"));
		assertTrue(SignedInUser.shows(home, "Ann Reader"));
	}
}
