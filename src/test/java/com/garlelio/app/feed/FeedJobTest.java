/*
 * Robolectric tests that drive the Discover tab of BottomNavActivity against a test server. Each
 * test creates two accounts through the /v3 endpoints, makes the signed-in user follow the other
 * account, which has shared a story, and opens Discover. They tap card actions, counts and
 * profiles, and build the screens those taps ask for from the recorded intents. They check the
 * server by polling it through call.
 */
package com.garlelio.app.feed;

import static com.garlelio.app.JobSupport.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.profile.ProfileActivity;
import com.garlelio.app.profile.follow.FindFollowersWalkthroughActivity;
import com.garlelio.app.profile.post.PostCountsListActivity;
import com.garlelio.app.share.RepostActivity;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk2.view.model.feedItem.FeedItemActionsView;
import com.garlelio.sdk2.view.model.feedItem.card.ItemCardView;
import com.garlelio.sdk2.view.model.profile.PostProfileView;
import com.owen.AgainPro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Discover tab: posts of the people the user follows, and what the user does with them. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobTest {

	private SignedInUser ann;
	private ActivityController<BottomNavActivity> app;
	private BottomNavActivity screen;
	private String bobToken;

	/**
	 * Api keeps its sync state in statics and one JVM runs the Apps of many tests, so a fetch or a
	 * send an earlier test left unfinished would hold this one's back: start as a new process does.
	 */
	@Before
	public void startWithoutAnEarlierTestsSync() throws Exception {
		// The three flags are static, hence the null target; syncState is fetched first because
		// its fields belong to that object.
		for (String flag : new String[] {"fetching", "needsFirstSync", "pendingSend"}) field(Api.class, flag).setBoolean(null, false);
		Object state = field(Api.class, "syncState").get(null);
		field(SyncState.class, "syncing").setBoolean(state, false);
		field(SyncState.class, "syncRequest").set(state, null);
		field(SyncState.class, "loadTask").set(state, null);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// getDeclaredField sees only fields declared by that exact class, private ones included,
		// which setAccessible opens for reading and writing.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Ann follows Bob, who has shared a story; annsActions are more of Ann's actions, sent with her
	 * follow. Ann taps Discover, which loads /v3/feed.
	 */
	private void openDiscoverWithBobsPost(String annsActions) throws Exception {
		ann = new SignedInUser("ann@example.com");
		String bob = ann.post("/v3/signup", "email=bob@example.com&password=secret1&first_name=Bob");
		// A regular expression pulls the token out of the signup reply; if the key is absent
		// nothing matches and replaceAll returns the whole reply unchanged.
		bobToken = bob.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		String bobUid = bob.replaceAll(".*\"user_id\":\"([^\"]+)\".*", "$1");
		// Sent as the followed account: add puts the story in its list, and share_post publishes
		// it with the comment the tests look for.
		ann.post("/v3/send", "access_token=" + bobToken + "&actions=[{\"action\":\"add\",\"url\":\"http://127.0.0.1:9/bread\",\"title\":\"Slow bread\"},"
				+ "{\"action\":\"share_post\",\"url\":\"http://127.0.0.1:9/bread\",\"comment\":\"Worth a read\"}]");
		// annsActions is spliced into the action array after the follow, so it must be empty or
		// start with a comma.
		ann.post("/v3/send", "access_token=" + UserSession.getToken() + "&actions=[{\"action\":\"follow_user\",\"user_list\":[\"" + bobUid + "\"]}" + annsActions + "]");

		// Ann is on My List, which starts the first fetch of her list; she taps Discover once the
		// fetch is over, as the fetching dialog shows My List again when it ends
		app = Robolectric.buildActivity(BottomNavActivity.class, BottomNavActivity.createMyListIntent(RuntimeEnvironment.getApplication())).setup();
		screen = app.get();
		// Waits until Api.canFetch(false) is false and the screen takes touches again before
		// tapping the tab.
		assertTrue("first fetch done", JobSupport.await(() -> !Api.canFetch(false) && JobSupport.takesTouches(screen)));
		screen.findViewById(R.id.discover).performClick();
		// Both the comment and the story title must be on screen before any test acts on the card.
		SignedInUser.waitFor(() -> SignedInUser.shows(screen, "Worth a read") && SignedInUser.shows(screen, "Slow bread"));
	}

	@Test
	public void discoverTabShowsAFollowedUsersPost() throws Exception {
		openDiscoverWithBobsPost("");
		assertTrue(SignedInUser.shows(screen, "Worth a read"));
		assertTrue(SignedInUser.shows(screen, "Slow bread"));
	}

	/**
	 * Like and save on the post's card are queued and, once Ann leaves the app, sent: the story is
	 * in Ann's list on the server and Ann is among the post's likes.
	 */
	@Test
	public void likingAndSavingFromTheCardReachTheServer() throws Exception {
		openDiscoverWithBobsPost("");
		FeedItemActionsView actions = find(screen.getWindow().getDecorView(), FeedItemActionsView.class);
		// Checking that Saved is absent keeps the Save label from matching the saved state.
		assertTrue("not saved yet", SignedInUser.shows(actions, "Save") && !SignedInUser.shows(actions, "Saved"));

		actions.findViewById(R.id.like).performClick();
		actions.findViewById(R.id.save_button).performClick();
		assertTrue(SignedInUser.shows(screen, "Saved"));
		// Stopping the activity is what the test relies on to send the queued like and save.
		app.pause().stop();

		String token = UserSession.getToken();
		// post_id 1 is taken to be the share made in setup; a failing request only returns error
		// text, so the wait keeps polling.
		SignedInUser.waitFor(() -> call("/v3/get", "access_token=" + token).contains("http://127.0.0.1:9/bread")
				&& call("/v3/getLikes", "access_token=" + token + "&post_id=1").contains("\"Ann Reader\""));
		assertTrue(call("/v3/get", "access_token=" + token).contains("http://127.0.0.1:9/bread"));
		assertTrue(call("/v3/getLikes", "access_token=" + token + "&post_id=1").contains("\"Ann Reader\""));
	}

	/**
	 * Repost on the card opens the repost screen; sending it there reposts Bob's post with Ann's
	 * comment, which goes to the server once Ann leaves the app.
	 */
	@Test
	public void repostingFromTheCardReachesTheServer() throws Exception {
		openDiscoverWithBobsPost("");
		find(screen.getWindow().getDecorView(), FeedItemActionsView.class).findViewById(R.id.repost).performClick();
		// Robolectric only records started activities, so the test builds RepostActivity itself
		// from the recorded intent.
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(RepostActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<RepostActivity> repost = Robolectric.buildActivity(RepostActivity.class, next).setup();
		((TextView) repost.get().findViewById(R.id.comment)).setText("Baked it twice");
		repost.get().findViewById(R.id.button).performClick();
		assertTrue(repost.get().isFinishing());
		repost.pause().stop().destroy();
		app.pause().stop();

		String token = UserSession.getToken();
		SignedInUser.waitFor(() -> call("/v3/getReposts", "access_token=" + token + "&post_id=1").contains("\"Ann Reader\""));
		assertTrue(call("/v3/getReposts", "access_token=" + token + "&post_id=1").contains("\"Ann Reader\""));
		// The repost also shows in the signed-in user's feed with the new comment.
		assertTrue(call("/v3/feed", "access_token=" + token).contains("\"comment\":\"Baked it twice\""));
	}

	/** The card counts the post's likes; pressing the count shows who liked it (/v3/getLikes). */
	@Test
	public void theLikeCountShowsWhoLiked() throws Exception {
		// The extra action is a like of post 1, sent with the follow, so the card starts at one
		// like.
		openDiscoverWithBobsPost(",{\"action\":\"post_like\",\"post_id\":1}");
		assertTrue(SignedInUser.shows(screen, "1 like"));

		screen.findViewById(R.id.likes).performClick();
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(PostCountsListActivity.class.getName(), next.getComponent().getClassName());
		PostCountsListActivity likes = SignedInUser.start(PostCountsListActivity.class, next);
		SignedInUser.waitFor(() -> SignedInUser.shows(likes, "Ann Reader"));
		assertTrue(SignedInUser.shows(likes, "Ann Reader"));
	}

	/**
	 * A new user's first visit to Discover offers to find people to follow, and its button opens
	 * the walkthrough; a later visit, in a new start of the app, doesn't offer it again.
	 */
	@Test
	public void theFirstVisitOffersTheFindFollowersWalkthroughOnce() throws Exception {
		openDiscoverWithBobsPost("");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt != null && prompt.isShowing());
		assertEquals(screen.getString(R.string.find_followers_walkthrough_prompt_t), Shadows.shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs tasks posted to the main looper, so the start the button asks for is recorded
		// before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(FindFollowersWalkthroughActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		app.pause().stop().destroy();

		// A fresh BottomNavActivity in the same test stands for the next start of the app.
		BottomNavActivity later = Robolectric.buildActivity(BottomNavActivity.class, BottomNavActivity.createMyListIntent(RuntimeEnvironment.getApplication())).setup().get();
		assertTrue(JobSupport.await(() -> JobSupport.takesTouches(later)));
		later.findViewById(R.id.discover).performClick();
		SignedInUser.waitFor(() -> SignedInUser.shows(later, "Worth a read"));
		// The latest dialog is still the first prompt, so the second visit showed no new one.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Bob shares 34 more stories, more than a page of the feed; after Ann pulls the list to
	 * refresh it, scrolling down still shows every one of his 35 posts.
	 */
	@Test
	public void afterAPullToRefreshScrollingDownShowsEveryPost() throws Exception {
		openDiscoverWithBobsPost("");
		StringBuilder shares = new StringBuilder("[");
		// Each of the 34 stories is added and then shared, giving comments from Pick 1 of 34 to
		// Pick 34 of 34.
		for (int i = 1; i <= 34; i++) shares.append(i > 1 ? "," : "").append("{\"action\":\"add\",\"url\":\"http://127.0.0.1:9/s" + i + "\"},{\"action\":\"share_post\",\"url\":\"http://127.0.0.1:9/s" + i + "\",\"comment\":\"Pick " + i + " of 34\"}");
		ann.post("/v3/send", "access_token=" + bobToken + "&actions=" + shares + "]");
		RecyclerView posts = (RecyclerView) find(screen.getWindow().getDecorView(), ItemCardView.class).getParent();
		// Pulling the list down and letting go calls its refresh listener
		Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
		pull.setAccessible(true);
		View list = posts;
		while (!(list instanceof SwipeRefreshLayout)) list = (View) list.getParent();
		((SwipeRefreshLayout.OnRefreshListener) pull.get(list)).onRefresh();
		// The newest share appearing shows that the refreshed first page has loaded.
		SignedInUser.waitFor(() -> SignedInUser.shows(posts, "Pick 34 of 34"));

		// A sorted set counts each post once however often it is seen and keeps the failure
		// message ordered.
		Set<String> seen = new TreeSet<>();
		JobSupport.await(() -> {
			for (int i = 1; i <= 34; i++) if (SignedInUser.shows(posts, "Pick " + i + " of 34")) seen.add("Pick " + i);
			if (SignedInUser.shows(posts, "Worth a read")) seen.add("Worth a read");
			// Half a screen per pass leaves an overlap, so no card is skipped between passes.
			posts.scrollBy(0, posts.getHeight() / 2);
			// 35 is the 34 new shares plus the share made in setup.
			return seen.size() == 35;
		});
		// await's result is ignored; this assert reports which posts were seen if some never
		// appeared.
		assertEquals("all posts shown: " + seen, 35, seen.size());
	}

	/**
	 * Bob's name on his post opens his profile, whose button says Ann follows him; tapping it
	 * unfollows him, which reaches the server once Ann leaves the app.
	 */
	@Test
	public void unfollowingOnThePostersProfileReachesTheServer() throws Exception {
		openDiscoverWithBobsPost("");
		String token = UserSession.getToken();
		// Confirms that the follow sent in setup reached the server before the unfollow.
		assertTrue(call("/v3/getFollowing", "access_token=" + token).contains("\"name\":\"Bob\""));
		find(screen.getWindow().getDecorView(), PostProfileView.class).performClick();
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, next).setup();
		TextView follow = profile.get().findViewById(R.id.app_bar_follow_button);
		// The button text comes from the profile load, so the test waits until it reads Following.
		SignedInUser.waitFor(() -> "Following".contentEquals(follow.getText()));

		follow.performClick();
		// The label changes at once on the tap, before anything is sent.
		assertEquals("Follow", follow.getText().toString());
		profile.pause().stop().destroy();
		app.pause().stop();

		SignedInUser.waitFor(() -> !call("/v3/getFollowing", "access_token=" + token).contains("\"name\":\"Bob\""));
		String following = call("/v3/getFollowing", "access_token=" + token);
		// The brace check rules out error text from call, which would also lack the name.
		assertTrue(following, following.startsWith("{") && !following.contains("\"name\":\"Bob\""));
	}

	private String call(String path, String form) {
		try {
			return ann.post(path, form);
		} catch (Exception e) {
			// Returning the exception's text keeps call usable inside wait lambdas and makes a
			// failed request read as an unmet condition.
			return String.valueOf(e);
		}
	}
}
