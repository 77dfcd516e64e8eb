package com.garlelio.app.profile;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.profile.follow.FollowersActivity;
import com.garlelio.app.profile.list.ProfilesRecyclerView;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.view.list.LoadingFooter;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	/** Opening a profile by id loads it from the server (/v3/getProfile) and shows its name. */
	@Test
	public void profileShowsTheServersName() throws Exception {
		new SignedInUser("ann@example.com");
		ProfileActivity screen = SignedInUser.start(ProfileActivity.class,
				ProfileActivity.buildIdIntent(RuntimeEnvironment.getApplication(), UserSession.getProfile().getUid(), null));
		// The name field is only right once /v3/getProfile has answered, so the wait compares the
		// text, not just that the view exists.
		SignedInUser.waitFor(() -> screen.findViewById(R.id.name) != null && "Ann Reader".contentEquals(((TextView) screen.findViewById(R.id.name)).getText()));
		assertEquals("Ann Reader", ((TextView) screen.findViewById(R.id.name)).getText().toString());
	}

	/** The Profile tab shows the user's own profile with its counts, and the tabs switch on from it and back. */
	@Test
	public void profileTabShowsTheOwnProfile() throws Exception {
		// Clears what earlier tests left for syncing, so the waits here see only this test's
		// actions.
		JobSupport.forgetSyncsOfEarlierTests();
		new SignedInUser("ann@example.com");
		BottomNavActivity home = SignedInUser.start(BottomNavActivity.class, null);
		assertTrue("first fetch done", JobSupport.await(() -> !Api.canFetch(false) && JobSupport.takesTouches(home)));

		home.findViewById(R.id.profile).performClick();
		SignedInUser.waitFor(() -> SignedInUser.shows(home, "Ann Reader"));
		assertTrue(SignedInUser.shows(home, "Ann Reader") && SignedInUser.shows(home, "Followers"));

		// Going to My List and back checks that the profile is shown again when its tab is picked
		// a second time.
		home.findViewById(R.id.my_list).performClick();
		assertTrue(JobSupport.await(() -> JobSupport.myList(home) != null));
		home.findViewById(R.id.profile).performClick();
		SignedInUser.waitFor(() -> SignedInUser.shows(home, "Ann Reader"));
		assertTrue(SignedInUser.shows(home, "Ann Reader"));
	}

	/**
	 * Profile, Followers: a follow made from a follower's row stays on when the list redraws as its
	 * next page arrives, and the stand-in has it once the user leaves the app; back in the list, a
	 * second tap unfollows, which the stand-in has once the user leaves again.
	 */
	@Test
	public void aFollowMadeInTheFollowersListStaysAndASecondTapUnfollows() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		String annKey = UserSession.getProfile().getUid();
		follow(ann, "Bob", annKey);
		ActivityController<FollowersActivity> followers = openFollowers();
		RecyclerView rows = JobSupport.find(followers.get().getWindow().getDecorView(), ProfilesRecyclerView.class).getRecyclerView();
		assertTrue("Bob is listed", JobSupport.await(() -> row(rows, "Bob") != null));

		row(rows, "Bob").findViewById(R.id.checkbox_touch).performClick();
		// Asks the server which accounts Ann follows. Bob in the reply means the follow reached
		// it.
		String following = "access_token=" + UserSession.getToken() + "&profile_key=" + annKey;
		// Queued, or already sent by the sync that the screen's resume started.
		assertTrue("the follow is queued or sent", JobSupport.await(() -> queued("follow_user") == 1 || post(ann, "/v3/getFollowing", following).contains("Bob")));
		// Lets the redraw for the next page run before the checkbox is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue("still followed after the redraw", ((Checkable) row(rows, "Bob").findViewById(R.id.checkbox)).isChecked());
		// Pausing and stopping is leaving the app. After that the queue holds no follow and the
		// server lists Bob.
		followers.pause().stop();
		assertTrue("the stand-in has the follow", JobSupport.await(() -> queued("follow_user") == 0 && post(ann, "/v3/getFollowing", following).contains("Bob")));

		followers.restart().resume();
		row(rows, "Bob").findViewById(R.id.checkbox_touch).performClick();
		assertFalse("a second tap unfollows", ((Checkable) row(rows, "Bob").findViewById(R.id.checkbox)).isChecked());
		assertTrue("the unfollow is queued or sent", JobSupport.await(() -> queued("unfollow_user") == 1 || !post(ann, "/v3/getFollowing", following).contains("Bob")));
		followers.pause().stop();
		// A retap must not queue another follow alongside the unfollow.
		assertTrue("the stand-in has the unfollow, no second follow", JobSupport.await(() -> queued("follow_user") == 0 && queued("unfollow_user") == 0 && !post(ann, "/v3/getFollowing", following).contains("Bob")));
	}

	/**
	 * 31 followers: the next page, which fails to load while the server can't be reached, leaves
	 * the footer's Load more button, and a tap on it loads the page.
	 */
	@Test
	public void aFollowersPageThatFailsToLoadOffersLoadMoreAndATapLoadsIt() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		// 31 is one more than a page of 30, so exactly one follower waits on the second page.
		for (int i = 1; i <= 31; i++) follow(ann, "Follower" + i, UserSession.getProfile().getUid());
		ProfilesRecyclerView list = JobSupport.find(openFollowers().get().getWindow().getDecorView(), ProfilesRecyclerView.class);
		assertTrue("the first page", JobSupport.await(() -> list.getDataAdapter().getItemCount() == 30));

		String server = ApiPreferences.localApiServer.get();
		// Port 0 picks a free loopback port. Once the socket is closed nothing listens there, so
		// requests to it fail.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close();
		ApiPreferences.localApiServer.set("http://127.0.0.1:" + closed.getLocalPort());
		RecyclerView rows = list.getRecyclerView();
		// Each try scrolls one screen further to reach the footer and set off the next-page load.
		// The toast, the footer and its shown button together mark the failed load.
		assertTrue("the failed page leaves the button", JobSupport.await(() -> {
			rows.scrollBy(0, rows.getHeight());
			LoadingFooter footer = JobSupport.find(rows, LoadingFooter.class);
			return ShadowToast.getLatestToast() != null && footer != null && footer.findViewById(R.id.button).isShown();
		}));
		// The server is put back before the tap, so the retry reaches it.
		ApiPreferences.localApiServer.set(server);
		JobSupport.find(rows, LoadingFooter.class).findViewById(R.id.button).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue("the next page loaded", JobSupport.await(() -> list.getDataAdapter().getItemCount() == 31));
	}

	/** Another user, with the name, signs up and follows the profile. */
	private static void follow(SignedInUser ann, String name, String profileKey) throws Exception {
		String other = ann.post("/v3/signup", "email=" + name + "@example.com&password=secret1&first_name=" + name);
		// Signs up the follower and sends the follow with the access token from its signup reply.
		ann.post("/v3/send", "access_token=" + other.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1") + "&actions=[{\"action\":\"follow_user\",\"user_list\":[\"" + profileKey + "\"]}]");
	}

	/** From the app's start: the Profile tab, then its Followers. */
	private static ActivityController<FollowersActivity> openFollowers() {
		// Started with no intent, as the app's launch is. It is paused and stopped below, so only
		// the Followers screen stays resumed.
		ActivityController<BottomNavActivity> home = Robolectric.buildActivity(BottomNavActivity.class).setup();
		assertTrue("first fetch done", JobSupport.await(() -> !Api.canFetch(false) && JobSupport.takesTouches(home.get())));
		home.get().findViewById(R.id.profile).performClick();
		SignedInUser.waitFor(() -> SignedInUser.shows(home.get(), "Followers"));
		home.get().findViewById(R.id.followers_button).performClick();
		// Robolectric does not start activities itself, so the intent the Followers button fired
		// is built here by hand.
		ActivityController<FollowersActivity> followers = Robolectric.buildActivity(FollowersActivity.class, Shadows.shadowOf(home.get()).getNextStartedActivity()).setup();
		home.pause().stop();
		return followers;
	}

	/** The list row that shows the name. */
	private static View row(RecyclerView rows, String name) {
		// Only rows laid out now are searched. A row scrolled off gives null.
		for (int i = 0; i < rows.getChildCount(); i++) if (SignedInUser.shows(rows.getChildAt(i), name)) return rows.getChildAt(i);
		return null;
	}

	/** How many actions of the name wait in the app's send queue. */
	private static int queued(String action) {
		// The quotes around the name keep "follow_user" from counting rows of "unfollow_user".
		try (Cursor c = DbThread.getDatabase().rawQuery("SELECT COUNT(*) FROM sync_queue WHERE action LIKE ?", new String[] {"%\"" + action + "\"%"})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private static String post(SignedInUser user, String path, String form) {
		try {
			return user.post(path, form);
		} catch (Exception e) {
			// Rethrown unchecked so the call can sit inside the wait conditions, and a failed
			// request fails the test.
			throw new AssertionError(e);
		}
	}
}
