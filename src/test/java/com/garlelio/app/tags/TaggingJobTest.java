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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import com.garlelio.app.JobSupport;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.util.android.view.chip.ChipEditText;
import com.owen.AgainPro.R;

/** Tags on a saved item, through the tagging screen the reader, the list and the add overlay open. */
@RunWith(RobolectricTestRunner.class)
public class TaggingJobTest {

	private String url;

	private Item2 saved() {
		return ItemLoader.load(url, DbThread.getDatabase());
	}

	/** A saved item, as one the list fetched from the server: it has the server's id. */
	private void saveItem(String id, String... tags) {
		url = "https://example.com/" + id;
		JobSupport.signInLocally("tags@example.com");
		Item2 item = new Item2(JsonNodeFactory.instance.objectNode().put("item_id", id).put("given_url", url));
		for (String tag : tags) item.addTag(tag);
		new AddAction(false, item, UiContext.empty()).send();
		assertTrue("saved", JobSupport.await(() -> saved() != null));
	}

	private Activity openTagging() {
		return Robolectric.buildActivity(ItemsTaggingActivity.class, ItemsTaggingActivity.createIntent(RuntimeEnvironment.getApplication(),
				TagEditor.createArgs(saved(), UiContext.empty()), false)).setup().get();
	}

	/** The actions of this name waiting in the send queue that hold the text. */
	private static int queued(String action, String about) {
		try (Cursor c = DbThread.getDatabase().rawQuery("SELECT COUNT(*) FROM sync_queue WHERE action LIKE ? AND action LIKE ?",
				new String[] {"%\"" + action + "\"%", "%" + about + "%"})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** The row of the tag list that shows the tag, or null. */
	private static View row(TagListView tagList, String tag) {
		for (int i = 0; i < tagList.getListView().getChildCount(); i++) {
			View row = tagList.getListView().getChildAt(i);
			if (tag.contentEquals(((TextView) row.findViewById(R.id.tag_row_textview)).getText())) return row;
		}
		return null;
	}

	private static void save(Activity screen) {
		find(screen.getWindow().getDecorView(), android.widget.Button.class).performClick();
	}

	@Test
	public void tagIsTypedAddedAndTakenOff() {
		saveItem("101");

		// The user types a new tag's name and picks the row that offers to add it.
		Activity screen = openTagging();
		assertTrue("upsell offered to a free account", screen.findViewById(R.id.tag_row_textview).isShown());
		ChipEditText chips = find(screen.getWindow().getDecorView(), ChipEditText.class);
		find(chips, EditText.class).setText("cooking");
		TextView addNew = screen.findViewById(R.id.row);
		assertTrue(addNew.isShown());
		((View) addNew.getParent()).performClick();
		assertEquals(1, chips.getChipCount());
		save(screen);

		assertTrue("tagged", JobSupport.await(() -> saved().getTags().equals(Collections.singletonList("cooking"))));
		assertEquals(1, queued("tags_replace", "\"item_id\":\"101\""));
		assertTrue(screen.isFinishing());

		// Opened again, the screen shows the tag; tapping its chip takes it off.
		screen = openTagging();
		chips = find(screen.getWindow().getDecorView(), ChipEditText.class);
		assertEquals("cooking", chips.getChildAt(0).getTag());
		chips.getChildAt(0).performClick();
		assertEquals(0, chips.getChipCount());
		save(screen);

		assertTrue("untagged", JobSupport.await(() -> saved().getTags().isEmpty()));
		assertEquals(2, queued("tags_replace", "\"item_id\":\"101\""));
	}

	@Test
	public void tagIsRenamedThenDeleted() {
		saveItem("102", "later");

		// The user's tags, as the filter drawer's edit opens them; the row's edit button offers a new name.
		Activity screen = Robolectric.buildActivity(EditTagsActivity.class, EditTagsActivity.createIntent(RuntimeEnvironment.getApplication(), UiContext.empty(), false)).setup().get();
		TagListView tagList = find(screen.getWindow().getDecorView(), TagListView.class);
		assertTrue("tags shown", JobSupport.await(() -> row(tagList, "later") != null));
		row(tagList, "later").findViewById(R.id.delete_row_edit_imageview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("someday");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue("renamed", JobSupport.await(() -> saved().getTags().equals(Collections.singletonList("someday"))));
		assertEquals(1, queued("tag_rename", "someday"));
		assertTrue("list shows the new name", JobSupport.await(() -> row(tagList, "someday") != null && row(tagList, "later") == null));

		// Delete, from the same dialog: the tag leaves the item and the user's tags.
		row(tagList, "someday").findViewById(R.id.delete_row_edit_imageview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		assertTrue("deleted", JobSupport.await(() -> saved().getTags().isEmpty()));
		assertEquals(1, queued("tag_delete", "someday"));
		assertTrue("gone from the list", JobSupport.await(() -> !tagList.getTags().contains("someday")));
	}
}
