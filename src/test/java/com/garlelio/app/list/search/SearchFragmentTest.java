package com.garlelio.app.list.search;

import static com.garlelio.app.JobSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.add.IntentItem;
import com.garlelio.app.list.view.cell.CellView;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.db.task.AddItemTask;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.util.android.view.chip.ChipEditText;
import com.owen.AgainPro.R;

/** Search the list: a free account searches its saved items from the bottom nav's Search. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	/**
	 * A free account's search: local matches show while typing, Done queues a server search, and
	 * no recent searches are kept.
	 */
	@Test
	public void searchShowsTheMatchingItemsOfTheList() {
		JobSupport.signInLocally("search@example.com");
		save("https://example.com/bread", "Bread recipes");
		save("https://example.com/tax", "Tax forms");
		Activity screen = Robolectric.buildActivity(BottomNavActivity.class, BottomNavActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
		screen.findViewById(R.id.search).performClick();
		ChipEditText field = screen.findViewById(R.id.app_bar_search_field);
		// The chip field wraps its own EditText, and typing goes to that inner field.
		EditText input = find(field, EditText.class);

		input.requestFocus();
		input.setText("recipes");

		// Local results show up asynchronously, so this waits. The negative check below runs only
		// once Bread is shown, so an empty list cannot pass it.
		assertTrue(JobSupport.await(() -> shownItems(screen).contains("Bread recipes")));
		assertFalse(shownItems(screen).contains("Tax forms"));
		// A free account searches My List and Archive; the premium All items tab is not offered.
		TabLayout tabs = find(screen.findViewById(R.id.app_bar_tabs), TabLayout.class);
		assertEquals(2, tabs.getTabCount());
		assertEquals("MY LIST", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_label)).getText().toString());

		// Done on the keyboard submits: the search goes to the server, newest first as a free
		// account's search is; recent searches are kept for premium search only.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(JobSupport.await(() -> queued("search").size() == 1));
		String action = queued("search").get(0);
		// The queued JSON is the assertion message, so a failure shows every field that was sent.
		assertTrue(action, action.contains("\"search\":\"recipes\"") && action.contains("\"state\":\"unread\"") && action.contains("\"sort\":\"newest\""));
		assertNull(ApiPreferences.recentSearches.get());

		// A search that matches nothing says so.
		input.setText("zeppelin");
		assertTrue(JobSupport.await(() -> SignedInUser.shows(screen, "No items matched your search.")));
		// The no-match text must not come with the retry offer, which would mean a failed search
		// rather than an empty one.
		assertFalse(SignedInUser.shows(screen, "Try again"));
	}

	/** Saves the page as sharing it to the app does. */
	private static void save(String url, String title) {
		new AddItemTask(IntentItem.fromIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url).putExtra(Intent.EXTRA_SUBJECT, title))).executeNow();
	}

	/** The titles of the list items the screen shows on its visible part. */
	private static List<String> shownItems(Activity screen) {
		List<String> titles = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), titles);
		return titles;
	}

	private static void collect(View view, List<String> titles) {
		// A cell counts only if it is shown and has an on-screen rectangle. Cells still in the
		// tree but scrolled off are skipped. The cell's content description is read as its title.
		if (view instanceof CellView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			titles.add(String.valueOf(view.getContentDescription()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), titles);
		}
	}

	private static List<String> queued(String action) {
		List<String> rows = new ArrayList<>();
		// The pattern holds the closing quote, so "search" matches only an action named exactly
		// that, not one that starts with it.
		try (Cursor c = DbThread.getDatabase().rawQuery("SELECT action FROM sync_queue WHERE action LIKE ?", new String[] {"%\"action\":\"" + action + "\"%"})) {
			while (c.moveToNext()) rows.add(c.getString(0));
		}
		return rows;
	}
}
