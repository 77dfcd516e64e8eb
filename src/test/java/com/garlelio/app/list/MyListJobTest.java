package com.garlelio.app.list;

import static com.garlelio.app.JobSupport.cell;
import static com.garlelio.app.JobSupport.myList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;


import com.garlelio.app.App;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.tags.TagEditor;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.util.view.list.LoadingFooter;
import com.garlelio.sdk2.view.collection.queries.mylist.MyListView;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** My List: the list the server holds for the user, brought up to date from the overflow menu's refresh, and edited several rows at once. */
@RunWith(RobolectricTestRunner.class)
public class MyListJobTest {

	@Test
	public void refreshShowsWhatWasSavedElsewhere() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		// the first fetch runs behind the fetching dialog, which then shows My List
		BottomNavActivity home = startedOnMyList();
		assertTrue("an empty list says so", JobSupport.await(() -> SignedInUser.shows(home, "Your list is empty")));

		send(ann, "[{\"action\":\"add\",\"url\":\"" + ann.server.getBaseUrl() + "/elsewhere\",\"title\":\"Saved elsewhere\"}]");

		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));

		assertTrue("My List shows the new item", JobSupport.await(() -> JobSupport.cell(home.getWindow().getDecorView(), "Saved elsewhere") != null));
	}

	@Test
	public void aSyncTakesWhatWasArchivedOrDeletedElsewhereOutOfMyList() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		String base = ann.server.getBaseUrl();
		send(ann, "[{\"action\":\"add\",\"url\":\"" + base + "/kept\",\"title\":\"Kept\"},"
				+ "{\"action\":\"add\",\"url\":\"" + base + "/archived\",\"title\":\"Archived\"},"
				+ "{\"action\":\"add\",\"url\":\"" + base + "/deleted\",\"title\":\"Deleted\"}]");
		Api.sync();
		assertTrue("fetched", JobSupport.await(() -> !Api.canFetch(false) && !Api.isSending() && titles(ItemQuery.STATE_UNREAD).size() == 3));

		send(ann, "[{\"action\":\"archive\",\"url\":\"" + base + "/archived\"},{\"action\":\"delete\",\"url\":\"" + base + "/deleted\"}]");
		Api.sync();

		assertTrue("synced", JobSupport.await(() -> titles(ItemQuery.STATE_UNREAD).equals(Arrays.asList("Kept"))));
		assertEquals(Arrays.asList("Archived"), titles(ItemQuery.STATE_ARCHIVED));
	}

	@Test
	public void bulkEditDeletesTheSelectedRowAndUndoBringsItBack() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		BottomNavActivity home = startedOnMyList();
		String base = ann.server.getBaseUrl();
		send(ann, "[{\"action\":\"add\",\"url\":\"" + base + "/bread\",\"title\":\"Bread\"},{\"action\":\"add\",\"url\":\"" + base + "/kayak\",\"title\":\"Kayak\"}]");
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));
		View screen = home.getWindow().getDecorView();
		assertTrue("listed", JobSupport.await(() -> cell(screen, "Bread") != null && cell(screen, "Kayak") != null));

		// overflow, Bulk edit: taps select and unselect rows, and the title counts them
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.bulk_edit));
		cell(screen, "Bread").performClick();
		cell(screen, "Kayak").performClick();
		TextView title = home.findViewById(R.id.app_bar_title);
		assertEquals("2 selected", title.getText().toString());
		ShadowLooper.idleMainLooper(); // the list draws the selection again
		cell(screen, "Kayak").performClick();
		assertEquals("1 selected", title.getText().toString());
		assertNull("no reader opened", Shadows.shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.app_bar_delete).performClick();
		assertTrue("deleted", JobSupport.await(() -> cell(screen, "Bread") == null));
		assertEquals(Arrays.asList("Kayak"), titles(ItemQuery.STATE_UNREAD));

		// Undo brings the row back at once, and the server has it in the list again
		View undo = null;
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) if (undo == null) undo = window.findViewById(R.id.undobar_button);
		undo.performClick();
		assertTrue("restored", JobSupport.await(() -> cell(screen, "Bread") != null));
		assertTrue("restored on the server", JobSupport.await(() -> !Api.isSending() && unread(ann).contains(base + "/bread")));

		// out of bulk edit, a tap opens the reader again
		cell(screen, "Kayak").performClick();
		assertEquals(InternalReaderActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** On a tablet, the filter drawer's edit button shows the user's tags as a dialog over My List. */
	@Test
	@Config(qualifiers = "sw720dp")
	public void theDrawersTagEditButtonShowsTheTagsAsADialog() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		new SignedInUser("ann@example.com");
		BottomNavActivity home = startedOnMyList();
		home.findViewById(R.id.app_bar_filters).performClick();
		RecyclerView filters = home.findViewById(R.id.filters);
		filters.scrollToPosition(filters.getAdapter().getItemCount() - 1);
		ShadowLooper.idleMainLooper();

		View edit = null; // the TAGS header's; the content type header hides its own
		for (int i = 0; i < filters.getChildCount(); i++) {
			View button = filters.getChildAt(i).findViewById(R.id.edit_button);
			if (button != null && button.getVisibility() == View.VISIBLE) edit = button;
		}
		edit.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue("the tags show as a dialog", home.getSupportFragmentManager().findFragmentByTag(TagEditor.TagListFragment.class.getName()) instanceof TagEditor.TagListFragment);
	}

	/** With list counts switched on by the service, My List shows their intro by the filters button when it comes on screen. */
	@Test
	public void withListCountsOnMyListShowsTheirIntro() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		ann.server.setFeature("show_list_counts", true);
		Api.sync();
		assertTrue("counts on", JobSupport.await(() -> App.getApp().getFeatures().isEnabled("show_list_counts") && !Api.canFetch(false) && !Api.isSending()));
		BottomNavActivity home = startedOnMyList();
		assertTrue("the intro shows", SignedInUser.shows(home, home.getString(R.string.list_counts_intro_tooltip)));
	}

	/** 45 saves: the rows past the first page of 30 load as the user scrolls down, and the whole list ends with no footer. */
	@Test
	public void aLongListLoadsItsNextPageAsTheUserScrollsDown() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		BottomNavActivity home = startedOnMyList();
		StringBuilder adds = new StringBuilder("[");
		for (int i = 1; i <= 45; i++) adds.append(i > 1 ? "," : "").append("{\"action\":\"add\",\"url\":\"" + ann.server.getBaseUrl() + "/s" + i + "\",\"title\":\"Save " + i + " of 45\"}");
		send(ann, adds + "]");
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));
		RecyclerView rows = JobSupport.find(home.getWindow().getDecorView(), MyListView.class).getRecyclerView();
		assertTrue("listed", JobSupport.await(() -> !Api.isSending() && cell(rows, " of 45") != null));

		Set<Integer> seen = new TreeSet<>();
		JobSupport.await(() -> {
			for (int i = 1; i <= 45; i++) if (cell(rows, "Save " + i + " of") != null) seen.add(i);
			rows.scrollBy(0, rows.getHeight() / 2);
			return seen.size() == 45;
		});
		assertEquals("all rows shown: " + seen, 45, seen.size());
		assertNull("the whole list ends with no footer", JobSupport.find(rows, LoadingFooter.class));
		App.logout(null); // the next test's app shares this database: logging out empties it
	}

	/** The drawer's Articles filter lists the saved article and not a save that is no article. */
	@Test
	public void theArticlesFilterListsOnlyArticles() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		BottomNavActivity home = startedOnMyList();
		String article = JobSupport.servePage("<html><head><title>Sourdough</title></head><body><article><p>Flour, water and salt,"
				+ " left overnight in a cool kitchen, make a loaf with a deep crust and an open crumb that keeps for days.</p></article></body></html>");
		send(ann, "[{\"action\":\"add\",\"url\":\"" + article + "\"},{\"action\":\"add\",\"url\":\"" + ann.server.getBaseUrl() + "/kayak\",\"title\":\"Kayak\"}]");
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));
		View screen = home.getWindow().getDecorView();
		assertTrue("listed", JobSupport.await(() -> cell(screen, "Sourdough") != null && cell(screen, "Kayak") != null));

		home.findViewById(R.id.app_bar_filters).performClick();
		RecyclerView filters = home.findViewById(R.id.filters);
		for (int i = 0; i < filters.getChildCount(); i++) {
			if (((FilterAdapter.FilterViewHolder) filters.getChildViewHolder(filters.getChildAt(i))).item == SystemTag.ARTICLES) filters.getChildAt(i).performClick();
		}
		assertTrue("only the article", JobSupport.await(() -> cell(screen, "Sourdough") != null && cell(screen, "Kayak") == null));
		App.logout(null); // the next test's app shares this database: logging out empties it
	}

	/** The app started for the signed-in user, once My List shows and its first fetch and send are done. */
	private static BottomNavActivity startedOnMyList() {
		BottomNavActivity home = SignedInUser.start(BottomNavActivity.class, null);
		assertTrue("My List is shown", JobSupport.await(() -> myList(home) != null && !Api.canFetch(false) && !Api.isSending()));
		return home;
	}

	/** The user's list on the server, as another app gets it. */
	private static String unread(SignedInUser user) {
		try {
			return user.post("/v3/get", "access_token=" + token(user) + "&state=unread");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String token(SignedInUser user) throws Exception {
		return user.post("/v3/oauth/authorize", "username=ann%40example.com&password=secret1").replaceAll("(?s).*\"access_token\":\"([^\"]+)\".*", "$1");
	}

	/** The user's doings in another app: a send to the server with the user's token. */
	private static void send(SignedInUser user, String actions) throws Exception {
		user.post("/v3/send", "access_token=" + token(user) + "&actions=" + URLEncoder.encode(actions, "UTF-8"));
	}

	/** The titles of the local list in the state, as My List and Archive query it. */
	private static List<String> titles(int state) {
		ItemList items = ItemLoader.load(new ItemQuery.Builder().state(state).build().getSelection(), DbThread.getDatabase());
		List<String> out = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) out.add(items.get(i).getDisplayTitle());
		return out;
	}
}
