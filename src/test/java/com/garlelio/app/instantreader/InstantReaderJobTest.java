/*
 * Drives the instant reader end to end under Robolectric. A second signed-in user saves three
 * served pages and shortens a link to the first, then signs out, so the reader opens that link
 * with no session. The test then polls with JobSupport.await for four things in turn: the article
 * switch, the browser intent for the story page, the article web view loaded for the short link,
 * and the recommendations bottom sheet. The page helper gives every page the same one-paragraph
 * article body, so each page is taken for an article.
 */
package com.garlelio.app.instantreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.URLEncoder;

/** The instant reader, opened signed out for a short link: the page and its article view, and the recommendations sheet. */
@RunWith(RobolectricTestRunner.class)
public class InstantReaderJobTest {

	/**
	 * Gives each page the title "The <name> page", which is the text the recommendations are later
	 * matched against. Returns the URL that JobSupport.servePage gives for the page.
	 */
	private static String page(String name) throws Exception {
		return JobSupport.servePage("<html><head><title>The " + name + " page</title></head><body><article><p>This is the "
				+ name + " page, with enough words in its one paragraph to be taken for an article by the server.</p></article></body></html>");
	}

	@Test
	public void showsTheLinkedArticleAndRecommendations() throws Exception {
		// Another reader saved three pages and shortened a link to the first.
		SignedInUser other = new SignedInUser("other@example.com");
		// The token is read while the other user is still signed in, before the logout below.
		String token = "access_token=" + UserSession.getToken();
		String story = page("story");
		for (String url : new String[]{story, page("garden"), page("kitchen")}) {
			// Each save is one add action in a URL-encoded JSON array. The story page goes first,
			// and it is the page the short link points to.
			other.post("/v3/send", token + "&actions=" + URLEncoder.encode("[{\"action\":\"add\",\"url\":\"" + url + "\"}]", "UTF-8"));
		}
		// The shortUrl field of the shorten response is the link the reader is opened with.
		String link = new ObjectMapper().readTree(other.post("/v3/shorten", token + "&url=" + URLEncoder.encode(story, "UTF-8"))).get("shortUrl").asText();
		// With no session left, the reader has only the link to go on.
		UserSession.logout();

		InstantReaderActivity reader = Robolectric.buildActivity(InstantReaderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();

		// The linked page is an article: it opens in the browser (http) and the article view switch shows.
		View toggle = reader.findViewById(R.id.article_view_toggle);
		assertTrue("article switch", JobSupport.await(() -> toggle.getVisibility() == View.VISIBLE));
		// The next started intent carries the story page itself, not the short link.
		Intent opened = Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals(story, opened.getDataString());
		toggle.performClick();
		WebView article = reader.findViewById(R.id.article_view);
		// The article view's URL is parsed with OkHttp's HttpUrl, and its url query parameter must
		// equal the short link.
		assertTrue("article view", JobSupport.await(() -> article.getVisibility() == View.VISIBLE
				&& Shadows.shadowOf(article).getLastLoadedUrl() != null
				&& link.equals(okhttp3.HttpUrl.parse(Shadows.shadowOf(article).getLastLoadedUrl()).queryParameter("url"))));

		// A touch on the page brings up the recommendations: the other pages the reader saved.
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) on the page's web view stands for the touch; no UP
		// event is sent.
		reader.findViewById(R.id.web_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		View sheet = reader.findViewById(R.id.bottom_sheet);
		assertTrue("sheet", JobSupport.await(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_COLLAPSED));
		View recs = reader.findViewById(R.id.recs);
		assertTrue("recommendations", JobSupport.await(() -> SignedInUser.shows(recs, "The garden page") && SignedInUser.shows(recs, "The kitchen page")));
		assertEquals("More like 127.0.0.1", ((TextView) reader.findViewById(R.id.header)).getText().toString());

		// A tap on the header opens the sheet wide, with only two recommendations; an error left
		// uncaught on the main thread would end the app.
		Throwable[] crash = {null};
		// The lambda cannot assign a local, so the error is stored in a one-element array and read
		// after the click.
		Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crash[0] = error);
		reader.findViewById(R.id.header).performClick();
		assertTrue("sheet open wide", JobSupport.await(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED));
		assertNull("no crash", crash[0]);
	}
}
