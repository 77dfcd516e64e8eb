/*
 * Exercises highlights end to end under Robolectric. An article is added with AddAction or through
 * the offline helpers, opened in InternalReaderActivity, and highlighted through
 * ReaderFragment.highlight with the selected text. Results are checked in three places: the item
 * reloaded from the database, the sync_queue rows counted by a LIKE query, and the HTML the reader
 * last loads into its WebView. The url field is shared state, set by read or by a test and read by
 * saved and queued, so it must be set before either is called. After each test the server
 * preference is removed and the offline network watcher is stopped.
 */
package com.garlelio.app.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.add.v2.AddActivity2;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.reader.ReaderFragment;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.offline.OfflineDownloadJobTest;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

/** Highlights made in the reader: kept with the item and queued for the server, listed in the reader; a free account's limit. */
@RunWith(RobolectricTestRunner.class)
public class HighlightJobTest {

	/**
	 * The URL of the article under test; saved and queued both filter on it.
	 */
	private String url;

	private Item2 saved() {
		// Reloads the item from the database on every call, so polling sees annotations as they
		// are stored. Gives null until the add has landed.
		return ItemLoader.load(url, DbThread.getDatabase());
	}

	/** The actions of this name about the article waiting in the send queue. */
	private int queued(String action) {
		// Both patterns match against the stored action text: one wants the action name in double
		// quotes, the other the article URL anywhere. For example, one highlight on the bread page
		// gives a count of 1.
		try (Cursor c = DbThread.getDatabase().rawQuery("SELECT COUNT(*) FROM sync_queue WHERE action LIKE ? AND action LIKE ?",
				new String[] {"%\"" + action + "\"%", "%" + url + "%"})) {
			// COUNT(*) always yields exactly one row, so there is a row to read.
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** Saves the article and opens it in the reader; gives the reader's fragment. */
	private ReaderFragment read(String url) {
		// Set before the add is sent, so that saved looks up this item.
		this.url = url;
		// The excerpt holds the sentences the tests later highlight, such as "Knead it." and "Let
		// it rise."
		new AddAction(false, new Item2(JsonNodeFactory.instance.objectNode().put("given_url", url).put("resolved_title", "Bread")
				.put("excerpt", "Flour, water and salt. Knead it. Let it rise. Bake it hot.")), UiContext.empty()).send();
		// The reader's intent is built from the stored item, so this waits until the add has
		// landed.
		assertTrue("saved", JobSupport.await(() -> saved() != null));
		FragmentActivity reader = Robolectric.buildActivity(InternalReaderActivity.class,
				InternalReaderActivity.newIntent(RuntimeEnvironment.getApplication(), saved(), UiContext.empty())).setup().get();
		// Finds the reader by type among the activity's fragments; if none is found, the test
		// fails.
		for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
			if (f instanceof ReaderFragment) return (ReaderFragment) f;
		}
		throw new AssertionError("no reader");
	}

	/** A test that keeps to the device must not reach a server stand-in left running: its token would be refused. */
	@After
	public void forgetServer() {
		// Runs after every test, whether or not that test set the preference.
		DataStore.edit().remove(ApiPreferences.localApiServer).apply();
	}

	/** The offline code's network watcher stops with each test ({@link OfflineDownloadJobTest#stopNetworkWatcher}). */
	@After
	public void stopNetworkWatcher() throws ReflectiveOperationException {
		OfflineDownloadJobTest.stopNetworkWatcher();
	}

	/** Waits for the condition while frames pass: lists are laid out in a coming frame. */
	private static boolean soon(BooleanSupplier condition) {
		return JobSupport.await(() -> {
			// Each poll first runs 20 ms of main-looper work, so layout and posted UI tasks move
			// on between checks.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	@Test
	public void highlightIsKeptQueuedAndListed() {
		JobSupport.signInLocally("highlight@example.com");
		ReaderFragment reader = read("https://example.com/bread");

		// The selection's highlight button hands the selected text to the reader.
		reader.highlight("Knead it.");
		// The annotation is stored with the item in the background; the quote kept is exactly the
		// selected text.
		assertTrue("kept with the item", JobSupport.await(() -> saved().getAnnotations().size() == 1));
		assertEquals("Knead it.", saved().getAnnotations().get(0).quote);
		// Exactly one queued add_annotation action mentions this URL, so the highlight is queued
		// once.
		assertEquals(1, queued("add_annotation"));

		// The reader's annotations menu lists it.
		reader.showAnnotations();
		// The list is drawn in a later frame, so soon steps the looper while it waits.
		assertTrue("listed in the reader", soon(() -> SignedInUser.shows(reader.getActivity(), "Knead it.")));
	}

	@Test
	public void freeAccountHighlightsUpToItsLimit() {
		JobSupport.signInLocally("free@example.com");
		ReaderFragment reader = read("https://example.com/rolls");
		// The limit comes from the signed-in account's status, and the loop makes exactly that
		// many highlights.
		int limit = UserSession.getAccountStatus().getAnnotationLimit();
		// One highlight after another, as a user selects and highlights each.
		for (int i = 1; i <= limit; i++) {
			reader.highlight("Knead it.");
			// Copied into an effectively final local so the lambda can read the loop count.
			int kept = i;
			// Each highlight is awaited before the next, so the stored count rises by one each
			// time: 1 after the first, and limit after the last.
			assertTrue(JobSupport.await(() -> saved().getAnnotations().size() == kept));
		}

		// One more offers the upgrade instead.
		reader.highlight("Let it rise.");
		// The highlight over the limit must show a dialog holding the upsell title string.
		Dialog upsell = ShadowDialog.getLatestDialog();
		assertTrue("upsell shown", upsell != null && upsell.isShowing()
				&& SignedInUser.shows(upsell.getWindow().getDecorView(), reader.getString(R.string.lb_annotations_upsell_t)));
		// The queue and the stored annotations both stay at the limit, so the refused highlight
		// added nothing to either.
		assertTrue("only the allowed ones queued", JobSupport.await(() -> queued("add_annotation") == limit));
		assertEquals(limit, saved().getAnnotations().size());
	}

	/**
	 * In an article downloaded at a sync and opened from My List, each highlight is marked in the
	 * article as it is shown again, the last one as the one to scroll to, and all stay marked when
	 * the article is opened again; the reader's highlights list shows them in the article's order, and
	 * one picked from it is marked as the quote and scrolled to once the page that holds it has loaded.
	 */
	@Test
	public void highlightsAreMarkedInTheDownloadedArticleAndAllListed() throws Exception {
		// The first URL the sync helper returns is the article; assigning it to url lets saved and
		// queued find it.
		BottomNavActivity home = OfflineDownloadJobTest.openAppOnWifi("rye@example.com");
		url = OfflineDownloadJobTest.saveAndSync(home, "<html><head><title>Rye bread</title></head><body><article><h1>Rye bread</h1>"
				+ "<p>A dense loaf: mix equal weights of rye flour and water.</p>"
				+ "<p>Stir in a spoon of honey.</p><p>Bake it for an hour in a slow oven.</p></article></body></html>").get(0);
		assertTrue("in My List", JobSupport.await(() -> JobSupport.cell(home.getWindow().getDecorView(), "Rye bread") != null));
		ActivityController<InternalReaderActivity> opened = openFromMyList(home, "Rye bread");
		FragmentActivity activity = opened.get();
		WebView web = JobSupport.find(activity.getWindow().getDecorView(), WebView.class);
		String[] quotes = {"equal weights of rye flour", "a spoon of honey", "Bake it for an hour"};
		// Returns the highlights list already open, so the pick below can click one of its rows.
		RecyclerView list = highlightAndList(activity, quotes);

		// Picked from the list: marked as the quote in the article loaded again, where it is scrolled to once that page has loaded.
		list.getLayoutManager().findViewByPosition(1).performClick();
		assertTrue("marked as the quote", JobSupport.await(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<mark id=\"quote\">" + quotes[1] + "</mark>")));
		// Read before the page finishes loading: null here shows that no script ran early.
		String askedBefore = Shadows.shadowOf(web).getLastEvaluatedJavascript();
		// The page load is finished by hand through the shadow's client, which is what lets the
		// scroll script run.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
		String asked = Shadows.shadowOf(web).getLastEvaluatedJavascript();
		assertTrue("scrolled to once the page has loaded, not before", askedBefore == null && asked != null && asked.contains("scrollIntoView"));

		// Closed, and opened again from My List.
		activity.finish();
		// The first reader's lifecycle is taken down completely before the article is opened
		// again.
		opened.pause().stop().destroy();
		// My List hands the reader the item as it lists it: opened again once the list holds it with its highlights.
		FragmentActivity[] again = {null};
		// Each poll opens a new reader from the cell. It keeps the reader only if its item already
		// holds all three annotations; otherwise it takes that reader down again and retries.
		assertTrue("listed with its highlights", JobSupport.await(() -> {
			ActivityController<InternalReaderActivity> reopened = openFromMyList(home, "Rye bread");
			// Takes the reader fragment to be the activity's first fragment, as highlightAndList
			// does.
			ReaderFragment reader = (ReaderFragment) reopened.get().getSupportFragmentManager().getFragments().get(0);
			if (reader.getItem().getAnnotations().size() == quotes.length) again[0] = reopened.get();
			else reopened.pause().stop().destroy();
			return again[0] != null;
		}));
		WebView shown = JobSupport.find(again[0].getWindow().getDecorView(), WebView.class);
		assertTrue("all marked again", JobSupport.await(() -> marksAll(shown, quotes)));
	}

	/** An article saved on mobile data is not downloaded yet: the reader opened from My List gets it, and its highlights list in the article's order. */
	@Test
	public void highlightsOfAnArticleNotDownloadedYetListInArticleOrder() throws Exception {
		BottomNavActivity home = OfflineDownloadJobTest.openAppOnWifi("sourdough@example.com");
		// Switching the active network to mobile data after opening on Wi-Fi means the article is
		// not downloaded at save time.
		Shadows.shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		url = JobSupport.servePage("<html><head><title>Sourdough</title></head><body><article><h1>Sourdough</h1>"
				+ "<p>A starter is flour and water left to ferment for days.</p><p>Feed it each morning with lukewarm water and a cup of flour.</p>"
				+ "<p>Bake the loaf with steam in a hot oven, so the crust blisters.</p></article></body></html>");
		// The URL is shared into the app as plain text, the way another app would send a link.
		Robolectric.buildActivity(AddActivity2.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)).setup();
		// A refresh from My List's menu brings the newly saved item into the list.
		JobSupport.myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));
		assertTrue("in My List", JobSupport.await(() -> JobSupport.cell(home.getWindow().getDecorView(), "Sourdough") != null));
		// url was assigned from servePage above, so saved reads this article.
		assertFalse("not downloaded", saved().isDownloaded());

		FragmentActivity activity = openFromMyList(home, "Sourdough").get();
		WebView web = JobSupport.find(activity.getWindow().getDecorView(), WebView.class);
		// Even though it is not downloaded, the reader shows the whole article, down to its last
		// paragraph.
		assertTrue("the whole article shown", JobSupport.await(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("so the crust blisters")));
		highlightAndList(activity, new String[] {"flour and water left to ferment", "lukewarm water", "so the crust blisters"});
	}

	/** Opens the article from My List as a tap on its cell does. */
	private static ActivityController<InternalReaderActivity> openFromMyList(BottomNavActivity home, String title) {
		// The cell click records the reader intent on the home activity, and that intent is then
		// built into a real activity.
		JobSupport.cell(home.getWindow().getDecorView(), title).performClick();
		return Robolectric.buildActivity(InternalReaderActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Highlights the quotes, given in the article's order, one after another; checks each marked, and that the reader's highlights list shows them in that order; gives the list. */
	private static RecyclerView highlightAndList(FragmentActivity activity, String[] quotes) {
		// Assumes the reader fragment is the activity's first fragment.
		ReaderFragment reader = (ReaderFragment) activity.getSupportFragmentManager().getFragments().get(0);
		WebView web = JobSupport.find(activity.getWindow().getDecorView(), WebView.class);
		// Each one is highlighted on the whole article, shown again with it marked.
		for (String quote : quotes) {
			reader.highlight(quote);
			// Each wait needs the new quote marked and the last quote's text present in the same
			// load, so that load is the whole article.
			assertTrue(quote + " marked", JobSupport.await(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<mark id=\"quote\">" + quote + "</mark>")
					&& Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains(quotes[quotes.length - 1])));
		}
		// After the loop, every quote must still be marked in the latest load, not only the last
		// one.
		assertTrue("all marked", JobSupport.await(() -> marksAll(web, quotes)));

		reader.showAnnotations();
		// The list holds them in the article's order; the user scrolls it to see each.
		RecyclerView list = JobSupport.find(JobSupport.find(activity.getWindow().getDecorView(), ItemAnnotationsView.class), RecyclerView.class);
		for (int i = 0; i < quotes.length; i++) {
			// Scrolls first, because findViewByPosition gives null for a row that is not laid out.
			list.scrollToPosition(i);
			int row = i;
			assertTrue(quotes[i] + " listed " + (i + 1) + ".", soon(() -> list.getLayoutManager().findViewByPosition(row) != null
					&& SignedInUser.shows(list.getLayoutManager().findViewByPosition(row), quotes[row])));
		}
		return list;
	}

	/** Whether the article the web view shows last marks each quote. */
	private static boolean marksAll(WebView web, String[] quotes) {
		// Only the last HTML passed to loadDataWithBaseURL is checked. Each quote must sit right
		// before a closing mark tag, whatever the mark's id.
		String shown = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
		for (String quote : quotes) {
			if (!shown.contains(quote + "</mark>")) return false;
		}
		return true;
	}
}
