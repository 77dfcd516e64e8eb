package com.garlelio.sdk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlelio.app.AppComponents;
import com.garlelio.app.JobSupport;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.ArchiveAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk2.api.generated.thing.ArticleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * The server round trip through the app's own request code, against the server stand-in: sign up,
 * log in, save two pages served on 127.0.0.1, get them back, archive one, read the other's article.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {

	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = JobSupport.startServer();
		// A fresh install: the database is held in a static, so drop what earlier tests queued.
		DbThread.reset();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String page(String name) throws Exception {
		return JobSupport.servePage("<html><head><title>The " + name + " page</title></head><body><nav>Home</nav><article><h1>The "
				+ name + " page</h1><p>This is the " + name + " page, served on this machine for the round trip. It has"
				+ " enough words in one paragraph to be read as an article by the text endpoint.</p></article></body></html>");
	}

	@Test
	public void signsUpLogsInSavesGetsArchivesAndReads() throws Exception {
		String first = page("first"), second = page("second");

		LoginRequest signUp = LoginRequest.create("trip@example.com", "secret1", "Tri", "Pper", 1, null);
		signUp.executeNow();
		assertTrue("signed up", signUp.isSucceeded());
		// Logging out means the login below is tested on its own, without the signup's session.
		UserSession.logout();
		LoginRequest logIn = LoginRequest.create("trip@example.com", "secret1", 1, null);
		logIn.executeNow();
		assertTrue("logged in", logIn.isSucceeded() && UserSession.isLoggedIn());

		new AddAction(false, new Item2(first), UiContext.empty()).send();
		new AddAction(false, new Item2(second), UiContext.empty()).send();
		// send() always returns true so it can lead the condition and send the queue on every
		// poll.
		assertTrue("both are on the server", JobSupport.await(() -> send() && titles(null).size() == 2));
		assertTrue(titles(null).contains("The first page") && titles(null).contains("The second page"));

		ItemList all = get(null);
		for (int i = 0; i < all.size(); i++) {
			// Only the first page is archived; the second stays unread.
			if (all.get(i).getDisplayTitle().equals("The first page")) new ArchiveAction(all.get(i), UiContext.empty()).send();
		}
		assertTrue("archived", JobSupport.await(() -> send() && titles(ItemQuery.STATE_ARCHIVED).equals(List.of("The first page"))));
		assertEquals(List.of("The second page"), titles(ItemQuery.STATE_UNREAD));

		ArticleView article = ((AppComponents) RuntimeEnvironment.getApplication()).getApi()
				.get(new ArticleView.Builder().setU(second).setGetItem(true).build());
		assertTrue(article.article, article.article.contains("This is the second page, served on this machine"));
		// The page's nav text must not be part of the article.
		assertTrue(!article.article.contains("Home"));
	}

	/** Sends the queued actions with the task Api.sendPending starts (when the app is left or comes back online). */
	private static boolean send() {
		new SendActionsTask(false, 2, false, !UserSession.isLoggedIn(), 50).executeNow();
		return true;
	}

	/** The list on the server in the given state (null: all), as the app's item request gets it. */
	private static ItemList get(Integer state) {
		ItemList[] answer = new ItemList[1];
		// The callback stores the list; answer[0] stays null if it never runs.
		new ItemQueryTask(new ItemQuery.Builder().state(state).build().toReadOnly(), items -> answer[0] = items).executeNow();
		return answer[0];
	}

	private static List<String> titles(Integer state) {
		List<String> out = new ArrayList<>();
		ItemList items = get(state);
		// A null list gives no titles, so a wait on the count keeps polling.
		for (int i = 0; items != null && i < items.size(); i++) out.add(items.get(i).getDisplayTitle());
		return out;
	}
}
