package com.garlelio.app.notification;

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

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

	/** Someone follows the user; the Notifications tab loads /v3/getNotifications and shows it. */
	@Test
	public void notificationsTabShowsANewFollower() throws Exception {
		SignedInUser ann = new SignedInUser("ann@example.com");
		String bob = ann.post("/v3/signup", "email=bob@example.com&password=secret1&first_name=Bob");
		// The signup reply carries Bob's access token. The follow below is sent as Bob with it.
		String token = bob.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		// The follow names the signed-in user's uid, so the notification goes to Ann.
		ann.post("/v3/send", "access_token=" + token + "&actions=[{\"action\":\"follow_user\",\"user_list\":[\"" + UserSession.getProfile().getUid() + "\"]}]");

		// The first fetch of the list ends on My List (its fetching dialog selects it); then the user taps Notifications.
		BottomNavActivity screen = SignedInUser.start(BottomNavActivity.class, BottomNavActivity.createMyListIntent(RuntimeEnvironment.getApplication()));
		// Until the first fetch is over and the screen takes touches again, the tap below would
		// not reach the bottom nav.
		assertTrue("first fetch done", JobSupport.await(() -> !Api.canFetch(false) && JobSupport.takesTouches(screen)));
		screen.findViewById(R.id.notifications).performClick();
		SignedInUser.waitFor(() -> SignedInUser.shows(screen, "Bob started following you"));
		assertTrue(SignedInUser.shows(screen, "Bob started following you"));
	}
}
