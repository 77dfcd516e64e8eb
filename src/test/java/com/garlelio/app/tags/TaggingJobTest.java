/*
 * Exercises tags on a saved item through the app's screens and checks two things: the item as
 * loaded from the local database, and the actions left in the sync_queue table. Most tests sign in
 * locally on a fresh database and save one item through AddAction. They then open the tagging or
 * tag edit screen, edit chips or a dialog, and poll until the stored tags change. The bulk test
 * instead signs in against a test server and seeds two items there. It tags them from My List's
 * selection and waits until the server lists both under the new tag. The url field decides which
 * item saved() reads at each step.
 */
package com.garlelio.app.tags;

import static com.garlelio.app.JobSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.util.android.view.chip.ChipEditText;
import com.owen.AgainPro.R;

/** Tags on a saved item, through the tagging screen the reader, the list and the add overlay open. */
@RunWith(RobolectricTestRunner.class)
public class TaggingJobTest {

	/**
	 * Url of the item that saved() reads; set by saveItem and switched between the two items at
	 * the end of the bulk test.
	 */
	private String url;

	private Item2 saved() {
		// Loads from the database on every call, so polling it sees changes the screens write
		// later; null until the item is stored.
		return ItemLoader.load(url, DbThread.getDatabase());
	}

	/** A saved item, as one the list fetched from the server: it has the server's id. A new user on a new device has no other. */
	private void saveItem(String id, String... tags) {
		url = "https://example.com/" + id;
		// The database is reset before signing in, so each test starts with no items or queued
		// actions left by earlier ones.
		DbThread.reset();
		JobSupport.signInLocally("tags@example.com");
		// The item carries item_id as well as given_url, so it is stored as one the server had
		// already assigned.
		Item2 item = new Item2(JsonNodeFactory.instance.objectNode().put("item_id", id).put("given_url", url));
		for (String tag : tags) item.addTag(tag);
		new AddAction(false, item, UiContext.empty()).send();
		// The item is not taken to be stored when send returns: the test polls until it loads by
		// url before opening any screen on it.
		assertTrue("saved", JobSupport.await(() -> saved() != null));
	}

	private Activity openTagging() {
		// The arguments are built from the item as it is stored now, so each call shows the tags
		// saved by the step before.
		return Robolectric.buildActivity(ItemsTaggingActivity.class, ItemsTaggingActivity.createIntent(RuntimeEnvironment.getApplication(),
				TagEditor.createArgs(saved(), UiContext.empty()), false)).setup().get();
	}

	/** The actions of this name waiting in the send queue that hold the text. */
	private static int queued(String action, String about) {
		// Counts queued actions whose text contains the quoted action name and also the second
		// text, both through LIKE. For example, queued("tags_replace", "\"item_id\":\"101\"")
		// counts replace actions that name item 101.
		try (Cursor c = DbThread.getDatabase().rawQuery("SELECT COUNT(*) FROM sync_queue WHERE action LIKE ? AND action LIKE ?",
				new String[] {"%\"" + action + "\"%", "%" + about + "%"})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** The row of the tag list that shows the tag, or null. */
	private static View row(TagListView tagList, String tag) {
		// Only children attached to the ListView are searched, so a tag that is not laid out is
		// not found; callers poll until the row shows.
		for (int i = 0; i < tagList.getListView().getChildCount(); i++) {
			View row = tagList.getListView().getChildAt(i);
			if (tag.contentEquals(((TextView) row.findViewById(R.id.tag_row_textview)).getText())) return row;
		}
		return null;
	}

	private static void save(Activity screen) {
		find(screen.getWindow().getDecorView(), android.widget.Button.class).performClick();
	}

	/** Types the tag's name into the screen's input and picks the row that offers to add it. */
	private static void addNewTag(Activity screen, String tag) {
		// The click goes to the parent of R.id.row, the whole list item, not to R.id.row itself.
		find(find(screen.getWindow().getDecorView(), ChipEditText.class), EditText.class).setText(tag);
		((View) screen.findViewById(R.id.row).getParent()).performClick();
	}

	@Test
	public void tagIsTypedAddedAndTakenOff() {
		// Item 101 starts with no tags.
		saveItem("101");

		// The user types a new tag's name and picks the row that offers to add it.
		Activity screen = openTagging();
		assertTrue("upsell offered to a free account", screen.findViewById(R.id.tag_row_textview).isShown());
		ChipEditText chips = find(screen.getWindow().getDecorView(), ChipEditText.class);
		assertTrue(screen.findViewById(R.id.row) != null);
		addNewTag(screen, "cooking");
		// Adding turns the typed text into one chip before anything is saved.
		assertEquals(1, chips.getChipCount());
		save(screen);

		assertTrue("tagged", JobSupport.await(() -> saved().getTags().equals(Collections.singletonList("cooking"))));
		// Each save queues one tags_replace for the item, so the count reaches 2 after the second
		// save below.
		assertEquals(1, queued("tags_replace", "\"item_id\":\"101\""));
		assertTrue(screen.isFinishing());

		// Opened again, the screen shows the tag; tapping its chip takes it off.
		screen = openTagging();
		chips = find(screen.getWindow().getDecorView(), ChipEditText.class);
		// Each chip keeps its tag name as its view tag, which identifies the first chip here.
		assertEquals("cooking", chips.getChildAt(0).getTag());
		chips.getChildAt(0).performClick();
		assertEquals(0, chips.getChipCount());
		save(screen);

		assertTrue("untagged", JobSupport.await(() -> saved().getTags().isEmpty()));
		assertEquals(2, queued("tags_replace", "\"item_id\":\"101\""));

		// A comma ends a tag: the text before it becomes a chip, the text after it stays typed.
		screen = openTagging();
		chips = find(screen.getWindow().getDecorView(), ChipEditText.class);
		EditText input = find(chips, EditText.class);
		// Setting text with a comma splits it at once: soup becomes a chip and stew stays in the
		// input, so there is one chip.
		input.setText("soup,stew");
		assertEquals(1, chips.getChipCount());
		assertEquals("stew", input.getText().toString());
		// The trailing comma turns stew into a second chip before the save, so the tags are soup
		// then stew, in that order.
		input.append(",");
		save(screen);
		assertTrue("tagged twice", JobSupport.await(() -> saved().getTags().equals(Arrays.asList("soup", "stew"))));
	}

	@Test
	public void tagIsRenamedThenDeleted() {
		// Item 102 starts with the tag later, so the user's tag list has a row for it.
		saveItem("102", "later");

		// The user's tags, as the filter drawer's edit opens them; the row's edit button offers a new name.
		Activity screen = Robolectric.buildActivity(EditTagsActivity.class, EditTagsActivity.createIntent(RuntimeEnvironment.getApplication(), UiContext.empty(), false)).setup().get();
		TagListView tagList = find(screen.getWindow().getDecorView(), TagListView.class);
		// The list fills in after setup, so the row is polled for.
		assertTrue("tags shown", JobSupport.await(() -> row(tagList, "later") != null));
		row(tagList, "later").findViewById(R.id.delete_row_edit_imageview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("someday");
		// The positive button renames; the neutral button of the same dialog deletes, as used
		// further down.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue("renamed", JobSupport.await(() -> saved().getTags().equals(Collections.singletonList("someday"))));
		// A rename queues one tag_rename that holds the new name.
		assertEquals(1, queued("tag_rename", "someday"));
		assertTrue("list shows the new name", JobSupport.await(() -> row(tagList, "someday") != null && row(tagList, "later") == null));

		// Delete, from the same dialog: the tag leaves the item and the user's tags.
		row(tagList, "someday").findViewById(R.id.delete_row_edit_imageview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		assertTrue("deleted", JobSupport.await(() -> saved().getTags().isEmpty()));
		assertEquals(1, queued("tag_delete", "someday"));
		// Checked on the list's tag data rather than on its visible rows.
		assertTrue("gone from the list", JobSupport.await(() -> !tagList.getTags().contains("someday")));
	}

	/** My List, Bulk edit: the tags chosen for the selected rows are added to each one's own, on the device and on the server. */
	@Test
	public void bulkTaggingAddsToEachItemsTags() throws Exception {
		// This test talks to a running test server, so syncs remembered from earlier tests are
		// forgotten first.
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		String base = ann.server.getBaseUrl();
		// Seeds the server directly with two add actions in one /v3/send: stew tagged cooking and
		// cold season, soup tagged cooking. The device learns of them only through My List's sync.
		ann.post("/v3/send", "access_token=" + UserSession.getToken() + "&actions=" + URLEncoder.encode("[{\"action\":\"add\",\"url\":\"" + base
				+ "/stew\",\"title\":\"Slow cooker stew\",\"tags\":\"cooking,cold season\"},{\"action\":\"add\",\"url\":\"" + base
				+ "/soup\",\"title\":\"Winter soup recipes\",\"tags\":\"cooking\"}]", "UTF-8"));
		ActivityController<BottomNavActivity> opened = Robolectric.buildActivity(BottomNavActivity.class).setup();
		BottomNavActivity home = opened.get();
		View list = home.getWindow().getDecorView();
		// Waits until My List exists, nothing is being sent and both titles show as cells, so the
		// selection below acts on synced rows.
		assertTrue("listed", JobSupport.await(() -> JobSupport.myList(home) != null && !Api.isSending()
				&& JobSupport.cell(list, "Slow cooker stew") != null && JobSupport.cell(list, "Winter soup recipes") != null));

		JobSupport.myList(home).onMenuItemClick(new RoboMenuItem(R.id.bulk_edit));
		JobSupport.cell(list, "Slow cooker stew").performClick();
		JobSupport.cell(list, "Winter soup recipes").performClick();
		// The bar title counts the selected rows: two clicks give 2 selected.
		assertEquals("2 selected", ((TextView) home.findViewById(R.id.app_bar_title)).getText().toString());
		home.findViewById(R.id.app_bar_tag).performClick();
		// My List stays paused while the tagging screen is in front and resumes only after the
		// tags are queued, so its resume is what sends them.
		opened.pause();
		Activity screen = SignedInUser.start(ItemsTaggingActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		// The sync that the screen's resume started has ended, so the tags wait in the queue for My List's.
		assertTrue("the screen's sync ended", JobSupport.await(() -> !Api.isSending()));
		addNewTag(screen, "dinner");
		save(screen);
		// The tagging screen closes, and My List is back (each screen's resume syncs the list and sends what is queued).
		assertTrue("queued", JobSupport.await(() -> queued("tags_add", "dinner") == 2));
		opened.resume();

		String get = "access_token=" + UserSession.getToken() + "&tag=";
		assertTrue("sent", JobSupport.await(() -> {
			try {
				// Both tag queries must list both urls: cooking from the seed, dinner from the
				// bulk edit.
				String cooking = ann.post("/v3/get", get + "cooking"), dinner = ann.post("/v3/get", get + "dinner");
				return cooking.contains(base + "/stew") && cooking.contains(base + "/soup") && dinner.contains(base + "/stew") && dinner.contains(base + "/soup");
			} catch (Exception e) {
				// A failed post fails the test at once instead of being polled again.
				throw new AssertionError(e);
			}
		}));
		// My List's sync brings the tags back to the device.
		url = base + "/stew";
		// The expected list keeps the item's earlier tags and adds dinner; List.equals compares
		// order too, so the stored order must be exactly this.
		assertTrue("stew tagged", JobSupport.await(() -> saved().getTags().equals(Arrays.asList("cold season", "cooking", "dinner"))));
		url = base + "/soup";
		// The last wait also requires no send in progress and nothing left to fetch, so the sync
		// has settled before the server stops.
		assertTrue("soup tagged", JobSupport.await(() -> saved().getTags().equals(Arrays.asList("cooking", "dinner")) && !Api.isSending() && !Api.canFetch(false)));
		// The user's server goes with the test: the other tests sign in on the device alone.
		ann.server.stop();
	}
}
