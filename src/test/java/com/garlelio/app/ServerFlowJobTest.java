package com.garlelio.app;

import static com.garlelio.app.JobSupport.cell;
import static com.garlelio.app.JobSupport.myList;
import static com.garlelio.app.JobSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garlelio.app.add.v2.AddActivity2;
import com.garlelio.app.auth.LoginActivity;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.ItemLoader;
import com.owen.AgainPro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * The server round trip from the app's screens against the server stand-in: sign up from the
 * launcher's sign-in screen, share two pages served on 127.0.0.1 to the app, see them in My List,
 * archive one from the reader's app bar, read the other's article in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowJobTest {

	private ApiServer server;

	@After
	public void stop() {
		server.stop();
	}

	private static String page(String name) throws Exception {
		// Two paragraphs: only the article from the text endpoint holds the second, so finding it
		// proves the reader loaded the article and not the list's excerpt.
		return JobSupport.servePage("<html><head><title>The " + name + " page</title></head><body><nav>Home</nav><article><h1>The "
				+ name + " page</h1><p>This is the " + name + " page, served on this machine for the flow. It has"
				+ " enough words in one paragraph to be read as an article by the text endpoint.</p><p>Only the article, not its excerpt, holds this second paragraph of the "
				+ name + " page.</p></article></body></html>");
	}

	@Test
	public void signUpSaveListArchiveAndReadFromTheScreens() throws Exception {
		// Cleared before the sign-up, whose first sync would otherwise count as already running.
		JobSupport.forgetSyncsOfEarlierTests();
		server = JobSupport.startServer();
		String first = page("first"), second = page("second");

		// sign up from the sign-in screen the launcher opens
		Activity launcher = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent toLogin = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		JobSupport.signUpOnForm(login, "flow@example.com", "secret123", "secret123");
		// next asserts that the sign-in screen started the home screen.
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class, next(login, BottomNavActivity.class)).setup().get();
		// the first fetch runs behind the fetching dialog, which then shows My List
		assertTrue("My List is shown", JobSupport.await(() -> myList(home) != null && !Api.canFetch(false) && !Api.isSending()));

		// share the two pages to the app from another app's share menu
		for (String url : new String[] {first, second}) {
			Robolectric.buildActivity(AddActivity2.class,
					new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read this " + url)).setup();
			// Each share must be stored on the device before the next is made.
			assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));
		}

		// back in My List, once the saves are sent, a refresh syncs: both come back with their titles
		assertTrue("saves sent", JobSupport.await(() -> !Api.isSending() && !Api.canFetch(false)));
		// The refresh syncs, which brings back the titles the server gave the saved pages.
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));
		assertTrue("My List shows both", JobSupport.await(() -> cell(home.getWindow().getDecorView(), "The first page") != null
				&& cell(home.getWindow().getDecorView(), "The second page") != null));
		// Read from the server, not the device: both saves reached it.
		assertEquals(2, urls("unread").size());

		// open the first in the reader and archive it from the app bar; the next sync sends it
		InternalReaderActivity reader = open(home, "The first page");
		reader.findViewById(R.id.app_bar_archive).performClick();
		// Archiving closes the reader.
		assertTrue("reader closed", JobSupport.await(reader::isFinishing));
		// The refresh sends the archive action to the server.
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));
		assertTrue("archived on the server", JobSupport.await(() -> urls("archive").contains(first)));
		// Only the second page is left unread on the server.
		assertEquals(List.of(second), urls("unread"));

		// open the second: the reader shows the article the text endpoint made from its page (its
		// second paragraph: the list's excerpt holds only the first)
		InternalReaderActivity article = open(home, "The second page");
		assertTrue("article shown", JobSupport.await(() -> {
			WebView web = find(article.getWindow().getDecorView(), WebView.class);
			// The reader loads the article through loadDataWithBaseURL, whose last call the shadow
			// records.
			return web != null && Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null
					&& Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("this second paragraph of the second page");
		}));
	}

	private static Intent next(Activity from, Class<?> type) {
		Intent[] next = new Intent[1];
		// Like JobSupport.started, but gives the intent so the caller builds the screen.
		assertTrue("started " + type.getSimpleName(), JobSupport.await(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null));
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Taps the list cell that says the title; gives the reader it opens. */
	private static InternalReaderActivity open(BottomNavActivity home, String title) {
		// The cell may appear only after a sync or redraw, so it is awaited before the tap.
		assertTrue(title + " in My List", JobSupport.await(() -> cell(home.getWindow().getDecorView(), title) != null));
		cell(home.getWindow().getDecorView(), title).performClick();
		return Robolectric.buildActivity(InternalReaderActivity.class, next(home, InternalReaderActivity.class)).setup().get();
	}

	/** The urls of the user's list on the server in the state, from the stand-in's /v3/get answer. */
	private List<String> urls(String state) {
		try {
			// Signs in from outside the app with the fixed flow password; (?s) lets the pattern
			// span lines, and only the access_token value is kept.
			String token = post("/v3/oauth/authorize", "username=flow%40example.com&password=secret123").replaceAll("(?s).*\"access_token\":\"([^\"]+)\".*", "$1");
			// A missing "list" gives a node with no elements, so the result is then an empty list.
			JsonNode list = new ObjectMapper().readTree(post("/v3/get", "access_token=" + token + "&state=" + state)).path("list");
			List<String> out = new ArrayList<>();
			list.forEach(item -> out.add(item.path("given_url").asText()));
			return out;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("consumer_key=test&" + form).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
